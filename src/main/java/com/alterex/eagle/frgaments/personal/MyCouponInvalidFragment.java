/*
 * Shows the user's invalid coupons as a paged ListView, fetched ten at a time from the
 * MY_COUPON_INVALID endpoint, with pageId sent as the offset. Pulling down resets to page 1 and
 * replaces the rows, while pulling up increments pageId and appends. The isrefresh flag and two
 * footer views track whether more pages may exist. Network, server and empty results swap views
 * inside rl_empty, whose retry hooks restart the first load. The fragment registers itself with
 * the hosting MyCouponActivity for touch events from onActivityCreated until onDestroyView, and
 * every onResume after the first load reloads page 1.
 */
package com.alterex.eagle.frgaments.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.MyInvalidCoup;
import com.alterex.eagle.personal.coupon.BigCouponAct;
import com.alterex.eagle.personal.coupon.MyCoupDetailAct;
import com.alterex.eagle.personal.coupon.MyCouponActivity;
import com.alterex.eagle.service.CouponActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

/**
 * Must be hosted by MyCouponActivity, because onActivityCreated casts the activity and registers
 * this fragment there as a touch listener.
 */
public class MyCouponInvalidFragment extends NewBaseFragment implements MyCouponActivity.MyOnTouchListener {

    private View mMyCouponView;

    private ListView lv_coupon_list;
    private RelativeLayout rl_my_coupon;
    private RelativeLayout rl_empty;
    private RelativeLayout.LayoutParams params;
    private PtrFrameLayout ptrFrameLayout;


    /**
     * 1-based page counter sent as "offset"; when it is 1 the adapter replaces its rows, and any
     * higher value makes it append.
     */
    private int pageId = 1;

    private View loading;

    private MyCouponAdapter couponAdapter;

    private View listBottom;

    private View listBottomBlank;
    /**
     * Gates pull-up loading; it is cleared when a page holds fewer than 10 items or is empty, and
     * set again by a full refresh page or by onResume.
     */
    private boolean isrefresh = true;
    private MyCouponActivity activity;
    private Bundle bundle;
    private View emptyView;
    //手势识别器
    private GestureDetector mGestureDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation and detached from its old parent first,
        // since a view can only have one parent.
        if (mMyCouponView != null) {

            ViewGroup parent = (ViewGroup) mMyCouponView.getParent();
            if (parent != null) {
                parent.removeView(mMyCouponView);
            }

        } else {


            mMyCouponView = inflater.inflate(R.layout.fragment_mycoupon, null);


        }

        return mMyCouponView;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host is any other activity.
        activity = (MyCouponActivity) getActivity();
        initView();

        initError();


        //创建手势识别器
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener());

        //注册手势事件监听器接口
        activity.registerMyOnTouchListener(this);

    }

    private void initError() {
        // Built once and reused by renderResult whenever a page comes back empty.
        emptyView = getEmptyView(R.layout.no_data_invalid);

    }

    @Override
    protected View getEmptyView(int id) {
        View mEmpty = ViewUtils.getErrorNetView(id);
        TextView page_bt = (TextView) mEmpty.findViewById(R.id.page_bt);


        // The button on the empty page opens CouponActivity.
        page_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startActivity(getActivity(), CouponActivity.class, false);
            }
        });
        return mEmpty;

    }


    private void initView() {


        // Footers are inflated once and kept, so removeFooterView later receives the same
        // instances that were added.
        if (listBottom == null) {
            listBottom = UIUtils.inflate(R.layout.list_bottom);
        }

        if (listBottomBlank == null) {
            listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
        }

        lv_coupon_list = (ListView) mMyCouponView.findViewById(R.id.lv_mycoupon_list);
        rl_my_coupon = (RelativeLayout) mMyCouponView.findViewById(R.id.rl_my_coupon);
        rl_empty = (RelativeLayout) mMyCouponView.findViewById(R.id.rl_empty);
        // Kept in a field because onResume re-adds the loading view with the same centered params.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        loading = ViewUtils.getLoadingView();
        rl_my_coupon.addView(loading, params);
        ptrFrameLayout = (PtrFrameLayout) mMyCouponView.findViewById(R.id.rl_mycoupon_parent);

        MaterialHeader header = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        MaterialHeader footer = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);

        // Load-more bumps pageId before requesting, and refresh resets it to 1, so the adapter's
        // setmDatas sees the right page when the response arrives.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                pageId++;

                startTask(PageViewURL.MY_COUPON_INVALID, false, false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageId = 1;

                startTask(PageViewURL.MY_COUPON_INVALID, false, true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {

                // With isrefresh false the footer pull is refused even if the list is scrolled to
                // the bottom.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //删除当前fragment的手势返回接口
        activity.unregisterMyOnTouchListener(this);
    }


    /**
     * Used for the initial load and retries: isFirst true and isPull false reach the plain
     * renderResult branch.
     */
    public void startTask(PageViewURL pvu) {
        startTask(pvu, true, false);
    }


    /**
     * Flag combinations used: (true,false) initial load, (false,true) pull-down or onResume
     * reload, (false,false) pull-up load-more.
     */
    public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        RequestParams params = new RequestParams();

        params.put("limit", 10);

        params.put("offset", pageId);


        TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {

                super.onSuccess(list);
                // Stops whichever header or footer animation started this request before any
                // rendering.
                ptrFrameLayout.refreshComplete();
                rl_empty.setVisibility(View.GONE);

                rl_my_coupon.removeView(loading);

                try {


                    // Refresh path: a full page of 10 or more removes both end-of-list footers and
                    // re-enables load-more; a shorter page leaves the footers as they were.
                    if (isPull && !isFirst) {
                        if (list.size() >= 10) {
                            lv_coupon_list.removeFooterView(listBottom);
                            lv_coupon_list.removeFooterView(listBottomBlank);
                            isrefresh = true;

                        }
                        renderResult((List<MyInvalidCoup.InvalidCoup>) list);

                    } else {
                        // Load-more path: an empty page adds the bottom footer, disables further
                        // loading and returns without touching the adapter.
                        if (!isPull && !isFirst) {

                            if (list != null && list.size() != 0) {
                                // Example: pageId 3 returns 4 items, so setmDatas appends them,
                                // listBottom is added and isrefresh becomes false.
                                renderResult((List<MyInvalidCoup.InvalidCoup>) list, true);
                            } else {
                                lv_coupon_list.addFooterView(listBottom);
                                isrefresh = false;

                                return;
                            }
                        } else {
                            renderResult((List<MyInvalidCoup.InvalidCoup>) list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                // Each failure callback clears rl_empty through defaultView and then adds the
                // matching error view, which offers a retry.
                super.onNetworkError(context, errorType);
                defaultView();
                rl_empty.addView(getErrowView());


            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                defaultView();
                rl_empty.addView(getErrowView());


            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
                rl_empty.addView(getServerErrowView());

            }
        });


    }


    /**
     * Shared failure cleanup: stops the refresh animation, shows rl_empty emptied of earlier
     * content, and drops the loading view.
     */
    private void defaultView() {
        ptrFrameLayout.refreshComplete();

        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
        rl_my_coupon.removeView(loading);


    }


    @Override
    protected void onServiceWork(View v) {

        super.onServiceWork(v);

        rl_empty.setVisibility(View.GONE);


        rl_my_coupon.addView(loading);
        startTask(PageViewURL.MY_COUPON_INVALID);

    }

    @Override
    protected void onNetWork(View v) {

        rl_empty.setVisibility(View.GONE);


        rl_my_coupon.addView(loading);
        startTask(PageViewURL.MY_COUPON_INVALID);

    }

    /**
     * Renders as a non-load-more page, so a short page on an existing adapter adds no footer.
     */
    protected void renderResult(List<MyInvalidCoup.InvalidCoup> mMyCoupons) {
        renderResult(mMyCoupons, false);
    }

    protected void renderResult(List<MyInvalidCoup.InvalidCoup> mMyCoupons, boolean isLoadMore) {

        // An empty or null page shows the shared empty view and disables load-more; the adapter is
        // left untouched.
        if (mMyCoupons == null || mMyCoupons.size() == 0) {
            rl_empty.setVisibility(View.VISIBLE);
            rl_empty.removeAllViews();
            rl_empty.addView(emptyView);
            isrefresh = false;

        } else {


            // The first non-empty page creates the adapter; fewer than 10 rows means no second
            // page, marked with the blank footer.
            if (couponAdapter == null) {

                couponAdapter = new MyCouponAdapter(lv_coupon_list, mMyCoupons);

                lv_coupon_list.setAdapter(couponAdapter);


                if (mMyCoupons.size() < 10) {
                    lv_coupon_list.addFooterView(listBottomBlank);
                    isrefresh = false;

                }


            } else {

                // Later pages add the bottom footer only when a load-more returns a short page;
                // the adapter then replaces or appends according to pageId.
                if (mMyCoupons.size() < 10 && isLoadMore) {
                    lv_coupon_list.addFooterView(listBottom);
                    isrefresh = false;
                }
                couponAdapter.setmDatas(mMyCoupons);
                couponAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is set in initView, so this is skipped if the fragment resumes before its view
        // is built.
        if (lv_coupon_list != null) {

            if (couponAdapter == null) {

                // No adapter yet means nothing was loaded, so this runs the initial load.
                startTask(PageViewURL.MY_COUPON_INVALID);

            } else {
                // After pages beyond the first were loaded, the end-of-list footer is dropped so
                // the reload can page again.
                if (lv_coupon_list.getFooterViewsCount() > 0 && pageId > 1) {
                    lv_coupon_list.removeFooterView(listBottom);
                    isrefresh = true;
                }

                // The loading view may still be attached, and adding a view that already has a
                // parent throws, so it is detached first.
                ViewUtils.removeSelfFromParent(loading);
                rl_my_coupon.addView(loading, params);
                // Clears the rows before the reload, and pageId 1 makes the response replace the
                // adapter data.
                couponAdapter.deleteAll();
                pageId = 1;
                startTask(PageViewURL.MY_COUPON_INVALID, false, true);

            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent ev) {

        return mGestureDetector.onTouchEvent(ev);
    }




    /**
     * Row adapter over the fragment's coupons; it reads the fragment's pageId to decide between
     * replacing and appending.
     */
    class MyCouponAdapter extends DefaultAdapter<MyInvalidCoup.InvalidCoup> {


        public MyCouponAdapter(ListView mListView, List<MyInvalidCoup.InvalidCoup> mDatas) {
            super(mListView, mDatas);
        }


        @Override
        public void setmDatas(List<MyInvalidCoup.InvalidCoup> mDatas) {

            if (pageId == 1) {
                this.mDatas = mDatas;
            } else {
                if (this.mDatas != null) {
                    this.mDatas.addAll(mDatas);
                }
            }
        }

        /**
         * Empties the backing list in place and redraws, leaving an empty list until the next
         * response.
         */
        public void deleteAll() {
            mDatas.clear();
            notifyDataSetChanged();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder mHolder;
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_my_coupons);
                mHolder = new ViewHolder();
                mHolder.tv_coupon_title = (FontsTextView) convertView.findViewById(R.id.tv_coupon_title);

                mHolder.tv_consumer_code = (FontsTextView) convertView.findViewById(R.id.tv_consumer_code);
                mHolder.tv_effective_time = (FontsTextView) convertView.findViewById(R.id.tv_effective_time);
                mHolder.tv_effective = (FontsTextView) convertView.findViewById(R.id.tv_effective);
                mHolder.tv_coupon_present = (FontsTextView) convertView.findViewById(R.id.tv_coupon_present);
                mHolder.tv_coupon_state = (FontsTextView) convertView.findViewById(R.id.tv_coupon_state);
                mHolder.tv_code = (FontsTextView) convertView.findViewById(R.id.tv_code);
                mHolder.iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
                mHolder.ll_my_coupon = (LinearLayout) convertView.findViewById(R.id.ll_my_coupon);
                //展示 已失效的 图层
                mHolder.ll_coupon_invalid = (LinearLayout) convertView.findViewById(R.id.ll_coupon_invalid);
                convertView.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) convertView.getTag();

            }

            final MyInvalidCoup.InvalidCoup mMyCoupon = getmDatas().get(position);
            // Rows are recycled, so the overlay is reset to hidden; only a state equal to the
            // has_used string shows it. State is compared against localized string resources, and
            // both state and order_source are dereferenced directly, so they must be non-null.
            mHolder.ll_coupon_invalid.setVisibility(View.GONE);
            if (mMyCoupon.state.equals(getString(R.string.coup_invalid))) {
                mHolder.tv_coupon_state.setText(getString(R.string.coup_invalid));
            } else if (mMyCoupon.state.equals(getString(R.string.has_refund))) {
                mHolder.tv_coupon_state.setText(getString(R.string.has_refund));
            } else if (mMyCoupon.state.equals(getString(R.string.has_used))) {
                mHolder.ll_coupon_invalid.setVisibility(View.VISIBLE);
                mHolder.tv_coupon_state.setText(getString(R.string.has_used));
            } else {
                mHolder.tv_coupon_state.setText(mMyCoupon.state);
            }
            // Coupons with order_source "get" get a title with a trailing icon, and all others
            // show the plain title.
            if (mMyCoupon.order_source.equals("get")){
                mHolder.tv_coupon_title.setText(getCoupName(mHolder, mMyCoupon));
            }else{
            mHolder.tv_coupon_title.setText(mMyCoupon.title);}

            mHolder.tv_consumer_code.setText(mMyCoupon.consumer_code);
            mHolder.tv_effective_time.setText(mMyCoupon.effective_time);
            try {
                // Draws the consumer code as a 2D code; on WriterException a recycled row keeps
                // its previous bitmap.
                mHolder.iv_coupon.setImageBitmap(UIUtils.Create2DCode(mMyCoupon.consumer_code));
            } catch (WriterException e) {
                e.printStackTrace();
            }

            // Every text is drawn in the hint color, and the image alpha of 100 out of 255 is
            // about 39% opacity.
            mHolder.tv_coupon_state.setTextColor(getResources().getColor(R.color.text_hint));
            mHolder.tv_effective.setTextColor(getResources().getColor(R.color.text_hint));
            mHolder.tv_coupon_title.setTextColor(getResources().getColor(R.color.text_hint));
            mHolder.tv_consumer_code.setTextColor(getResources().getColor(R.color.text_hint));
            mHolder.tv_effective_time.setTextColor(getResources().getColor(R.color.text_hint));
            mHolder.tv_effective_time.setTextColor(getResources().getColor(R.color.text_hint));
            mHolder.tv_code.setTextColor(getResources().getColor(R.color.text_hint));
            mHolder.iv_coupon.setAlpha(100);
            // Tapping the row opens the detail screen with the coupon id; tapping the code image
            // opens the large-code screen with the consumer code.
            mHolder.ll_my_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bundle = new Bundle();
                    bundle.putInt("edconstants.extra.message.what", mMyCoupon.id);
                    bundle.putString("flags", "coupon");
                    UIUtils.startActivity(getActivity(), MyCoupDetailAct.class, false,bundle);
                }
            });

            mHolder.iv_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    bundle = new Bundle();
                    bundle.putString("edconstants.coupon.code.extra", mMyCoupon.consumer_code);
                    intent.setClass(getActivity(), BigCouponAct.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });


            return convertView;
        }


        /**
         * Appends a full-width space to the title and replaces that one character with an image
         * span, so the icon follows the title; the returned span is what the caller sets as the
         * title text.
         */
        private SpannableString getCoupName(ViewHolder mHolder, MyInvalidCoup.InvalidCoup mMyCoupon) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(mMyCoupon.title);
            buffer.append("　");
            SpannableString spanString = new SpannableString(buffer);
            Drawable d = getResources().getDrawable(R.drawable.zeng_icon_gray);
            // An intrinsic 20×20 icon gets bounds (3,5)-(23,20), drawing 20 wide and 15 high,
            // shifted 3 px right.
            d.setBounds(3, 5, d.getIntrinsicWidth() + 3, d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // For a title of length n the buffer has n+1 characters, and the span covers [n, n+1),
            // the added space.
            spanString.setSpan(span, buffer.length() - 1, buffer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mHolder.tv_coupon_title.append(spanString);
            return spanString;
        }

        /**
         * Holds each row's looked-up views so recycled rows skip the lookups.
         */
        public class ViewHolder {
            FontsTextView tv_coupon_title;
            FontsTextView tv_consumer_code;
            FontsTextView tv_effective_time;
            FontsTextView tv_effective;
            FontsTextView tv_coupon_present;
            FontsTextView tv_coupon_state;
            FontsTextView tv_code;
            ImageView iv_coupon;
            LinearLayout ll_my_coupon;
            LinearLayout ll_coupon_invalid;
        }
    }


}
