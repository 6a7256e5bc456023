package com.alterex.eagle.adapter.filter.decoration;

import android.content.Context;

/**
 * 列表分割线，即 RecyclerView 库的 DividerItemDecoration（主题的 listDivider；orientation 为
 * LinearLayoutManager.VERTICAL 时画在每行下面，HORIZONTAL 时画在每列右边）
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
