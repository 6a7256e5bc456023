/*
 * Shows a park's details page. onCreateView inflates the layout, and onActivityCreated calls
 * initView. initView uses parkType ("car", "bike" or null) to build holder objects and attach
 * their root views into three frame containers. Each onResume sends a GET for the park's acts: a
 * non-empty result inflates the ViewStub once and fills its list through ActsAdapter, and an empty
 * one hides the section. setData swaps in a new park item and rebuilds the view. A pager's
 * visibility changes are routed to onResume and onPause, which report page start and end to
 * TCAgent.
 */
package com.alterex.eagle.frgaments.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.holder.BikeParkBatHolderNew;
import com.alterex.eagle.holder.ParkBatHolderNew;
import com.alterex.eagle.holder.ParkDescHolderNew;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.service.AnnounceDetailAct;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.ItemLinearTextView;
import com.alterex.eagle.view.change.WrapContentHeightViewPager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * 停车场详情
 */
@SuppressLint("ValidFragment")
public class DetailsFragment extends NewBaseFragment {
	private ParkDescHolderNew mDescHolder;
	private ParkBatHolderNew mParkBatHolder;
	private BikeParkBatHolderNew mBikeParkBatHolder;
	private View mDetailsView;
	private FrameLayout mFlDetailPark;
	private FrameLayout fl_detail_bike_park;

	/**
	 * Must be non-null when a constructor or setData runs, because its id is read at once into
	 * parkId.
	 */
	private ParkBatt.ParkItem parkItem;
	private int parkId;
	private ViewStub vstub_park_acts;
	private ListView lv_park_acts;
	private LinearLayout ll_one;
	/**
	 * Latest acts response; ActsAdapter reads its size and items from this field rather than from
	 * its own data list.
	 */
	private List<ActivityItems.Acts> detailsActs;
	private ActsAdapter actsAdapter;
	private String parkType;
	/**
	 * Holds the view added to mFlDetailPark on the car path, or to mFlDetailDesc on the bike path;
	 * rootView1 holds the other one.
	 */
	private View rootView;
	private View rootView1;
	/**
	 * Result of inflating vstub_park_acts; a null check on it makes sure the stub is inflated only
	 * once.
	 */
	private View view_stub;
	private FrameLayout mFlDetailDesc;
	/**
	 * Passed to ParkBatHolderNew on the car path only.
	 */
	private boolean company;
	/**
	 * Set only by the four-argument constructor; when present, it receives this fragment's root
	 * view for position 0.
	 */
	private WrapContentHeightViewPager vp_main;

	@SuppressLint("ValidFragment")
	public DetailsFragment(ParkBatt.ParkItem parkItem, String parkType, WrapContentHeightViewPager vp_main, boolean company) {
		this.parkItem = parkItem;
		this.parkId = this.parkItem.id;
		this.parkType = parkType;
		this.vp_main = vp_main;
		this.company = company;
	}

	/**
	 * Leaves parkType null, so initView takes its null branch, which calls initData.
	 */
	public DetailsFragment(ParkBatt.ParkItem parkItem) {
		this.parkItem = parkItem;
		this.parkId = this.parkItem.id;
	}

	/**
	 * Refills the car-path holders with the new item without looking views up again, so initView
	 * must already have created them.
	 */
	public void setData(ParkBatt.ParkItem parkItem) {
		this.parkItem = parkItem;
		this.parkId = this.parkItem.id;
		initData();
	}

	public DetailsFragment(ParkBatt.ParkItem parkItem, String parkType) {
		this.parkItem = parkItem;
		this.parkId = this.parkItem.id;
		this.parkType = parkType;
	}

	/**
	 * Detaches the root views of both paths from every container so that the views initView adds
	 * afterwards do not pile up next to old ones; other parkType values skip the detaching but
	 * still rebuild.
	 */
	public void setData(ParkBatt.ParkItem parkItem, String parkType) {
		this.parkItem = parkItem;
		this.parkId = this.parkItem.id;
		this.parkType = parkType;
		if (parkType.equals("car")) {
			mFlDetailPark.removeView(rootView);
			mFlDetailDesc.removeView(rootView1);
			mFlDetailDesc.removeView(rootView);
			fl_detail_bike_park.removeView(rootView1);
		} else if (parkType.equals("bike")) {
			mFlDetailPark.removeView(rootView);
			mFlDetailDesc.removeView(rootView1);
			mFlDetailDesc.removeView(rootView);
			fl_detail_bike_park.removeView(rootView1);
		}

		initView();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mDetailsView = inflater.inflate(R.layout.fragment_details, null);
		// Only the constructor that takes a pager sets vp_main.
		if (vp_main != null) {
			vp_main.setObjectForPosition(mDetailsView, 0);
		}
		return mDetailsView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView looks views up in mDetailsView, so it has to run after onCreateView.
		initView();
	}

	/**
	 * Sends type 2 with the park id as mode_id; since onResume calls this every time, the acts
	 * section refreshes on each resume.
	 */
	private void startActsTask(PageViewURL url) {
		RequestParams params = new RequestParams();
		params.put("type", 2);
		params.put("mode_id", parkId);
		TaskMgr.doGet(getActivity(), url, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(List<? extends BaseViewModel> array) {
				super.onSuccess(array);
				// Unchecked cast: it assumes the handler delivers ActivityItems.Acts elements for
				// this URL.
				detailsActs = (List<ActivityItems.Acts>) array;
				if (detailsActs != null && detailsActs.size() != 0) {
					initViewStub();
					vstub_park_acts.setVisibility(View.VISIBLE);
					setActData(detailsActs);
				} else {
					// Empty or null result: inflates the stub if it is still pending, then hides
					// both the stub and its ll_one so no acts section is shown.
					if (view_stub == null) {
						vstub_park_acts = (ViewStub) mDetailsView.findViewById(R.id.vstub_park_acts);
						view_stub = vstub_park_acts.inflate();
					}
					ll_one = (LinearLayout) view_stub.findViewById(R.id.ll_one);
					vstub_park_acts.setVisibility(View.INVISIBLE);
					ll_one.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onNetworkError(Context context, ErrorType errorType) {
				super.onNetworkError(context, errorType);
				// A network error hides the section only if no acts have loaded yet; a list loaded
				// earlier stays visible.
				if (detailsActs == null) {
					if (view_stub == null) {
						vstub_park_acts = (ViewStub) mDetailsView.findViewById(R.id.vstub_park_acts);
						view_stub = vstub_park_acts.inflate();
					}
					ll_one = (LinearLayout) view_stub.findViewById(R.id.ll_one);
					vstub_park_acts.setVisibility(View.INVISIBLE);
					ll_one.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
		});
	}

	/**
	 * Inflates the stub on first use, shows ll_one again if an earlier empty result hid it, and
	 * sets the count text, e.g. 3 acts gives "(3)".
	 */
	protected void initViewStub() {
		if (view_stub == null) {
			vstub_park_acts = (ViewStub) mDetailsView.findViewById(R.id.vstub_park_acts);
			view_stub = vstub_park_acts.inflate();
		}
		if (ll_one != null) {
			ll_one.setVisibility(View.VISIBLE);
		}
		lv_park_acts = (ListView) view_stub.findViewById(R.id.lv_park_acts);
		TextView tvParkActCount = (TextView) view_stub.findViewById(R.id.tv_park_act_count);
		tvParkActCount.setText("(" + detailsActs.size() + ")");
	}

	/**
	 * Creates the adapter on the first call; later calls reuse it, because its rows come from
	 * detailsActs, which the response handler has already replaced.
	 */
	protected void setActData(List<ActivityItems.Acts> datas) {
		if (actsAdapter == null) {
			actsAdapter = new ActsAdapter(lv_park_acts, datas);
			lv_park_acts.setAdapter(actsAdapter);
			UIUtils.setListViewHeightBasedOnChildren(lv_park_acts);
		} else {
			lv_park_acts.setAdapter(actsAdapter);
			UIUtils.setListViewHeightBasedOnChildren(lv_park_acts);
			actsAdapter.notifyDataSetChanged();
		}
		lv_park_acts.setFocusable(false);
	}

	class ActsAdapter extends DefaultAdapter<ActivityItems.Acts> {

		public ActsAdapter(AbsListView mListView, List<ActivityItems.Acts> mDatas) {
			super(mListView, mDatas);
		}

		@Override
		public int getCount() {
			// Counts detailsActs, not the list passed to the constructor, so the row count follows
			// the latest response.
			return detailsActs != null ? detailsActs.size() : 0;
		}

		@Override
		public void setmDatas(List<ActivityItems.Acts> mDatas) {
			if (this.mDatas != null) {
				this.mDatas.addAll(mDatas);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityItems.Acts acts = detailsActs.get(position);
			ActsHolder holder = null;
			// Creates the click listener once per row view; the listener reads the item from the
			// tag set on each bind below, so a recycled row opens its current act.
			if (convertView == null) {
				holder = new ActsHolder();
				convertView = UIUtils.inflate(R.layout.item_park_acts);
				holder.iv_car_label = (ImageView) convertView.findViewById(R.id.iv_car_label);
				holder.tv_title = (ItemLinearTextView) convertView.findViewById(R.id.tv_title);
				holder.tv_car_vip = (FontsTextView) convertView.findViewById(R.id.tv_car_vip);
				holder.ll_park_acts = (LinearLayout) convertView.findViewById(R.id.ll_park_acts);
				holder.ll_park_acts.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityItems.Acts acts = (ActivityItems.Acts) v.getTag(R.id.ll_park_acts);
						Bundle dBundle = new Bundle();
						// The act id goes under the same key that getBundle reads the park id
						// from.
						dBundle.putInt("edconstants.extra.message.what", acts.id);
						dBundle.putString("title", acts.title);
						dBundle.putString("flags", "acts");
						// Acts whose type is neither "activity" nor "announcement" open nothing.
						if (acts.type.equals("activity")) {
							UIUtils.startActivity(getActivity(), ActsDetailsAct.class, false, dBundle);
						} else if (acts.type.equals("announcement")) {
							UIUtils.startActivity(getActivity(), AnnounceDetailAct.class, false, dBundle);
						}

					}
				});
				convertView.setTag(holder);
			}
			holder = (ActsHolder) convertView.getTag();
			holder.ll_park_acts.setTag(R.id.ll_park_acts, acts);
			// With an empty tag_name the badge is hidden, so an old value on a recycled row does
			// not show.
			if (StringUtils.isEmpty(acts.tag_name)) {
				holder.tv_car_vip.setVisibility(View.GONE);
			} else {
				holder.tv_car_vip.setVisibility(View.VISIBLE);
				holder.tv_car_vip.setText(acts.tag_name);
			}
			holder.tv_title.setText(getActTitle(acts));
			// With no car_brand the image is hidden; otherwise its small_url is loaded through
			// ImageLoader with the shared options.
			if (acts.car_brand != null) {
				holder.iv_car_label.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(acts.car_brand.avatar.small_url, holder.iv_car_label, EdConstants.OPTIONS);
			} else {
				holder.iv_car_label.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Wraps the title in a SpannableString that carries no spans.
		 */
		private CharSequence getActTitle(ActivityItems.Acts acts) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(acts.title);

			return new SpannableString(buffer);
		}

	}

	private class ActsHolder {
		public ImageView iv_car_label;
		public ItemLinearTextView tv_title;
		public LinearLayout ll_park_acts;
		public FontsTextView tv_car_vip;
	}

	/**
	 * Reads the park id from the host activity's intent; the cast requires the host to be
	 * NewParkDetailsAct.
	 */
	public void getBundle() {
		Bundle pBundle = ((NewParkDetailsAct) getActivity()).getIntent().getExtras();
		parkId = pBundle.getInt("edconstants.extra.message.what");
	}

	private void initView() {
		// Looks up the three containers again on every call and creates a fresh description holder
		// each time.
		mFlDetailPark = (FrameLayout) mDetailsView.findViewById(R.id.fl_detail_park);
		fl_detail_bike_park = (FrameLayout) mDetailsView.findViewById(R.id.fl_detail_bike_park);
		mFlDetailDesc = (FrameLayout) mDetailsView.findViewById(R.id.fl_detail_des);
		mDescHolder = new ParkDescHolderNew(getActivity());
		if (parkType != null) {
			// "car" builds the battery holder and shows the car frame; "bike" shows the bike frame
			// instead; a null type uses initData; any other string adds nothing.
			if (parkType.equals("car")) {
				mParkBatHolder = new ParkBatHolderNew(getActivity(), company);
				mFlDetailPark.setVisibility(View.VISIBLE);
				fl_detail_bike_park.setVisibility(View.GONE);
				initData();
			} else if (parkType.equals("bike")) {
				mBikeParkBatHolder = new BikeParkBatHolderNew(getActivity());
				mFlDetailPark.setVisibility(View.GONE);
				fl_detail_bike_park.setVisibility(View.VISIBLE);
				initBikeData();
			}
		} else {
			initData();
		}
	}

	/**
	 * Puts the description view into mFlDetailDesc and the bike view into fl_detail_bike_park, and
	 * records both so setData can detach them later.
	 */
	private void initBikeData() {
		mBikeParkBatHolder.setData(parkItem);
		mDescHolder.setData(parkItem);
		UIUtils.removeParent(mDescHolder.getRootView());
		UIUtils.removeParent(mBikeParkBatHolder.getRootView());
		rootView = mDescHolder.getRootView();
		mFlDetailDesc.addView(rootView);
		rootView1 = mBikeParkBatHolder.getRootView();
		fl_detail_bike_park.addView(rootView1);
	}

	/**
	 * Uses the reverse mapping from the bike path: the battery view goes in rootView and
	 * mFlDetailPark, and the description view in rootView1 and mFlDetailDesc.
	 */
	private void initData() {
		mParkBatHolder.setData(parkItem);
		mDescHolder.setData(parkItem);
		UIUtils.removeParent(mParkBatHolder.getRootView());
		UIUtils.removeParent(mDescHolder.getRootView());
		rootView = mParkBatHolder.getRootView();
		mFlDetailPark.addView(rootView);
		rootView1 = mDescHolder.getRootView();
		mFlDetailDesc.addView(rootView1);
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			onResume();
		} else if (!isVisibleToUser && isResumed()) {
			onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start only while visible, but sends the acts request on every call,
		// including calls from setUserVisibleHint.
		if (getUserVisibleHint()) {
			TCAgent.onPageStart(getActivity(), "ZD_0030_page");
		}
		startActsTask(PageViewURL.ACTS_LIST);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the page end on every pause, whether or not the fragment is visible.
		TCAgent.onPageEnd(getActivity(), "ZD_0030_page");
	}
}
