/*
 * Lets the user pick a keyword for a car or bike parking search and opens SearchResultActivity
 * with it. The type comes from the intent extra "is.intent.key" (1 car, 2 bike). The type chooses
 * the preference key that holds the search history and the hot-list URL that is requested.
 * initView is the setup path: initSerrchIcon reads the intent and may start the hot request, then
 * getList loads the history into entities. Three paths (a history row, the keyboard search key, a
 * hot chip) each move the keyword to the front of the history with saveKey and then launch the
 * result screen with the same bundle fields: type, keyword, "key" and the last known location.
 */
package com.alterex.eagle.amap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.search.SearchHistoryAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.Utils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FlowsLayout;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage.LoadResult;
import com.tendcloud.tenddata.TCAgent;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 新的搜索界面
 */
@SuppressLint("NewApi")
public class SearchKeywordNewActivity extends BaseActivity implements
		OnClickListener {
	private RelativeLayout rl_search;
	/**
	 * Search history shared by the list adapter, the clear button and saveKey; after saveKey the
	 * newest keyword sits at index 0 and appears only once.
	 */
	private LinkedList<String> entities;
	private FontsTextView clear;
	private FontsTextView tv_search_history;
	private View footView;
	private View headView;
	private ListView mRecommendList; // 推荐历史纪录
	private ImageButton mBtnBack;
	private RouteTask mRouteTask;
	private EditText mDestinaionText; // 输入框
	/**
	 * Set from the intent in initSerrchIcon, defaulting to 0; with any value other than 1 or 2 no
	 * history key is read, written or cleared.
	 */
	private int searchType; // 区分车辆or单车搜索
	private LatLng destLat;
	private String textAdd;
	/**
	 * Every launch path sets this to true just before building the bundle, so "key" is sent as
	 * true on each launch shown here.
	 */
	private boolean isHot = false;
	private SearchHistoryAdapter adapter;
	private View emptyView;
	private List<ParkBatt.ParkItem> parkAllList;
	private Gson gson;
	private LinearLayout ll_one;
	private View loadingView;
	private View mHotView;
	/**
	 * Intent extra "word"; when it is present, both the hot-item request and its loading view are
	 * skipped.
	 */
	private String word;

	public void addFoot() {
		clear.setVisibility(View.VISIBLE);
	}

	public void addHead() {
		tv_search_history.setVisibility(View.VISIBLE);
	}

	/***
	 * 获取本地的集合
	 */
	private LinkedList<String> getList() {
		// Copies the stored string set for the current searchType into a new list; a missing or
		// empty set, or a type other than 1 or 2, gives an empty list, never null.
		Set<String> arraySet = null;
		LinkedList<String> itemlist = new LinkedList<String>();
		if (searchType == 1) {
			arraySet = SPUtils.getStringSet(this, "search_input_key", null);
		} else if (searchType == 2) {
			arraySet = SPUtils
					.getStringSet(this, "search_input_bike_key", null);
		}

		if (arraySet != null && arraySet.size() > 0) {
			for (String key : arraySet) {
				itemlist.add(key);
			}
		}

		if (itemlist == null) {
			itemlist = new LinkedList<String>();
		}
		return itemlist;
	}

	/**
	 * Hides the soft keyboard when a touch lands outside the input field and returns the hide
	 * call's result; touches inside the field, or no field yet, return false.
	 */
	@Override
	public boolean reInputState(MotionEvent ev) {
		if (mDestinaionText != null) {
			if (!ViewUtils.isTouchInView(ev, mDestinaionText)) {
				return inputManager.hideSoftInputFromWindow(
						mDestinaionText.getWindowToken(), 0);
			}

		}
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		// Clears the stored history for the current type only, empties the in-memory list, hides
		// the header and clear button, refreshes the adapter and re-registers the empty view so
		// the placeholder shows.
		case R.id.tv_clear_history: // 清除搜索纪录
			if (searchType == 1) { // 清除车辆搜索
				SPUtils.remove(this, "search_input_key");
			} else if (searchType == 2) { // 清除单车搜索
				SPUtils.remove(this, "search_input_bike_key");
			}
			entities.clear();
			clear.setVisibility(View.GONE);

			if (mRecommendList.getFooterViewsCount() != 0) {

				clear.setVisibility(View.GONE);
			}

			if (mRecommendList.getHeaderViewsCount() != 0) {
				tv_search_history.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			mRecommendList.setEmptyView(emptyView);
			TCAgent.onEvent(this, "ZD_0070_button", "02");
			break;
		// Checks for an active network with background data allowed and for the
		// EightAsyncHttpResponseHandler.mIsService flag, then rejects empty input with a toast;
		// this branch launches no search itself, since searches start from the editor action
		// listener.
		case R.id.edt_search:
			ConnectivityManager mConnectivity = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			if (info == null || !mConnectivity.getBackgroundDataSetting()) {
				UIUtils.showToastSafe(R.string.net_Error);
			} else {

				if (EightAsyncHttpResponseHandler.mIsService) {
					UIUtils.showToastSafe(R.string.net_service_error);
					break;
				}
				mDestinaionText.setFocusableInTouchMode(true);
				String searchText = mDestinaionText.getText().toString().trim(); // 目的地
																					// 输入框数据

				if (TextUtils.isEmpty(searchText)) {
					// 请输入您要去的目的地"
					UIUtils.showToastSafe(R.string.please_input_destination);
					break;

				}
			}

			break;
		}
	}

	@Override
	protected LoadResult load() {
		// There is nothing to load before the view is built, so success is always reported.
		return LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_search_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("onCreate=============",
				"DestinationAct======================onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "ZD_0070_page");
		Log.v("onCreate=============",
				"DestinationAct======================onPause");
	}

	@Override
	protected void onResume() {
		// Each resume sends the "is.filter.state" local broadcast and binds a new adapter over
		// entities, so keywords saved before opening the result screen show on return; the null
		// check covers a resume before initView has found the list.
		super.onResume();
		TCAgent.onPageStart(this, "ZD_0070_page");
		Log.v("onCreate=============",
				"DestinationAct======================onResume");
		
		
		// 通知filter界面快捷搜索状态，刷新界面。主要功能：清除和改变筛选条件
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("is.filter.state"));

		if (mRecommendList != null) {
			adapter = new SearchHistoryAdapter(entities,
					SearchKeywordNewActivity.this);
			mRecommendList.setAdapter(adapter);
		}

	}

	@Override
	protected void onStop() {
		// Empties the field whenever the screen stops, so coming back from the result screen shows
		// a blank input.
		mDestinaionText.setText("");
		super.onStop();

		Log.v("onCreate=============",
				"DestinationAct======================onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.v("onCreate=============",
				"DestinationAct======================onDestroy");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Log.v("onCreate=============",
				"DestinationAct======================onRestart");
	}

	@Override
	public View initView(View mLoadedView) {
		// Optional text to prefill into the input field.
		textAdd = this.getIntent().getStringExtra("searchaddress");
		gson = new Gson();
		/** 没有数据的view */
		emptyView = getEmptyView(R.layout.no_data_search);
		mRecommendList = (ListView) mLoadedView.findViewById(R.id.recommend_list);

		rl_search = (RelativeLayout) mLoadedView.findViewById(R.id.rl_search);
		ll_one = (LinearLayout) mLoadedView.findViewById(R.id.ll_one);
		clear = (FontsTextView) mLoadedView.findViewById(R.id.tv_clear_history);
		mBtnBack = (ImageButton) mLoadedView.findViewById(R.id.ibtn_back);
		mBtnBack.setVisibility(View.VISIBLE);
		tv_search_history = (FontsTextView) mLoadedView
				.findViewById(R.id.tv_search_history);
		mBtnBack.setOnClickListener(this);
		clear.setOnClickListener(this);
		mDestinaionText = (EditText) mLoadedView.findViewById(R.id.et_search_des);
		mDestinaionText.requestFocus();
		// Must run before getList, because it sets searchType from the intent; called later,
		// getList would see 0 and return an empty history.
		initSerrchIcon();
		entities = getList();
		// getList never returns null, so in practice this only shows the history header and clear
		// button when at least one keyword is stored.
		if (entities == null) {
			entities = new LinkedList<String>();
		} else if (entities.size() > 0) {
			addFoot();
			addHead();
		}

		// 添加到没数据的view中
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		ll_one.addView(emptyView, params);
		mRecommendList.setEmptyView(emptyView);

		if (entities.size() == 0) { // 最佳搜索没有数据的时候
			clear.setVisibility(View.GONE);
		}
		adapter = new SearchHistoryAdapter(entities,
				SearchKeywordNewActivity.this);
		mRecommendList.setAdapter(adapter);
		// The clicked position indexes entities directly; this matches the row only while the list
		// has no header views.
		mRecommendList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isHot = true;
				PositionEntity pos = null;
				// Without a known location, "point" is put into the bundle as null.
				if(EdConstants.mLoacation != null){
					pos = new PositionEntity(EdConstants.mLoacation.latitude,
							EdConstants.mLoacation.longitude,EdConstants.mLocalState, null, null);

				}

				keyword = entities.get(position);
				// Moves the tapped keyword to the front and persists the history before the result
				// screen opens.
				saveKey(keyword);

				Bundle bundle = new Bundle();
				bundle.putInt("is.intent.key", searchType);
				bundle.putString("keyword", keyword);
				if (isHot) { // 区分口齿应重搜索和筛选条件搜索
					bundle.putBoolean("key", true);
				} else {
					bundle.putBoolean("key", false);
				}
				bundle.putSerializable("point", pos);
				UIUtils.startActivity(SearchKeywordNewActivity.this,
						SearchResultActivity.class, false, bundle);
			}
		});
		mRouteTask = RouteTask.getInstance(getApplicationContext());
		// Prefills the field and puts the cursor at the end, e.g. "abc" gives selection 3.
		if (!StringUtils.isEmpty(textAdd)) {
			mDestinaionText.setText(textAdd);
			mDestinaionText.setSelection(textAdd.length());
			mDestinaionText.getSelectionStart();
		}
		// Empty trimmed text shows a toast and returns false. Only IME_ACTION_SEARCH with text
		// launches the search and returns true, consuming the action; other actions return false
		// so default handling continues.
		mDestinaionText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isGo = false;
				if (TextUtils.isEmpty(mDestinaionText.getText().toString()
						.trim())) {
					UIUtils.showToastSafe(R.string.please_input_destination);
				} else {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						isHot = true;
						PositionEntity pos = null;
						if(EdConstants.mLoacation != null){
							pos = new PositionEntity(EdConstants.mLoacation.latitude,
									EdConstants.mLoacation.longitude,EdConstants.mLocalState, null, null);

						}

						// 软键盘搜索键触发
						keyword = mDestinaionText.getText().toString().trim();
						saveKey(keyword);
						Bundle bundle = new Bundle();
						bundle.putInt("is.intent.key", searchType);
						bundle.putString("keyword", keyword);
						if (isHot) { // 区分口齿应重搜索和筛选条件搜索
							bundle.putBoolean("key", true);
						} else {
							bundle.putBoolean("key", false);
						}
						bundle.putSerializable("point", pos);
						UIUtils.startActivity(SearchKeywordNewActivity.this,
								SearchResultActivity.class, false, bundle);

						isGo = true;
					}
				}
				return isGo;
			}
		});

		// 有网没网的时候软键盘 提示语
		setMethodState(mDestinaionText);
		// SHOW_FORCED opens the keyboard even without a user touch.
		inputManager.showSoftInput(mDestinaionText, InputMethodManager.SHOW_FORCED);
		
		//有网络时显示热门车位的加载视图
		if (Utils.getAPNType(this) != -1 && !EightAsyncHttpResponseHandler.mIsService) {
			// The same word == null condition guards the hot request in initSerrchIcon, and both
			// of its callbacks remove this loading view.
			if(word == null){
				loadingView = ViewUtils.getLoadingView();
				LayoutParams paramsRelative = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				rl_search.addView(loadingView, paramsRelative);
			}
			
		}
		return mLoadedView;
	}
	
	private String keyword;

	/**
	 * Deduplicates by removing before inserting, e.g. [a, b, c] with "b" becomes [b, a, c]. The
	 * whole list is then rewritten under the current type's preference key. ArraySet iterates in
	 * its own order, so getList may later return the keywords in a different order from this list.
	 */
	private void saveKey(String keyword) {
		entities.remove(keyword);
		entities.add(0, keyword);

		/**
		 * 作用 从新保存数据
		 */
		if (searchType == 1) {
			SPUtils.remove(this, "search_input_key");
			ArraySet<String> arraySet = new ArraySet<String>();
			if (entities != null && entities.size() > 0) {
				for (String key : entities) {
					arraySet.add(key);
				}
			}

			SPUtils.saveStringSet("search_input_key", arraySet);
		} else if (searchType == 2) {
			SPUtils.remove(this, "search_input_bike_key");
			ArraySet<String> arraySet = new ArraySet<String>();
			if (entities != null && entities.size() > 0) {
				for (String key : entities) {
					arraySet.add(key);
				}
			}

			SPUtils.saveStringSet("search_input_bike_key", arraySet);

		}
	}

	/**
	 * 作用 设置搜索条件的文本
	 */
	private void initSerrchIcon() {
		Drawable icon = null;
		Intent intent = getIntent();
		if (intent != null) {

			// A missing extra gives 0, which selects neither icon nor hot request.
			searchType = intent.getIntExtra("is.intent.key",0);
			if (intent.getStringExtra("word") != null) {
				word = intent.getStringExtra("word");
			}
		}
		if (searchType == 1) {
			icon = UIUtils.getDrawable(R.drawable.car_icon_white);
			if(word == null){
				startHotTask(PageViewURL.PARKING_AREAS_HOT);
			}
			
		} else if (searchType == 2) {
			icon = UIUtils.getDrawable(R.drawable.bike_icon_white);
			if(word == null){
				startHotTask(PageViewURL.PARKING_AREAS_BIKE_STATIONS);
			}
			
		}
		// setCompoundDrawables draws a drawable only with bounds already set, so the bounds are
		// taken from the icon's minimum size.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		mDestinaionText.setCompoundDrawables(icon, null, null, null);
	}
	
	/**
	 * 请求热门车位
	 */
	private void startHotTask(PageViewURL pageViewUrl) {
		// The loading view is removed in both onSuccess and onCompleted; removing a view that is
		// no longer a child has no effect. An empty or null list leaves the hot area hidden.
		TaskMgr.doGet(mBaseAct, pageViewUrl, null, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				rl_search.removeView(loadingView);
				if (list == null || list.size() <= 0) {
					return;
				}
				// The response items are cast to ParkItem without checking; the request URL
				// decides what the list holds.
				initHotStub((List<ParkBatt.ParkItem>) list);
			}

			@Override
			public void onCompleted() {
				super.onCompleted();
				rl_search.removeView(loadingView);
			}
		});
	}
	
	/**
	 * 初始化热门车位
	 */
	protected void initHotStub(List<ParkBatt.ParkItem> hotList) {
		// A ViewStub can be inflated only once and is replaced in its parent, so a second call
		// would not find R.id.stub_hot; this must run at most once per screen.
		ViewStub mHotStub = (ViewStub) findViewById(R.id.stub_hot);
		mHotView = mHotStub.inflate();
		LinearLayout ll_hot_area = (LinearLayout) mHotView
				.findViewById(R.id.ll_hot_area);
		ll_hot_area.addView(createHotView(hotList));
	}
	
	/***
	 * 生成热门车位的View
	 */
	private View createHotView(List<ParkBatt.ParkItem> hotList) {

		// Lays the hot items out as chips in a FlowsLayout: 13dp left and top padding, 0 right,
		// 2dp bottom, and each chip has 13dp text with 8dp horizontal and 3dp vertical padding.
		FlowsLayout mLayout = new FlowsLayout(UIUtils.getContext());
		int layoutPadding = UIUtils.dip2px(13);// px
		int layoutLRPadding = UIUtils.dip2px(2);

		mLayout.setPadding(layoutPadding, layoutPadding, 0, layoutLRPadding);

		int textPaddingV = UIUtils.dip2px(3);
		int textPaddingH = UIUtils.dip2px(8);
		for (int i = 0; i < hotList.size(); i++) {
			TextView tv = new TextView(UIUtils.getContext());
			tv.setBackgroundResource(R.drawable.btn_hot_bg_new);
			final ParkBatt.ParkItem parkItem = hotList.get(i);
			String mName = parkItem.name;
			tv.setText(mName);
			tv.setTextColor(getResources().getColor(R.color.text_title));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(textPaddingH, textPaddingV, textPaddingH,
					textPaddingV);

			// 点击热门车位直接按其名称搜索
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logs event "04", repeats the network and service-flag checks from onClick,
					// then searches by the item's name; only this path also adds the "isHot"
					// string extra.
					TCAgent.onEvent(SearchKeywordNewActivity.this,
							"ZD_0070_button", "04");
					ConnectivityManager mConnectivity = (ConnectivityManager) SearchKeywordNewActivity.this
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = mConnectivity.getActiveNetworkInfo();
					if (info == null
							|| !mConnectivity.getBackgroundDataSetting()) {
						UIUtils.showToastSafe(R.string.net_Error);
					} else {

						if (EightAsyncHttpResponseHandler.mIsService) {
							UIUtils.showToastSafe(R.string.net_service_error);
						}

						else {
							isHot = true;
							PositionEntity pos = null;
							if(EdConstants.mLoacation != null){
								pos = new PositionEntity(EdConstants.mLoacation.latitude,
										EdConstants.mLoacation.longitude,EdConstants.mLocalState, null, null);

							}
							
							keyword = parkItem.name;
							saveKey(keyword);
							Bundle bundle = new Bundle();
							bundle.putInt("is.intent.key", searchType);
							bundle.putString("keyword", keyword);
							bundle.putString("isHot","isHot");
							if (isHot) { // 区分口齿应重搜索和筛选条件搜索
								bundle.putBoolean("key", true);
							} else {
								bundle.putBoolean("key", false);
							}
							bundle.putSerializable("point", pos);
							UIUtils.startActivity(SearchKeywordNewActivity.this,
									SearchResultActivity.class, false, bundle);

						}

					}
				}
			});

			mLayout.addView(tv);
		}
		return mLayout;
	}
	
	@Override
	public void finish() {
		// Result code 10086 is set on every finish, including the back key path, before the
		// activity ends.
		setResult(10086);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			// The transition must follow finish to apply to this exit; the key event is then still
			// passed to the superclass.
			overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
