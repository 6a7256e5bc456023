/*
 * Lets the user pick a city for a car or bike charging search, or pick nationwide through a
 * switch. The screen shows a location header, a hot-cities header and an all-cities header above a
 * pinyin-sorted, side-indexed city list. Two parallel requests load the full and hot lists. Each
 * success or failure posts message 7, and the handler fills the screen once both lists are
 * present. Any choice stores the city name under a DIVISION-prefixed preference key, sends it in a
 * local broadcast with action "city_name" and closes the activity.
 */
package com.alterex.eagle.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.filter.CityAdapter;
import com.alterex.eagle.adapter.filter.bean.CityBean;
import com.alterex.eagle.adapter.filter.bean.CityHeaderBean;
import com.alterex.eagle.adapter.filter.decoration.DividerItemDecoration;
import com.alterex.eagle.adapter.filter.utils.CommonAdapter;
import com.alterex.eagle.adapter.filter.utils.HeaderRecyclerAndFooterWrapperAdapter;
import com.alterex.eagle.adapter.filter.utils.OnItemClickListener;
import com.alterex.eagle.adapter.filter.utils.ViewHolder;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.map.ItemBean;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.map.FilterButton;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择
 *
 */
public class CityActivity extends BaseActivity {


    /**
     * Reference to the activity, used as the Context inside anonymous classes.
     */
    private CityActivity mAct;
    private LinearLayoutManager managerRv;
    /**
     * Always three beans, in the order location, hot, all; initData and setHeaderView address them
     * by index 0 to 2.
     */
    private ArrayList<CityHeaderBean> cityHeaderBeans;

    /**
     * One list shared with the index bar and SuspensionDecoration: the three header beans come
     * first, then the cities added by initData.
     */
    private ArrayList<BaseIndexPinyinBean> indexDatas;
    private HeaderRecyclerAndFooterWrapperAdapter headerAdapter;
    private ArrayList<CityBean> cityBeans;
    private CityAdapter cityAdapter;
    /**
     * Stays false while the saved switch state is restored, so restoring a checked switch does not
     * close the screen at once.
     */
    private boolean isShow;
    private ItemBean cityList;
    private ItemBean hotCityList;
    private View loadingView;
    /**
     * Makes initData run only once, even if message 7 arrives again after both lists are loaded.
     */
    private boolean isFilter = false;
    private SuspensionDecoration decoration;
    private String carOrBike = "car";
    /**
     * Prefix for every preference key, so each caller keeps its own saved selection; it stays null
     * if no extras were passed.
     */
    private String DIVISION;
    private String city_name = "";
    /**
     * The previously chosen city, read from preferences, so its button in the header grid can be
     * highlighted.
     */
    private String stringHot = "";
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent after each request's onSuccess or onFailure. When both lists are still
                // null, only the all-city request is repeated; the hot list is requested again
                // once cityList has arrived.
                case 7:
                    //这两个集合中必须要有数据，必须在其中取得值,说明两个集合都有值了
                    if (cityList != null && hotCityList != null) {
                        // Removes the spinner that requestCityData added to llParent.
                        llParent.removeView(loadingView);
                        //设置为true的目的是放置多次进行数据的填充数据
                        if (!isFilter){
                            isFilter=true;
                            initData();
                        }
                    } else if (cityList == null) {
                        requestAllCity();
                    } else if (hotCityList == null) {
                        requestHotCity();
                    }
                    break;
            }
        }
    };

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.s_hot)
    Switch sHot;

    @BindView(R.id.tv_side_bar_hint)
    TextView tvSideBarHint;
    @BindView(R.id.index_bar)
    IndexBar indexBar;
    @BindView(R.id.ll_parent)
    LinearLayout llParent;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_city;
    }


    @Override
    public void getBundle() {
        super.getBundle();
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            // "car" selects the car URLs, and any other value selects the bike URLs in the request
            // methods.
            carOrBike = intent.getString("charging_pile", "car");
            // An empty default leaves the preference keys without a prefix.
            DIVISION = intent.getString("is.intent.key", "");
        }
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.slector_city));
        mAct = this;
        //2.创建LinearLayoutManager
        managerRv = new LinearLayoutManager(this);
        //初始化数据
        cityHeaderBeans = new ArrayList<>();
        cityBeans = new ArrayList<>();
        //城市索引数据源
        indexDatas = new ArrayList<>();
        //设置管理器
        rv.setLayoutManager(managerRv);

        // Must run before the setHeaderView calls below, which read cityHeaderBeans at indices 0,
        // 1 and 2.
        initHeadData();
        //创建适配器
        cityAdapter = new CityAdapter(mAct, R.layout.item_header_filter, cityBeans);
        cityAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                // Items of the main list are the CityBean objects built in initData.
                CityBean cityBean = (CityBean) o;
                city_name = cityBean.getCity();
                finishDestroy();
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                return false;
            }
        });

        //可以添加头部和底部
        headerAdapter = new HeaderRecyclerAndFooterWrapperAdapter(cityAdapter) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o) {
                switch (layoutId) {
                    case R.layout.item_header_one:
                        final CityHeaderBean cityHeaderBean = (CityHeaderBean) o;
                        RecyclerView recyclerView = holder.getView(R.id.rv_city);
                        //创建适配器
                        CommonAdapter commonAdapter = new CommonAdapter<String>(mAct, R.layout.item_hot, cityHeaderBean.getCityList()) {
                            @Override
                            public void convert(ViewHolder holder, final String cityName) {
                                // An empty location string is shown as the location-failure text
                                // instead of a blank button.
                                if (cityName.equals("")) {
                                    holder.setText(R.id.btn_hot, "定位失败");
                                } else {
                                    holder.setText(R.id.btn_hot, cityName);
                                }
                                FilterButton btn = holder.getView(R.id.btn_hot);
                                // Marks the stored previous choice with the orange background,
                                // except when that name is 上海市.
                                if (stringHot != null && stringHot.equals(cityName) &&
                                        !cityName.equals("上海市")) {
                                    btn.setBackgroundResource(R.drawable.charge_style_selector_orange);
                                }
                                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FilterButton view = holder.getView(R.id.btn_hot);
                                        city_name = cityName;
                                        finishDestroy();
                                    }
                                });
                            }
                        };

                        recyclerView.setAdapter(commonAdapter);
                        //设置管理器
                        recyclerView.setLayoutManager(new GridLayoutManager(mAct, 3));
                        break;
                }
            }
        };
        // All three headers use the same grid layout and are bound through onBindHeaderHolder with
        // their own bean.
        headerAdapter.setHeaderView(0, R.layout.item_header_one, cityHeaderBeans.get(0));
        headerAdapter.setHeaderView(1, R.layout.item_header_one, cityHeaderBeans.get(1));
        headerAdapter.setHeaderView(2, R.layout.item_header_one, cityHeaderBeans.get(2));
        rv.setAdapter(headerAdapter);

        // The header beans are also entries of indexDatas, so their count is subtracted to avoid
        // offsetting the section titles twice.
        rv.addItemDecoration(decoration = new SuspensionDecoration(this, indexDatas)
                .setmTitleHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, getResources().getDisplayMetrics()))
                .setColorTitleBg(0xffefefef)
                .setTitleFontSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, getResources().getDisplayMetrics()))
                .setColorTitleFont(mAct.getResources().getColor(android.R.color.black))
                .setHeaderViewCount(headerAdapter.getHeaderViewCount() - cityHeaderBeans.size()));

        rv.addItemDecoration(new DividerItemDecoration(mAct, 1));

        indexBar.setmPressedShowTextView(tvSideBarHint)//设置HintTextView
                .setNeedRealIndex(true)//设置需要真实的索引，头部有“定位”“热门”“全部”三个View，点击这三个tag会直接跳转到对应的Group
                .setmLayoutManager(managerRv)//设置RecyclerView的LayoutManager
                .setHeaderViewCount(headerAdapter.getHeaderViewCount() - cityHeaderBeans.size());


        // The listener below checks this flag; it must be false before setChecked runs at 446.
        isShow = false;
        sHot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The hot flag is removed before being rewritten on both branches.
                SPUtils.removeOr(DIVISION + "city_hot_state_temp");
                if (isChecked) {
                    // Choosing nationwide stores an empty city name, which later reads back as 全国.
                    SPUtils.removeOr(DIVISION + "city_name_temp_temp");
                    SPUtils.saveStringOr(DIVISION + "city_name_temp_temp", "");
                    SPUtils.saveBooleanOr(DIVISION + "city_hot_state_temp", true);
                    city_name = "";
                    if (isShow) {
                        finishDestroy();
                    }
                } else {
                    SPUtils.saveBooleanOr(DIVISION + "city_hot_state_temp", false);
                }
            }
        });
        // setChecked fires the listener only when the value changes, so restoring true reruns the
        // listener's saving but, with isShow false, does not finish.
        boolean state = SPUtils.getBooleanOr(DIVISION + "city_hot_state_temp", false);
        sHot.setChecked(state);
        isShow = true;

        if (state) {
            tvLocation.setText("当前选择：全国");
        } else {
            // Only read when nationwide is off; an empty stored name is still shown as 全国.
            stringHot = SPUtils.getStringOr(DIVISION + "city_name_temp_temp", "");
            tvLocation.setText("当前选择：" + (stringHot.equals("") ? "全国" : stringHot));
        }

        // Starts both downloads behind a loading view; the list is filled later by the handler.
        requestCityData();

        return mLoadedView;
    }

    //	填冲主页的三块数据,这三块数据是同步的
    private void initData() {
        // A new list is built from cityList, then the index bar's helper sorts it by pinyin before
        // it reaches the adapter.
        cityBeans = new ArrayList<>();
        List<String> items = cityList.getItems();
        for (int i = 0; i < items.size(); i++) {
            CityBean cityBean = new CityBean();
            cityBean.setCity(items.get(i));
            cityBeans.add(cityBean);
        }
        indexBar.getDataHelper().sortSourceDatas(cityBeans);

        cityAdapter.setDatas(cityBeans);
        headerAdapter.notifyDataSetChanged();
        // Appended after the three header beans that initHeadData put in indexDatas.
        indexDatas.addAll(cityBeans);
        indexBar.setmSourceDatas(indexDatas)//设置数据
                .invalidate();
        decoration.setmDatas(indexDatas);

        CityHeaderBean locationCity = cityHeaderBeans.get(0);
        locationCity.getCityList().clear();
        // Refreshed here because EdConstants.mLocalCity may have been set while the lists were
        // loading.
        locationCity.getCityList().add(EdConstants.mLocalCity == null ? "定位中" : EdConstants.mLocalCity);

        CityHeaderBean hotCitys = cityHeaderBeans.get(1);
        hotCitys.getCityList().clear();
        List<String> hotCityListItems = hotCityList.getItems();
        for (String hotCityListItem : hotCityListItems) {
            hotCitys.getCityList().add(hotCityListItem);
        }

        // Left empty on purpose; the cities of this section are the rows of the main list.
        CityHeaderBean wholeCitys = cityHeaderBeans.get(2);
        wholeCitys.getCityList().clear();
        headerAdapter.notifyItemRangeChanged(1, 3);
    }

    private void initHeadData() {
//        第一个头部的数据
        List<String> locationCity = new ArrayList<>();
        // Shows the placeholder "定位中" until a location city is known.
        locationCity.add(EdConstants.mLocalCity == null ? "定位中" : EdConstants.mLocalCity);
        cityHeaderBeans.add(new CityHeaderBean(locationCity, "定位城市", "定位"));
//		第二个头部的数据
        List<String> hotCitys = new ArrayList<>();
        cityHeaderBeans.add(new CityHeaderBean(hotCitys, "热门城市", "热门"));
//		第三个头部的数据
        List<String> wholeCitys = new ArrayList<>();
        cityHeaderBeans.add(new CityHeaderBean(wholeCitys, "全部城市", "全部"));

        // Puts the header beans first in the index data, ahead of any city.
        indexDatas.addAll(cityHeaderBeans);
    }

    //	网络请求城市数据
    private void requestCityData() {
        // The loading view may still be attached elsewhere, so it is detached before being added
        // to llParent.
        loadingView = ViewUtils.getLoadingView();
        //先判断一下是否有父亲mLoadedView存在
        ViewUtils.removeSelfFromParent(loadingView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        llParent.addView(loadingView, layoutParams);

        // Both requests run at once, and whichever answers second completes the pair checked by
        // message 7.
        requestHotCity();
        requestAllCity();
    }

    private void requestHotCity() {
        PageViewURL url = carOrBike.equals("car") ? PageViewURL.HOT_CITY_LIST : PageViewURL.BIKE_HOT_CITY_LIST;
        TaskMgr.doGet(mAct, url, null, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                handler.sendEmptyMessage(7);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The JSON body becomes an ItemBean whose getItems list initData reads.
                hotCityList = new Gson().fromJson(t, ItemBean.class);
                handler.sendEmptyMessage(7);
            }

            @Override
            public void onServerError() {
                super.onServerError();
            }
        });
    }

    private void requestAllCity() {
        PageViewURL url = carOrBike.equals("car") ? PageViewURL.ALL_CITY_LIST : PageViewURL.BIKE_ALL_CITY_LIST;
        TaskMgr.doGet(mAct, url, null, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                handler.sendEmptyMessage(7);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Only once both this list and hotCityList are non-null does message 7 fill the
                // screen.
                cityList = new Gson().fromJson(t, ItemBean.class);
                handler.sendEmptyMessage(7);
            }

            @Override
            public void onServerError() {
                super.onServerError();
            }
        });
    }

    private void finishDestroy() {
        // If the switch is on, this fires its listener, which saves the hot flag as false. A
        // nationwide choice therefore ends with the flag false and an empty stored city name.
        sHot.setChecked(false);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("city_name");
        intent.putExtra("city_name", city_name);
        // The old name is removed before the new one is saved, so the next opening highlights and
        // labels this choice.
        SPUtils.removeOr(DIVISION + "city_name_temp_temp");
        SPUtils.saveStringOr(DIVISION + "city_name_temp_temp", city_name);
        // LocalBroadcastManager delivers only within this app's process, to receivers registered
        // for action "city_name".
        localBroadcastManager.sendBroadcast(intent);
        finish();
    }
}
