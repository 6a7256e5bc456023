/*
 * Runs a destination search screen around one edit box and one shared RecomandAdapter. Each
 * non-empty text change asks InputTipTask for suggestions into the adapter. Empty text shows the
 * search history instead, stored through SPUtils under "search_input" as a Gson-encoded LinkedList
 * of PositionEntity. A hot-area request started at setup fills a ViewStub with tappable names when
 * it succeeds. Choosing a row, a hot name or an adapter right action leads to showEntry, which
 * either searches by address or sets the RouteTask end point, updates history and may open
 * SearchResultAct. Each of these actions first checks for an active network and the server
 * maintenance flag.
 */
package com.alterex.eagle.amap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.task.http.EightAsyncHttpResponseHandler;
import com.pelnodor.utils.CDLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FlowsLayout;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.NoScrollListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class DestinationActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
	private EditText mDestinaionText;

	private String textAdd;

	private RecomandAdapter mRecomandAdapter;
	private NoScrollListView mRecommendList;
	private RouteTask mRouteTask;
	/**
	 * History shown in the adapter and saved as JSON under "search_input"; kept newest first by
	 * searchTime.
	 */
	private LinkedList<PositionEntity> entities;
	private Gson gson;
	private FontsTextView clear;
	private View footView;
	private View headView;
	private View emptyView;
	private FontsTextView mSearchText;
	private FontsTextView tv_search_history;
	private ImageView mClear;
	private SlideMenuAct mSlideAct;

	/**
	 * Only makes the clear-history control visible; it adds no footer view to the list.
	 */
	public void addFoot() {
		clear.setVisibility(View.VISIBLE);
	}

	public void addHead() {
		tv_search_history.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Decodes the stored JSON on every call, so each caller gets a new list object, separate from
	 * entities. When Gson yields null because nothing is stored, an empty list is returned, so the
	 * result is never null.
	 */
	private LinkedList<PositionEntity> getList() {
		LinkedList<PositionEntity> list = gson.fromJson(
				SPUtils.getString(this, "search_input", ""),
				new TypeToken<LinkedList<PositionEntity>>() {
				}.getType());
		if (list == null) {
			return new LinkedList<PositionEntity>();
		}
		return list;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_search_custom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("onCreate=============", "DestinationAct======================onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("onCreate=============", "DestinationAct======================onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("onCreate=============", "DestinationAct======================onResume");
	}

	@Override
	protected void onStop() {
		// Clearing the box here fires the text watcher with empty text, which restores the hot
		// view and history for when the screen comes back.
		mDestinaionText.setText("");
		super.onStop();
		Log.v("onCreate=============", "DestinationAct======================onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("onCreate=============", "DestinationAct======================onDestroy");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("onCreate=============", "DestinationAct======================onRestart");
	}

	/**
	 * Reports success without loading anything; all data comes from the requests started in
	 * initView.
	 */
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public View initView(View mLoadedView) {
		// The hot request runs asynchronously, and its callback inflates the hot stub
		// independently of the setup below.
		startHotTask(PageViewURL.PARKING_AREAS_HOT);
		textAdd = getIntent().getStringExtra("searchaddress");
		Log.i("TAG", "---" + textAdd);
		gson = new Gson();
		emptyView = getEmptyView(R.layout.no_data_search);
		mRecommendList = (NoScrollListView) mLoadedView.findViewById(R.id.recommend_list);
		clear = (FontsTextView) mLoadedView.findViewById(R.id.tv_clear_history);
		mSearchText = (FontsTextView) mLoadedView.findViewById(R.id.gl_right);
		tv_search_history = (FontsTextView) mLoadedView.findViewById(R.id.tv_search_history);
		mClear = (ImageView) mLoadedView.findViewById(R.id.iv_clear_search);
		mSearchText.setOnClickListener(this);
		clear.setOnClickListener(this);
		mDestinaionText = (EditText) mLoadedView.findViewById(R.id.tv_search);
		mDestinaionText.requestFocus();
		entities = getList();
		if (entities == null) {
			entities = new LinkedList<PositionEntity>();
			CDLog.e("entities========" + entities.size());
		} else if (entities.size() > 0) {
			// With saved history, show both the history title and the clear control.
			addFoot();
			addHead();
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		((ViewGroup) mRecommendList.getParent()).addView(emptyView, params);
		mRecommendList.setEmptyView(emptyView);
		if (entities.size() == 0) {
			clear.setVisibility(View.GONE);
		}
		mRecomandAdapter = new RecomandAdapter(getApplicationContext(),
				entities, mRecommendList);
		mRecommendList.setAdapter(mRecomandAdapter);
		mRecommendList.setOnItemClickListener(this);
		mClear.setOnClickListener(this);
		// The right action passes isFinish false: the entry is routed and saved to history, but
		// the screen stays open and the cursor moves to the end of the box.
		mRecomandAdapter.setOnItemRightListener(new RecomandAdapter.OnItemRightListener() {
			@Override
			public void onRightClick(PositionEntity entity) {
				ConnectivityManager mConnectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = mConnectivity.getActiveNetworkInfo();
				if(info!=null&&mConnectivity.getBackgroundDataSetting()){
					if (EightAsyncHttpResponseHandler.mIsService) {
						UIUtils.showToastSafe("服务器正在维护，请稍后再试");
						return;
					}
					showEntry(false, entity);
				}else{
					UIUtils.showToastSafe("请检查网络连接");
				}
			}
		});
		mRouteTask = RouteTask.getInstance(getApplicationContext());
		// The address from the intent is set before the text watcher is attached, so it does not
		// start a suggestion request at startup.
		if(!StringUtils.isEmpty(textAdd)){
			mDestinaionText.setText(textAdd);
			mDestinaionText.setSelection(textAdd.length());
			mDestinaionText.getSelectionStart();
			mClear.setVisibility(View.VISIBLE);
		}
		mDestinaionText.addTextChangedListener(this);
		setMethodState(mDestinaionText);
		inputManager.showSoftInput(mDestinaionText, InputMethodManager.SHOW_FORCED); 
		return mLoadedView;
	}

	/**
	 * Only a non-empty result inflates the hot stub; the list is cast to ParkItem elements.
	 */
	private void startHotTask(PageViewURL pvu) {
		TaskMgr.doGet(mBaseAct, pvu, null, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> list) {
				super.onSuccess(list);
				if (null != list && list.size() > 0) {
					initHotStub((List<ParkBatt.ParkItem>) list);
				}
			}

		});
	}
	
	/**
	 * A ViewStub can be inflated only once, because it leaves the hierarchy afterwards. This must
	 * therefore run at most once per screen.
	 */
	protected void initHotStub(List<ParkBatt.ParkItem> hotList) {

		ViewStub mHotStub = (ViewStub) findViewById(R.id.stub_hot);
		mHotView = mHotStub.inflate();
		LinearLayout ll_hot_area = (LinearLayout) mHotView
				.findViewById(R.id.ll_hot_area);
		ll_hot_area.addView(createHotView(hotList));
	}

	/**
	 * Builds one padded, centred TextView per hot item inside a FlowsLayout. Tapping one creates a
	 * PositionEntity from the item's coordinates and name and calls showEntry(false, true, ...).
	 * That opens SearchResultAct without writing the title or saving the item to history.
	 */
	private View createHotView(List<ParkBatt.ParkItem> hotList) {
		FlowsLayout mLayout = new FlowsLayout(UIUtils.getContext());
		// 往这个布局中加入子View
		int layoutPadding = UIUtils.dip2px(13);
		int layoutLRPadding = UIUtils.dip2px(2);
		// Padding is 13dp on the left and top, 0 on the right and 2dp at the bottom.
		mLayout.setPadding(layoutPadding, layoutPadding, 0, layoutLRPadding);
		int textPaddingV = UIUtils.dip2px(3);
		int textPaddingH = UIUtils.dip2px(8);

		for (int i = 0; i < hotList.size(); i++) {
			TextView tv = new TextView(UIUtils.getContext());
			tv.setBackgroundResource(R.drawable.btn_hot_bg);
			final ParkBatt.ParkItem parkItem = hotList.get(i);
			String text = parkItem.name;
			tv.setText(text);
			tv.setTextColor(getResources().getColor(R.color.text_common));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(textPaddingH, textPaddingV, textPaddingH, textPaddingV);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConnectivityManager mConnectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = mConnectivity.getActiveNetworkInfo();
					if(info!=null&&mConnectivity.getBackgroundDataSetting()){
						if (EightAsyncHttpResponseHandler.mIsService) {
							UIUtils.showToastSafe("服务器正在维护，请稍后再试");
							return;
						}
						isHot = true;
						PositionEntity entity = new PositionEntity(
								parkItem.address.latitude,
								parkItem.address.longitude, parkItem.name,
								null, null);
						showEntry(false, true, entity);
					}else{
						UIUtils.showToastSafe("请检查网络连接");
					}
				}
			});
			mLayout.addView(tv);
		}
		return mLayout;
	}
	
	private View mHotView;
	private boolean isHot = false;
	
	/**
	 * Returns true only when a touch outside the search box actually hid the keyboard.
	 */
	@Override
	public boolean reInputState(MotionEvent ev) {
		boolean isKeyboradHide = false;
		if (mDestinaionText != null
				&& !ViewUtils.isTouchInView(ev, mDestinaionText)) {
			isKeyboradHide = inputManager.hideSoftInputFromWindow(
					mDestinaionText.getWindowToken(), 0);
		}
		return isKeyboradHide;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gl_right:
				finish();
				break;
			case R.id.iv_clear_search:
				mDestinaionText.setText("");
				mClear.setVisibility(View.GONE);
				break;
			// An explicit search needs non-blank text. It then runs a POI search, passing the
			// route start point's city when a start point exists, and the results fill the shared
			// adapter.
			case R.id.tv_search:
				ConnectivityManager mConnectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = mConnectivity.getActiveNetworkInfo();
				if(info!=null&&mConnectivity.getBackgroundDataSetting()){
					if (EightAsyncHttpResponseHandler.mIsService) {
						UIUtils.showToastSafe("服务器正在维护，请稍后再试");
						return;
					}

					mDestinaionText.setFocusableInTouchMode(true);
					if (TextUtils.isEmpty(mDestinaionText.getText().toString()
							.trim())) {
						UIUtils.showToastSafe("请输入地点");
						return;
					}
					PoiSearchTask poiSearchTask = new PoiSearchTask(
							getApplicationContext(), mRecomandAdapter);
					RouteTask routeTask = RouteTask.getInstance(getApplicationContext());
					poiSearchTask.search(mDestinaionText.getText().toString(),
							routeTask.getStartPoint() == null ? null : routeTask.getStartPoint().city);
				}else{
					UIUtils.showToastSafe("请检查网络连接");
				}
				break;
			// Removes the stored JSON and empties entities, the same list the adapter shows. It
			// then hides the title and clear control and refreshes the list so the empty view
			// appears.
			case R.id.tv_clear_history:
				SPUtils.remove(this, "search_input");
				entities.clear();
				clear.setVisibility(View.GONE);
				if (mRecommendList.getFooterViewsCount() != 0) {
					clear.setVisibility(View.GONE);
				}
				tv_search_history.setVisibility(View.GONE);
				if (mRecommendList.getHeaderViewsCount() != 0) {
					tv_search_history.setVisibility(View.GONE);
				}
				mRecomandAdapter.setPositionEntities(entities);
				mRecomandAdapter.notifyDataSetChanged();
				mRecommendList.setEmptyView(emptyView);
				break;
				  
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		ConnectivityManager mConnectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if(info!=null&&mConnectivity.getBackgroundDataSetting()){
			if (EightAsyncHttpResponseHandler.mIsService) {
				UIUtils.showToastSafe("服务器正在维护，请稍后再试");
				return;
			}
			// header and footer rows are not entries
			if (mRecommendList.getHeaderViewsCount() > 0 && position == 0) {
				return;
			}
			// With a footer present, a position equal to the adapter count is treated as the
			// footer row and ignored.
			if (mRecommendList.getFooterViewsCount() > 0 && position == mRecomandAdapter.getCount()) {
				return;
			}
			// Passing true makes the chosen row open SearchResultAct.
			showDestPosition(position, true);
			Log.i("TAG", "1111111111111122--" + mRecomandAdapter.getCount());
		}else{
			UIUtils.showToastSafe("请检查网络连接");
		}
	}

	/**
	 * Subtracts the header count to turn a list position into an adapter index; with one header,
	 * position 3 reads item 2.
	 */
	private void showDestPosition(int position, boolean isFinish) {
		position = mRecommendList.getHeaderViewsCount() > 0 ? position - mRecommendList.getHeaderViewsCount() :
			position; 
		PositionEntity entity = (PositionEntity) mRecomandAdapter
				.getItem(position);
		showEntry(isFinish, entity);
	}

	/**
	 * An entity whose latitude and longitude are both 0 is treated as unresolved. It triggers a
	 * POI search on its address instead of routing. Otherwise the entity gets a fresh searchTime,
	 * becomes the RouteTask end point and starts the route search.
	 */
	private void showEntry(boolean isShowTitle, boolean isFinish,
			PositionEntity entity) {
		if (entity.latitue == 0 && entity.longitude == 0) {
			PoiSearchTask poiSearchTask = new PoiSearchTask(
					getApplicationContext(), mRecomandAdapter);
			poiSearchTask
					.search(entity.address,
							mRouteTask.getStartPoint() == null ? null : mRouteTask
									.getStartPoint().city);
		} else {
			entity.searchTime = System.currentTimeMillis();
			mRouteTask.setEndPoint(entity);
			mRouteTask.search();
			Bundle bundle = new Bundle();
			bundle.putSerializable("point", entity);
			// isShowTitle gates both writing the address into the box and updating history; hot
			// items pass false and are never saved.
			if (isShowTitle) {
				mDestinaionText.setText(entity.address);
			}
			if (isShowTitle) {
				// contains already moves a known entry to the front and saves it; only new entries
				// are inserted, sorted and saved here.
				if (!contains(entity)) {
					entities.add(0, entity);
					sortHistory(entities);
					String json = gson.toJson(entities);
					CDLog.e("entity==>" + json);
					SPUtils.saveString("search_input", json);
				}
			}
			// When isFinish is true, SearchResultAct opens with the entity under "point". When it
			// is false, the screen stays and the cursor moves to the end of the box.
			if (isFinish) {
				UIUtils.startActivity(this,SearchResultAct.class,false, bundle);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
			} else {
				UIUtils.moveCurseEnd(mDestinaionText);
			}
		}
	}

	private void showEntry(boolean isFinish, PositionEntity entity) {
		showEntry(true, isFinish, entity);
	}

	/**
	 * Orders the history by searchTime, newest first.
	 */
	private void sortHistory(LinkedList<PositionEntity> positionEntities) {
		Collections.sort(entities, new Comparator<PositionEntity>() {
			@Override
			public int compare(PositionEntity curr, PositionEntity next) {
				if (curr.searchTime > next.searchTime) {
					return -1;
				} else {
					return 1;
				}
			}
		});
	}

	/**
	 * Matches only on exact latitude and longitude. On a match it removes the old entry, puts the
	 * new entity object at the head and saves the JSON. This keeps one entry per coordinate pair
	 * with the latest in front. Returns whether a match was found.
	 */
	private boolean contains(PositionEntity entity) {
		int contains = -1;
		for (int i = 0; i < entities.size(); i++) { 
			if (entities.get(i).latitue == entity.latitue
					&& entities.get(i).longitude == entity.longitude) {
				entities.get(i).searchTime = System.currentTimeMillis();
				contains = i;
				break;
			}
		}
		if (contains != -1) {
			entities.remove(contains);
			entities.add(0, entity);
			String json = gson.toJson(entities);
			SPUtils.saveString("search_input", json);
		}
		return contains != -1 ? true : false;
	}

	/**
	 * The clear icon is shown only while the box has text.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
		if (!StringUtils.isEmpty(arg0.toString())) {
			mClear.setVisibility(View.VISIBLE);
		} else {
			mClear.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Non-empty text hides the hot view, history title and clear control, then requests input tips
	 * for the text, limited to the start point's city when known. Empty text shows the hot view
	 * and history title again and reloads the adapter from stored history. The clear control
	 * reappears only if history exists.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!StringUtils.isEmpty(s.toString()) && !s.toString().equals("") ) {
			if (mRecommendList.getFooterViewsCount() != 0) {
				mRecommendList.removeFooterView(footView);
			}
			if (mHotView != null && mHotView.getVisibility() == View.VISIBLE) {
				mHotView.setVisibility(View.GONE);
			}
			clear.setVisibility(View.GONE);
			tv_search_history.setVisibility(View.GONE);
			Log.i("TAG", "联想=============");
			InputTipTask.getInstance(getApplicationContext(),
					mRecomandAdapter).searchTips(s.toString(),
					mRouteTask.getStartPoint() == null ? null : mRouteTask
							.getStartPoint().city,
					mDestinaionText);
		} else {
			if (mHotView != null && mHotView.getVisibility() == View.GONE) {
				mHotView.setVisibility(View.VISIBLE);
			}
			addHead();
			if (mRecomandAdapter != null) { 
				if (getList() != null && getList().size() > 0) {
					addFoot();
					Log.i("TAG", "addfoot=============");
				}
				mRecomandAdapter.setPositionEntities(getList(), true);
				mRecomandAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Every finish, including back and the cancel text, sets result code 10086 for the caller.
	 */
	@Override
	public void finish() {
		Log.v("onCreate=============", "DestinationAct======================onFinish");
		setResult(10086);
		super.finish();
		
	}

	/**
	 * Back finishes with a custom slide animation, and the key is still passed on to super
	 * afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				this.overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
				break;
	
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
