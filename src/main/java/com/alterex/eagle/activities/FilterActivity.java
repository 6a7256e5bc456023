/*
 * Shows a filter screen inside the BaseActivity loading-page frame and returns the user's chosen
 * filter to the caller as an activity result. getBundle reads the "charging_pile" extra, and
 * initView writes it into the FilterView's Filter settings along with fixed values. The key-click
 * listener then stores the resulting RequestFilter under "FILTER_DATA", sets result code UPDATE
 * (6) and closes the screen.
 */
package com.alterex.eagle.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.map.Filter;
import com.alterex.eagle.model.map.RequestFilter;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.map.FilterView;

public class FilterActivity extends BaseActivity {
    @BindView(R.id.fv)
    FilterView fv;
    private int INVALID = 5;
    /**
     * Result code sent with the filter data in the click listener below.
     */
    private int UPDATE = 6;
    private String carOrBike;
    public FilterActivity() {
    }

    /**
     * Nothing is fetched here; the page always reports success, so the loaded view is shown
     * straight away.
     */
    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void getBundle() {
        super.getBundle();
        Bundle extras = getIntent().getExtras();
        // Without extras carOrBike stays null, and that null is passed to setCarOrBike in
        // initView.
        if (extras != null) {
            carOrBike = extras.getString("charging_pile");
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_filter;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0,getString(R.string.by_stars2));
        // The settings object comes from the view, is changed here, and is applied only when
        // setFilterView is called below, so every setter must run before that call.
        Filter setting = fv.getSetting();
        setting.setmAct(this);
        setting.setKey("HOME");
        setting.setCarOrBike(carOrBike);
        setting.setShow(true);
        setting.setAddres(EdConstants.mLocalState);
        setting.setCity("全国");
        fv.setFilterView(setting);
        fv.setOnKeyClickListener(new FilterView.OnKeyClickListener() {
            @Override
            public void onClick(RequestFilter requestFilter) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The filter travels as a Serializable under "FILTER_DATA"; a caller reading the
                // result has to use the same key.
                bundle.putSerializable("FILTER_DATA", requestFilter);
                intent.putExtras(bundle);
                FilterActivity.this.setResult(UPDATE, intent);
                finish();
            }
        });
        return mLoadedView;
    }
}
