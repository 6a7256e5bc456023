/*
 * Shows a park's photos in a pull-to-refresh grid, ten at a time. The park comes in as a
 * serializable extra; initView sets up the views and requests the park by id. On success the
 * response replaces parkItem, page resets to 0 and setResult builds a new adapter from the first
 * slice. Load-more appends the next slice through getPageData, which advances page. Tapping a
 * photo opens ImagePager with the position and park, and a swipe reported as orientation 8 closes
 * the activity.
 */
package com.alterex.eagle.arround;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.ErrorType;
import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.ParkBatt.ParkItem;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableGridView;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.MarqueeTextView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ArroundPicsAct extends BaseActivity implements InterceptorFrame.OrientationListener {
	private PullableGridView pgv_arround;
	private int mParkId;
	private GridAdapter adapter;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Number of ten-image pages already handed to the grid.
	 */
	protected int page;
	private ParkItem parkItem;
	/**
	 * Time string taken when each request starts and shown as the refresh time.
	 */
	private String fomartTime;

	public class PicItem extends BaseViewModel {
		private static final long serialVersionUID = 1L;
		public String date;
		public String imageUrl;
	}

	@Override
	public void getBundle() {
		// The extras must be present and hold the park, since initView reads its name and id at
		// once.
		parkItem = (ParkItem) getIntent().getExtras().getSerializable("edconstants.extra");
		super.getBundle();
	}

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_arround_pics;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, 0, parkItem.name);
		mParkId = parkItem.id;
		pgv_arround = (PullableGridView) mLoadedView.findViewById(R.id.pgv_arround);
		pullToRefreshLayout = (PullToRefreshLayout) mLoadedView.findViewById(R.id.rl_pics_parent);
		pgv_arround.setEmptyView(ViewUtils.getLoadingView());
		InterceptorFrame interceptorFrame = new InterceptorFrame(UIUtils.getContext());
		interceptorFrame.addInterceptorView(pgv_arround.getRootView(), 12);
		interceptorFrame.addView(mLoadedView);
		interceptorFrame.setOrientationListener(this);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				startTask(PageViewURL.PARKING_AREAS_ID,mParkId);
				// Finished immediately after the request starts, not when its response arrives.
				pullToRefreshLayout.refreshFinish(0);

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				if (adapter != null)
					adapter.setDatas(getPageData());

				pullToRefreshLayout.loadmoreFinish(0);
			}

			@Override
			public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.setRefreshTime(fomartTime);
			}
		});
		pgv_arround.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("edconstants.extra", parkItem);
				UIUtils.startActivity(mBaseAct, ImagePager.class, false, bundle);
			}
		});
		startTask(PageViewURL.PARKING_AREAS_ID,mParkId);

		return interceptorFrame;
	}

	private SpannableString getParkName(ParkItem mCloudItem) {
		int detail = -1;
		StringBuffer sb = new StringBuffer();
		sb.append(mCloudItem.name);
		if (!StringUtils.isEmpty(mCloudItem.open_range)) {
			// Records where the bracketed open range starts so the span styles only that part.
			detail = sb.length();
			sb.append("【").append(mCloudItem.open_range).append("】");
		}
		SpannableString span = new SpannableString(sb);
		if (detail != -1)
			span.setSpan(new TextAppearanceSpan(this, R.style.styleInnerDetail), detail, sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	private void setResult() {
		MarqueeTextView gl_title = (MarqueeTextView) findViewById(R.id.gl_title);
		gl_title.setText(getParkName(parkItem));
		if (parkItem.imgs == null || parkItem.imgs.size() == 0) {
			// With no images, only the empty view changes and any earlier adapter stays in place.
			pgv_arround.setEmptyView(getEmptyView(R.layout.no_arround_detail));
			return;
		}
		adapter = new GridAdapter(
				getPageData());
		pgv_arround.setAdapter(adapter);

	}

	private List<String> getPageData() {
		// Example with 25 images: page 0 gives 0–10 and page 1 gives 10–20; on page 2, 25/10 is 2,
		// less than 3, so the end is 25 and the slice is 20–25. Page 3 has 30 ≥ 25, so it shows a
		// toast and returns null.
		if (parkItem.imgs == null || page * 10 >= parkItem.imgs.size()) {
			UIUtils.showToastSafe(getString(R.string.no_data_show));
			return null;
		}
		List<String> items = new ArrayList<String>();
		items.addAll(parkItem.imgs.subList(page * 10,
				(parkItem.imgs.size() / 10 < page + 1) ? parkItem.imgs.size() : (page + 1) * 10));
		// Advanced only when a slice is returned, so an exhausted list stays at the same page.
		page++;
		return items;
	}

	private class GridAdapter extends BaseAdapter {
		private List<String> items;

		public GridAdapter(List<String> imgs) {
			items = imgs;
		}

		public void setDatas(List<String> imgs) {
			if (imgs == null || imgs.size() == 0) {
				return;
			}
			// Appends to the list the adapter already holds, then redraws both the adapter and the
			// grid.
			if (items == null)
				items = imgs;
			else
				items.addAll(imgs);
			notifyDataSetChanged();
			pgv_arround.notifyUI();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = UIUtils.inflate(R.layout.view_arround_pic);
			}

			ImageView iv_arround_item = (ImageView) view.findViewById(R.id.iv_arround_item);
			String picItem = items.get(position);
			// Only the text before the first "&&" is used as the image URL.
			ImageLoader.getInstance().displayImage(picItem.split("&&")[0], iv_arround_item, EdConstants.OPTIONS);
			return view;
		}

	}
	private void startTask(PageViewURL pvurl,int id) {
		fomartTime = UIUtils.getCurrTimeStr();
		RequestParams params = new RequestParams();
		params.put("id", id);
		TaskMgr.doGet(this, pvurl,
				params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject content) {
				super.onSuccess(content);
				Gson gson = new Gson();

				// The whole park is replaced by the response, so later pages slice its images.
				parkItem = gson.fromJson(content
						.toString(), ParkItem.class);
				page = 0;
				setResult();
			}

			@Override
			public void onNetworkError(Context context,
					ErrorType errorType) {
				super.onNetworkError(context, errorType);
				// Shows the network error view; onNetWork repeats the same request.
				pgv_arround.setEmptyView(getErrowView());
			}

			@Override
			public void onServerError() {
				super.onServerError();
				pgv_arround.setEmptyView(getServerErrowView());

			}

		});
	}
	@Override
	protected void onNetWork(View v) {
		startTask(PageViewURL.PARKING_AREAS_ID,mParkId);
	}


	@Override
	public void onScrollOrientation(int mainOrientation) {
		switch (mainOrientation) {
		// Orientation 8 from InterceptorFrame closes the activity; other values are ignored.
		case 8:
			finish();
			break;

		default:
			break;
		}
	}
}
