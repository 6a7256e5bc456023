/*
 * Shows one style-type option as the text of a filter button and marks it selected when the same
 * text is in the string set stored under KEY. Only the seven-argument assingDatasAndEvents does
 * the work, while the two-argument overload does nothing.
 */
package com.alterex.eagle.adapter.filter.holder;

import android.app.Activity;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseAdapter;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.view.map.FilterButton;

import java.util.List;
import java.util.Set;

public class StyleTypeHolder extends BaseHolder<String> {

    @BindView(R.id.btn_filter)
    FilterButton btnFilter;
    /**
     * Stays empty when the one-argument constructor is used.
     */
    private String KEY = "";

    public StyleTypeHolder(Activity context) {
        super(context);
    }

    public StyleTypeHolder(Activity context,String key) {
        super(context);
        this.KEY = key;
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_filter;
    }

    @Override
    public void assingDatasAndEvents(Activity context, String bean) {

    }

    /**
     * The label is set first, then every stored entry equal to bean applies setSelect(false) and
     * the orange selector drawable. A null set skips the highlighting.
     */
    @Override
    public void assingDatasAndEvents(Activity context, String bean, int position, boolean isLast, boolean isListViewFling, List datas, BaseAdapter baseAdapter) {
        btnFilter.setText(bean);
        Set<String> stringSet = SPUtils.getStringSetOr(KEY, null);
        if (stringSet != null) {
            for (String s : stringSet) {
                if (bean.equals(s)) {
                    btnFilter.setSelect(false);
                    btnFilter.setBackgroundResource(R.drawable.charge_style_selector_orange);
                }
            }
        }
    }
}
