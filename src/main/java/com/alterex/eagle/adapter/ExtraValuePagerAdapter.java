/*
 * Builds one ViewPager page per discount package and fills each page's widgets from that package's
 * data. The constructor inflates and fills every page up front into mViews. instantiateItem and
 * destroyItem then only attach and detach those same views, so the set of pages never changes
 * after construction. Scroll callbacks may move the pager to another item and record the position
 * in currPosition.
 */
package com.alterex.eagle.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.personal.PackageCouponOrEntityAdapter;
import com.alterex.eagle.model.DiscountPackageList;
import com.alterex.eagle.tools.UIUtils;

import java.util.LinkedList;
import java.util.List;

public class ExtraValuePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	/**
	 * Every page view, built once in the constructor; its index matches the item index in mList,
	 * and getCount reports its size.
	 */
	public LinkedList<View> mViews = new LinkedList<View>();
	private List<DiscountPackageList.ItemsBean> mList;
	private ViewPager mViewPager;
	public int currPosition;
	private LayoutInflater mInflater;
	/**
	 * Reset for each item in the constructor loop and passed to fillData; after construction it
	 * holds only the last item's flag.
	 */
	private boolean isHot = false;
	private int hotPosition;

	/**
	 * A null or empty list yields zero pages. Only the item at hotPosition gets the hot badge;
	 * an out-of-range value marks none.
	 */
	public ExtraValuePagerAdapter(Activity context, List<DiscountPackageList.ItemsBean> list,
			ViewPager viewPager, int hotPosition) {
		mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mViewPager = viewPager;
		this.hotPosition = hotPosition;
		if (list != null && list.size() >= 1) {
			for (int i = 0; i < list.size(); i++) {
				// With hotPosition 2 and four items, only the page at index 2 shows iv_hot.
				if(hotPosition == i){
					isHot = true ;
				}else{
					isHot = false ;
				}
				View v = mInflater.inflate(
						R.layout.item_extra_value_viewpager, null);
				// initView stores a new ViewHolder as the view's tag, so getTag returns the holder
				// whose fields ButterKnife has just bound.
				ViewHolder holder = (ViewHolder) initView(v).getTag();
				fillData(context, holder, list.get(i),isHot);
				mViews.add(v);
			}
		}
	}

	private void fillData(final Activity context, ViewHolder holder,DiscountPackageList.ItemsBean data,boolean isHot) {
		if (data.avatar != null) {
			Glide.with(context).load(data.avatar.large_url)
					.into(holder.iv_avatar);
		}
		if (isHot) {
			holder.iv_hot.setVisibility(View.VISIBLE);
		} else {
			holder.iv_hot.setVisibility(View.GONE);
		}
		// Only the exact string "yes" shows the shield count line; any other value hides it.
		if (data.car_only.equals("yes")) {
			holder.tvCar.setVisibility(View.VISIBLE);
			holder.tvCar.setText(String.format(
					UIUtils.getString(R.string.taocan_car_shield_num),
					data.car_shield));
		} else {
			holder.tvCar.setVisibility(View.GONE);
		}
		if (data.bike_only.equals("yes")) {
			holder.tvBike.setVisibility(View.VISIBLE);
			holder.tvBike.setText(String.format(
					UIUtils.getString(R.string.taocan_bike_shield_num),
					data.bike_shield));
		} else {
			holder.tvBike.setVisibility(View.GONE);
		}
		// The three known activation types format the validity text differently; any other value
		// leaves the layout's own text in place.
		if (data.actived_type.equals("guding")) {
			holder.tvEffectiveTime.setText("有效期" + data.actived_time_start
					+ "-" + data.actived_time_end);
		} else if (data.actived_type.equals("goumai")) {
			holder.tvEffectiveTime.setText("有效期" + data.actived_num
					+ data.actived_num_unit + "（购买成功后生效）");
		} else if (data.actived_type.equals("shiyong")) {
			holder.tvEffectiveTime.setText("有效期" + data.actived_num
					+ data.actived_num_unit + "（第一次使用后生效）");
		}
		holder.tvPrice.setText("￥" + data.amount);
		holder.tvClosePrice.setText("￥" + data.original_amount);
		// setFlags replaces the paint's flags, so only strike-through and anti-aliasing remain set
		// on this text.
		holder.tvClosePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中间画线
		holder.tvTypeName.setText(data.name);
		if (data.discount_package_promo_coupons.size() != 0) {
			holder.lv_coupon.setVisibility(View.VISIBLE);
			// A new adapter is made for each page; the third argument is true for the coupon list
			// and false for the gift list below.
			PackageCouponOrEntityAdapter couponAdapter = new PackageCouponOrEntityAdapter(
					data.discount_package_promo_coupons, context, true,1,"");
			holder.lv_coupon.setAdapter(couponAdapter);
		} else {
			holder.lv_coupon.setVisibility(View.GONE);
		}
		if (data.discount_package_gifts.size() != 0) {
			holder.lv_entity.setVisibility(View.VISIBLE);
			PackageCouponOrEntityAdapter entityAdapter = new PackageCouponOrEntityAdapter(
					data.discount_package_gifts, context, false,1,"");
			holder.lv_entity.setAdapter(entityAdapter);
		} else {
			holder.lv_entity.setVisibility(View.GONE);
		}
		if (!data.desc.equals("")) {
			holder.tv_remark.setVisibility(View.VISIBLE);
			holder.tv_remark.setText(data.desc);
		} else {
			holder.tv_remark.setVisibility(View.GONE);
		}
		holder.tvSaleNum.setText("已售" + data.selled_num + "份");
		// buy_status picks the badge and the time text: "haiwei" shows the start time, "yiguo"
		// shows a fixed message, and any other value hides the badge and shows the end time.
		if (data.buy_status.equals("haiwei")) {
			holder.iv_package_status.setVisibility(View.VISIBLE);
			holder.iv_package_status.setImageResource(R.drawable.jijiangkaishi_tu);
			holder.tvActsCloseTime.setText("活动将在"+data.buy_time_start+"开始");
		} else if (data.buy_status.equals("yiguo")) {
			holder.iv_package_status.setVisibility(View.VISIBLE);
			holder.iv_package_status.setImageResource(R.drawable.yijieshu_tu);
			holder.tvActsCloseTime.setText("活动已结束");
		} else {
			holder.iv_package_status.setVisibility(View.GONE);
			holder.tvActsCloseTime.setText("活动将在"+data.buy_time_end+"结束");
		}
		// Overrides the list visibility chosen above: if any of coupons, gifts or desc has
		// content, both lists and iv_line are shown. For example, with no gifts but a non-empty
		// desc, lv_entity is first hidden and then made visible again here.
		if (data.discount_package_promo_coupons.size() == 0
				&& data.discount_package_gifts.size() == 0
				&& data.desc.equals("")) {
			holder.iv_line.setVisibility(View.GONE);
			holder.lv_coupon.setVisibility(View.GONE);
			holder.lv_entity.setVisibility(View.GONE);
		} else {
			holder.iv_line.setVisibility(View.VISIBLE);
			holder.lv_coupon.setVisibility(View.VISIBLE);
			holder.lv_entity.setVisibility(View.VISIBLE);
		}
	}

	private View initView(View view) {
		ViewHolder viewHolder = new ViewHolder(view);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Detaches the page but keeps it in mViews, so instantiateItem can attach the same view again
	 * later.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	/**
	 * A View can have only one parent, so it is removed from any earlier one before being added.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Acts only with two or more pages. A position below 1 sends the pager to item
		// mList.size(), and one above mList.size() sends it to item 1, both without animation.
		// With three items, a scroll reported at position 0 requests item 3 and stores 3 in
		// currPosition.
		if (mViews.size() > 1) {
			if (position < 1) {
				position = mList.size();
				mViewPager.setCurrentItem(position, false);
			} else if (position > mList.size()) {
				position = 1;
				mViewPager.setCurrentItem(position, false);
			}
		}
		currPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Fields are filled by ExtraValuePagerAdapter$ViewHolder_ViewBinding, which assigns them by
	 * these exact names and ids.
	 */
	static class ViewHolder {
		@BindView(R.id.tv_type_name)
		TextView tvTypeName;
		@BindView(R.id.tv_car)
		TextView tvCar;
		@BindView(R.id.tv_bike)
		TextView tvBike;
		@BindView(R.id.tv_effective_time)
		TextView tvEffectiveTime;
		@BindView(R.id.tv_price)
		TextView tvPrice;
		@BindView(R.id.tv_close_price)
		TextView tvClosePrice;
		@BindView(R.id.tv_sale_num)
		TextView tvSaleNum;
		@BindView(R.id.tv_remark)
		TextView tv_remark;
		@BindView(R.id.tv_acts_close_time)
		TextView tvActsCloseTime;
		@BindView(R.id.iv_avatar)
		ImageView iv_avatar;
		@BindView(R.id.iv_package_status)
		ImageView iv_package_status;
		@BindView(R.id.lv_coupon)
		ListView lv_coupon;
		@BindView(R.id.lv_entity)
		ListView lv_entity;
		@BindView(R.id.iv_line)
		ImageView iv_line;
		@BindView(R.id.iv_hot)
		ImageView iv_hot;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
