/*
 * Shows recharge order records and pages through them on the client side. The full list sits in
 * mDatas, the rows on screen in mVisibleData, and mPageDatas is a scratch buffer for one page of
 * getOffset() records. setmDatas loads the first page, and each loadNext appends the next page
 * until everything is visible. getmDatas decides which list getView reads.
 */
package com.alterex.eagle.personal.pay;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.model.Orders;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.List;

public class RechargeAdapter extends DefaultAdapter<Orders.Order> {
	public RechargeAdapter(PullableListView mXListView, List<Orders.Order> mDatas) {
		super(mXListView, mDatas);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void loadNext(PullToRefreshLayout pullToRefreshLayout) {
		// Example with 25 records and an offset of 10: currPage 1 copies indices 10–19 and moves
		// to page 2; the next call copies 20–24 and moves to page 3; after that, nothing is copied
		// and, with all 25 visible, the no-more-data toast is shown.
		if (mDatas != null && mDatas.size() > 0) {
			int nextIndex = currPage + 1;
			getCurrPageData(nextIndex);
			if (mVisibleData.size() < mDatas.size()) {
				mVisibleData.addAll(mPageDatas);
				currPage++;
			} else {
				UIUtils.showToastSafe(getString(R.string.no_data_show));
			}
		}
		// The scratch page is cleared and the load-more footer is finished on every call, even
		// when there is nothing to load.
		mPageDatas.clear();
		notifyDataSetChanged();
		pullToRefreshLayout.loadmoreFinish(0);
	}

	protected List<Orders.Order> getCurrPageData(int nextIndex) {
		// Copies indices from currPage × offset up to, but not including, offset × nextIndex, or
		// up to the end of the list. The records are appended to mPageDatas, so callers must clear
		// it afterwards.
		for (int i = currPage * getOffset(); i < mDatas.size(); i++) {
			if (getOffset() * nextIndex == i) {
				break;
			}
			mPageDatas.add(mDatas.get(i));
		}
		return mPageDatas;
	}

	@Override
	public void setmDatas(List<Orders.Order> datas) {
		setmDatas(datas, false);
	}

	public void setmDatas(List<Orders.Order> datas, boolean isFresh) {
		mDatas = datas;
		// Resets paging and shows the first page. currPage moves to 1 only when records remain
		// beyond that page, so a list of 5 with an offset of 10 stays at page 0.
		currPage = 0;
		mVisibleData.clear();
		if (datas != null && datas.size() > 0) {
			getCurrPageData(1);
			if (mPageDatas.size() < mDatas.size()) {
				currPage++;
			}
		}
		mVisibleData.addAll(mPageDatas);
		mPageDatas.clear();
	}

	@Override
	public List<Orders.Order> getmDatas() {
		// In page-load mode, only the rows loaded so far are exposed; otherwise it is the whole
		// list.
		return isPageLoad() ? mVisibleData : mDatas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row view and only rebinds its four text fields.
		if (convertView == null) {
			convertView = UIUtils.inflate(R.layout.item_recharge_record);
		}

		FontsTextView tv_pay_style = (FontsTextView) convertView.findViewById(R.id.tv_pay_style);
		FontsTextView tv_cost_time = (FontsTextView) convertView.findViewById(R.id.tv_cost_time);
		FontsTextView tv_change_shield = (FontsTextView) convertView.findViewById(R.id.tv_change_shield);
		FontsTextView tv_pay_money = (FontsTextView) convertView.findViewById(R.id.tv_pay_money);
		Orders.Order order = getmDatas().get(position);
		tv_pay_style.setText(order.payment_type);
		tv_change_shield.setText(order.shield + getString(R.string.shield));
		tv_pay_money.setText(getString(R.string.money_recharge) + order.amount);
		tv_cost_time.setText(UIUtils.getTime(order.created_at));
		return convertView;
	}

	private String getString(int rsid) {
		return getContext().getResources().getString(rsid);
	}

	private CharSequence getSpanStr(Orders.Order order) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(order.shield);
		int index = sbf.length();
		sbf.append(getContext().getResources().getString(R.string.shield));
		SpannableString spanStr = new SpannableString(sbf.toString());
		spanStr.setSpan(new TextAppearanceSpan(getContext(), R.style.textcarinfo), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new TextAppearanceSpan(getContext(), R.style.textcarinfo), sbf.length() - 1, sbf.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return null;
	}
}
