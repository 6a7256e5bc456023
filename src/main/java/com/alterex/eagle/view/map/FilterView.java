/*
 * A map-screen panel with a sort tab and a filter tab whose choices (city, range, availability,
 * charge type, site area, parking cost, operators) are stored through SPUtils under the division
 * name plus "_TEMP_", "_DEFAULT_" or "_FOREVER_". Widget listeners edit working keys ending in
 * "_temp". Confirm, reset and sort clicks queue work on a short-lived "SAVE" HandlerThread, which
 * copies working values into the DEFAULT or FOREVER set, builds a RequestFilter from it and posts
 * message 6. The view's handler then closes the panel, stops the thread and passes the
 * RequestFilter to OnKeyClickListener. setFilterView must run first, because it sets the key
 * prefixes and the car or bike mode.
 */
package com.alterex.eagle.view.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.ArraySet;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.CityActivity;
import com.alterex.eagle.adapter.filter.CarrieroperatorAdapter;
import com.alterex.eagle.adapter.filter.StopCostAdapter;
import com.alterex.eagle.adapter.filter.StyleAdapter;
import com.alterex.eagle.adapter.filter.StyleTypeAdapter;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.map.Filter;
import com.alterex.eagle.model.map.OperatorBean;
import com.alterex.eagle.model.map.RequestFilter;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.CheckViewGroupNew;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * All widget work happens on the thread that builds the view. SaveHandler runs only the preference
 * copies and initRequestParams on its own thread, and it hands results back through handler.
 */
public class FilterView extends FrameLayout implements View.OnClickListener {

    private StyleTypeAdapter styleTypeAdapter;
    private StyleAdapter styleAdapter;
    private StopCostAdapter stopCostAdapter;
    private CarrieroperatorAdapter carrieroperatorAdapter;
    private TextView tv_t_three;
    private TextView tv_t_four;
    private TextView tv_business_serve;
    private RelativeLayout rl_business_serve;
    private TextView tv_location_info;
    private TextView tv_city_info;
    private TextView tv_confirm;
    private TextView tv_info;
    private TextView tv_location_hint;
    private LinearLayout pop_layout;
    private GridView gv_charge_type;
    private GridView gv_style;
    private GridView gv_stop_cost;
    private GridView gv_servic_firm;
    /**
     * Labels for the grids. isCarOrBikeShow refills them, and initRequestParams and the stop-cost
     * handler compare stored selections against these exact strings, so changing a label changes
     * what gets matched.
     */
    private ArrayList<String> chargeStyle;
    private ArrayList<Object> chargeType;
    private ArrayList<String> stopCost;
    private Button btn_resetting;
    private Button btn_confirm;
    private RelativeLayout rl_city_info;
    private SeekBar sb_progress;
    /**
     * Rebuilt by each initRequestParams call on the save thread and read by message 6 on the
     * view's handler. The message is sent only after the assignment, so the listener receives the
     * new object.
     */
    private RequestFilter requestFilter;

    private TextView charge_type;

    private View loadingView;
    private Activity mAct;
    private TextView scope_info;
    private ImageButton ibtn_filter;
    private RelativeLayout fl_filter;
    private CheckViewNew rl_sort_filter;
    private CheckViewNew rl_sort_score;
    private RadioButton filter_rb_one;
    private RadioButton filter_rb_two;
    private RadioButton filter_rb_three;
    private RadioGroup filter_rg;
    private LinearLayout ll_rg;

    private RelativeLayout rl_bottom;
    private RelativeLayout rl_scope;
    private LinearLayout whole_pop_layout;
    private RelativeLayout.LayoutParams layoutParams;

    private Switch s_switch;

    private CheckViewGroupNew sort_flag_search;
    private PositionEntity searchEntity;
    private String carOrBike;

    /**
     * isSortRequest and order_type go straight into each RequestFilter. Distance sorting pairs
     * true with parkDistance, and rating sorting pairs false with parkSore.
     */
    private boolean isSortRequest = true;
    private String parkDistance = "distance";
    private String parkSore = "appraisal";
    private String order_type = "distance";
    private String city;
    private Switch s_hot;
    private PositionEntity mMyPosition;
    private OperatorBean operatorList;
    private String addres;
    private String city_name;
    private final int CITY = 3;
    private final int FILTER = 4;
    /**
     * Suffixes appended to DIVISION to form three key families. TEMP holds the in-panel working
     * values, DEFAULT holds the last applied filter, and FOREVER holds the one saved while the
     * hold switch is checked, which setFilterView restores when FOREVER_STATE is set.
     */
    private final String TEMP = "_TEMP_";
    private final String FOREVER = "_FOREVER_";
    private final String DEFAULT = "_DEFAULT_";
    private final String SORT = "_SORT_";
    private String STATE = DEFAULT;
    /**
     * Division names compared against DIVISION in initData and initRequestParams. WHITHER and
     * KEY_WORD hide the city row, and only WHITHER sends myLocation.
     */
    public final String KEY_WORD = "KEY_WORD";
    public final String WHITHER = "WHITHER";
    public final String HOME = "HOME";
    private String DIVISION = HOME;

    /**
     * Field initialisers run while DIVISION is still HOME, so these hold HOME-based prefixes until
     * setFilterView rebuilds them from the Filter's key.
     */
    public String DIVISION_TEMP = DIVISION + TEMP;
    public String DIVISION_DEFAULT = DIVISION + DEFAULT;
    public String DIVISION_FOREVER = DIVISION + FOREVER;
    /**
     * Sent only for the WHITHER division. rb_one points it at searchEntity, rb_two points it at
     * mMyPosition outside HOME, and initRequestParams falls back to searchEntity while it is still
     * null.
     */
    private PositionEntity myLocation;
    /**
     * Range in km; 999999 is displayed as "全部". The seekbar, initRanger, reset and atypismCity all
     * write it, and it is the fallback whenever a stored range is missing.
     */
    private int RANGER = 999999;
    private View filter;
    public TextView hold_setting;
    public Switch hold_setting_switch;
    /**
     * initSaveThread creates both lazily, and messages 6 and 9 tear them down. As a result, each
     * confirm, reset or sort change starts a fresh thread, and both fields are null between runs.
     */
    private HandlerThread handlerSave;
    private SaveHandler handlerTemp;
    /**
     * setFilterView sets this to "flase" when a non-empty city was given. initData then shows the
     * stored committed city_name instead of the given city.
     */
    private String cityTemp = "";

    /**
     * Receives the RequestFilter. When it is null, initRequestParams skips message 6 altogether.
     */
    private OnKeyClickListener onClickListener;

    /**
     * Every constructor inflates and wires the layout through init. setFilterView must still be
     * called before the panel is used.
     */
    public FilterView(@NonNull Context context) {
        super(context, null);
        init(context);
    }

    public FilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public FilterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 必须设置的数据，他将决定FilterView使用那种过滤模式
     *
     * @param filter
     */
    public void setFilterView(Filter filter) {
        // The key prefixes are rebuilt here before anything else, because every SPUtils key below
        // and in later handlers depends on them.
        mAct = filter.getmAct();
        DIVISION = filter.getKey();
        DIVISION_TEMP = DIVISION + TEMP;
        DIVISION_DEFAULT = DIVISION + DEFAULT;
        DIVISION_FOREVER = DIVISION + FOREVER;
        carOrBike = filter.getCarOrBike();
        searchEntity = filter.getSearchEntity();
        mMyPosition = filter.getmMyPosition();
        addres = filter.getAddres();
        city = filter.getCity();
        // A null or empty city falls back to "上海市". Only the empty case also resets both working
        // city_name_temp_temp entries, and only a non-empty city sets the cityTemp marker that
        // makes initData use the stored committed city.
        if (city == null) {
            city = "上海市";
        }
        if (city.equals("")) {
            city = "上海市";
            SPUtils.removeOr(DIVISION_DEFAULT + "city_name_temp_temp");
            SPUtils.removeOr(DIVISION_TEMP + "city_name_temp_temp");
            SPUtils.saveStringOr(DIVISION_TEMP + "city_name_temp_temp", city);
            SPUtils.saveStringOr(DIVISION_DEFAULT + "city_name_temp_temp", city);
        } else {
            cityTemp = "flase";
        }
        // initData matches the "定位失败" placeholder again to show a longer fallback text.
        if (addres == null) {
            addres = "定位失败";
        }
        // These calls run in order. The tabs and filter widgets need carOrBike, which
        // isCarOrBikeShow reads and which would throw there if null.
        showFilterMain(filter.isShow());
        initTab();
        initFilterTab();
        // Message 7 loads the operator list without opening the operator popup. Because the
        // message is posted, the load runs after this method returns.
        handler.sendEmptyMessage(7);
        if (ll_rg.getVisibility() == VISIBLE) {
            fl_filter.removeView(loadingView);
        }
        // saveData writes these two flags under DIVISION_DEFAULT, and they choose which set is
        // restored. TEMP_STATE alone restores the last applied DEFAULT set, FOREVER_STATE restores
        // the held FOREVER set, and with neither flag set (first use) fresh defaults are written.
        boolean temp_filter = (boolean) getData(DIVISION_DEFAULT, "TEMP_STATE");
        boolean forever_filter = (boolean) getData(DIVISION_DEFAULT, "FOREVER_STATE");
        if (temp_filter && !forever_filter) {
            initDefaultTemp();
            initData(DEFAULT);
        } else if (forever_filter) {
            initForeverDefault();
            initDefaultTempOrTemp();
            initTemp(DIVISION_DEFAULT);
            initData(FOREVER);
        } else {
            initDefault();
            initDefaultTemp();
            initData(DEFAULT);
        }
    }

    /**
     * Must run before any handlerTemp.sendEmptyMessage, because messages 6 and 9 null the handler
     * after each run. The thread is started first because SaveHandler is bound to its Looper.
     */
    private void initSaveThread() {
        if (handlerSave == null) {
            handlerSave = new HandlerThread("SAVE");
            handlerSave.start();
        }
        if (handlerTemp == null) {
            handlerTemp = new SaveHandler(handlerSave.getLooper());
        }
    }

    public Filter getSetting() {
        return new Filter();
    }

    /**
     * Only finds the views and wires the sort radio buttons. The other listeners are attached in
     * setFilterView because they need DIVISION and carOrBike. whole_pop_layout starts hidden, and
     * only message 8 shows it.
     */
    private void init(Context context) {
        View mView = View.inflate(context, R.layout.filter_view, this);
        sort_flag_search = ((CheckViewGroupNew) mView.findViewById(R.id.sort_flag_search));
        rl_sort_filter = ((CheckViewNew) mView.findViewById(R.id.rl_sort_filter));
        rl_sort_score = ((CheckViewNew) mView.findViewById(R.id.rl_sort_score));
        fl_filter = ((RelativeLayout) mView.findViewById(R.id.fl_filter));
        fl_filter.setOnClickListener(this);
        ll_rg = ((LinearLayout) mView.findViewById(R.id.ll_rg));
        filter_rg = ((RadioGroup) mView.findViewById(R.id.filter_rg));
        filter_rb_one = ((RadioButton) mView.findViewById(R.id.filter_rb_one));
        filter_rb_two = ((RadioButton) mView.findViewById(R.id.filter_rb_two));
        filter_rb_three = ((RadioButton) mView.findViewById(R.id.filter_rb_three));
        filter = mView.findViewById(R.id.filter);
        s_switch = ((Switch) filter.findViewById(R.id.s_switch));
        s_hot = ((Switch) filter.findViewById(R.id.s_hot));
        hold_setting = ((TextView) filter.findViewById(R.id.hold_setting));
        hold_setting_switch = ((Switch) filter.findViewById(R.id.hold_setting_switch));
        btn_resetting = ((Button) filter.findViewById(R.id.btn_resetting));
        btn_confirm = ((Button) filter.findViewById(R.id.btn_confirm));
        rl_city_info = ((RelativeLayout) filter.findViewById(R.id.rl_city_info));
        rl_bottom = ((RelativeLayout) filter.findViewById(R.id.rl_bottom));
        rl_bottom.setOnClickListener(this);
        rl_scope = ((RelativeLayout) filter.findViewById(R.id.rl_scope));
        whole_pop_layout = ((LinearLayout) filter.findViewById(R.id.whole_pop_layout));
        rl_business_serve = ((RelativeLayout) filter.findViewById(R.id.rl_business_serve));
        pop_layout = ((LinearLayout) filter.findViewById(R.id.pop_layout));
        tv_location_hint = ((TextView) filter.findViewById(R.id.tv_location_hint));
        tv_location_info = ((TextView) filter.findViewById(R.id.tv_location_info));
        tv_info = ((TextView) filter.findViewById(R.id.tv_info));
        tv_city_info = ((TextView) filter.findViewById(R.id.tv_city_info));
        tv_confirm = ((TextView) filter.findViewById(R.id.tv_confirm));
        tv_business_serve = ((TextView) filter.findViewById(R.id.tv_business_serve));
        whole_pop_layout.setVisibility(GONE);
        scope_info = ((TextView) filter.findViewById(R.id.scope_info));
        sb_progress = ((SeekBar) filter.findViewById(R.id.sb_progress));
        tv_t_three = ((TextView) filter.findViewById(R.id.tv_t_three));
        tv_t_four = ((TextView) filter.findViewById(R.id.tv_t_four));
        charge_type = ((TextView) filter.findViewById(R.id.charge_type));
        gv_charge_type = ((GridView) filter.findViewById(R.id.gv_charge_type));
        gv_style = ((GridView) filter.findViewById(R.id.gv_style));
        gv_stop_cost = ((GridView) filter.findViewById(R.id.gv_stop_cost));
        gv_servic_firm = ((GridView) filter.findViewById(R.id.gv_servic_firm));
        initRgTab();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initCityName();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so city updates reach the panel only while
        // it is attached.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("city_name"));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    /**
     * With isShow true, the tab bar is hidden and the filter panel and overlay start open. With
     * false, nothing changes, and the layout keeps its own visibility.
     */
    private void showFilterMain(boolean isShow) {
        if (isShow) {
            sort_flag_search.setVisibility(GONE);
            rl_sort_filter.setVisibility(GONE);
            rl_sort_score.setVisibility(GONE);
            filter.setVisibility(VISIBLE);
            fl_filter.setVisibility(VISIBLE);
            ll_rg.setVisibility(GONE);
        }
    }

    /**
     * Tab clicks arrive with the clicked CheckViewNew's id. Opening the sort tab reloads TEMP
     * working values from DEFAULT and shows the radio group. Opening the filter tab shows the
     * filter panel. Every branch reports the overlay state to onKeyMappingClickListener when one
     * is set.
     */
    private void initTab() {
        sort_flag_search.setOnClickShileListener(new CheckViewGroupNew.OnClickShileListener() {
            @Override
            public void onClick(int id) {
                // mCurrState: 0 and 2 close the panel, 1 opens it
                switch (id) {
                    case R.id.rl_sort_score:
                        if (rl_sort_score.mCurrState == 0) {
                            if (onKeyMappingClickListener != null) {
                                onKeyMappingClickListener.onKeyMapping(View.GONE);
                            }
                            hideView(whole_pop_layout);
                            fl_filter.setVisibility(GONE);
                        } else if (rl_sort_score.mCurrState == 2) {
                            if (onKeyMappingClickListener != null) {
                                onKeyMappingClickListener.onKeyMapping(View.GONE);
                            }
                            hideView(whole_pop_layout);
                            fl_filter.setVisibility(GONE);
                        } else if (rl_sort_score.mCurrState == 1) {
                            if (onKeyMappingClickListener != null) {
                                onKeyMappingClickListener.onKeyMapping(View.VISIBLE);
                            }
                            initDefaultTemp();
                            hideView(whole_pop_layout);
                            ll_rg.setVisibility(VISIBLE);
                            fl_filter.setVisibility(VISIBLE);
                            filter.setVisibility(GONE);
                        }
                        break;
                    case R.id.rl_sort_filter:
                        if (rl_sort_filter.mCurrState == 0) {
                            if (onKeyMappingClickListener != null) {
                                onKeyMappingClickListener.onKeyMapping(View.GONE);
                            }
                            hideView(whole_pop_layout);
                            fl_filter.setVisibility(GONE);
                        } else if (rl_sort_filter.mCurrState == 2) {
                            if (onKeyMappingClickListener != null) {
                                onKeyMappingClickListener.onKeyMapping(View.GONE);
                            }
                            hideView(whole_pop_layout);
                            fl_filter.setVisibility(GONE);
                        } else if (rl_sort_filter.mCurrState == 1) {
                            if (onKeyMappingClickListener != null) {
                                onKeyMappingClickListener.onKeyMapping(View.VISIBLE);
                            }
                            filter.setVisibility(VISIBLE);
                            fl_filter.setVisibility(VISIBLE);
                            ll_rg.setVisibility(GONE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The stored choice under DIVISION_TEMP + "SELECT_SORT" takes precedence over temp, the
     * division default passed in by initData. Example: WHITHER with nothing stored passes 1, so
     * rb_one is checked and the label set, but isSortRequest and order_type keep their current
     * values because case 1 leaves them alone. Any value outside 1 to 3 changes nothing.
     */
    private void initSelectSort(int temp) {
        int intOr = SPUtils.getIntOr(DIVISION_TEMP + "SELECT_SORT", temp);
        switch (intOr) {
            case 1:
                rl_sort_score.setText(UIUtils.getString(R.string.by_target_distance2));
                filter_rb_one.setChecked(true);
                break;
            case 2:
                isSortRequest = true;
                order_type = parkDistance;
                rl_sort_score.setText(UIUtils.getString(R.string.by_target_distance3));
                filter_rb_two.setChecked(true);
                break;
            case 3:
                isSortRequest = false;
                order_type = parkSore;
                rl_sort_score.setText(UIUtils.getString(R.string.by_stars1));
                filter_rb_three.setChecked(true);
                break;
        }
    }

    /**
     * 初始化默认状态
     */
    public void initDefaultState() {
        // Returns both tabs to their idle look and closes every open layer. The fl_filter
        // background click also lands here.
        rl_sort_score.refresh(true);
        rl_sort_filter.refresh(true);
        if (onKeyMappingClickListener != null) {
            onKeyMappingClickListener.onKeyMapping(View.GONE);
        }
        if (whole_pop_layout.getVisibility() == VISIBLE) {
            hideView(whole_pop_layout);
        }
        ll_rg.setVisibility(GONE);
        fl_filter.setVisibility(GONE);
    }

    /**
     * The local "city_name" broadcast registered while attached runs this. It reads the working
     * city, shows "全国" for an empty name, and then re-checks the range row.
     */
    public void initCityName() {
        // Falls back to the city field when the working key is absent. atypismCity must run after
        // the setText, because it reads the label.
        String or = SPUtils.getStringOr(DIVISION_TEMP + "city_name_temp_temp", city);
        tv_city_info.setText(or.equals("") ? "全国" : or);
        atypismCity();
    }

    /**
     * Each radio button stores its choice under SELECT_SORT and updates the tab label and order
     * fields. It then applies the change at once through a SAVE run, the same as confirming
     * without the hold switch.
     */
    private void initRgTab() {
        filter_rb_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_sort_score.setText(UIUtils.getString(R.string.by_target_distance2));
                SPUtils.removeOr(DIVISION_TEMP + "SELECT_SORT");
                SPUtils.saveIntOr(DIVISION_TEMP + "SELECT_SORT", 1);
                // rb_one sorts from the search point, so myLocation takes searchEntity when one
                // was given.
                if (searchEntity != null) {
                    myLocation = searchEntity;
                }
                isSortRequest = true;
                order_type = parkDistance;
                initSaveThread();
                handlerTemp.sendEmptyMessage(handlerTemp.SAVE);
            }
        });
        filter_rb_two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_sort_score.setText(UIUtils.getString(R.string.by_target_distance3));
                SPUtils.removeOr(DIVISION_TEMP + "SELECT_SORT");
                SPUtils.saveIntOr(DIVISION_TEMP + "SELECT_SORT", 2);
                // In HOME the own position is not copied; myLocation is only sent for WHITHER in
                // any case.
                if (!DIVISION.equals(HOME)) {
                    if (mMyPosition != null) {
                        myLocation = mMyPosition;
                    }
                }
                isSortRequest = true;
                order_type = parkDistance;
                initSaveThread();
                handlerTemp.sendEmptyMessage(handlerTemp.SAVE);
            }
        });
        filter_rb_three.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_sort_score.setText(UIUtils.getString(R.string.by_stars1));
                SPUtils.removeOr(DIVISION_TEMP + "SELECT_SORT");
                SPUtils.saveIntOr(DIVISION_TEMP + "SELECT_SORT", 3);
                isSortRequest = false;
                order_type = parkSore;
                initSaveThread();
                handlerTemp.sendEmptyMessage(handlerTemp.SAVE);
            }
        });
    }

    /**
     * Fills the grid labels and switches the panel between the car and bike layouts. Car shows the
     * charge-type grid and the operator row and wires their listeners, while bike hides them. Any
     * other carOrBike value leaves those views as the layout has them, and a null value throws
     * here.
     */
    private void isCarOrBikeShow() {
        chargeType = new ArrayList<>();
        chargeType.add("快充（直流）");
        chargeType.add("慢充（交流）");
        chargeStyle = new ArrayList<>();
        chargeStyle.add("内部专用");
        chargeStyle.add("对外开放");
        stopCost = new ArrayList<>();
        stopCost.add("停车免费");
        stopCost.add("停车收费");
        // The third and fourth tick labels match the RANGER values that progress 200 and 300 map
        // to in onStopTrackingTouch for each mode.
        if (carOrBike.equals("car")) {
            tv_t_three.setText("5km");
            tv_t_four.setText("10km");
            tv_info.setText(UIUtils.getString(R.string.free_site_info_car));
            charge_type.setVisibility(VISIBLE);
            gv_charge_type.setVisibility(VISIBLE);
            rl_business_serve.setVisibility(VISIBLE);
            initOperator();
            initChargeType();
        } else if (carOrBike.equals("bike")) {
            tv_t_three.setText("3km");
            tv_t_four.setText("5km");
            tv_info.setText(UIUtils.getString(R.string.free_site_info));
            rl_business_serve.setVisibility(GONE);
            charge_type.setVisibility(GONE);
            gv_charge_type.setVisibility(GONE);
        }
    }

    /**
     * Toggles one charge-type label per click and stores the resulting set as the working
     * "pile_charging_mode_temp" value.
     */
    private void initChargeType() {
        gv_charge_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The TEMP committed set is edited if it exists, otherwise the working set. Either
                // way, the result is written to the working key.
                Set<String> value_s = new ArraySet<>();
                value_s = SPUtils.getStringSetOr(DIVISION_TEMP + "pile_charging_mode", null);
                if (value_s == null) {
                    value_s = SPUtils.getStringSetOr(DIVISION_TEMP + "pile_charging_mode_temp", new ArraySet<String>());
                }

                // Only child i changes. FilterButton's flag is the inverse of membership: when
                // isSelect() is true, the label is added and painted orange, and the flag flips to
                // false. The next click then removes it. Example: a first click on "快充（直流）" adds
                // it, and a second click removes it.
                for (int j = 0; j < adapterView.getCount(); j++) {
                    FilterButton btn = (FilterButton) adapterView.getChildAt(j).findViewById(R.id.btn_filter);
                    boolean select = btn.isSelect();
                    if (i == j) {
                        String trim = btn.getText().toString().trim();
                        if (select) {
                            value_s.add(trim);
                            btn.setBackgroundResource(R.drawable.charge_style_selector_orange);
                        } else {
                            value_s.remove(trim);
                            btn.setBackgroundResource(R.drawable.btn_hot_black);
                        }
                        btn.setSelect(!select);
                    }
                }

                SPUtils.removeOr(DIVISION_TEMP + "pile_charging_mode_temp");
                SPUtils.saveStringSetOr(DIVISION_TEMP + "pile_charging_mode_temp", value_s);
            }
        });
    }

    /**
     * Wires the operator switch, the operator row that opens the popup, the grid, and the popup's
     * cancel and confirm actions. The popup edits "service_firm_key_temp". Confirm copies it to
     * "service_firm_key" and recomputes the label, and cancel restores the snapshot taken in
     * requestServiceFirm.
     */
    private void initOperator() {
        s_hot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // operatorList is set only in requestServiceFirm's onSuccess, so until that
                // request has completed only the switch state is stored.
                if (operatorList == null) {
                    SPUtils.removeOr(DIVISION_TEMP + "service_firm_sw_temp_temp");
                    SPUtils.saveBooleanOr(DIVISION_TEMP + "service_firm_sw_temp_temp", b);
                    return;
                }
                List<OperatorBean.ItemsBean> operatorListItems = operatorList.getItems();
                // Turning the switch on puts every operator value into the working set. The grid
                // is rebuilt only when isHot is true. isHot is false exactly while initServiceSum
                // or the grid click sets the switch from code, so those changes do not rebuild the
                // grid.
                if (b) {
                    ArrayList<String> value = new ArrayList<>();
                    Set<String> value_s = new ArraySet<>();
                    for (int k = 0; k < operatorListItems.size(); k++) {
                        OperatorBean.ItemsBean bean = operatorListItems.get(k);
                        value.add(bean.getKey() + "");
                        value_s.add(bean.getValue());
                    }
                    SPUtils.removeOr(DIVISION_TEMP + "service_firm_key_temp");
                    SPUtils.saveStringSetOr(DIVISION_TEMP + "service_firm_key_temp", value_s);
                    SPUtils.removeOr(DIVISION_TEMP + "service_firm_sw_temp_temp");
                    SPUtils.saveBooleanOr(DIVISION_TEMP + "service_firm_sw_temp_temp", b);
                    if (isHot) {
                        carrieroperatorAdapter = new CarrieroperatorAdapter(operatorListItems, mAct, DIVISION_TEMP + "service_firm_key_temp");
                        gv_servic_firm.setAdapter(carrieroperatorAdapter);
                    }
                } else {
                    // Turning the switch off while isHot is true clears both the working and
                    // committed operator sets. A change made from code only stores the switch
                    // state.
                    SPUtils.removeOr(DIVISION_TEMP + "service_firm_sw_temp_temp");
                    SPUtils.saveBooleanOr(DIVISION_TEMP + "service_firm_sw_temp_temp", b);
                    if (isHot) {
                        SPUtils.removeOr(DIVISION_TEMP + "service_firm_key_temp");
                        SPUtils.removeOr(DIVISION_TEMP + "service_firm_key");
                        SPUtils.saveStringSetOr(DIVISION_TEMP + "service_firm_key_temp", new ArraySet<String>());
                        SPUtils.saveStringSetOr(DIVISION_TEMP + "service_firm_key", new ArraySet<String>());
                        carrieroperatorAdapter = new CarrieroperatorAdapter(operatorListItems, mAct, DIVISION_TEMP + "service_firm_key_temp");
                        gv_servic_firm.setAdapter(carrieroperatorAdapter);
                    }
                }
            }
        });
        rl_business_serve.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestServiceFirm(true);
            }
        });
        initServeClickItem();
        whole_pop_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the switch, the committed operator set and the working set from
                // the snapshot taken when the popup opened.
                SPUtils.removeOr(DIVISION_TEMP + "service_firm_sw_temp_temp");
                SPUtils.removeOr(DIVISION_TEMP + "service_firm_key_temp");
                SPUtils.saveBooleanOr(DIVISION_TEMP + "service_firm_sw_temp_temp", SPUtils.getBooleanOr(DIVISION_TEMP + "service_firm_sw_temp_temp_temp", true));

                SPUtils.saveStringSetOr(DIVISION_TEMP + "service_firm_key", SPUtils.getStringSetOr(DIVISION_TEMP + "service_firm_key_temp_temp", null));
                SPUtils.saveStringSetOr(DIVISION_TEMP + "service_firm_key_temp", SPUtils.getStringSetOr(DIVISION_TEMP + "service_firm_key_temp_temp", null));
                hideView(whole_pop_layout);
            }
        });
        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: keepService commits the switch and working set first, so
                // initServiceSum computes the label from the committed values.
                keepService();
                initServiceSum();
                hideView(whole_pop_layout);
            }
        });
    }

    /**
     * Writes the current switch state to both the popup switch key and the commit-ready switch
     * key. It also copies the working operator set into "service_firm_key".
     */
    private void keepService() {
        SPUtils.removeOr(DIVISION_TEMP + "service_firm_sw_temp_temp");
        SPUtils.saveBooleanOr(DIVISION_TEMP + "service_firm_sw_temp_temp", s_hot.isChecked());
        SPUtils.removeOr(DIVISION_TEMP + "service_firm_sw_temp");
        SPUtils.saveBooleanOr(DIVISION_TEMP + "service_firm_sw_temp", s_hot.isChecked());
        SPUtils.removeOr(DIVISION_TEMP + "service_firm_key");
        SPUtils.saveStringSetOr(DIVISION_TEMP + "service_firm_key", SPUtils.getStringSetOr(DIVISION_TEMP + "service_firm_key_temp", null));
    }

    /**
     * Toggles one operator in the popup. operatorList is non-null here because, within this class,
     * the grid gets an adapter only after the list has loaded.
     */
    private void initServeClickItem() {
        gv_servic_firm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> value = new ArrayList<>();
                Set<String> value_s = new ArraySet<>();
                List<OperatorBean.ItemsBean> operatorListItems = operatorList.getItems();
                OperatorBean.ItemsBean itemsBean = operatorListItems.get(i);

                // Starts from the TEMP committed "service_firm" set if present, otherwise from the
                // committed popup set "service_firm_key".
                Set<String> stringSetOr = SPUtils.getStringSetOr(DIVISION_TEMP + "service_firm", null);
                if (stringSetOr != null) {
                    Iterator<String> iterator = stringSetOr.iterator();
                    while (iterator.hasNext()) {
                        String value_temp = iterator.next();
                        for (int j = 0; j < operatorListItems.size(); j++) {
                            OperatorBean.ItemsBean bean = operatorListItems.get(j);
                            String valueString = bean.getValue();
                            if (valueString.equals(value_temp)) {
                                value.add(bean.getKey() + "");
                                break;
                            }
                        }
                    }
                }
                Set<String> value_s_temp = null;
                if (stringSetOr != null) {
                    value_s_temp = stringSetOr;
                } else {
                    value_s_temp = SPUtils.getStringSetOr(DIVISION_TEMP + "service_firm_key", new ArraySet<String>());
                }
                value_s = value_s_temp;
                // The radio button comes from the clicked view itself, so the body acts once, when
                // j equals i. Adding the last missing operator turns the switch on with isHot
                // false, and removing one while it is on turns it off the same way. Example: with
                // 4 operators and 3 in the set, clicking the fourth makes the size 4 and checks
                // s_hot without rebuilding the grid.
                for (int j = 0; j < adapterView.getCount(); j++) {
                    RadioButton btn = (RadioButton) view.findViewById(R.id.rb);
                    boolean select = btn.isChecked();
                    if (i == j) {
                        if (!select) {
                            value.add(itemsBean.getKey() + "");
                            value_s.add(itemsBean.getValue());
                            if (value_s.size() == operatorListItems.size()) {
                                isHot = false;
                                s_hot.setChecked(true);
                                isHot = true;
                            }
                        } else {
                            if (s_hot.isChecked()) {
                                isHot = false;
                                s_hot.setChecked(false);
                                isHot = true;
                            }
                            value.remove(itemsBean.getKey() + "");
                            value_s.remove(itemsBean.getValue());
                        }
                        btn.setChecked(!select);
                    }
                }

                // Only the working popup key is written; nothing is committed until confirm.
                SPUtils.removeOr(DIVISION_TEMP + "service_firm_key_temp");
                SPUtils.saveStringSetOr(DIVISION_TEMP + "service_firm_key_temp", value_s);
            }
        });
    }

    /**
     * Recomputes the operator summary from the popup switch key, which defaults to on. When on, it
     * commits every operator value; when off, it keeps the committed popup set. The result goes to
     * "service_firm_temp", the working key that initTemp later copies into "service_firm".
     */
    private void initServiceSum() {
        Set<String> value_s = new ArraySet<>();

        boolean booleanOr = SPUtils.getBooleanOr(DIVISION_TEMP + "service_firm_sw_temp_temp", true);
        SPUtils.removeOr(DIVISION_TEMP + "service_firm_sw_temp");
        SPUtils.saveBooleanOr(DIVISION_TEMP + "service_firm_sw_temp", booleanOr);
        List<OperatorBean.ItemsBean> operatorListItems = operatorList.getItems();
        if (booleanOr) {
            for (OperatorBean.ItemsBean operatorListItem : operatorListItems) {
                value_s.add(operatorListItem.getValue());
            }
            SPUtils.removeOr(DIVISION_TEMP + "service_firm_key");
            SPUtils.saveStringSetOr(DIVISION_TEMP + "service_firm_key", value_s);
            carrieroperatorAdapter = new CarrieroperatorAdapter(operatorListItems, mAct, DIVISION_TEMP + "service_firm_key");
            gv_servic_firm.setAdapter(carrieroperatorAdapter);
        }

        isHot = false;
        s_hot.setChecked(booleanOr);
        isHot = true;

        // When the switch is off, the empty value_s is the fallback, so a missing committed set
        // counts as zero selected.
        Set<String> stringSetOr = booleanOr == true ? value_s : SPUtils.getStringSetOr(DIVISION_TEMP + "service_firm_key", value_s);
        if (booleanOr == false) {
            carrieroperatorAdapter = new CarrieroperatorAdapter(operatorListItems, mAct, DIVISION_TEMP + "service_firm_key");
            gv_servic_firm.setAdapter(carrieroperatorAdapter);
        }
        SPUtils.removeOr(DIVISION_TEMP + "service_firm_temp");
        SPUtils.saveStringSetOr(DIVISION_TEMP + "service_firm_temp", stringSetOr);

        // The checks run in this order, so with only one operator in total, a single selection
        // shows its name rather than "不限". Example with 5 operators: 1 selected shows that value,
        // 3 selected show "已选3个", and 5 or 0 selected show "不限".
        int size = stringSetOr.size();
        String info = "";
        if (size == 1) {
            Iterator<String> iterator = stringSetOr.iterator();
            while (iterator.hasNext()) {
                info = iterator.next();
            }
        } else if (size == operatorList.getItems().size()) {
            info = "不限";
        } else if (size > 1) {
            info = "已选" + size + "个";
        } else if (size == 0) {
            info = "不限";
        }
        tv_business_serve.setText(info);
    }

    /**
     * Wires every filter-panel control. Each listener writes only this division's TEMP keys, and
     * the confirm and reset buttons hand the rest to the save thread.
     */
    private void initFilterTab() {
        isCarOrBikeShow();
        rl_city_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A getAPNType result of -1 is treated as no connection. Otherwise the city screen
                // receives the mode and this division's TEMP prefix in its extras.
                if (Utils.getAPNType(mAct) == -1) {
                    UIUtils.showToastSafe(UIUtils.getString(R.string.net_Error));
                } else {
                    Intent intent = new Intent(mAct, CityActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("charging_pile", carOrBike);
                    bundle.putString("is.intent.key", DIVISION_TEMP);
                    intent.putExtras(bundle);
                    UIUtils.startActivityForResult(mAct, CityActivity.class, false, bundle);
                }
            }
        });
        s_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Availability is stored as a string: "1" when on and "999" otherwise. initData
                // checks for "1" when restoring the switch.
                if (b) {
                    SPUtils.removeOr(DIVISION_TEMP + "pile_current_status_temp");
                    SPUtils.saveStringOr(DIVISION_TEMP + "pile_current_status_temp", "1");
                } else {
                    SPUtils.removeOr(DIVISION_TEMP + "pile_current_status_temp");
                    SPUtils.saveStringOr(DIVISION_TEMP + "pile_current_status_temp", "999");
                }
            }
        });
        hold_setting_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // This key is only stored. The confirm button reads the switch itself to choose
                // between SAVE and SAVE_CONFIRM.
                if (b) {
                    SPUtils.removeOr(DIVISION_TEMP + "preference_setting_temp");
                    SPUtils.saveBooleanOr(DIVISION_TEMP + "preference_setting_temp", true);
                } else {
                    SPUtils.removeOr(DIVISION_TEMP + "preference_setting_temp");
                    SPUtils.saveBooleanOr(DIVISION_TEMP + "preference_setting_temp", false);
                }
            }
        });
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // span 400 divided by 4 gives step 100 and halfStep 50. Examples: 249 snaps to
                // index 2 because 249 ≤ 250, giving 200; 251 snaps to index 3, giving 300; 30
                // snaps to 0; 400 snaps to index 4, giving 400. A value exactly on the half step
                // goes down.
                int progresab = seekBar.getProgress();
                int progress = 0;
                int span = distancePrams[distancePrams.length - 1] - distancePrams[0];
                int step = span / (distancePrams.length - 1);
                double halfStep = step / 2D;
                // snap to the nearest step
                if (progresab <= (progresab / step) * step + halfStep) {
                    progress = distancePrams[progresab / step] - distancePrams[0];
                } else if (progresab > (progresab / step) * step + halfStep) {
                    progress = distancePrams[(progresab / step) + 1] - distancePrams[0];
                }
                // A snap to the first tick (progress 0) becomes 100, so the smallest selectable
                // range is the 1 km case.
                if (progress == 0) {
                    progress = 100;
                }
                seekBar.setProgress(progress);
                // Maps the snapped progress to km. For car, 100/200/300/400 give 1/5/10/999999;
                // for bike, they give 1/3/5/999999. Any other value keeps the previous RANGER.
                if (carOrBike.equals("car")) {
                    switch (progress) {
                        case 100:
                            RANGER = 1;
                            break;
                        case 200:
                            RANGER = 5;
                            break;
                        case 300:
                            RANGER = 10;
                            break;
                        case 400:
                            RANGER = 999999;
                            break;
                    }
                } else if (carOrBike.equals("bike")) {
                    switch (progress) {
                        case 100:
                            RANGER = 1;
                            break;
                        case 200:
                            RANGER = 3;
                            break;
                        case 300:
                            RANGER = 5;
                            break;
                        case 400:
                            RANGER = 999999;
                            break;
                    }
                }
                // Only the working range key is written. It reaches the committed sets through
                // initTemp.
                scope_info.setText("站点查看范围   " + (RANGER == 999999 ? "全部" : RANGER + "km"));
                SPUtils.removeOr(DIVISION_TEMP + "ranger_distance_temp");
                SPUtils.saveIntOr(DIVISION_TEMP + "ranger_distance_temp", RANGER);
            }
        });
        // Uses the same toggle scheme as the charge-type grid, for the site-area labels. It edits
        // the TEMP committed "site_area" set if present, otherwise the working set, and writes the
        // result to the working key.
        gv_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Set<String> value_s = new ArraySet<>();
                Set<String> stringSetOr = SPUtils.getStringSetOr(DIVISION_TEMP + "site_area", null);
                Set<String> value_s_temp = null;
                if (stringSetOr != null) {
                    value_s_temp = stringSetOr;
                } else {
                    value_s_temp = SPUtils.getStringSetOr(DIVISION_TEMP + "site_area_temp", new ArraySet<String>());
                }
                value_s = value_s_temp;
                for (int j = 0; j < adapterView.getCount(); j++) {
                    FilterButton btn = (FilterButton) adapterView.getChildAt(j).findViewById(R.id.btn_filter);
                    boolean select = btn.isSelect();
                    if (i == j) {
                        String trim = btn.getText().toString().trim();
                        if (select) {
                            value_s.add(trim);
                            btn.setBackgroundResource(R.drawable.charge_style_selector_orange);
                        } else {
                            if (i == j) {
                                value_s.remove(trim);
                            }
                            btn.setBackgroundResource(R.drawable.btn_hot_black);
                        }
                        btn.setSelect(!select);
                    }
                }

                SPUtils.removeOr(DIVISION_TEMP + "site_area_temp");
                SPUtils.saveStringSetOr(DIVISION_TEMP + "site_area_temp", value_s);
            }
        });
        // Uses the same scheme for parking cost. Only the two known labels are ever added, and
        // removal matches the button text.
        gv_stop_cost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> value = new ArrayList<>();
                Set<String> value_s = new ArraySet<>();
                Set<String> stringSetOr = SPUtils.getStringSetOr(DIVISION_TEMP + "stop_cost", null);
                if (stringSetOr != null) {
                    Iterator<String> iterator = stringSetOr.iterator();
                    while (iterator.hasNext()) {
                        String value_temp = iterator.next();
                        if (value_temp.equals("停车免费")) {
                            value.add("true");
                        } else if (value_temp.equals("停车收费")) {
                            value.add("false");
                        }
                    }
                }
                Set<String> value_s_temp = null;
                if (stringSetOr != null) {
                    value_s_temp = stringSetOr;
                } else {
                    value_s_temp = SPUtils.getStringSetOr(DIVISION_TEMP + "stop_cost_temp", new ArraySet<String>());
                }
                value_s = value_s_temp;
                for (int j = 0; j < adapterView.getCount(); j++) {
                    FilterButton btn = (FilterButton) adapterView.getChildAt(j).findViewById(R.id.btn_filter);
                    boolean select = btn.isSelect();
                    String typeName = btn.getText().toString();
                    if (i == j) {
                        if (select) {
                            if (typeName.equals("停车免费")) {
                                value.add("true");
                                value_s.add("停车免费");
                            } else if (typeName.equals("停车收费")) {
                                value.add("false");
                                value_s.add("停车收费");
                            }

                            btn.setBackgroundResource(R.drawable.charge_style_selector_orange);
                        } else {
                            if (i == j) {
                                value.remove(typeName);
                                value_s.remove(typeName);
                            }
                            btn.setBackgroundResource(R.drawable.btn_hot_black);
                        }
                        btn.setSelect(!select);
                    }
                }


                SPUtils.removeOr(DIVISION_TEMP + "stop_cost_temp");
                SPUtils.saveStringSetOr(DIVISION_TEMP + "stop_cost_temp", value_s);
            }
        });
        // The loading view is removed before it is added, because a view that already has a parent
        // cannot be added again. RESETTING writes defaults on the save thread, and message 9 then
        // reloads the widgets from DEFAULT.
        btn_resetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_filter.removeView(loadingView);
                fl_filter.addView(loadingView, layoutParams);
                initSaveThread();
                handlerTemp.sendEmptyMessage(handlerTemp.RESETTING);
            }
        });
        // With the hold switch on, SAVE_CONFIRM also copies the result into the FOREVER set and
        // marks that set for restore. Otherwise SAVE commits to DEFAULT only.
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_filter.removeView(loadingView);
                fl_filter.addView(loadingView, layoutParams);
                initSaveThread();
                if (hold_setting_switch.isChecked()) {
                    handlerTemp.sendEmptyMessage(handlerTemp.SAVE_CONFIRM);
                } else {
                    handlerTemp.sendEmptyMessage(handlerTemp.SAVE);
                }
            }
        });
    }

    /**
     * Seekbar tick positions. The snap math assumes equal steps starting at 0, here 100 apart.
     */
    private int[] distancePrams = {0, 100, 200, 300, 400};

    /**
     * Maps a stored km value to a seekbar tick by posting 16 to 19 to handler, which sets progress
     * 100 to 400. The same message means different km per mode: 17 is 5 km for car and 3 km for
     * bike. Unlisted values leave RANGER and the seekbar unchanged, but the label is still
     * rewritten. Because the progress change is posted, it lands after any setProgress made
     * directly later in the same pass, such as in atypismCity.
     */
    private void initRanger(int temp) {
        if (carOrBike.equals("car")) {
            switch (temp) {
                case 1:
                    RANGER = 1;
                    handler.sendEmptyMessage(16);
                    break;
                case 5:
                    RANGER = 5;
                    handler.sendEmptyMessage(17);
                    break;
                case 10:
                    RANGER = 10;
                    handler.sendEmptyMessage(18);
                    break;
                case 999999:
                    RANGER = 999999;
                    handler.sendEmptyMessage(19);
                    break;
            }
        } else {
            switch (temp) {
                case 1:
                    RANGER = 1;
                    handler.sendEmptyMessage(16);
                    break;
                case 3:
                    RANGER = 3;
                    handler.sendEmptyMessage(17);
                    break;
                case 5:
                    RANGER = 5;
                    handler.sendEmptyMessage(18);
                    break;
                case 999999:
                    RANGER = 999999;
                    handler.sendEmptyMessage(19);
                    break;
            }
        }
        scope_info.setText("站点查看范围   " + (RANGER == 999999 ? "全部" : RANGER + "km"));
    }

    /**
     * Slides pop_layout in from 200dp to the right over 300 ms. The given view is made visible
     * first so the animation can be seen, and fillAfter keeps the end position.
     */
    private synchronized void showView(View view) {
        view.setVisibility(VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(UIUtils.dip2px(200), 0, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        pop_layout.startAnimation(animation);
    }

    /**
     * Slides pop_layout out by 200dp and hides the given view only when the animation ends, so the
     * view stays visible for those 300 ms.
     */
    private synchronized void hideView(View view) {
        TranslateAnimation animation = new TranslateAnimation(0, UIUtils.dip2px(200), 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        pop_layout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Fetches the operator list with the loading view over the panel, and every outcome removes
     * it. With isShow true, a successful load also snapshots the popup state for cancel and posts
     * message 8 to open the popup. Message 7 calls this with false to fill only the summary.
     */
    private void requestServiceFirm(final boolean isShow) {
        // The loading view and its full-size params are created once and reused by the reset and
        // confirm buttons.
        if (loadingView == null) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            loadingView = ViewUtils.getLoadingView();
        }
        fl_filter.removeView(loadingView);
        fl_filter.addView(loadingView, layoutParams);

        TaskMgr.doGet(mAct, PageViewURL.OPERATOR_LIST, null, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                UIUtils.showToastSafe(R.string.net_Error);
                fl_filter.removeView(loadingView);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                UIUtils.showToastSafe(R.string.net_Error);
                fl_filter.removeView(loadingView);
            }

            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                // initServiceSum reads operatorList, so the parse must come first.
                operatorList = new Gson().fromJson(str, OperatorBean.class);
                initServiceSum();
                fl_filter.removeView(loadingView);
                if (isShow) {
                    // These snapshot keys hold the switch and the committed popup set as they were
                    // when the popup opened. The whole_pop_layout click copies them back.
                    SPUtils.removeOr(DIVISION_TEMP + "service_firm_sw_temp_temp_temp");
                    SPUtils.removeOr(DIVISION_TEMP + "service_firm_key_temp_temp");
                    SPUtils.saveBooleanOr(DIVISION_TEMP + "service_firm_sw_temp_temp_temp", SPUtils.getBooleanOr(DIVISION_TEMP + "service_firm_sw_temp_temp", true));
                    SPUtils.saveStringSetOr(DIVISION_TEMP + "service_firm_key_temp_temp", SPUtils.getStringSetOr(DIVISION_TEMP + "service_firm_key", null));
                    handler.sendEmptyMessage(8);
                }
            }

            //任务错误的回调方法
            @Override
            public void onServerError() {
                super.onServerError();
                fl_filter.removeView(loadingView);
                Toast.makeText(context, context.getResources().getString(R.string.net_service_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the widgets from one committed set, chosen by state (TEMP, DEFAULT or FOREVER), after
     * applying the division's visibility rules and sort default. An unknown state leaves key
     * empty, so the bare preference names are read.
     */
    private void initData(@NonNull String state) {
        int temp = 2;
        if (DIVISION.equals(WHITHER)) {
            rl_city_info.setVisibility(GONE);
            rl_scope.setVisibility(GONE);
            filter_rb_one.setVisibility(VISIBLE);
            temp = 1;
        } else if (DIVISION.equals(KEY_WORD)) {
            rl_city_info.setVisibility(GONE);
            filter_rb_one.setVisibility(GONE);
        }
        initSelectSort(temp);
        String key = "";
        switch (state) {
            case TEMP:
                key = DIVISION + TEMP;
                break;
            case DEFAULT:
                key = DIVISION + DEFAULT;
                break;
            case FOREVER:
                key = DIVISION + FOREVER;
                break;
        }
        // With the "flase" marker the stored city is used; otherwise the given city. An empty name
        // is shown as "全国".
        String orForever = cityTemp.equals("flase") ? SPUtils.getStringOr(key + "city_name", city) : city;
        tv_city_info.setText(orForever.equals("") ? "全国" : orForever);
        tv_location_info.setText(addres.equals("定位失败") ? "定位失败（默认位置：上海人民广场）" : addres);
        // Fallback range: the current RANGER for HOME and other divisions; for KEY_WORD and
        // WHITHER, 5 for car or 3 for bike.
        initRanger(SPUtils.getIntOr(key + "ranger_distance",
                !DIVISION.equals(KEY_WORD) && !DIVISION.equals(WHITHER) ? RANGER : carOrBike.equals("car") ? 5 : 3));
        s_switch.setChecked("1".equals(SPUtils.getStringOr(key + "pile_current_status", "999")));
        if (carOrBike.equals("car")) {
            // The grid adapters receive the committed key name under key, not the working one.
            styleTypeAdapter = new StyleTypeAdapter(chargeType, mAct, key + "pile_charging_mode");
            gv_charge_type.setAdapter(styleTypeAdapter);
            s_hot.setChecked(SPUtils.getBooleanOr(key + "service_firm_sw", true));
        }
        styleAdapter = new StyleAdapter(chargeStyle, mAct, key + "site_area");
        gv_style.setAdapter(styleAdapter);
        stopCostAdapter = new StopCostAdapter(stopCost, mAct, key + "stop_cost");
        gv_stop_cost.setAdapter(stopCostAdapter);
        // The hold switch always starts unchecked here, so holding has to be chosen again on each
        // confirm.
        hold_setting_switch.setChecked(false);
        // Runs last because it reads the city label set above.
        atypismCity();
    }

    /**
     * Reads one preference by short name from the set under state and returns it boxed. An
     * unlisted name returns null, so callers that cast the result to boolean must pass TEMP_STATE,
     * FOREVER_STATE or save_setting.
     */
    private Object getData(String state, String key) {
        Object data = null;
        switch (key) {
            case "city_name":
                data = SPUtils.getStringOr(state + "city_name", city);
                break;
            case "ranger_distance":
                data = SPUtils.getIntOr(state + "ranger_distance", RANGER);
                break;
            case "pile_current_status":
                data = SPUtils.getStringOr(state + "pile_current_status", "999");
                break;
            case "service_firm":
                data = SPUtils.getStringSetOr(state + "service_firm", null);
                break;
            case "pile_charging_mode":
                data = SPUtils.getStringSetOr(state + "pile_charging_mode", null);
                break;
            case "stop_cost":
                data = SPUtils.getStringSetOr(state + "stop_cost", null);
                break;
            case "save_setting":
                data = SPUtils.getBooleanOr(state + "save_setting", false);
                break;
            case "TEMP_STATE":
                data = SPUtils.getBooleanOr(state + "TEMP_STATE", false);
                break;
            case "FOREVER_STATE":
                data = SPUtils.getBooleanOr(state + "FOREVER_STATE", false);
                break;
        }
        return data;
    }


    /**
     * Reapplies the stored filter and fires the listener again, but only while the panel is closed
     * and setFilterView has set carOrBike. carOrBike is re-read from the "charging_pile"
     * preference, defaulting to "car", before the save run. FOREVER_STATE leads to REQUEST, which
     * restores the FOREVER set first; every other case sends SAVE.
     */
    public void requestInitData() {
        if (fl_filter.getVisibility() == GONE && carOrBike != null) {
            boolean temp_filter = (boolean) getData(DIVISION_DEFAULT, "TEMP_STATE");
            boolean forever_filter = (boolean) getData(DIVISION_DEFAULT, "FOREVER_STATE");
            carOrBike = SPUtils.getString("charging_pile", "car");
            initSaveThread();
            if (temp_filter && !forever_filter) {
                handlerTemp.sendEmptyMessage(handlerTemp.SAVE);
            } else if (forever_filter) {
                handlerTemp.sendEmptyMessage(handlerTemp.REQUEST);
            } else {
                handlerTemp.sendEmptyMessage(handlerTemp.SAVE);
            }
        }
    }

    /**
     * 所选城市与本地城市不同时隐藏查看范围，并把范围重置为全部
     */
    public void atypismCity() {
        // Names are compared after the shorter one gets a trailing "市". Example: label "上海" and
        // local "上海市" become equal, so the range row stays visible. "北京市" against "上海市" has equal
        // length, stays unequal, hides the row and writes 999999 to every range key. A matching
        // city and "全国" both also reset RANGER to 999999 and the seekbar to 400.
        String orForever = tv_city_info.getText().toString().trim();
        if ("全国".equals(orForever)) {
            RANGER = 999999;
            sb_progress.setProgress(400);
            rl_scope.setVisibility(VISIBLE);
        } else {
            int foreverLength = orForever.length();
            // A null local city is replaced with "" in EdConstants itself. With an empty local
            // city the comparison is against "市", so any longer label hides the range row.
            EdConstants.mLocalCity = EdConstants.mLocalCity == null ? "" : EdConstants.mLocalCity;
            String mLocalCity = EdConstants.mLocalCity;
            int localLength = mLocalCity.length();
            if (foreverLength > localLength) {
                mLocalCity = mLocalCity + "市";
            } else if (localLength > foreverLength) {
                orForever = orForever + "市";
            }
            if (!orForever.equals(mLocalCity)) {
                rl_scope.setVisibility(GONE);
                SPUtils.removeOr(DIVISION_TEMP + "ranger_distance_temp");
                SPUtils.removeOr(DIVISION_DEFAULT + "ranger_distance_temp");

                SPUtils.removeOr(DIVISION_TEMP + "ranger_distance");
                SPUtils.removeOr(DIVISION_DEFAULT + "ranger_distance");
                SPUtils.removeOr(DIVISION_FOREVER + "ranger_distance");

                SPUtils.saveIntOr(DIVISION_TEMP + "ranger_distance", 999999);
                SPUtils.saveIntOr(DIVISION_DEFAULT + "ranger_distance", 999999);
                SPUtils.saveIntOr(DIVISION_FOREVER + "ranger_distance", 999999);
                SPUtils.saveIntOr(DIVISION_TEMP + "ranger_distance_temp", 999999);
                SPUtils.saveIntOr(DIVISION_DEFAULT + "ranger_distance_temp", 999999);
            } else {
                RANGER = 999999;
                sb_progress.setProgress(400);
                rl_scope.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * Runs on the save thread. DEFAULT sets TEMP_STATE and copies TEMP's working values into
     * DEFAULT's committed set. FOREVER sets FOREVER_STATE and copies DEFAULT's committed set into
     * FOREVER's. In both cases the RequestFilter is then built from the chosen set.
     */
    private void saveData(@NonNull String state) {
        String key = "";
        switch (state) {
            case TEMP:
                key = DIVISION + TEMP;
                initTemp(key);
                break;
            case DEFAULT:
                key = DIVISION + DEFAULT;

                SPUtils.removeOr(DIVISION_DEFAULT + "TEMP_STATE");
                SPUtils.saveBooleanOr(DIVISION_DEFAULT + "TEMP_STATE", true);
                SPUtils.removeOr(DIVISION_DEFAULT + "FOREVER_STATE");
                SPUtils.saveBooleanOr(DIVISION_DEFAULT + "FOREVER_STATE", false);

                initTemp(key);
                break;
            case FOREVER:
                key = DIVISION + FOREVER;

                SPUtils.removeOr(DIVISION_DEFAULT + "TEMP_STATE");
                SPUtils.saveBooleanOr(DIVISION_DEFAULT + "TEMP_STATE", false);
                SPUtils.removeOr(DIVISION_DEFAULT + "FOREVER_STATE");
                SPUtils.saveBooleanOr(DIVISION_DEFAULT + "FOREVER_STATE", true);

                // FOREVER copies from DEFAULT's committed keys, so SAVE_CONFIRM runs
                // initTemp(DIVISION_DEFAULT) first to put the working values there.
                SPUtils.removeOr(key + "city_hot_state");
                SPUtils.saveBooleanOr(key + "city_hot_state", SPUtils.getBooleanOr(DIVISION_DEFAULT + "city_hot_state", false));

                SPUtils.removeOr(key + "city_name");
                SPUtils.saveStringOr(key + "city_name", SPUtils.getStringOr(DIVISION_DEFAULT + "city_name", city));

                SPUtils.removeOr(key + "ranger_distance");
                SPUtils.saveIntOr(key + "ranger_distance", SPUtils.getIntOr(DIVISION_DEFAULT + "ranger_distance", RANGER));

                SPUtils.removeOr(key + "pile_current_status");
                SPUtils.saveStringOr(key + "pile_current_status", SPUtils.getStringOr(DIVISION_DEFAULT + "pile_current_status", "999"));

                SPUtils.removeOr(key + "service_firm");
                SPUtils.saveStringSetOr(key + "service_firm", SPUtils.getStringSetOr(DIVISION_DEFAULT + "service_firm", null));

                SPUtils.removeOr(key + "pile_charging_mode");
                SPUtils.saveStringSetOr(key + "pile_charging_mode", SPUtils.getStringSetOr(DIVISION_DEFAULT + "pile_charging_mode", null));

                SPUtils.removeOr(key + "site_area");
                SPUtils.saveStringSetOr(key + "site_area", SPUtils.getStringSetOr(DIVISION_DEFAULT + "site_area", null));

                SPUtils.removeOr(key + "stop_cost");
                SPUtils.saveStringSetOr(key + "stop_cost", SPUtils.getStringSetOr(DIVISION_DEFAULT + "stop_cost", null));

                SPUtils.removeOr(key + "service_firm_sw");
                SPUtils.saveBooleanOr(key + "service_firm_sw", SPUtils.getBooleanOr(DIVISION_DEFAULT + "service_firm_sw", true));
                break;
        }
        initRequestParams(key);
    }

    /**
     * Clears the FOREVER flag and the committed FOREVER values. TEMP_STATE is left as it is, so
     * the next setFilterView restores the DEFAULT set if that flag is true, and otherwise writes
     * defaults.
     */
    public void resetFilterState() {
        String key = DIVISION + FOREVER;
        SPUtils.removeOr(DIVISION_DEFAULT + "FOREVER_STATE");
        SPUtils.removeOr(key + "city_hot_state");
        SPUtils.removeOr(key + "city_name");
        SPUtils.removeOr(key + "ranger_distance");
        SPUtils.removeOr(key + "pile_current_status");
        SPUtils.removeOr(key + "service_firm");
        SPUtils.removeOr(key + "pile_charging_mode");
        SPUtils.removeOr(key + "site_area");
        SPUtils.removeOr(key + "stop_cost");
        SPUtils.removeOr(key + "service_firm_sw");
    }

    /**
     * Commits TEMP's working values (the "_temp" keys under DIVISION_TEMP) into the committed
     * names under key. Each field is removed and then saved. Missing working values fall back to
     * false, the city field, RANGER, "999", null sets, and the switch on.
     */
    private void initTemp(String key) {
        SPUtils.removeOr(key + "city_hot_state");
        SPUtils.saveBooleanOr(key + "city_hot_state", SPUtils.getBooleanOr(DIVISION_TEMP + "city_hot_state_temp", false));

        SPUtils.removeOr(key + "city_name");
        SPUtils.saveStringOr(key + "city_name", SPUtils.getStringOr(DIVISION_TEMP + "city_name_temp_temp", city));

        SPUtils.removeOr(key + "ranger_distance");
        SPUtils.saveIntOr(key + "ranger_distance", SPUtils.getIntOr(DIVISION_TEMP + "ranger_distance_temp", RANGER));

        SPUtils.removeOr(key + "pile_current_status");
        SPUtils.saveStringOr(key + "pile_current_status", SPUtils.getStringOr(DIVISION_TEMP + "pile_current_status_temp", "999"));

        SPUtils.removeOr(key + "service_firm");
        SPUtils.saveStringSetOr(key + "service_firm", SPUtils.getStringSetOr(DIVISION_TEMP + "service_firm_temp", null));

        SPUtils.removeOr(key + "pile_charging_mode");
        SPUtils.saveStringSetOr(key + "pile_charging_mode", SPUtils.getStringSetOr(DIVISION_TEMP + "pile_charging_mode_temp", null));

        SPUtils.removeOr(key + "site_area");
        SPUtils.saveStringSetOr(key + "site_area", SPUtils.getStringSetOr(DIVISION_TEMP + "site_area_temp", null));

        SPUtils.removeOr(key + "stop_cost");
        SPUtils.saveStringSetOr(key + "stop_cost", SPUtils.getStringSetOr(DIVISION_TEMP + "stop_cost_temp", null));

        SPUtils.removeOr(key + "service_firm_sw");
        SPUtils.saveBooleanOr(key + "service_firm_sw", SPUtils.getBooleanOr(DIVISION_TEMP + "service_firm_sw_temp", true));
    }

    /**
     * Writes the first-use DEFAULT set: city_hot_state false, the current city and RANGER, status
     * "999", empty selections, and the operator switch on.
     */
    private void initDefault() {
        String key = DIVISION_DEFAULT;

        SPUtils.removeOr(key + "city_hot_state");
        SPUtils.saveBooleanOr(key + "city_hot_state", false);

        SPUtils.removeOr(key + "city_name");
        SPUtils.saveStringOr(key + "city_name", city);

        SPUtils.removeOr(key + "ranger_distance");
        SPUtils.saveIntOr(key + "ranger_distance", RANGER);

        SPUtils.removeOr(key + "pile_current_status");
        SPUtils.saveStringOr(key + "pile_current_status", "999");

        SPUtils.removeOr(key + "service_firm");
        SPUtils.saveStringSetOr(key + "service_firm", new ArraySet<String>());

        SPUtils.removeOr(key + "pile_charging_mode");
        SPUtils.saveStringSetOr(key + "pile_charging_mode", new ArraySet<String>());

        SPUtils.removeOr(key + "site_area");
        SPUtils.saveStringSetOr(key + "site_area", new ArraySet<String>());

        SPUtils.removeOr(key + "stop_cost");
        SPUtils.saveStringSetOr(key + "stop_cost", new ArraySet<String>());

        SPUtils.removeOr(key + "service_firm_sw");
        SPUtils.saveBooleanOr(key + "service_firm_sw", true);
    }

    /**
     * Copies the committed FOREVER set into DEFAULT's working keys. This is the first step of
     * restoring a held filter.
     */
    private void initForeverDefault() {
        String key = DIVISION + DEFAULT;

        SPUtils.removeOr(key + "city_hot_state_temp");
        SPUtils.saveBooleanOr(key + "city_hot_state_temp", SPUtils.getBooleanOr(DIVISION_FOREVER + "city_hot_state", false));

        SPUtils.removeOr(key + "city_name_temp_temp");
        SPUtils.saveStringOr(key + "city_name_temp_temp", SPUtils.getStringOr(DIVISION_FOREVER + "city_name", city));

        SPUtils.removeOr(key + "ranger_distance_temp");
        SPUtils.saveIntOr(key + "ranger_distance_temp", SPUtils.getIntOr(DIVISION_FOREVER + "ranger_distance", RANGER));

        SPUtils.removeOr(key + "pile_current_status_temp");
        SPUtils.saveStringOr(key + "pile_current_status_temp", SPUtils.getStringOr(DIVISION_FOREVER + "pile_current_status", "999"));

        SPUtils.removeOr(key + "service_firm_temp");
        SPUtils.saveStringSetOr(key + "service_firm_temp", SPUtils.getStringSetOr(DIVISION_FOREVER + "service_firm", null));

        SPUtils.removeOr(key + "pile_charging_mode_temp");
        SPUtils.saveStringSetOr(key + "pile_charging_mode_temp", SPUtils.getStringSetOr(DIVISION_FOREVER + "pile_charging_mode", null));

        SPUtils.removeOr(key + "site_area_temp");
        SPUtils.saveStringSetOr(key + "site_area_temp", SPUtils.getStringSetOr(DIVISION_FOREVER + "site_area", null));

        SPUtils.removeOr(key + "stop_cost_temp");
        SPUtils.saveStringSetOr(key + "stop_cost_temp", SPUtils.getStringSetOr(DIVISION_FOREVER + "stop_cost", null));

        SPUtils.removeOr(key + "service_firm_sw_temp");
        SPUtils.saveBooleanOr(key + "service_firm_sw_temp", SPUtils.getBooleanOr(DIVISION_FOREVER + "service_firm_sw", true));
    }

    /**
     * Copies DEFAULT's committed set into TEMP's working keys, so the panel starts from the last
     * applied filter. Opening the sort tab and reset also call it.
     */
    private void initDefaultTemp() {
        String key = DIVISION + TEMP;

        SPUtils.removeOr(key + "city_hot_state_temp");
        SPUtils.saveBooleanOr(key + "city_hot_state_temp", SPUtils.getBooleanOr(DIVISION_DEFAULT + "city_hot_state", false));

        SPUtils.removeOr(key + "city_name_temp_temp");
        SPUtils.saveStringOr(key + "city_name_temp_temp", SPUtils.getStringOr(DIVISION_DEFAULT + "city_name", city));

        SPUtils.removeOr(key + "ranger_distance_temp");
        SPUtils.saveIntOr(key + "ranger_distance_temp", SPUtils.getIntOr(DIVISION_DEFAULT + "ranger_distance", RANGER));

        SPUtils.removeOr(key + "pile_current_status_temp");
        SPUtils.saveStringOr(key + "pile_current_status_temp", SPUtils.getStringOr(DIVISION_DEFAULT + "pile_current_status", "999"));

        SPUtils.removeOr(key + "service_firm_temp");
        SPUtils.saveStringSetOr(key + "service_firm_temp", SPUtils.getStringSetOr(DIVISION_DEFAULT + "service_firm", null));

        SPUtils.removeOr(key + "pile_charging_mode_temp");
        SPUtils.saveStringSetOr(key + "pile_charging_mode_temp", SPUtils.getStringSetOr(DIVISION_DEFAULT + "pile_charging_mode", null));

        SPUtils.removeOr(key + "site_area_temp");
        SPUtils.saveStringSetOr(key + "site_area_temp", SPUtils.getStringSetOr(DIVISION_DEFAULT + "site_area", null));

        SPUtils.removeOr(key + "stop_cost_temp");
        SPUtils.saveStringSetOr(key + "stop_cost_temp", SPUtils.getStringSetOr(DIVISION_DEFAULT + "stop_cost", null));

        SPUtils.removeOr(key + "service_firm_sw_temp");
        SPUtils.saveBooleanOr(key + "service_firm_sw_temp", SPUtils.getBooleanOr(DIVISION_DEFAULT + "service_firm_sw", true));
    }

    /**
     * Copies DEFAULT's working keys into TEMP's working keys. This is the second step, after
     * initForeverDefault, when restoring FOREVER.
     */
    private void initDefaultTempOrTemp() {
        String key = DIVISION + TEMP;

        SPUtils.removeOr(key + "city_hot_state_temp");
        SPUtils.saveBooleanOr(key + "city_hot_state_temp", SPUtils.getBooleanOr(DIVISION_DEFAULT + "city_hot_state_temp", false));

        SPUtils.removeOr(key + "city_name_temp_temp");
        SPUtils.saveStringOr(key + "city_name_temp_temp", SPUtils.getStringOr(DIVISION_DEFAULT + "city_name_temp_temp", city));

        SPUtils.removeOr(key + "ranger_distance_temp");
        SPUtils.saveIntOr(key + "ranger_distance_temp", SPUtils.getIntOr(DIVISION_DEFAULT + "ranger_distance_temp", RANGER));

        SPUtils.removeOr(key + "pile_current_status_temp");
        SPUtils.saveStringOr(key + "pile_current_status_temp", SPUtils.getStringOr(DIVISION_DEFAULT + "pile_current_status_temp", "999"));

        SPUtils.removeOr(key + "service_firm_temp");
        SPUtils.saveStringSetOr(key + "service_firm_temp", SPUtils.getStringSetOr(DIVISION_DEFAULT + "service_firm_temp", null));

        SPUtils.removeOr(key + "pile_charging_mode_temp");
        SPUtils.saveStringSetOr(key + "pile_charging_mode_temp", SPUtils.getStringSetOr(DIVISION_DEFAULT + "pile_charging_mode_temp", null));

        SPUtils.removeOr(key + "site_area_temp");
        SPUtils.saveStringSetOr(key + "site_area_temp", SPUtils.getStringSetOr(DIVISION_DEFAULT + "site_area_temp", null));

        SPUtils.removeOr(key + "stop_cost_temp");
        SPUtils.saveStringSetOr(key + "stop_cost_temp", SPUtils.getStringSetOr(DIVISION_DEFAULT + "stop_cost_temp", null));

        SPUtils.removeOr(key + "service_firm_sw_temp");
        SPUtils.saveBooleanOr(key + "service_firm_sw_temp", SPUtils.getBooleanOr(DIVISION_DEFAULT + "service_firm_sw_temp", true));
    }

    /**
     * Builds the RequestFilter on the save thread from the committed set under key. Car mode adds
     * operators and charge type, while bike mode skips both. The comma joins assume the
     * RequestFilter string fields start as empty strings.
     */
    private void initRequestParams(String key) {
        requestFilter = new RequestFilter();
        requestFilter.isSortRequest = isSortRequest;
        requestFilter.order_type = order_type;
        if (DIVISION.equals(WHITHER)) {
            if (myLocation == null) {
                myLocation = searchEntity;
            }
            requestFilter.myLocation = myLocation;
        }
        if (carOrBike.equals("car")) {
            requestFilter.ranger = SPUtils.getIntOr(key + "ranger_distance", RANGER);
            // A true city_hot_state, or a stored city of "全国", sends an empty city_name.
            boolean isHot = SPUtils.getBooleanOr(key + "city_hot_state", false);
            if (!isHot) {
                requestFilter.city_name = SPUtils.getStringOr(key + "city_name", city);
                if ("全国".equals(requestFilter.city_name)) {
                    requestFilter.city_name = "";
                }
            } else {
                requestFilter.city_name = "";
            }

            // Stored operator values are mapped back to their keys and joined with commas in set
            // iteration order, e.g. keys 3 and 7 give "3,7". is_thirdparty is rewritten on each
            // match, so the last matched operator decides it: 0 when its key equals
            // company_desc_one, otherwise 1. Nothing is added until operatorList has loaded.
            Set<String> value_s = new ArraySet<>();
            if (operatorList != null) {
                List<OperatorBean.ItemsBean> operatorListItems = operatorList.getItems();
                Set<String> stringSetOr = SPUtils.getStringSetOr(key + "service_firm", null);
                if (stringSetOr != null) {
                    Iterator<String> iterator = stringSetOr.iterator();
                    while (iterator.hasNext()) {
                        String value_temp = iterator.next();
                        for (int j = 0; j < operatorListItems.size(); j++) {
                            OperatorBean.ItemsBean bean = operatorListItems.get(j);
                            String valueString = bean.getValue();
                            if (valueString.equals(value_temp)) {
                                if (UIUtils.getString(R.string.company_desc_one).equals(bean.getKey())) {
                                    requestFilter.is_thirdparty = 0;
                                } else {
                                    requestFilter.is_thirdparty = 1;
                                }
                                value_s.add(bean.getKey() + "");
                                break;
                            }
                        }
                    }
                    Iterator<String> iterator_key = value_s.iterator();
                    while (iterator_key.hasNext()) {
                        String key_temp = iterator_key.next();
                        if (requestFilter.parking_area_operator_id.equals("")) {
                            requestFilter.parking_area_operator_id = key_temp;
                        } else {
                            requestFilter.parking_area_operator_id += "," + key_temp;
                        }
                    }
                }
            }

            requestFilter.pile_current_status = SPUtils.getStringOr(key + "pile_current_status", "999");

            // Labels become "快充" or "慢充" and are joined by commas. When both labels are stored,
            // the field is cleared to "" afterwards.
            Set<String> value_type = SPUtils.getStringSetOr(key + "pile_charging_mode", null);
            if (value_type != null) {
                Iterator<String> iterator = value_type.iterator();
                while (iterator.hasNext()) {
                    String value_temp = iterator.next();
                    if (requestFilter.pile_charging_mode.equals("")) {

                        if ("快充（直流）".equals(value_temp)) {
                            requestFilter.pile_charging_mode = "快充";
                        } else if ("慢充（交流）".equals(value_temp)) {
                            requestFilter.pile_charging_mode = "慢充";
                        }
                    } else {
                        if ("快充（直流）".equals(value_temp)) {
                            requestFilter.pile_charging_mode += ",快充";
                        } else if ("慢充（交流）".equals(value_temp)) {
                            requestFilter.pile_charging_mode += ",慢充";
                        }
                    }
                }
                if (value_type.size() == 2) {
                    requestFilter.pile_charging_mode = "";
                }
            }

            // Site-area labels are sent exactly as stored, comma-joined in set order.
            Set<String> value_style = SPUtils.getStringSetOr(key + "site_area", null);
            if (value_style != null) {
                Iterator<String> iterator = value_style.iterator();
                while (iterator.hasNext()) {
                    String value_temp = iterator.next();
                    if (requestFilter.parking_area_open_range.equals("")) {
                        requestFilter.parking_area_open_range = value_temp;
                    } else {
                        requestFilter.parking_area_open_range += "," + value_temp;
                    }
                }
            }

            // Parking-cost labels map "停车免费" to "false" and "停车收费" to "true" before joining. Both
            // stored give "false,true" or "true,false", depending on set order.
            ArrayList<String> stopCost = new ArrayList<>();
            Set<String> stopCost_s = new ArraySet<>();
            stopCost_s = SPUtils.getStringSetOr(key + "stop_cost", null);
            if (stopCost_s != null) {
                Iterator<String> iterator = stopCost_s.iterator();
                while (iterator.hasNext()) {
                    String value_temp = iterator.next();
                    if (value_temp.equals("停车免费")) {
                        stopCost.add("false");
                    } else if (value_temp.equals("停车收费")) {
                        stopCost.add("true");
                    }
                }
                Iterator<String> iterator_cost = stopCost.iterator();
                while (iterator_cost.hasNext()) {
                    String value_temp = iterator_cost.next();
                    if (requestFilter.parking_area_is_fee.equals("")) {
                        requestFilter.parking_area_is_fee = value_temp;
                    } else {
                        requestFilter.parking_area_is_fee += "," + value_temp;
                    }
                }
            }
        } else if (carOrBike.equals("bike")) {
            // Bike mode sends range, city, status, site area and parking cost only; charge type
            // and operators keep their initial values.
            requestFilter.ranger = SPUtils.getIntOr(key + "ranger_distance", RANGER);
            boolean isHot = SPUtils.getBooleanOr(key + "city_hot_state", false);
            if (!isHot) {
                requestFilter.city_name = SPUtils.getStringOr(key + "city_name", city);
                if ("全国".equals(requestFilter.city_name)) {
                    requestFilter.city_name = "";
                }
            } else {
                requestFilter.city_name = "";
            }

            Set<String> value_s = new ArraySet<>();

            requestFilter.pile_current_status = SPUtils.getStringOr(key + "pile_current_status", "999");

            Set<String> value_style = SPUtils.getStringSetOr(key + "site_area", null);
            if (value_style != null) {
                Iterator<String> iterator = value_style.iterator();
                while (iterator.hasNext()) {
                    String value_temp = iterator.next();
                    if (requestFilter.parking_area_open_range.equals("")) {
                        requestFilter.parking_area_open_range = value_temp;
                    } else {
                        requestFilter.parking_area_open_range += "," + value_temp;
                    }
                }
            }

            ArrayList<String> stopCost = new ArrayList<>();
            Set<String> stopCost_s = new ArraySet<>();
            stopCost_s = SPUtils.getStringSetOr(key + "stop_cost", null);
            if (stopCost_s != null) {
                Iterator<String> iterator = stopCost_s.iterator();
                while (iterator.hasNext()) {
                    String value_temp = iterator.next();
                    if (value_temp.equals("停车免费")) {
                        stopCost.add("false");
                    } else if (value_temp.equals("停车收费")) {
                        stopCost.add("true");
                    }
                }
                Iterator<String> iterator_cost = stopCost.iterator();
                while (iterator_cost.hasNext()) {
                    String value_temp = iterator_cost.next();
                    if (requestFilter.parking_area_is_fee.equals("")) {
                        requestFilter.parking_area_is_fee = value_temp;
                    } else {
                        requestFilter.parking_area_is_fee += "," + value_temp;
                    }
                }
            }
        }
        // Without a listener, message 6 is not sent. The loading view and the open panel stay, and
        // the save thread keeps running.
        if (onClickListener != null) {
            handler.sendEmptyMessage(6);
        }
    }

    public void setOnKeyClickListener(OnKeyClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Only the overlay click is handled. rl_bottom also uses this listener but has no case, so
     * tapping it does nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_filter:
                initDefaultState();
                break;
        }
    }

    /**
     * Called from the view's handler with the newly built RequestFilter after each save run.
     */
    public interface OnKeyClickListener {
        void onClick(RequestFilter requestFilter);
    }

    /**
     * Receives VISIBLE when a tab opens the overlay and GONE when a tab or initDefaultState closes
     * it.
     */
    public interface OnKeyMappingClickListener {
        void onKeyMapping(int state);
    }

    private OnKeyMappingClickListener onKeyMappingClickListener;

    public void setOnKeyMappingClickListener(OnKeyMappingClickListener onKeyMappingClickListener) {
        this.onKeyMappingClickListener = onKeyMappingClickListener;
    }

    /**
     * Runs on the Looper of the thread that creates the view, because it uses the no-argument
     * Handler constructor. It receives the save thread's results: 6 ends an apply, 9 ends a reset,
     * 7 and 8 load and show operators, and 16 to 19 set the seekbar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Stops the save thread once its result arrives. removeCallbacksAndMessages drops
                // anything still queued, and quit ends the Looper.
                case 6:
                    fl_filter.removeView(loadingView);
                    rl_sort_score.setDefaultStyleNext();
                    rl_sort_filter.setDefaultStyleNext();
                    fl_filter.setVisibility(GONE);
                    if (handlerTemp != null) {
                        handlerTemp.removeCallbacksAndMessages(null);
                        handlerTemp = null;
                    }
                    if (handlerSave != null) {
                        handlerSave.quit();
                        handlerSave = null;
                    }
                    if (onClickListener != null) {
                        onClickListener.onClick(requestFilter);
                    }
                    break;
                case 7:
                    requestServiceFirm(false);
                    break;
                case 8:
                    showView(whole_pop_layout);
                    break;
                // After RESETTING has written defaults, the widgets are reloaded from DEFAULT
                // while the panel stays open.
                case 9:
                    fl_filter.removeView(loadingView);
                    if (handlerTemp != null) {
                        handlerTemp.removeCallbacksAndMessages(null);
                        handlerTemp = null;
                    }
                    if (handlerSave != null) {
                        handlerSave.quit();
                        handlerSave = null;
                    }
                    initData(DEFAULT);
                    break;
                case 16:
                    sb_progress.setProgress(100);
                    break;
                case 17:
                    sb_progress.setProgress(200);
                    break;
                case 18:
                    sb_progress.setProgress(300);
                    break;
                case 19:
                    sb_progress.setProgress(400);
                    break;
            }
        }
    };
    /**
     * Guard read by the operator switch listener. It is set false only around setChecked calls
     * made from code, so those calls neither rebuild the grid nor clear selections.
     */
    private boolean isHot = true;

    /**
     * Handles apply requests on the SAVE thread. Its codes belong to this handler only, so
     * RESETTING's 17 does not clash with the view handler's 17.
     */
    class SaveHandler extends Handler {
        final int RESETTING = 17;
        final int SAVE = 34;
        final int SAVE_CONFIRM = 290;
        final int REQUEST = 51;

        public SaveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESETTING:
                    // The range is reset before initDefault, because initDefault writes RANGER
                    // into DEFAULT.
                    FilterView.this.RANGER = 999999;
                    initDefault();
                    initDefaultTemp();
                    handler.sendEmptyMessage(9);
                    break;
                case SAVE:
                    saveData(DEFAULT);
                    break;
                case SAVE_CONFIRM:
                    // DEFAULT's committed set is brought up to date first, because
                    // saveData(FOREVER) copies from it.
                    initTemp(DIVISION_DEFAULT);
                    saveData(FOREVER);
                    break;
                case REQUEST:
                    // Restores the held set into the working keys, then re-saves FOREVER and
                    // rebuilds the request from it.
                    initForeverDefault();
                    initDefaultTempOrTemp();
                    saveData(FOREVER);
                    break;
            }
        }
    }

}
