/*
 * Fills one row for an operator entry: a radio button carrying the entry's value as text, and an
 * image loaded from its small URL when one is present. The button is checked when the value
 * appears in the string set stored under KEY.
 */
package com.alterex.eagle.adapter.filter.holder;

import android.app.Activity;
import android.widget.RadioButton;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.model.map.OperatorBean;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.view.CustomShapeImageView;

import java.util.Set;

public class CarrieroperatorHolder extends BaseHolder {
    @BindView(R.id.iv)
    CustomShapeImageView iv;
    @BindView(R.id.rb)
    RadioButton rb;
    /**
     * Key of the stored selection set; it stays empty when the one-argument constructor is used.
     */
    private String KEY = "";

    public CarrieroperatorHolder(Activity context) {
        super(context);
    }

    public CarrieroperatorHolder(Activity context,String key) {
        super(context);
        this.KEY = key;
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_carrieroperator;
    }

    @Override
    public void assingDatasAndEvents(Activity context, Object bean) {
        OperatorBean.ItemsBean itemsBean = (OperatorBean.ItemsBean) bean;
        String value = itemsBean.getValue();
        // A null value becomes the empty string for both the label and the comparison below, so
        // equals is never called on null.
        rb.setText(value = value == null ? "" : value);
        String small_url = itemsBean.getSmall_url();
        if (small_url!=null) {
            Glide.with(context).load(small_url).asBitmap().into(iv);
        }

        // A null or empty set skips the loop, and the radio button keeps whatever checked state it
        // already has.
        Set<String> stringSet = SPUtils.getStringSetOr(KEY, null);
        if (stringSet!=null&&stringSet.size()>0) {
            loop:
            for (String s : stringSet) {
                if (value.equals(s)) {
                    rb.setChecked(true);
                    break loop;
                }
            }
        }
    }
}
