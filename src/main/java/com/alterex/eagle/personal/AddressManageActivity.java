/*
 * An activity that lists the user's consignee addresses and marks the default one and the one
 * whose id came in through the intent. `startAddressList` fetches the list, parses it with Gson
 * and hands it to `setData`, which pads it to at least three rows and finds the positions before
 * building the adapter. Failures show an error view in `rlEmpty`, and retrying or an
 * address-update broadcast shows the loading view and fetches again. The receiver is registered in
 * `initView` and unregistered in `onDestroy`.
 */
package com.alterex.eagle.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.personal.AddressManageAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AddressList;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LoadingPage;

import java.util.ArrayList;
import java.util.List;

public class AddressManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {


	@BindView(R.id.lv_address_manage)
	ListView lvAddressManage;
	@BindView(R.id.rl_empty)
	RelativeLayout rlEmpty;
	@BindView(R.id.rl_manage_address)
	RelativeLayout rlManageAddress;
	private AddressManageAdapter adapter;
	/**
	 * Address id from the extras, matched against item ids to choose the selected row. It stays 0
	 * when there are no extras.
	 */
	private int id;
	private View loading;
	private RelativeLayout.LayoutParams params;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.alterex.edgle.action.update.address".equals(intent.getAction())) {
				// The loading view is removed before being added back, because adding a view that
				// already has a parent throws.
				rlManageAddress.removeView(loading);
				rlManageAddress.addView(loading, params);
				startAddressList();
			}
		}
	};
	/**
	 * Row index of the default address, or -1 when there is none.
	 */
	private int tempPosition = -1;
	/**
	 * Whether any row is the default.
	 */
	private boolean isSelct = false;
	/**
	 * Row index whose id matches `id`, or -1.
	 */
	private int isSelctPosition = -1;
	private boolean personal = false;

	protected void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alterex.edgle.action.update.address");
		registerReceiver(broadcastReceiver, filter);
	}

	protected void unRegistReceiver() {
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_address_manage;
	}

	@Override
	public void getBundle() {
		super.getBundle();
		if (getIntent().getExtras() != null) {
			id = getIntent().getExtras().getInt("id");
			personal = getIntent().getExtras().getBoolean("personal");
		}
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.address_manage));
		registReceiver();
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading = ViewUtils.getLoadingView();
		rlManageAddress.addView(loading, params);
		lvAddressManage.setOnItemClickListener(this);
		startAddressList();
		return mLoadedView;
	}

	private void startAddressList() {
		TaskMgr.doGet(this, PageViewURL.CONSIGNEE_LIST, null, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				rlEmpty.setVisibility(View.GONE);
				rlManageAddress.removeView(loading);
				try {
					Gson gson = new Gson();
					AddressList addressList = gson.fromJson(str, AddressList.class);
					setData(addressList.items);
				} catch (Exception e) {
					e.printStackTrace();
					// If parsing fails, the adapter gets three null entries, the same shape
					// `setData` pads to.
					List<AddressList.ItemsBean> addressListNoData = new ArrayList<>();
					for (int i = 0; i < 3; i++) {
						addressListNoData.add(null);
					}

					adapter = new AddressManageAdapter(AddressManageActivity.this, addressListNoData, tempPosition, personal, isSelct);
					lvAddressManage.setAdapter(adapter);
				}
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				defaultView();
				rlEmpty.addView(getErrowView());
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				defaultView();
				rlEmpty.addView(getErrowView());
			}

			@Override
			public void onServerError() {
				super.onServerError();
				defaultView();
				rlEmpty.addView(getServerErrowView());
			}
		});
	}

	/**
	 * 重连
	 *
	 * @param v
	 */
	@Override
	protected void onNetWork(View v) {
		super.onNetWork(v);
		rlEmpty.setVisibility(View.GONE);
		rlManageAddress.addView(loading);
		startAddressList();
	}

	/**
	 * 服务器处理
	 *
	 * @param v
	 */
	@Override
	public void onServiceWork(View v) {
		super.onServiceWork(v);
		rlEmpty.setVisibility(View.GONE);
		rlManageAddress.addView(loading);
		startAddressList();
	}


	private void setData(List<AddressList.ItemsBean> addressList) {
		// Pads the list in place to at least three rows, e.g. one address becomes [address, null,
		// null]. Longer lists are left as they are.
		if (addressList.size() < 3) {
			for (int i = addressList.size(); i < 3; i++) {
				addressList.add(null);
			}
		}
		// The positions are reset so that values from a previous load do not carry over.
		tempPosition = -1;
		isSelct = false;
		isSelctPosition = -1;
		for (int i = 0; i < addressList.size(); i++) {
			if (addressList.get(i) != null) {
				// When several rows match, the last one wins, both for the default and for the id
				// match.
				if (addressList.get(i).whether_default == true) {
					tempPosition = i;
					isSelct = true;
				}
				if (id == addressList.get(i).id) {
					//这里位置错了的话，item之间被选中会有问题 刷新后最后对应的那一个
					isSelctPosition = i;
				}
			}
		}
		adapter = new AddressManageAdapter(this, addressList, tempPosition, personal, isSelct);
		lvAddressManage.setAdapter(adapter);
		// The selection is set after the adapter is attached.
		adapter.setSelectItem(isSelctPosition);
	}

	private void defaultView() {
		rlManageAddress.removeView(loading);
		rlEmpty.setVisibility(View.VISIBLE);
		// Old error views are cleared so that each failure shows exactly one.
		rlEmpty.removeAllViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegistReceiver();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// A row click toggles the row's radio button instead of being handled here.
		AddressManageAdapter.ViewHolder holder = (AddressManageAdapter.ViewHolder) view.getTag();
		holder.rbSetDefault.toggle();
	}
}
