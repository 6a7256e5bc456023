package com.alterex.eagle.view.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * An option button of the map filter. It only keeps the flag that the filter reads and writes;
 * the callers set the matching background themselves. As FilterView reads it, a true flag means
 * the option is not chosen yet, so a new button starts true; a chosen one is set to false.
 */
public class FilterButton extends Button {

    private boolean select = true;

    public FilterButton(Context context) {
        super(context);
    }

    public FilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }
}
