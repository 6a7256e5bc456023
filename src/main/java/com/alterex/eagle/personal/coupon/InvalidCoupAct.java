/*
 * Lists coupons fetched page by page from PageViewURL.MY_COUPON_INVALID in a pull-to-refresh list,
 * and each row shows the coupon's state, title, consumer code, validity period and a QR image
 * built from the code. initView builds the list and starts the first request. Pull, load-more,
 * resume and retry all go through startTask, whose handler closes the refresh or load-more
 * indicator, corrects pageId after a failure and hands the rows to renderResult. The shared pageId
 * sets the offset that is sent and also decides whether the adapter replaces or appends rows, so
 * it must be set before a request and restored when a load-more page fails or comes back empty.
 * The back key, the title bar's left button and a swipe reported as orientation 8 all leave the
 * screen.
 */
package com.alterex.eagle.personal.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.CDLog;
import com.pelnodor.utils.ErrorType;
import com.google.zxing.WriterException;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.model.MyInvalidCoup;
import com.alterex.eagle.pulltorefresh.PullToRefreshLayout;
import com.alterex.eagle.pulltorefresh.pullableview.PullableListView;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.loopj.android.http.RequestParams;

import java.util.List;

//失效优惠券界面
public class InvalidCoupAct extends BaseActivity implements InterceptorFrame.OrientationListener {
    private FontsTextView tv_invalid_coupon;
    private PullableListView lv_coupon_list;
    /**
     * Page counter sent as the "offset" parameter: 1 means a fresh first page, and larger values
     * mean load-more pages. MyCouponAdapter.setmDatas reads it to choose between replacing and
     * appending rows.
     */
    private int pageId=1;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Time string captured when each request starts, then shown by the refresh header through
     * onRefreshTime.
     */
    private String formatTime;
    private MyCouponAdapter couponAdapter;
    /**
     * Holder of the row most recently bound in getView. getCoupName reads its title view, so it
     * relies on getView having set this holder first.
     */
    MyCouponAdapter.ViewHolder mHolder=null;
    private Intent intent;
    private Bundle bundle;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_invalid_coup;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_icon, 0, getString(R.string.my_coupon_invalid));
        // Wraps the inflated layout in an InterceptorFrame that watches swipes over ll_my_coupon
        // and reports them to onScrollOrientation. The frame is returned instead of the inflated
        // view so that this watching covers the whole screen.
        InterceptorFrame mainFrame = new InterceptorFrame(UIUtils.getContext());
        //设置滑动监听
        mainFrame.addInterceptorView(mLoadedView.findViewById(R.id.ll_my_coupon),12);
        mainFrame.addView(mLoadedView);
        mainFrame.setOrientationListener(this);

        lv_coupon_list = (PullableListView) mLoadedView.findViewById(R.id.lv_coupon_list);
        // The loading view stands in as the empty view until a response swaps in the no-data view
        // or an error view.
        lv_coupon_list.setEmptyView(mLoading);
        lv_coupon_list.getListView().setPadding(0, 0, 0, 0);
        pullToRefreshLayout=(PullToRefreshLayout) mLoadedView.findViewById(R.id.rl_coupon_parent);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh restarts at page 1 so the adapter replaces its rows instead of
                // appending them.
                pageId=1;
                startTask(PageViewURL.MY_COUPON_INVALID, false, true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The counter is advanced before the request so the next page's offset is sent,
                // and the handler steps it back if that page fails or comes back empty.
                pageId++;
                startTask(PageViewURL.MY_COUPON_INVALID, false, false);
            }

            @Override
            public void onRefreshTime(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.setRefreshTime(formatTime);
            }
        });

        startTask(PageViewURL.MY_COUPON_INVALID);

        return mainFrame;
    }

    @Override
    protected void onNetWork(View v) {
        lv_coupon_list.setEmptyView(mLoading);
        startTask(PageViewURL.MY_COUPON_INVALID);
    }

    @Override
    protected void onEmpty(View v) {
        lv_coupon_list.setEmptyView(mLoading);
        startTask(PageViewURL.MY_COUPON_INVALID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is null until initView has run, and initView starts its own first request, so
        // this reloads page 1 only on later resumes.
        if(lv_coupon_list!=null){
            pageId=1;
            startTask(PageViewURL.MY_COUPON_INVALID);
            CDLog.e("onResume===========INVALID");
        }
    }

    @Override
    public void startTask(PageViewURL pvu) {
        // Plain calls are first loads, so no refresh or load-more indicator is open and none needs
        // closing.
        startTask(pvu,true,false);
    }

    /**
     * The isFirst and isPull flags pick the mode: (true,false) is a first load or reload,
     * (false,true) is pull-to-refresh and (false,false) is load-more. Each request asks for 10
     * rows at offset pageId.
     */
    public void startTask(PageViewURL pvu, final boolean isFirst, final boolean isPull) {
        formatTime=UIUtils.getCurrTimeStr();
        RequestParams params=new RequestParams();
        params.put("limit",10);
        params.put("offset",pageId);
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> list) {
                super.onSuccess(list);
                // Pull-to-refresh closes its header with status 0 and then renders like a first
                // load, replacing the rows because pageId is 1.
                if(isPull&&!isFirst){
                    pullToRefreshLayout.refreshFinish(0);
                }else if(!isPull&&!isFirst){
                    pullToRefreshLayout.loadmoreFinish(0);
                    // An empty load-more page keeps the rows already shown and rolls pageId back.
                    // For example, 3 goes back to 2, so the next load-more asks for page 3 again.
                    if(null==list||list.size()==0){
                        UIUtils.showToastSafe(getString(R.string.no_data_show));
                        pageId--;
                        return;
                    }else{
                        renderResult((List<MyInvalidCoup.InvalidCoup>)list,true);
                        return;
                    }
                }
                renderResult((List<MyInvalidCoup.InvalidCoup>)list);
                if(null==list||list.size()==0){
                    lv_coupon_list.setEmptyView(getEmptyView(R.layout.no_data_park));
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                // Only pull and load-more have an open indicator to close with failure status 1.
                // Only load-more rolls pageId back, since a refresh has already set it to 1.
                if(!isFirst){
                    if(isPull){
                        pullToRefreshLayout.refreshFinish(1);
                    }else{
                        pullToRefreshLayout.loadmoreFinish(1);
                        pageId--;
                    }
                }
                // In every mode the empty view becomes the network error view.
                lv_coupon_list.setEmptyView(getErrowView());
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                if(!isFirst){
                    if(isPull){
                        pullToRefreshLayout.refreshFinish(1);
                    }else{
                        pullToRefreshLayout.loadmoreFinish(1);
                        pageId--;
                    }
                }
                lv_coupon_list.setEmptyView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                // The indicator is handled as in the other failures, but the server error view is
                // shown instead.
                if(!isFirst){
                    if(isPull){
                        pullToRefreshLayout.refreshFinish(1);
                    }else{
                        pullToRefreshLayout.loadmoreFinish(1);
                        pageId--;
                    }
                }
                lv_coupon_list.setEmptyView(getServerErrowView());
            }
        });
    }

    protected void renderResult(List<MyInvalidCoup.InvalidCoup> mDatas) {
        renderResult(mDatas, false);
    }

    /**
     * Load-more pages pass loadmore, but whether rows are replaced or appended is decided by
     * pageId inside setmDatas.
     */
    protected void renderResult(List<MyInvalidCoup.InvalidCoup> mDatas, boolean loadmore) {
        // On an empty or null result the adapter's old rows are cleared and the empty view is
        // changed.
        if(mDatas==null||mDatas.size()==0){
            lv_coupon_list.setEmptyView(getEmptyView(R.layout.no_data_park));
            if(couponAdapter!=null){
                couponAdapter.getmDatas().clear();
                couponAdapter.notifyDataSetChanged();
            }
            return;
        }
        // The first non-empty result creates the adapter with the list itself. Later results go
        // through setmDatas, and then the list and the refresh header are told to update.
        if(couponAdapter==null){
            couponAdapter=new MyCouponAdapter(lv_coupon_list,mDatas);
            lv_coupon_list.setAdapter(couponAdapter);
        }else{
            couponAdapter.setmDatas(mDatas);
            couponAdapter.notifyDataSetChanged();
            lv_coupon_list.notifyUI();
            if(pullToRefreshLayout!=null) {
                pullToRefreshLayout.refreshFinish(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.gl_left:
                finish();
                intent=new Intent(this,MyCouponAct.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollOrientation(int orientation) {
        // Orientation 8 from the InterceptorFrame closes the screen without opening MyCouponAct.
        if (8 == orientation) {
            finish();
        }
    }

    /**
     *重写系统按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back finishes this screen and opens MyCouponAct, and the key is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            intent=new Intent(this,MyCouponAct.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * 优惠券列表适配器
     */
    class MyCouponAdapter extends DefaultAdapter<MyInvalidCoup.InvalidCoup>{
        public MyCouponAdapter(PullableListView mListView, List<MyInvalidCoup.InvalidCoup> mDatas) {
            super(mListView, mDatas);
        }
        @Override
        public void setmDatas(List<MyInvalidCoup.InvalidCoup> mDatas) {
            if(pageId==1){
                this.mDatas=mDatas;
            }else{
                if(this.mDatas!=null){
                    this.mDatas.addAll(mDatas);
                }
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are found once per inflated row and kept in a ViewHolder set as the tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                // 加载布局文件
                convertView = UIUtils.inflate(R.layout.item_my_coupons);
                // 初始化ViewHolder对象
                mHolder=new ViewHolder();
                mHolder.tv_coupon_title= (FontsTextView) convertView.findViewById(R.id.tv_coupon_title);
                mHolder.tv_consumer_code= (FontsTextView) convertView.findViewById(R.id.tv_consumer_code);
                mHolder.tv_effective_time= (FontsTextView) convertView.findViewById(R.id.tv_effective_time);
                mHolder.tv_coupon_present= (FontsTextView) convertView.findViewById(R.id.tv_coupon_present);
                mHolder.tv_coupon_state= (FontsTextView) convertView.findViewById(R.id.tv_coupon_state);
                mHolder.tv_code= (FontsTextView) convertView.findViewById(R.id.tv_code);
                mHolder.iv_coupon= (ImageView) convertView.findViewById(R.id.iv_coupon);
                mHolder.ll_my_coupon= (LinearLayout) convertView.findViewById(R.id.ll_my_coupon);
                mHolder.ll_coupon_invalid= (LinearLayout) convertView.findViewById(R.id.ll_coupon_invalid);

                // 给convertView设置tag
                convertView.setTag(mHolder);
            }
            // 直接从convertView中获取之前缓存好的ViewHolder对象
            mHolder= (ViewHolder) convertView.getTag();
            final MyInvalidCoup.InvalidCoup mMyCoupon = getmDatas().get(position);
            //设置优惠券状态
            mHolder.tv_coupon_state.setVisibility(View.GONE);
            mHolder.ll_coupon_invalid.setVisibility(View.GONE);
            if(mMyCoupon.state.equals(getString(R.string.coup_invalid))){
                mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
                mHolder.tv_coupon_state.setText(getString(R.string.coup_invalid));
            }else if(mMyCoupon.state.equals(getString(R.string.has_refund))){
                mHolder.tv_coupon_state.setText(getString(R.string.has_refund));
                mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
            }else if(mMyCoupon.state.equals(getString(R.string.has_used))){
                mHolder.tv_coupon_state.setVisibility(View.VISIBLE);
                mHolder.ll_coupon_invalid.setVisibility(View.VISIBLE);
                mHolder.tv_coupon_state.setText(getString(R.string.has_used));
            }
            //设置赠送券显示
            if(mMyCoupon.order_source.equals("get")){
                mHolder.tv_coupon_title.setText(getCoupName(mMyCoupon));
            }else{
                mHolder.tv_coupon_title.setText(mMyCoupon.title);
            }
            mHolder.tv_consumer_code.setText(mMyCoupon.consumer_code);
            mHolder.tv_effective_time.setText(getString(R.string.valid_period)+"\n"+mMyCoupon.effective_time);
            // 显示二维码图片
            try {
                // The QR bitmap is encoded from the consumer code. If encoding throws
                // WriterException, the trace is printed and the image view is left as it was.
                mHolder.iv_coupon.setImageBitmap(UIUtils.Create2DCode(mMyCoupon.consumer_code));
            } catch (WriterException e) {
                e.printStackTrace();
            }

            //改变文本颜色
            mHolder.tv_coupon_title.setTextColor(getResColor(R.color.text_common));
            mHolder.tv_consumer_code.setTextColor(getResColor(R.color.text_common));
            mHolder.tv_effective_time.setTextColor(getResColor(R.color.text_common));
            mHolder.tv_effective_time.setTextColor(getResColor(R.color.text_common));
            mHolder.tv_code.setTextColor(getResColor(R.color.text_common));
            // ImageView.setAlpha(int) takes 0 to 255, so 100 draws the QR image partly
            // transparent.
            mHolder.iv_coupon.setAlpha(100);
            // Listeners are set on every bind, replacing those of the coupon the recycled row
            // showed before. Each listener captures the final mMyCoupon of this position.
            mHolder.ll_my_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bundle = new Bundle();
                    // The detail screen receives the coupon id and the "coupon" flag.
                    bundle.putInt("edconstants.extra.message.what", mMyCoupon.id);
                    bundle.putString("flags", "coupon");
                    UIUtils.startActivity(InvalidCoupAct.this, MyCoupDetailAct.class, false, bundle);
                }
            });

            mHolder.iv_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the QR image opens BigCouponAct with the consumer code.
                    Intent intent = new Intent();
                    bundle = new Bundle();
                    bundle.putString("edconstants.coupon.code.extra", mMyCoupon.consumer_code);
                    intent.setClass(InvalidCoupAct.this, BigCouponAct.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Builds the title followed by a U+3000 ideographic space as a placeholder, then covers
         * that last character with an ImageSpan of the gray icon. For a 4-character title the
         * string has length 5 and the span covers index 4 to 5.
         */
        private SpannableString getCoupName(MyInvalidCoup.InvalidCoup mMyCoupon) {
            StringBuffer sb=new StringBuffer();
            sb.append(mMyCoupon.title);
            sb.append("\u3000");
            SpannableString spanString=new SpannableString(sb);
            Drawable d=getResources().getDrawable(R.drawable.zeng_icon_gray);
            // The bounds shift the drawable 3 pixels right and keep its width, while a top of 5
            // and a bottom at its intrinsic height shorten it by 5 pixels.
            d.setBounds(3,5,d.getIntrinsicWidth()+3,d.getIntrinsicHeight());
            ImageSpan span=new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            spanString.setSpan(span,sb.length()-1,sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Besides returning the span, this also appends it to the current holder's title view,
            // which getView then overwrites with setText.
            mHolder.tv_coupon_title.append(spanString);

            return spanString;
        }

        /**
         * 列表控件包含的组件封装成ViewHolder
         */
        public class ViewHolder {
            FontsTextView tv_coupon_title;
            FontsTextView tv_consumer_code;
            FontsTextView tv_effective_time;
            FontsTextView tv_coupon_present;
            FontsTextView tv_coupon_state;
            FontsTextView tv_code;
            ImageView iv_coupon;
            LinearLayout ll_my_coupon;
            LinearLayout ll_coupon_invalid;
        }

    }
}
