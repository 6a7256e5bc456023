/*
 * Shows the photos of one activity in a grid. getBundle reads the id, title and origin flag.
 * initView wraps the layout in an InterceptorFrame, adds a centred loading view and starts the
 * detail request; the parsed photos then feed the grid adapter. The loading view is replaced by an
 * error view on failure, and removed when a photo finishes loading or when there are no photos. A
 * button toggles a hint link that leads to the activity list, and a release anywhere outside the
 * button hides the hint again.
 */
package com.alterex.eagle.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DBaseAdapter;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.InterceptorFrame;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PopWindowController;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActsDetailsAct extends BaseActivity implements InterceptorFrame.OrientationListener {
	private GridView gv_act_detail;
	private MyGridAdapter actsAdapter;
	private FontsTextView tv_go_list;
	private Button bt_acts_list;
	private ImageButton gl_left;

	private String actTitle;
	private View shareView;
	private PopWindowController mPopwindow;
	private int actId;
	private ArrayList<String> list;
	private Intent intent;
	private String flags;//页面跳转标识
	/**
	 * Nothing is shown while an image loads, and img_n_bg is shown for an empty URI or a failure;
	 * decoded bitmaps are cached in memory.
	 */
	public final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(0).showImageForEmptyUri(R.drawable.img_n_bg)
			.showImageOnFail(R.drawable.img_n_bg)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
    private ActivityItems.Acts acts;
    private RelativeLayout rl_acts_details;
    private RelativeLayout.LayoutParams params;

    @Override
    public void getBundle(){
        // flags decides in onClick whether the list link finishes this page or opens a new list.
        // The preference "id" is reset to an empty string each time the page opens.
        actId=getIntent().getExtras().getInt("edconstants.extra.message.what");
        flags=getIntent().getExtras().getString("flags");
        actTitle=getIntent().getExtras().getString("title");
        SPUtils.saveString("id","");
        super. getBundle();
    }
	/**
	 * Reports success at once; the real fetch starts in initView, so its loading and error views
	 * live inside rl_acts_details.
	 */
	@Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    /**
     * A success body that contains "code" is not treated as activity data and changes nothing,
     * which leaves the loading view shown.
     */
    public void startActDetailTask(){
        RequestParams params=new RequestParams();
        params.put("id",actId);
        TaskMgr.doGet(this, PageViewURL.ACTS_SINGLE,params,new DjHttpRespHandler(false){

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                if(jo!=null&&!jo.has("code")){
                    acts= JSONUtils.fromJson(jo.toString(),ActivityItems.Acts.class);
                    setData();
                }
            }
            @Override
            public void onServerError() {
                super.onServerError();
                showServerErrorView();
            }
            @Override
            public void onNetworkError(Context c, ErrorType error) {
                super.onNetworkError(c, error);
                showNetWorkErrorView();
            }
        });
    }

	//显示服务器异常页面
	protected void showServerErrorView() {
		// Both error views take the shared centred params, so they occupy the loading view's
		// place.
		rl_acts_details.removeView(mLoading);
		rl_acts_details.addView(getServerErrowView(),params);
	}
//显示网络异常页面
	protected void showNetWorkErrorView() {
		rl_acts_details.removeView(mLoading);
		rl_acts_details.addView(getErrowView(),params);
	}
	//移除页面多于层
	private void removeEmptyView(){
		// Drops the child at index 4 unless it is a RelativeLayout, so the retry can add a fresh
		// loading view and request again.
		if(!(rl_acts_details.getChildAt(4) instanceof RelativeLayout)){
			rl_acts_details.removeViewAt(4);
		}
	}
	@Override
	protected void onNetWork(View v) {
		// 网络重新连接
		removeEmptyView();
		// Added without the shared params here, unlike the first time in initView.
		rl_acts_details.addView(mLoading);
		startActDetailTask();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_acts_details;
	}

    @Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon, 0, actTitle);
		rl_acts_details= (RelativeLayout) mLoadedView.findViewById(R.id.rl_acts_details);
		InterceptorFrame fl = new InterceptorFrame(UIUtils.getContext());
		// fl wraps the loaded view so it can intercept touches and report scroll orientation to
		// this activity. The returned fl, not mLoadedView, becomes the page content.
		fl.addInterceptorView(rl_acts_details, 12);//拦截多于层的事件
		fl.addView(mLoadedView);
		fl.setOrientationListener(this);
        // Loading and error views fill the parent. The same params are reused for each of them.
        params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		gv_act_detail = (GridView) mLoadedView.findViewById(R.id.gv_act_detail);
		tv_go_list = (FontsTextView) mLoadedView.findViewById(R.id.tv_go_list);
		bt_acts_list = (Button) mLoadedView.findViewById(R.id.bt_acts_list);
		gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);

		mPopwindow = new PopWindowController(this).init(new DiaplayOptionsPop(
				tv_go_list, 3, true));

        bt_acts_list.setOnClickListener(this);
        tv_go_list.setOnClickListener(this);
        gl_left.setOnClickListener(this);
        // The centring rule is added to the same params object, so every loading and error view
        // added later with it is centred too.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_acts_details.addView(mLoading,params);
        startActDetailTask();

		return fl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_go_list://跳转到查看更多页面
			// Going back to the list page it came from avoids stacking another one; any other
			// origin opens RecomActivityAct.
			if(flags.equals("actsdetailsAct")){//如果是从查看更多页面跳转过来的话
				finish();
			}else{
				intent = new Intent(this, com.alterex.eagle.activities.RecomActivityAct.class);
				startActivity(intent);
				
			}
			break;
		case R.id.bt_acts_list://显示或隐藏跳转提示
			if (tv_go_list.getVisibility() == View.VISIBLE) {
				hidePopAct ();
			}else{
				showPopAct();
			}
			break;
		case R.id.gl_left://返回退出当前页面
			finish();
			break;

		default:
			break;
		}
		super.onClick(v);
		
	}

	private void hidePopAct() {
		// The pivot is the right edge at half height, so the hint shrinks toward its right edge;
		// fillAfter keeps the final scale.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);// 创建一个大小变小动画

		scaleAnimation.setDuration(200);// 动画执行时间
		scaleAnimation.setFillAfter(true);// 动画执行完，动画效果保留
		tv_go_list.startAnimation(scaleAnimation);// 启动动画
		tv_go_list.setVisibility(View.GONE);
	}

	private void showPopAct() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);// 创建一个刚开始为0，1倍放大动画
		scaleAnimation.setDuration(200);// 动画执行时间
		scaleAnimation.setFillAfter(true);// 动画执行完，动画效果保留
		// Visibility is set before the animation starts so the growing view is drawn; hiding does
		// the reverse and sets GONE after starting.
		tv_go_list.setVisibility(View.VISIBLE);
		tv_go_list.startAnimation(scaleAnimation);// 启动动画
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Releases outside the toggle button hide the hint. Releases on the button are left to
			// onClick; hiding here as well would make onClick see GONE and show the hint again.
			if (tv_go_list != null
					&& tv_go_list.getVisibility() == View.VISIBLE
					&& !ViewUtils.isTouchInView(ev, bt_acts_list)) {
				hidePopAct();
			}

		// ACTION_UP falls through into default, which only breaks.
		default:
			break;
		}

		// While the popup is showing, it receives every touch instead of the activity's views.
		if (mPopwindow != null && mPopwindow.isShowing()) {
			return mPopwindow.dispatchTouchEvent(ev);
		} else {

			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void onScrollOrientation(int orientation) {
		// Only orientation 8 from the frame closes the page; other values are ignored.
		if (8 == orientation) {
			finish();
		}
	}

	/**
	 * With no photos, only the loading view is removed. Otherwise the photo array is copied into a
	 * new list; the first call builds the adapter on it, and later calls only notify the existing
	 * adapter.
	 */
	private void setData() {
		if (acts.photos==null||acts.photos.length==0) {
			rl_acts_details.removeView(mLoading);
			return;
		}
		list = new ArrayList<String>();
		for (String  str:acts.photos) {
			list.add(str);
		}
		if (actsAdapter == null) {
			actsAdapter = new MyGridAdapter(gv_act_detail, list);
			gv_act_detail.setAdapter(actsAdapter);
		} else {
			actsAdapter.notifyDataSetChanged();
		}
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
private class MyGridAdapter extends DBaseAdapter<String> {

			public MyGridAdapter(GridView mGridView, List<String> mDatas) {
				super(mGridView, mDatas);
			}
					


			@Override
			public int getCount() {
				// Counts the outer list field, while getView reads the adapter's own data list.
				return list.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				final ViewHolder holder;
				final String photo_url= getmDatas().get(position);
				Log.i("TAG",photo_url);
				// Holder reuse: a recycled row keeps its ImageView in the view's tag.
				if (convertView == null) {
					convertView = UIUtils.inflate(R.layout.item_acts_photo);
					holder = new ViewHolder();
					holder.iv_act_detail = (ImageView) convertView
							.findViewById(R.id.iv_act_detail);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final ViewHolder finalHolder = holder;
                try{
					// Each completed load removes the loading view and replaces the image the
					// loader set with a copy scaled by ImageUtils.zoomBitmapByScreen. An
					// OutOfMemoryError while the load starts is printed, and the cell is returned
					// as it is.
					ImageLoader.getInstance().displayImage(photo_url,
							holder.iv_act_detail,OPTIONS,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
                                    rl_acts_details.removeView(mLoading);
                                    finalHolder.iv_act_detail
                                            .setImageBitmap(ImageUtils
                                                    .zoomBitmapByScreen(
                                                            mBaseAct,
                                                            loadedImage));
								}
							});
                  }catch (OutOfMemoryError e){
					   e.printStackTrace();
                  }

				return convertView;
			}

		public class ViewHolder {
			public ImageView iv_act_detail;
		}
	}
}
