/*
 * Row holder for one search history entry. It inflates the item_key_word layout, and on each bind
 * it writes the String value, exactly as given, into the name view; no other view is changed here.
 */
package com.alterex.eagle.adapter.search.holder;

import android.app.Activity;
import android.widget.ImageView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.view.FontsTextView;

public class SearchHistoryHolder extends BaseHolder<String> {

    @BindView(R.id.name)
    FontsTextView name;
    @BindView(R.id.ibtn_show)
    ImageView ibtnShow;

    public SearchHistoryHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_key_word;
    }

    @Override
    public void assingDatasAndEvents(Activity context, String bean) {
        name.setText(bean);
    }
}
