package com.alterex.eagle.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GridView whose height wraps all of its rows (scene pictures, comment pictures): a
 * NoScrollGridView under the name its layouts use.
 */
public class WrapGridView extends NoScrollGridView {

    public WrapGridView(Context context) {
        super(context);
    }

    public WrapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
