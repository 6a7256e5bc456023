/*
 * Shows the user's coupons in a pull-to-refresh list and pages through them ten at a time. The
 * list is fetched from the server, and a `pageId` counter is sent as the offset. The first load, a
 * pull-down refresh and a pull-up load-more all go through `startTask`, and its two flags tell
 * `onSuccess` which case it is handling. `renderResult` then builds the adapter or feeds it data.
 * The adapter replaces its data when `pageId` is 1 and appends otherwise. The `isrefresh` flag
 * gates further load-more pulls and is cleared whenever a short or empty page shows the end was
 * reached.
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
import android.widget.AdapterView;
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
import com.alterex.eagle.model.MyCouponItems;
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

public class MyCouponValidFragment extends NewBaseFragment implements
        MyCouponActivity.MyOnTouchListener {

    private View mMyCouponView;
    private ListView lv_mycoupon_list;
    private RelativeLayout.LayoutParams params;
    private MyCouponAdapter couponAdapter;
    private View emptyView;
    /**
     * One-based page counter sent as the "offset" parameter, so the pages go 1, 2, 3 rather than
     * counting items; the adapter's replace-or-append choice also reads it.
     */
    private int pageId = 1;
    private Bundle bundle;
    private GestureDetector mGestureDetector;
    private RelativeLayout rl_empty, rl_my_coupon;
    private View loading;
    private View listBottom, listBottomBlank;
    /**
     * When false, checkCanDoLoadMore refuses pull-up, so no further page is requested after the
     * last one.
     */
    private boolean isrefresh = true;
    private MyCouponActivity activity;
    private PtrFrameLayout ptrFrameLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view re-creation; it must be detached from its old
        // parent first, because a view can have only one parent.
        if (mMyCouponView != null) {
            ViewGroup parent = (ViewGroup) mMyCouponView.getParent();
            if (parent != null) {
                parent.removeView(mMyCouponView);
            }
            return mMyCouponView;
        } else {
            mMyCouponView = inflater.inflate(R.layout.fragment_mycoupon, null);
            return mMyCouponView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a MyCouponActivity, or this cast throws; the touch listener registered
        // here is removed in onDestroyView.
        activity = (MyCouponActivity) getActivity();
        initView();
        initError();
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener());
        activity.registerMyOnTouchListener(this);
    }

    private void initError() {
        emptyView = getEmptyView(R.layout.no_data_coupon);
    }

    @Override
    protected View getEmptyView(int layoutResId) {
        // Overrides the base version so the empty-state button opens CouponActivity.
        View mEmpty = ViewUtils.getErrorNetView(layoutResId);
        TextView page_bt = (TextView) mEmpty.findViewById(R.id.page_bt);
        page_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startActivity(getActivity(),
                        CouponActivity.class, false);
            }
        });
        return mEmpty;
    }


    private void initView() {
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
        lv_mycoupon_list = (ListView) mMyCouponView.findViewById(R.id.lv_mycoupon_list);
        rl_my_coupon = (RelativeLayout) mMyCouponView.findViewById(R.id.rl_my_coupon);
        rl_empty = (RelativeLayout) mMyCouponView.findViewById(R.id.rl_empty);
        // Stored in a field so onResume can re-add the loading view with the same centred layout.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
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
        ptrFrameLayout.disableWhenHorizontalMove( true );
        // Pull-down resets to page 1 and passes isPull=true. Pull-up advances pageId before the
        // request, and the failure handlers undo that advance.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                pageId++;
                startTask(PageViewURL.MY_COUPON_LIST, false, false );
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageId = 1;
                startTask(PageViewURL.MY_COUPON_LIST, false, true );
            }

            @Override
            public boolean checkCanDoLoadMore( PtrFrameLayout frame, View content, View footer ) {
                return isrefresh? PtrDefaultHandler2.checkContentCanBePulledUp( frame, content, footer ) : false;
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
        activity.unregisterMyOnTouchListener(this);
    }

    /**
     * Initial load: isFirst=true, isPull=false, always from page 1.
     */
    public void startTask(final PageViewURL pvu) {
        pageId = 1;
        startTask( pvu, true, false );
    }

    /**
     * isFirst and isPull select the case in onSuccess: (true,false) is the first load,
     * (false,true) is a refresh, and (false,false) is a load-more page.
     */
    public void startTask(final PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        RequestParams params = new RequestParams();
        params.put("limit", 10);
        params.put("offset", pageId);
        TaskMgr.doGet(getActivity(), pvu, params,
                new DjHttpRespHandler(true) {
                    @Override
                    public void onSuccess(List<? extends BaseViewModel> list) {
                        super.onSuccess(list);
                        ptrFrameLayout.refreshComplete();
                        rl_empty.setVisibility( View.GONE );
                        rl_my_coupon.removeView(loading);
                        try {
                            // Refresh path: a full page of ten or more means more may follow, so
                            // the end-of-list footers are removed and pull-up is enabled again
                            // before the list is replaced.
                            if( isPull && !isFirst ){
                                if(list.size() >= 10){
                                    lv_mycoupon_list.removeFooterView(listBottom);
                                    lv_mycoupon_list.removeFooterView(listBottomBlank);
                                    isrefresh = true;
                                }
                                renderResult((List) list);
                            }else{
                                // Only the first load reaches here with a flag set, since the
                                // refresh case was taken above; the empty-list handling is left to
                                // renderResult.
                                if( isPull || isFirst ) {
                                    renderResult((List) list);
                                    return;
                                }

                                // Load-more that returns nothing: show the end footer and stop
                                // further pull-ups without touching the adapter data.
                                if (list == null || list.size() == 0) {
                                    lv_mycoupon_list.addFooterView(listBottom);
                                    isrefresh = false;
                                    return;
                                }
                                renderResult((List) list, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onNetworkError(Context mContext, ErrorType errorType) {
                        super.onNetworkError(mContext, errorType);
                        // Only a failed load-more rolls back its pageId++; e.g. pageId 3 returns
                        // to 2, so the next pull asks for page 3 again.
                        if (!isFirst && !isPull) pageId--;
                        defaultView();
                        rl_empty.addView( getErrowView() );
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        if (!isFirst && !isPull) pageId--;
                        defaultView();
                        rl_empty.addView( getErrowView() );
                    }
                    @Override
                    public void onServerError() {
                        super.onServerError();
                        if (!isFirst && !isPull) pageId--;
                        defaultView();
                        rl_empty.addView( getServerErrowView() );
                    }

                });
    }

    /**
     * Resets the screen before an error view is shown: it stops the pull animation, clears and
     * reveals the error area, and drops the spinner.
     */
    private void defaultView(){
        ptrFrameLayout.refreshComplete();
        rl_empty.setVisibility( View.VISIBLE );
        rl_empty.removeAllViews();
        rl_my_coupon.removeView( loading );
    }

    /**
     * Retry: hides the error area, shows the spinner again and restarts from page 1 as a first
     * load.
     */
    @Override
    protected void onServiceWork(View v) {
        super.onServiceWork(v);
        rl_empty.setVisibility( View.GONE );
        rl_my_coupon.addView(loading);
        startTask( PageViewURL.MY_COUPON_LIST );
    }

    @Override
    protected void onNetWork(View v) {
        rl_empty.setVisibility( View.GONE );
        rl_my_coupon.addView(loading);
        startTask( PageViewURL.MY_COUPON_LIST );
    }

    protected void renderResult(List<MyCouponItems.MyCoupon> list) {
        renderResult(list, false);
    }

    /**
     * loadmore is true only for a non-empty load-more page; it decides whether a short page adds
     * the end footer on an existing adapter.
     */
    protected void renderResult(List<MyCouponItems.MyCoupon> list, boolean loadmore) {
        if (couponAdapter == null) {
            // With no adapter yet, an empty result shows the no-data view and disables load-more;
            // the adapter stays null, so onResume later retries as a first load.
            if (list == null || list.size() == 0) {
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(emptyView);
                isrefresh = false;
                return;
            }
            couponAdapter = new MyCouponAdapter(lv_mycoupon_list, list);
            lv_mycoupon_list.setAdapter(couponAdapter);
            // Fewer than ten items on the first page means it is the only page, so a blank footer
            // is added and pull-up is disabled.
            if(list.size() < 10){
                lv_mycoupon_list.addFooterView(listBottomBlank);
                isrefresh = false;
            }
        } else {
            if(list.size() < 10){
                if(loadmore){
                    lv_mycoupon_list.addFooterView(listBottom);
                    isrefresh = false;
                }
            }
            // setmDatas replaces the data when pageId is 1 and appends when it is higher. For
            // example, at pageId 2, four new items are appended, the end footer is added and
            // pull-up stops.
            couponAdapter.setmDatas(list);
            couponAdapter.notifyDataSetChanged();
        }
    }

/**
 * 领券
 * */
    private SpannableString getCoupName(MyCouponAdapter.ViewHolder mHolder, MyCouponItems.MyCoupon mMyCoupon) {
        // The trailing full-width space is a placeholder character that the ImageSpan below draws
        // over with the icon.
        StringBuffer buffer = new StringBuffer();
        buffer.append(mMyCoupon.title);
        buffer.append("　");
        SpannableString spanString = new SpannableString(buffer);
        //**图片**//
        Drawable d = getResources().getDrawable(R.drawable.zeng_icon);
        // The bounds shift the icon 3 px right and trim 5 px from its top. For a 40×40 drawable
        // they are (3,5,43,40), giving 40 px width and 35 px height.
        d.setBounds(3, 5, d.getIntrinsicWidth() + 3, d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        spanString.setSpan(span, buffer.length() - 1, buffer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The caller then calls setText with the returned span, which replaces this appended text,
        // so the view ends with a single copy.
        mHolder.tv_coupon_title.append(spanString);
        return spanString;
    }
    /**
     * Same as getCoupName, but appends to the titleAll view used for unused coupons.
     */
    private SpannableString getCoupNameAll(MyCouponAdapter.ViewHolder mHolder, MyCouponItems.MyCoupon mMyCoupon) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(mMyCoupon.title);
        buffer.append("　");
        SpannableString spanString = new SpannableString(buffer);
        //**图片**//
        Drawable d = getResources().getDrawable(R.drawable.zeng_icon);
        d.setBounds(3, 5, d.getIntrinsicWidth() + 3, d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        spanString.setSpan(span, buffer.length() - 1, buffer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mHolder.tv_coupon_titleAll.append(spanString);
        return spanString;
    }

    @Override
    public boolean onTouch(MotionEvent ev) {
        // Forwards touch events that the host activity delivers to this registered listener.
        return mGestureDetector.onTouchEvent(ev);
    }


    class MyCouponAdapter extends DefaultAdapter<MyCouponItems.MyCoupon> {

        public MyCouponAdapter(ListView mListView,
                               List<MyCouponItems.MyCoupon> mDatas) {
            super(mListView, mDatas);
        }

        @Override
        public void setmDatas(List<MyCouponItems.MyCoupon> mDatas) {
            // Page 1 replaces the list, which covers both the first load and refresh. Later pages
            // append, and are dropped if no list exists yet.
            if (pageId == 1) {
                this.mDatas = mDatas;
            } else {
                if (this.mDatas == null) {
                    return;
                }
                this.mDatas.addAll(mDatas);
            }
        }

        /**
         * Used by onResume to empty the list before it reloads page 1.
         */
        public void deleteAll() {
            mDatas.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Standard holder reuse: a recycled row keeps its ViewHolder in its tag, so lookups
            // are done once per inflated row.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_my_coupons);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final MyCouponItems.MyCoupon mMyCoupon = getmDatas().get(position);
            mHolder.coup_linear_info.setEnabled(false);
            mHolder.ll_my_coupon.setEnabled(true);
            mHolder.ll_my_coupon.setFocusable(true);
            mHolder.iv_coupon.setEnabled(true);
            mHolder.iv_coupon.setFocusable(true);
            mHolder.tv_consumer_code.setText(mMyCoupon.consumer_code);
            mHolder.tv_effective_time.setText(mMyCoupon.effective_time);
            try {
                // A QR bitmap is generated from the consumer code on every bind; on a
                // WriterException it is only logged.
                mHolder.iv_coupon.setImageBitmap(UIUtils.Create2DCode(mMyCoupon.consumer_code));
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // Coupons whose order_source is "get" get the icon after their title. The state
            // literal picks which of the two title views receives the text.
            if (mMyCoupon.order_source.equals("get")) {
                if("未使用".equals(mMyCoupon.state)){
                    mHolder.tv_coupon_titleAll.setText(getCoupNameAll(mHolder, mMyCoupon));
                }else {
                    mHolder.tv_coupon_title.setText(getCoupName(mHolder, mMyCoupon));
                }
            } else {
                if("未使用".equals(mMyCoupon.state)){
                    mHolder.tv_coupon_titleAll.setText(mMyCoupon.title);
                }else {
                    mHolder.tv_coupon_title.setText(mMyCoupon.title);
                }
            }
            // The state's string resource decides which title view is visible: in-use and
            // refund-requested show tv_coupon_title, and every other state shows
            // tv_coupon_titleAll with the "no use" label.
            if (mMyCoupon.state.equals(getString(R.string.in_using))) {
                mHolder.tv_coupon_titleAll.setVisibility(View.GONE);
                mHolder.tv_coupon_title.setVisibility(View.VISIBLE);
                mHolder.tv_coupon_state.setText(getString(R.string.in_using));
                mHolder.tv_coupon_state
                        .setTextColor(getResources().getColor(R.color.pile_yellow));
            } else if (mMyCoupon.state.equals(getString(R.string.apply_refund))) {
                mHolder.tv_coupon_titleAll.setVisibility(View.GONE);
                mHolder.tv_coupon_title.setVisibility(View.VISIBLE);
                mHolder.tv_coupon_state.setText(getString(R.string.apply_refund));
                mHolder.tv_coupon_state
                        .setTextColor(getResources().getColor(R.color.charge_red));
            } else {
                mHolder.tv_coupon_state.setText(getString(R.string.no_use));
                mHolder.tv_coupon_state
                        .setTextColor(getResources().getColor(R.color.park_details_lately));
                mHolder.tv_coupon_titleAll.setVisibility(View.VISIBLE);
                mHolder.tv_coupon_title.setVisibility(View.GONE);
            }

            // The shared bundle field is rebuilt on each click, so it holds only the last tapped
            // coupon's extras.
            mHolder.ll_my_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bundle = new Bundle();
                    bundle.putInt("edconstants.extra.message.what",
                            mMyCoupon.id);
                    bundle.putString("flags", "mycoupon");
                    bundle.putInt("mycoupon", 1);
                    UIUtils.startActivity(getActivity(),
                            MyCoupDetailAct.class, false, bundle);
                }
            });
            // Tapping the QR image opens the enlarged code screen for this coupon's consumer code.
            mHolder.iv_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    bundle = new Bundle();
                    String tradeNumber = mMyCoupon.consumer_code;
                    bundle.putString("edconstants.coupon.code.extra", tradeNumber);
                    intent.setClass(getActivity(), BigCouponAct.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            super.onItemClick(parent, view, position, id);
        }

        public class ViewHolder {
            public FontsTextView tv_coupon_titleAll, tv_coupon_title, tv_consumer_code,
                    tv_effective_time, tv_coupon_present, tv_coupon_state;
            public ImageView iv_coupon;
            public LinearLayout ll_my_coupon, coup_linear_info;

            public ViewHolder(View convertView) {
                tv_coupon_titleAll = (FontsTextView) convertView
                        .findViewById(R.id.tv_coupon_titleAll);
                tv_coupon_title = (FontsTextView) convertView
                        .findViewById(R.id.tv_coupon_title);
                tv_consumer_code = (FontsTextView) convertView
                        .findViewById(R.id.tv_consumer_code);
                tv_effective_time = (FontsTextView) convertView
                        .findViewById(R.id.tv_effective_time);
                tv_coupon_present = (FontsTextView) convertView
                        .findViewById(R.id.tv_coupon_present);
                tv_coupon_state = (FontsTextView) convertView
                        .findViewById(R.id.tv_coupon_state);
                iv_coupon = (ImageView) convertView
                        .findViewById(R.id.iv_coupon);
                ll_my_coupon = (LinearLayout) convertView
                        .findViewById(R.id.ll_my_coupon);
                coup_linear_info = (LinearLayout) convertView.findViewById(R.id.coup_linear_info);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list view is null until initView has run in onActivityCreated.
        if (lv_mycoupon_list != null) {
            // With no adapter, this runs the first load. Otherwise each resume clears the list and
            // reloads page 1 as a refresh, so returning from the detail screens shows current
            // data.
            if (couponAdapter == null) {
                startTask(PageViewURL.MY_COUPON_LIST);
            } else {
                if(lv_mycoupon_list.getFooterViewsCount() > 0){
                    // The end footer is removed only after paging past page 1, and pull-up is
                    // enabled again.
                    if(pageId > 1){
                        lv_mycoupon_list.removeFooterView(listBottom);
                        isrefresh = true;
                    }
                }
                // The spinner is detached first, since adding a view that already has a parent
                // throws.
                ViewUtils.removeSelfFromParent(loading);
                rl_my_coupon.addView(loading, params);
                couponAdapter.deleteAll();
                pageId = 1;
                startTask(PageViewURL.MY_COUPON_LIST, false, true );
            }
        }
    }
}
