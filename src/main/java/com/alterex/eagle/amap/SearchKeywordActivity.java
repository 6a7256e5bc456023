/*
 * Lets the user pick a search destination, either by typing or by tapping a "hot" place. Typing
 * fetches input tips into the recommend list, and the search key opens SearchResultActivity for
 * the typed keyword. Choosing an entry that has coordinates sets it as the end point of the shared
 * RouteTask and starts a route search. It may also move the entry to the front of the `entities`
 * history, which is saved as JSON under a key chosen by `intentKey`. When no `word` extra arrives,
 * a hot list is requested and shown as tappable tags in a ViewStub; typing hides those tags and
 * clearing the field shows them again.
 */
package com.alterex.eagle.amap;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ParkBatt.ParkItem;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FlowsLayout;
import com.alterex.eagle.view.LoadingPage.LoadResult;
import com.tendcloud.tenddata.TCAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

//实时推荐
public class SearchKeywordActivity extends BaseActivity implements
		OnClickListener, TextWatcher, OnItemClickListener {

	private ImageButton mBtnBack;
	private EditText mDestinaionText;
	private ListView mRecommendList;
	private RecomandAdapter mRecomandAdapter;
	/**
	 * Shared RouteTask instance; its start point's city scopes every tip and POI search (null when
	 * there is no start point), and its end point is set here before each route search.
	 */
	private RouteTask mRouteTask;
	private LatLng destLat;
	private View emptyView;
	/**
	 * Search history, newest first; it is handed to the adapter at creation, and its JSON is saved
	 * each time an entry is added or moved to the front.
	 */
	private LinkedList<PositionEntity> entities;
	private Gson gson;
	/**
	 * Value of the "is.intent.key" extra, 0 when absent; 1 picks the car icon, car hot list and
	 * "search_input" key, 2 picks the bike icon, bike stations and "search_input_bike". Any other
	 * value saves no history.
	 */
	private int intentKey;
	/**
	 * Spinner added over rl_search while the hot list loads; the hot request's callbacks remove
	 * it.
	 */
	private View loadingView;
	private RelativeLayout rl_search;
	private LinearLayout ll_one;
	private View footView;
	/**
	 * Value of the "word" extra; when set, the hot list is skipped and tips for it are fetched at
	 * once.
	 */
	private String word;
	private String keyword;
	private View headView;
	/**
	 * Becomes true on an IME search or a hot-tag tap, false when a list row is picked; it is sent
	 * to SearchResultActivity as the "key" boolean.
	 */
	private boolean isHot = false;
	/**
	 * Null until the hot stub is inflated, which is why every use checks for null first.
	 */
	private View mHotView;
	private List<ParkItem> parkAllList;
	/**
	 * Value of the "searchaddress" extra, used only to prefill the field.
	 */
	private String textAdd;

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Non-empty text switches from the hot tags to live tips; empty text brings the tags back.
		if (!StringUtils.isEmpty(s.toString()) && !s.toString().equals("")) {

			// A footer left from an earlier list state is dropped so the tip results fill the
			// list.
			if (mRecommendList.getFooterViewsCount() != 0)
				mRecommendList.removeFooterView(footView);
			if (mHotView != null) {
				if (mHotView.getVisibility() == View.VISIBLE) {
					mHotView.setVisibility(View.GONE);
				}
			}
			Log.i("1", "aa    " + s.toString());
			// The trimmed copy is checked separately, so the tags can hide while no tip request is
			// sent for it.
			String newSearch = s.toString().trim();
			if (!AMapUtil.IsEmptyOrNullString(newSearch)) {
				InputTipTask
						.getInstance(getApplicationContext(), mRecomandAdapter)
						.searchTips(
								newSearch,
								mRouteTask.getStartPoint() == null ? null
										: mRouteTask.getStartPoint().city,
								mDestinaionText);
			}
		} else {
			if (mHotView != null) {
				if (mHotView.getVisibility() == View.GONE) {
					mHotView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Called for touch events: a touch outside the field hides the keyboard. It returns false when
	 * the field is null or the touch lands inside it; otherwise it returns the input manager's
	 * result.
	 */
	@Override
	public boolean reInputState(MotionEvent event) {
		boolean isShowKeyboard = false;

		if (mDestinaionText != null
				&& !ViewUtils.isTouchInView(event, mDestinaionText)) {
			isShowKeyboard = inputManager.hideSoftInputFromWindow(
					mDestinaionText.getWindowToken(), 0);
		}
		return isShowKeyboard;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ibtn_back:
			finish();
			break;

		// Runs a full POI search for the typed text, but only with a network, background data
		// allowed and no server-error flag; empty text only shows a prompt.
		case R.id.edt_search: {
			ConnectivityManager mConnectivity = (ConnectivityManager) this
					.getSystemService(CONNECTIVITY_SERVICE);

			NetworkInfo info = mConnectivity.getActiveNetworkInfo();

			if (info != null && mConnectivity.getBackgroundDataSetting()) {
				if (EightAsyncHttpResponseHandler.mIsService) {
					UIUtils.showToastSafe(R.string.net_service_error);
				} else {
					mDestinaionText.setFocusableInTouchMode(true);
					if (TextUtils.isEmpty(mDestinaionText.getText().toString()
							.trim())) {
						UIUtils.showToastSafe(R.string.please_input_destination);
					} else {

						PoiSearchTask poiSearchTask = new PoiSearchTask(
								getApplicationContext(), mRecomandAdapter);
						poiSearchTask.search(
								mDestinaionText.getText().toString(),
								RouteTask.getInstance(getApplicationContext())
										.getStartPoint().city);

					}
				}
			} else {
				UIUtils.showToastSafe(R.string.net_Error);
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ConnectivityManager mConnectivity = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		if (info != null && mConnectivity.getBackgroundDataSetting()) {
			if (EightAsyncHttpResponseHandler.mIsService) {
				UIUtils.showToastSafe(R.string.net_service_error);
			} else {
				// Header and footer rows hold no adapter data, so taps on them are ignored. With
				// no header and 5 items, the footer sits at position 5 and is skipped.
				if (mRecommendList.getHeaderViewsCount() > 0
						&& position == 0
						|| (mRecommendList.getFooterViewsCount() > 0 && position == mRecomandAdapter
								.getCount())) {

				} else {
					showDestPosition(position, true);
				}
			}
		} else {
			UIUtils.showToastSafe(R.string.net_Error);
		}
	}

	/**
	 * Turns a list position into an adapter index: with one header, position 3 reads item 2. A
	 * list pick always navigates and is never counted as hot.
	 */
	private void showDestPosition(int position, boolean isFinish) {
		PositionEntity entity;

		if (mRecommendList.getHeaderViewsCount() > 0)
			entity = (PositionEntity) mRecomandAdapter.getItem(position
					- mRecommendList.getHeaderViewsCount());
		else
			entity = (PositionEntity) mRecomandAdapter.getItem(position);
		isHot = false;
		showEntry(isFinish, entity);
	}

	/**
	 * When `isShowTitle` is true, the address goes into the field and the entry is recorded in
	 * history. When `isFinish` is true, SearchResultActivity opens with the entry as "point".
	 * Callers combine these: a row tap passes (true, true), the row's right button (true, false),
	 * and a hot tag (false, true), so a hot tag never enters history.
	 */
	private void showEntry(boolean isShowTitle, boolean isFinish,
			PositionEntity entity) {
		Log.i("1", "当前的entity   " + entity.toString());
		// Coordinates of 0,0 count as missing, so the address is searched as a POI and the results
		// refill the adapter; nothing is routed or saved.
		if (entity.latitue == 0 && entity.longitude == 0) {
			PoiSearchTask poiSearchTask = new PoiSearchTask(
					getApplicationContext(), mRecomandAdapter);
			poiSearchTask.search(
					entity.address,
					mRouteTask.getStartPoint() == null ? null : mRouteTask
							.getStartPoint().city);
		} else {
			// The timestamp orders the history, so it must be set before `contains` or
			// `sortHistory` run.
			entity.searchTime = System.currentTimeMillis();
			mRouteTask.setEndPoint(entity);
			mRouteTask.search();
			Bundle bundle = new Bundle();
			bundle.putSerializable("point", entity);
			// The text watcher is attached by now, so this setText also sends a tip request for
			// the address.
			if (isShowTitle)
				mDestinaionText.setText(entity.address);
				// `contains` already moves a known entry to the front and saves the history, so
				// only a new location is inserted, sorted and saved here.
				if (isShowTitle && !contains(entity)) {
					entities.add(0, entity);
					sortHistory(entities);
					String json = gson.toJson(entities);
					if (intentKey == 1) {
						SPUtils.saveString("search_input", json);
					} else if (intentKey == 2) {
						SPUtils.saveString("search_input_bike",
								json);
					}
				}
			// Both branches leave the cursor at the end of the text; only the finishing branch
			// opens the results screen.
			if (isFinish) {
				UIUtils.moveCurseEnd(mDestinaionText);
				bundle.putInt("is.intent.key", intentKey);
				if (isHot) {
					bundle.putBoolean("key", true);
				} else {
					bundle.putBoolean("key", false);
				}
				UIUtils.startActivity(SearchKeywordActivity.this,
						SearchResultActivity.class, false, bundle);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_menu_out);
			} else {
				UIUtils.moveCurseEnd(mDestinaionText);
			}
		}
	}

	private void showEntry(boolean isFinish, PositionEntity entity) {
		showEntry(true, isFinish, entity);
	}

	/**
	 * Sorts the `entities` field newest first; times 100, 300, 200 become 300, 200, 100. Equal
	 * times never compare as 0.
	 */
	private void sortHistory(LinkedList<PositionEntity> history) {
		Collections.sort(entities, new Comparator<PositionEntity>() {
			@Override
			public int compare(PositionEntity curr, PositionEntity next) {
				return curr.searchTime > next.searchTime ? -1 : 1;
			}
		});
	}

	/**
	 * Matches by exact latitude and longitude. On a match, it drops the stored copy and puts the
	 * passed entity at the front, then saves the list. Returning true tells the caller not to add
	 * the entity a second time.
	 */
	private boolean contains(PositionEntity entity) {
		int foundIndex = -1;
		for (int i = 0; i < entities.size(); i++) {
			if (entities.get(i).latitue == entity.latitue
					&& entities.get(i).longitude == entity.longitude) {
				entities.get(i).searchTime = System.currentTimeMillis();
				foundIndex = i;
				break;
			}
		}
		if (foundIndex != -1) {
			entities.remove(foundIndex);
			entities.add(0, entity);
			String json = gson.toJson(entities);
			if (intentKey == 1) {
				SPUtils.saveString("search_input", json);
			} else if (intentKey == 2) {
				SPUtils.saveString("search_input_bike", json);
			}
		}

		return (foundIndex != -1);
		
	}

	/**
	 * Reports success straight away; the content is built in initView.
	 */
	@Override
	protected LoadResult load() {
		return LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_search_destination;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("is.filter.state.result"));
		Log.v("onCreate=============",
				"DestinationAct======================onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page timing ends here with the same page name that onResume starts, so the two must stay
		// in step.
		TCAgent.onPageEnd(this, "ZD_0070_page");
		Log.v("onCreate=============",
				"DestinationAct======================onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "ZD_0070_page");
		Log.v("onCreate=============",
				"DestinationAct======================onResume");
	}

	@Override
	protected void onStop() {
		// Clearing the field fires onTextChanged with empty text, so the hot tags show again when
		// the user comes back.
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

	/**
	 * The order matters: the field must be found before initSerrchIcon sets its icon, and the
	 * watcher is attached only after the prefills so they send no tip request.
	 */
	@Override
	public View initView(View mLoadedView) {
		textAdd = getIntent().getStringExtra("searchaddress");
		gson = new Gson();
		emptyView = getEmptyView(R.layout.no_data_search);
		mRecommendList = (ListView) mLoadedView
				.findViewById(R.id.recommend_list);
		rl_search = (RelativeLayout) mLoadedView.findViewById(R.id.rl_search);
		ll_one = (LinearLayout) mLoadedView.findViewById(R.id.ll_one);
		mBtnBack = (ImageButton) mLoadedView.findViewById(R.id.ibtn_back);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(this);
		mDestinaionText = (EditText) mLoadedView.findViewById(R.id.et_search_des);
		mDestinaionText.requestFocus();
		// Reads `intentKey` and `word` from the intent, and may start the hot-list request.
		initSerrchIcon();
		if (entities == null)
			entities = new LinkedList<PositionEntity>();
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		
		// The centered no-data layout is added to ll_one and then set as the list's empty view.
		ll_one.addView(emptyView, params);
		
		mRecommendList.setEmptyView(emptyView);
		mRecomandAdapter = new RecomandAdapter(getApplicationContext(),
				entities, mRecommendList);		
				
		mRecommendList.setAdapter(mRecomandAdapter);
		mRecommendList.setOnItemClickListener(this);
		mRecomandAdapter
				.setOnItemRightListener(new RecomandAdapter.OnItemRightListener() {

					@Override
					public void onRightClick(PositionEntity entity) {
						ConnectivityManager mConnectivity = (ConnectivityManager) SearchKeywordActivity.this
								.getSystemService(CONNECTIVITY_SERVICE);

						NetworkInfo info = mConnectivity.getActiveNetworkInfo();

						if (info != null
								&& mConnectivity.getBackgroundDataSetting()) {
							if (EightAsyncHttpResponseHandler.mIsService) {
								UIUtils.showToastSafe(R.string.net_service_error);
							} else {
								Log.i("1", "aaa    " + entity.toString());
								showEntry(false, entity);
							}
						} else {
							UIUtils.showToastSafe(R.string.net_Error);
						}
					}
				});
		mRouteTask = RouteTask.getInstance(getApplicationContext());
		if (!StringUtils.isEmpty(textAdd)) {
			// Set before the watcher is attached, so this prefill fetches no tips.
			mDestinaionText.setText(textAdd);
			mDestinaionText.setSelection(textAdd.length());
			int selectionStart = mDestinaionText.getSelectionStart();
		}

		mDestinaionText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// An empty field or an unknown current location ends the action early,
						// returning false so the keyboard handles it as usual.
						if (TextUtils.isEmpty(mDestinaionText.getText()
								.toString().trim())) {
							UIUtils.showToastSafe(R.string.please_input_destination);
							return false;
						}
						if (EdConstants.mLoacation == null) {
							UIUtils.showToastSafe(R.string.net_Error);
							return false;
						}
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							isHot = true;
							// The keyword search is anchored at the current location, so that
							// location becomes the route end point and the "point" passed along.
							PositionEntity entity = new PositionEntity(
									EdConstants.mLoacation.latitude,
									EdConstants.mLoacation.longitude,
									EdConstants.mLocalState, null,
									null);
							keyword = mDestinaionText.getText().toString().trim();
							// With `isFinish` false this only routes and records history; this
							// listener opens the result screen itself so that it can add
							// "keyword".
							showEntry(false, entity);
							Bundle bundle = new Bundle();
							bundle.putInt("is.intent.key", intentKey);
							bundle.putString("keyword", keyword);
							if (isHot) {
								bundle.putBoolean("key", true);
							} else {
								bundle.putBoolean("key", false);
							}
							bundle.putSerializable("point", entity);
							UIUtils.startActivity(SearchKeywordActivity.this,
									SearchResultActivity.class, false, bundle);
							return true;

						}
						return false;

					}
				});

		// A word passed in fills the field and fetches tips at once. The text watcher is attached
		// after this block.
		if (word != null) {
			mDestinaionText.setText(word);
			mDestinaionText.setFocusableInTouchMode(true);
			mDestinaionText.setSelection(word.length());
			if (!AMapUtil.IsEmptyOrNullString(word)) {
				InputTipTask
						.getInstance(getApplicationContext(), mRecomandAdapter)
						.searchTips(
								word,
								mRouteTask.getStartPoint() == null ? null
										: mRouteTask.getStartPoint().city,
								mDestinaionText);
			}
		}
		mDestinaionText.addTextChangedListener(this);
		setMethodState(mDestinaionText);
		// Forces the keyboard open so the user can type at once.
		inputManager.showSoftInput(mDestinaionText, InputMethodManager.SHOW_FORCED);

		// The loading view is shown only when initSerrchIcon started a hot-list request. That
		// request's onCompleted removes it, after success or failure.
		if (com.alterex.eagle.tools.Utils.getAPNType(this) != -1
				&& !EightAsyncHttpResponseHandler.mIsService) {
			if (word == null) {
				loadingView = ViewUtils.getLoadingView();
				RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				rl_search.addView(loadingView, paramsRelative);
			}
		}

		return mLoadedView;
	}

	/**
	 * Must run after `mDestinaionText` is found, since it sets the field's left icon. When a
	 * `word` was passed in, no hot request starts.
	 */
	private void initSerrchIcon() {
		Intent intent = getIntent();
		Drawable drawable = null;
		if (intent != null) {
			intentKey = intent.getIntExtra("is.intent.key", 0);
			if (intent.getStringExtra("word") != null) {
				word = intent.getStringExtra("word");
			}
		}
		if (intentKey == 1) {
			drawable = UIUtils.getDrawable(R.drawable.car_icon_white);
			if (word == null) {
				startHotTask(PageViewURL.PARKING_AREAS_HOT);
			}
		} else if (intentKey == 2) {
			drawable = UIUtils.getDrawable(R.drawable.bike_icon_white);
			if (word == null) {
				startHotTask(PageViewURL.PARKING_AREAS_BIKE_STATIONS);
			}

		}
		if (drawable != null) {
			// setCompoundDrawables draws only within the drawable's bounds, so they are set to its
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mDestinaionText.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * GETs the hot list with no parameters. A non-empty list becomes the tag view; an empty or
	 * null one leaves the area empty.
	 */
	private void startHotTask(PageViewURL pvu) {
		TaskMgr.doGet(mBaseAct, pvu, null, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				rl_search.removeView(loadingView);
				if (list != null && list.size() > 0) {
					initHotStub((List<ParkItem>) list);
				} 
			}

			@Override
			public void onCompleted() {
				super.onCompleted();
				// Runs after success or failure, so the spinner is cleared even when the request
				// fails.
				rl_search.removeView(loadingView);
			}
		});
	}

	/**
	 * A ViewStub can be inflated only once, since it leaves the layout afterwards, so this relies
	 * on one hot request per screen.
	 */
	protected void initHotStub(List<ParkItem> hotList) {
		ViewStub mHotStub = (ViewStub) findViewById(R.id.stub_hot);
		mHotView = mHotStub.inflate();
		LinearLayout ll_hot_area = (LinearLayout) mHotView
				.findViewById(R.id.ll_hot_area);
		ll_hot_area.addView(createHotView(hotList));
	}

	/**
	 * Builds one tag per park item in a flow layout: 13dp padding on the left and top, 0 on the
	 * right, 2dp at the bottom. Each label uses 13dp text with 8dp horizontal and 3dp vertical
	 * padding.
	 */
	private View createHotView(final List<ParkItem> hotList) {
		FlowsLayout mLayout = new FlowsLayout(UIUtils.getContext());
		int layoutPadding = UIUtils.dip2px(13);
		int layoutLRPadding = UIUtils.dip2px(2);

		mLayout.setPadding(layoutPadding, layoutPadding, 0, layoutLRPadding);

		int textPaddingV = UIUtils.dip2px(3);
		int textPaddingH = UIUtils.dip2px(8);
		for (int i = 0; i < hotList.size(); i++) {
			TextView tv = new TextView(UIUtils.getContext());
			tv.setBackgroundResource(R.drawable.btn_hot_bg_new);

			final ParkItem parkItem = hotList.get(i);
			tv.setText(parkItem.name);
			tv.setTextColor(getResources().getColor(R.color.text_title));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(textPaddingH, textPaddingV, textPaddingH,
					textPaddingV);

			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TCAgent.onEvent(SearchKeywordActivity.this, "ZD_0070_button", "04");
					ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo info = mConnectivity.getActiveNetworkInfo();

					if (info != null
							&& mConnectivity.getBackgroundDataSetting()) {
						if (EightAsyncHttpResponseHandler.mIsService) {
							UIUtils.showToastSafe(R.string.net_service_error);
						} else {
							// A hot tag always navigates with "key" true, and a zero-coordinate
							// item falls back to a POI search.
							isHot = true;
							PositionEntity entity = new PositionEntity(
									parkItem.address.latitude,
									parkItem.address.longitude, parkItem.name,
									null, null);
							// `isShowTitle` is false, so the field keeps its text and hot places
							// stay out of history.
							showEntry(false, true, entity);
						}
					} else {
						UIUtils.showToastSafe(R.string.net_Error);
					}
				}
			});
			mLayout.addView(tv);
		}
		return mLayout;
	}

	/**
	 * Every exit, from the back key or ibtn_back, sets result code 10086 for the caller.
	 */
	@Override
	public void finish() {
		setResult(10086);
		super.finish();
	}

	/**
	 * The back key finishes with the slide-out animation, and the event is still passed to the
	 * superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

}
