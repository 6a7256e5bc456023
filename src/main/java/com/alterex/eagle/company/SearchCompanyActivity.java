/*
 * Lets the user enter or pick a company search keyword and hands it to
 * SearchCompanyResultActivity. Past keywords are kept in the entities list, which is also the
 * adapter's data. That list is loaded from, and written back to, the preference string set
 * "search_company_key". Tapping a history row or pressing the keyboard search key goes through the
 * same path: save the keyword to the front of the history, then start the result screen. That
 * screen gets a bundle with the keyword and, when a location is known, the current position. The
 * clear button empties both the stored set and the list.
 */
package com.alterex.eagle.company;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArraySet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.search.SearchHistoryAdapter;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.amap.RouteTask;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 搜索目的地
 */
public class SearchCompanyActivity extends BaseActivity implements View.OnClickListener {

    private ListView mRecommendList; // 搜索推荐列表
    private EditText mDestinaionText; // 目的地搜索输入框
    private LatLng destLat; // 目的地经、纬度
    private RouteTask mRouteTask;
    private View loadingView;
    private View emptyView;
    private ImageButton mBtnBack;
    private RelativeLayout rl_search;
    private View headView;
    private View footView;
    private FontsTextView clear;
    private FontsTextView tv_search_history;
    /**
     * Search history shown in the list; the same instance is handed to every SearchHistoryAdapter,
     * so changes made here appear after notifyDataSetChanged or a new adapter.
     */
    private LinkedList<String> entities;
    private LinearLayout ll_one;
    private View mHotView;
    private SearchHistoryAdapter adapter;
    private Gson gson;
    private List<ParkBatt.ParkItem> parkAllList;
    private String keyword;
    private String word;
    private String textAdd;


    /**
     * Only makes the clear-history text visible; it does not add a ListView footer view.
     */
    public void addFoot() {
        clear.setVisibility(View.VISIBLE);
    }

    /**
     * Only makes the history title text visible; it does not add a ListView header view.
     */
    public void addHead() {
        tv_search_history.setVisibility(View.VISIBLE);
    }

    /**
     * 返回keys 集合
     */
    private LinkedList<String> getList() {
        // Copies the stored set into a list in the set's iteration order. A missing or empty set
        // yields an empty list, so callers can always call size() on the result.
        LinkedList<String> list = new LinkedList<>();
        Set<String> arraySet = SPUtils.getStringSet(this, "search_company_key", null);
        if (arraySet != null && arraySet.size() > 0) {
            for (String key : arraySet) {
                list.add(key);
            }
        }
        if (list == null) {
            list = new LinkedList<>();
        }
        return list;
    }

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_search_company;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a local "is.filter.state" broadcast each time the screen comes to the front.
        LocalBroadcastManager.getInstance(SearchCompanyActivity.this).sendBroadcast(new Intent("is.filter.state"));

        // Skipped until initView has found the list. A new adapter over the shared history list
        // shows keywords saved just before the result screen was opened.
        if (mRecommendList != null) {
            adapter = new SearchHistoryAdapter(entities, this);
            mRecommendList.setAdapter(adapter);
            // The clear text and history title are only made visible here, never hidden, so after
            // a clear they stay hidden until history exists again.
            if (entities.size() > 0) {
                addFoot();
                addHead();
            }
        }
    }

    @Override
    protected void onStop() {
        // Empties the input on leaving, so coming back shows a blank box rather than the last
        // typed text.
        mDestinaionText.setText("");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public View initView(View mLoadedView) {

        // Optional address passed by the caller; when present it pre-fills the input below.
        textAdd = getIntent().getStringExtra("searchaddress");

        gson = new Gson();
        emptyView = getEmptyView(R.layout.no_data_search);
        mRecommendList = (ListView) mLoadedView.findViewById(R.id.recommend_list);

        rl_search = (RelativeLayout) mLoadedView.findViewById(R.id.rl_search);
        ll_one = (LinearLayout) mLoadedView.findViewById(R.id.ll_one);
        clear = (FontsTextView) mLoadedView.findViewById(R.id.tv_clear_history);
        mBtnBack = (ImageButton) mLoadedView.findViewById(R.id.ibtn_back);
        mBtnBack.setVisibility(View.VISIBLE);
        tv_search_history = (FontsTextView) mLoadedView.findViewById(R.id.tv_search_history);

        mBtnBack.setOnClickListener(this);
        clear.setOnClickListener(this);
        mDestinaionText = (EditText) mLoadedView.findViewById(R.id.et_search_des);
        mDestinaionText.requestFocus();
        // Restores saved keywords; a non-empty history reveals the clear text and the title.
        entities = getList(); // 搜索记录
        if (entities == null) {
            entities = new LinkedList<>();
        } else if (entities.size() > 0) {
            addFoot(); // 添加脚布局
            addHead();//添加头布局
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The empty view is placed in ll_one and registered on the list, so it shows whenever the
        // history has no rows.
        ll_one.addView(emptyView, params);
        mRecommendList.setEmptyView(emptyView);
        if (entities.size() == 0) {
            clear.setVisibility(View.GONE);
        }
        adapter = new SearchHistoryAdapter(entities, this);
        mRecommendList.setAdapter(adapter);
        mRecommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays null when there is no location fix; the result screen then falls back to a
                // fixed coordinate.
                PositionEntity entity = null;
                if (EdConstants.mLoacation != null) {
                    entity = new PositionEntity(EdConstants.mLoacation.latitude, EdConstants.mLoacation.longitude, EdConstants.mLocalState, null, null);
                }
                keyword = entities.get(position);
                // Saving before starting the result screen moves the tapped keyword to the front,
                // and onResume shows that order on return.
                saveKey(keyword);
                Bundle bundle = new Bundle();
                bundle.putString("keyword", keyword);
                bundle.putSerializable("point", entity);
                UIUtils.startActivity(SearchCompanyActivity.this, SearchCompanyResultActivity.class, false, bundle);
            }
        });
        mRouteTask = RouteTask.getInstance(getApplicationContext());
        if (!StringUtils.isEmpty(textAdd)) {
            mDestinaionText.setText(textAdd);
            // Places the cursor after the pre-filled text.
            mDestinaionText.setSelection(textAdd.length());
            mDestinaionText.getSelectionStart();
        }

        // 搜索框的键盘搜索键点击回调
        mDestinaionText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank or whitespace-only input only shows a toast and returns false, whatever
                // key was pressed.
                if (TextUtils.isEmpty(mDestinaionText.getText().toString().trim())) {
                    UIUtils.showToastSafe(R.string.please_input_destination);
                } else {
                    // Any editor action other than search returns false, leaving it to default
                    // handling.
                    if (actionId != EditorInfo.IME_ACTION_SEARCH) {   //判断是否是搜索键
                        return false;
                    } else {
                        PositionEntity entity = null;
                        if (EdConstants.mLoacation != null) {
                            entity = new PositionEntity(EdConstants.mLoacation.latitude, EdConstants.mLoacation.longitude, EdConstants.mLocalState, null, null);
                        }
                        keyword = mDestinaionText.getText().toString().trim();
                        saveKey(keyword);
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", keyword);
                        bundle.putSerializable("point", entity);
                        UIUtils.startActivity(SearchCompanyActivity.this, SearchCompanyResultActivity.class, false, bundle);
                        // Returning true marks the search key as handled once the result screen is
                        // started.
                        return true;
                    }
                }
                return false;

            }
        });
        setMethodState(mDestinaionText);
        // Forces the soft keyboard open so typing can begin at once.
        inputManager.showSoftInput(mDestinaionText, InputMethodManager.SHOW_FORCED);
        return mLoadedView;
    }


    /**
     * 把key集合保存本地
     */
    private void saveKey(String keyword) {
        // Removing before inserting at index 0 keeps each keyword once and moves repeats to the
        // front. For example, saving "b" into [a, b, c] gives [b, a, c].
        entities.remove(keyword);
        entities.add(0, keyword);
        // The stored set is dropped and rebuilt from the whole list, so the preference always
        // mirrors the current history.
        SPUtils.remove(SearchCompanyActivity.this, "search_company_key");

        ArraySet<String> set = new ArraySet<>();
        if (entities != null && entities.size() > 0) {
            for (String key : entities) {
                set.add(key);
            }
        }
        SPUtils.saveStringSet("search_company_key", set);
    }

    @Override
    public void finish() {
        // Every close, whether by the back button, the back key or a click, reports the same
        // result code to the caller.
        setResult(10086);
        super.finish();
    }

    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回键
                finish();
                // Back-key exits use a slide animation; the back button path through onClick does
                // not set one.
                overridePendingTransition(R.anim.push_menu_in,
                        R.anim.push_left_out);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean reInputState(MotionEvent ev) {
        boolean flag = false;
        // Only touches outside the input hide the keyboard, so tapping the field itself keeps it
        // open.
        if (mDestinaionText != null && !ViewUtils.isTouchInView(ev, mDestinaionText)) {
            // Returns true only when the input method reports it actually hid the keyboard.
            if (inputManager.hideSoftInputFromWindow(mDestinaionText.getWindowToken(), 0)) { // 强制隐藏键盘
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                this.finish();
                break;
            case R.id.tv_clear_history:
                // Clearing removes the stored key and empties the shared list in place.
                // notifyDataSetChanged then redraws the current adapter without creating a new
                // one.
                SPUtils.remove(SearchCompanyActivity.this, "search_company_key");
                entities.clear();
                clear.setVisibility(View.GONE);
                tv_search_history.setVisibility(View.GONE);
                if (mRecommendList.getFooterViewsCount() != 0) {
                    clear.setVisibility(View.GONE);
                }
                if (mRecommendList.getHeaderViewsCount() != 0) {
                    tv_search_history.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                mRecommendList.setEmptyView(emptyView);
                break;
            case R.id.edt_search:
                ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = mConnectivity.getActiveNetworkInfo();
                // Requires an active network and the background-data setting. Without them, a
                // network error toast is shown and the rest of the case is skipped.
                if (info != null && mConnectivity.getBackgroundDataSetting()) {
                    // A set server-error flag from the HTTP handler shows a server error toast and
                    // stops before focusing the input.
                    if (EightAsyncHttpResponseHandler.mIsService) { // 服务器访问异常
                        UIUtils.showToastSafe(R.string.net_service_error);
                        break;
                    }
                } else {
                    UIUtils.showToastSafe(R.string.net_Error);
                    break;
                }
                // With the network checks passed, the input is made touch-focusable, and an empty
                // input gets the enter-destination prompt.
                mDestinaionText.setFocusableInTouchMode(true);
                if (TextUtils.isEmpty(mDestinaionText.getText().toString().trim())) {
                    UIUtils.showToastSafe(R.string.please_input_destination);
                }
                break;
            default:
                break;
        }
    }
}
