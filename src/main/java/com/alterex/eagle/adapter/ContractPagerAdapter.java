/*
 * Builds a swipeable set of contract package pages, with one page per package, all made up front
 * in the constructor and kept in mViews. fillData writes a package's name, vehicle types, shield
 * amount, price, term, coupons, gifts and HTML description into a page. Tapping either start-time
 * row on any page stores that choice in effectTime and sets the checkboxes on every page, and
 * getNowOrNext turns the choice into 0 or 1. The adapter also listens to its own ViewPager,
 * keeping the scrolled position within the pages and saving it in currPosition.
 */
package com.alterex.eagle.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.personal.PackageCouponOrEntityAdapter;
import com.alterex.eagle.model.ContractPackageListBean;
import com.alterex.eagle.tools.UIUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * The pager is given to the constructor so onPageScrolled can move it back in range; the caller
 * still has to register this object as its page listener.
 */
public class ContractPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {


    private LayoutInflater mInflater;

    /**
     * These constants are compared by reference, which works because effectTime is only ever set
     * to one of them or to its starting value.
     */
    private final static String CONTRACT_NOW = "CONTRACT_NOW";
    private final static String CONTRACT_NEXT_MONTH = "CONTRACT_NEXT_MONTH";

    private List<ContractPackageListBean.ItemsBean> mList;
    /**
     * Updated on every scroll callback, so it holds the last position seen, after clamping.
     */
    public int currPosition;

    /**
     * Each page is made once and kept for the adapter's life, with its ViewHolder in the view tag;
     * getCount, instantiateItem, destroyItem and refreshEffectTime all read this list.
     */
    public LinkedList<View> mViews = new LinkedList<>();

    private ViewPager mViewPager;
    /**
     * Starts as neither constant, so until a row is tapped getNowOrNext returns 0 and
     * refreshEffectTime has not changed any checkbox yet.
     */
    private String effectTime = "contract";

    /**
     * Pages are filled here and never rebuilt, so later changes to the list do not show on the
     * pages.
     */
    public ContractPagerAdapter(final Activity context, List<ContractPackageListBean.ItemsBean> list, ViewPager viewPager) {
        mInflater = LayoutInflater.from(context);
        this.mList = list;
        mViewPager = viewPager;

        // With a null or empty list, mViews stays empty and getCount returns 0.
        if (list == null || list.size() < 1) {
            return;
        }
        ViewHolder holder;
        // Page i shows list item i, so pager positions match list indexes.
        for (int i = 0; i < list.size(); i++) {
            View convertView = mInflater.inflate(R.layout.item_contract_viewpager, null);
            convertView = initView(convertView);
            holder = (ViewHolder) convertView.getTag();
            fillData(context, holder, list.get(i));
            mViews.add(convertView);
        }

    }

    /**
     * The click listeners capture this page's holder, but refreshEffectTime updates every page, so
     * the holder passed to it only names where the tap came from.
     */
    private void fillData(final Activity context, final ContractPagerAdapter.ViewHolder holder, ContractPackageListBean.ItemsBean data) {
        // Without an avatar the image view keeps the image from the layout.
        if (data.avatar != null) {
            Glide.with(context).load(data.avatar.large_url).into(holder.iv_avatar);
        }
        holder.rl_contract_effective_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effectTime = ContractPagerAdapter.CONTRACT_NOW;
                // The checkboxes of every page are refreshed, since the choice is shared by all
                // pages through effectTime.
                refreshEffectTime(holder);
            }
        });
        // Same as the row above, but it selects the next-month start.
        holder.rl_contract_effectice_next_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effectTime = ContractPagerAdapter.CONTRACT_NEXT_MONTH;
                refreshEffectTime(holder);
            }
        });
        holder.tvTypeName.setText(data.name);
        // Type 0 shows both the car and bike labels, 1 only car, and 2 only bike; any other value
        // leaves the layout defaults.
        if (data.package_type == 0) {
            holder.tvCar.setVisibility(View.VISIBLE);
            holder.tvBike.setVisibility(View.VISIBLE);
        } else if (data.package_type == 1) {
            holder.tvCar.setVisibility(View.VISIBLE);
            holder.tvBike.setVisibility(View.GONE);
        } else if (data.package_type == 2) {
            holder.tvCar.setVisibility(View.GONE);
            holder.tvBike.setVisibility(View.VISIBLE);
        }
        // The remark shows only when desc is non-empty.
        if (!data.desc.equals("")) {
            holder.tv_remark.setVisibility(View.VISIBLE);
            holder.tv_remark.setText(data.desc);
        } else {
            holder.tv_remark.setVisibility(View.GONE);
        }
        // For example, shield 100 and giving_shield 20 put 120 into the format string, followed by
        // "(100盾+送20盾)"; with giving_shield 0 only the total is shown.
        int totalShield = data.shield + data.giving_shield;
        if (data.giving_shield == 0) {
            holder.tv_month_shield.setText(String.format(UIUtils.getString(R.string.contract_package_shield), totalShield));
        } else {
            holder.tv_month_shield.setText(String.format(UIUtils.getString(R.string.contract_package_shield), totalShield) + "(" + data.shield + "盾+送" + data.giving_shield + "盾)");
        }
        holder.tvPrice.setText("￥" + data.price + "/月");
        // The term is counted in months: 24 shows as "合约期限2年", while 18 shows as "合约期限18个月".
        if (data.valid_time % 12 == 0) {
            holder.tvEffectiveTime.setText("合约期限" + data.valid_time / 12 + "年");
        } else {
            holder.tvEffectiveTime.setText("合约期限" + data.valid_time + "个月");
        }

        holder.tv_contract_effect_time_now.setText("(" + data.valid_range.current + ")");
        holder.tv_contract_effect_time_next_month.setText("(" + data.valid_range.next + ")");
        // price is text parsed as a double and multiplied by the term in months; for example
        // "99.5" over 12 months gives 1194.0.
        holder.tvTotalPrice.setText("(年总价:￥" + Double.parseDouble(data.price) * data.valid_time + ")");
        // These list visibilities are only provisional, because the block further down runs after
        // them and decides the final state.
        if (data.has_coupon == 0) {
            holder.lv_coupon.setVisibility(View.GONE);

        } else {
            holder.lv_coupon.setVisibility(View.VISIBLE);
            PackageCouponOrEntityAdapter packageCouponOrEntityAdapter = new PackageCouponOrEntityAdapter(data.coupons, context, true, 5, "");
            holder.lv_coupon.setAdapter(packageCouponOrEntityAdapter);
        }

        if (data.has_gift == 0) {
            holder.lv_entity.setVisibility(View.GONE);

        } else {
            holder.lv_entity.setVisibility(View.VISIBLE);
            PackageCouponOrEntityAdapter packageCouponOrEntityAdapter = new PackageCouponOrEntityAdapter(data.gifts, context, false, 5, "");
            holder.lv_entity.setAdapter(packageCouponOrEntityAdapter);
        }
        // Both lists and the divider are hidden when coupons and gifts are both null, or both
        // empty, and desc is empty; in every other case all three are shown, even a list whose
        // has_ flag was 0.
        if (data.coupons == null && data.gifts == null && data.desc.equals("")) {
            holder.lv_coupon.setVisibility(View.GONE);
            holder.lv_entity.setVisibility(View.GONE);
            holder.iv_line.setVisibility(View.GONE);
        } else if (data.coupons != null && data.gifts != null && data.coupons.size() == 0 && data.gifts.size() == 0 && data.desc.equals("")) {
            holder.lv_coupon.setVisibility(View.GONE);
            holder.lv_entity.setVisibility(View.GONE);
            holder.iv_line.setVisibility(View.GONE);
        } else {
            holder.lv_coupon.setVisibility(View.VISIBLE);
            holder.lv_entity.setVisibility(View.VISIBLE);
            holder.iv_line.setVisibility(View.VISIBLE);
        }
        // content is rendered as HTML, and LinkMovementMethod lets the links in it be tapped.
        holder.tv_package_desc.setText(Html.fromHtml(data.content));
        holder.tv_package_desc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks the box that matches effectTime on every page and unchecks the other one, so all
     * pages show the same choice.
     */
    private void refreshEffectTime(ViewHolder holder) {
        for (View page : mViews) {
            ViewHolder pageHolder = (ViewHolder) page.getTag();
            pageHolder.cb_contract_effective_now.setChecked(effectTime == CONTRACT_NOW);
            pageHolder.cb_contract_effective_next_month.setChecked(effectTime == CONTRACT_NEXT_MONTH);
        }
    }

    /**
     * Gives 0 for starting now and 1 for starting next month; if neither row has been tapped it
     * also gives 0.
     */
    public int getNowOrNext() {
        if (effectTime == CONTRACT_NOW) {
            return 0;
        } else if (effectTime == CONTRACT_NEXT_MONTH) {
            return 1;
        }
        return 0;
    }

    /**
     * The holder binds the page's views and is kept in the tag for fillData and refreshEffectTime
     * to read later.
     */
    private View initView(View convertView) {
        final ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }


    /**
     * The count follows mViews, not mList, so it is 0 when the constructor returned early.
     */
    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The page at that position is looked up in mViews and removed from the pager, but it stays in
     * mViews for reuse.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(mViews.get(position));
    }

    /**
     * The stored page is returned as the key that isViewFromObject checks.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view can have only one parent, and addView throws if the page is still attached, so
        // it is detached from its old parent first.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        container.addView(view);
        return view;
    }

    /**
     * For example, with three pages a position of 5 is moved to 2, and a negative position is
     * moved to 0.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With more than one page, positions are held within 0..mList.size() - 1. A position
        // outside that range jumps to the nearest page, without animation.
        if (mViews.size() > 1) {
            if (position < 0) {
                position = 0;
                mViewPager.setCurrentItem(position, false);
            } else if (position > mList.size() - 1) {
                position = mList.size() - 1;
                mViewPager.setCurrentItem(position, false);
            }
        }
        // With one page or none the position is stored without clamping.
        currPosition = position;
    }

    /**
     * The page change is tracked only in onPageScrolled, through currPosition.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    static class ViewHolder {

        @BindView(R.id.tv_type_name)
        TextView tvTypeName;
        @BindView(R.id.tv_car)
        TextView tvCar;
        @BindView(R.id.tv_bike)
        TextView tvBike;

        @BindView(R.id.tv_month_shield)
        TextView tv_month_shield;

        @BindView(R.id.tv_effective_time)
        TextView tvEffectiveTime;

        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_total_price)
        TextView tvTotalPrice;

        @BindView(R.id.tv_remark)
        TextView tv_remark;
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
        @BindView(R.id.rl_contract_effective_now)
        RelativeLayout rl_contract_effective_now;
        @BindView(R.id.tv_contract_effect_time_now)
        TextView tv_contract_effect_time_now;
        @BindView(R.id.cb_contract_effective_now)
        CheckBox cb_contract_effective_now;
        @BindView(R.id.rl_contract_effectice_next_month)
        RelativeLayout rl_contract_effectice_next_month;
        @BindView(R.id.tv_contract_effect_time_next_month)
        TextView tv_contract_effect_time_next_month;
        @BindView(R.id.cb_contract_effective_next_month)
        CheckBox cb_contract_effective_next_month;
        @BindView(R.id.tv_package_desc)
        TextView tv_package_desc;

        /**
         * Binding runs once per page, when the page is made in initView, and nothing here unbinds
         * it.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
