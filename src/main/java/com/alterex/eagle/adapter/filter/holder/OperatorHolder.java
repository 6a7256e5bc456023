/*
 * Shows a string as the label of a filter button and marks the button when that string is in the
 * set stored under KEY. A match calls setSelect(false) and switches the background to the orange
 * selector drawable. When no set is stored, the button is left as it is.
 */
package com.alterex.eagle.adapter.filter.holder;

import android.app.Activity;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.view.map.FilterButton;

import java.util.Set;

public class OperatorHolder extends BaseHolder<String> {
    @BindView(R.id.btn_filter)
    FilterButton btnFilter;
    /**
     * Empty unless the two-argument constructor supplies a key.
     */
    private String KEY = "";

    public OperatorHolder(Activity context) {
        super(context);
    }

    public OperatorHolder(Activity context,String key) {
        super(context);
        this.KEY = key;
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_filter;
    }

    @Override
    public void assingDatasAndEvents(Activity context, String bean) {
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
