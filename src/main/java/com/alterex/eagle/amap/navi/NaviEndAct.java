/*
 * Shows the end-of-navigation screen for a parking area. It reads the park item and the travel
 * time from the launching intent, fills the charging-pile count and duration labels, speaks them
 * by text-to-speech, and requests the park's details by its id. On a successful response the
 * fetched item replaces the bundled one, and its image URLs fill a cover-flow gallery; a no-images
 * layout is shown instead when there are none. Closing by the left button or by Back also finishes
 * the activity held in EdConstants.ROUTETASKACT and clears that static field, and onDestroy stops
 * any speech still playing.
 */
package com.alterex.eagle.amap.navi;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.TTSController;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.details.ImagePager;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.gallery.FancyCoverFlow;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NaviEndAct extends BaseActivity {

	private FontsTextView tv_park_location;
	private FontsTextView tv_navi_duration;
	private ParkBatt.ParkItem parkItem;
	private boolean isPark = true; 
	private Bundle extras;
	private int mParkId;
	private String navitime;
	private String stoptime;
	private List<String> parkImgs;
	private RelativeLayout rl_no_arround;
	private FancyCoverFlow fancyCoverFlow;
	/**
	 * Index of the next ten-image page that getPageData will take. It starts at 0 and only grows,
	 * so each later call returns the following slice.
	 */
	private int page;

	@Override
	public void getBundle() {
		extras = getIntent().getExtras();
		// The park item must be in the extras under this key, because initView reads its id with
		// no null check.
		parkItem = (ParkBatt.ParkItem) getIntent().getExtras().getSerializable("edconstants.extra");
		super.getBundle();
	}
	
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_navi_end;
	}
	
	@Override
	public View initView(View mLoadedView) {
		
		assignLeftImageRightText(R.drawable.close_btn_nav, null, getResources().getString(R.string.navi_end));
		
		parkImgs = new ArrayList<String>();
		//id是就是bundle的id
		mParkId = parkItem.id;
		// Requests the park details with the same id; onNetWork sends the request again when the
		// user retries after a network error.
		startTask(PageViewURL.PARKING_AREAS_ID,mParkId);
		//初始化控件
		tv_park_location = (FontsTextView) mLoadedView.findViewById(R.id.tv_charge_pile_num);
		tv_navi_duration = (FontsTextView) mLoadedView.findViewById(R.id.tv_navi_time);
		rl_no_arround = (RelativeLayout) mLoadedView.findViewById(R.id.rl_no_arround);
		fancyCoverFlow = (FancyCoverFlow) mLoadedView.findViewById(R.id.fcf_cover_Flow);
		//如果导航时间有值就显示导航时间
		if(extras!=null){
			navitime = extras.getString(EdConstants.navitime);
			if(navitime==null){
				stoptime = extras.getString(EdConstants.navistop);
				tv_navi_duration.setText("共花费时间 "+stoptime);
			}else {
				tv_navi_duration.setText("共花费时间 "+navitime);
			}
		}
		//如果总充电空间有值就显示充电柱数
		if(parkItem.total_charing_space!=0){
			tv_park_location.setText(parkItem.total_charing_space+"个");
		}else {
			tv_park_location.setText("无");
		}
		
		//播报语音消息
		playInfo();

		return mLoadedView;
	}
	
	/**
	 * 播放语音消息
	 * */
	public void playInfo() {
		String content = "本停车场内，充电桩共" + tv_park_location.getText().toString();
		if (content == null) {
			TTSController.getInstance(NaviEndAct.this).playText("导航结束");
		} else {
			TTSController.getInstance(NaviEndAct.this).playText("导航结束" + content);
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.gl_left:
			// The left button and Back both finish this screen and the route activity stored in
			// the static field, then null the field so it keeps no reference to the finished
			// activity.
			finish();
			if(EdConstants.ROUTETASKACT != null){
				EdConstants.ROUTETASKACT.finish();
				EdConstants.ROUTETASKACT = null;
			}
			break;

		default:
			break;
		}
		}
	@Override
	protected void onDestroy() {
		//在退出时停止播放语音
		TTSController.getInstance(NaviEndAct.this).stopSpeaking();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			if(EdConstants.ROUTETASKACT != null){
				EdConstants.ROUTETASKACT.finish();
				EdConstants.ROUTETASKACT = null;
			}
			// Back is reported as handled; every other key goes to the base class.
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}
	
	//请求网络获得图片数据
	private void startTask(PageViewURL pvu,int id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(false) {

			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				Gson gson = new Gson();
				// The fetched item replaces the bundled one, so the image click handler and
				// getPageData both use the server's data.
				parkItem = gson.fromJson(jo.toString(), ParkBatt.ParkItem.class);
				for (int i = 0; i < parkItem.imgs.size(); i++) {
					parkImgs.add(parkItem.imgs.get(i));
				}
				setResult();
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);

			}

			@Override
			public void onServerError() {
				super.onServerError();

			}

		});
	}
	/**
	 * 网络出错的时候点击刷新
	 * */
	@Override
	protected void onNetWork(View v) {
		startTask(PageViewURL.PARKING_AREAS_ID, mParkId);
	}
	
	//设置结果到控件上
		private void setResult() {
			// Only the emptiness of parkImgs is checked here; the adapter gets its slice from
			// parkItem.imgs through getPageData.
			if(parkImgs==null||parkImgs.size()==0){
				fancyCoverFlow.setVisibility(View.GONE);
				rl_no_arround.setVisibility(View.VISIBLE);
			} else{
					NaviEndAdapter NaviEndAdapter = new NaviEndAdapter(getApplicationContext(), getPageData());
					fancyCoverFlow.setAdapter(NaviEndAdapter);
					fancyCoverFlow.setUnselectedAlpha(0.8f);                //透明
					fancyCoverFlow.setUnselectedSaturation(0.0f);           //饱和度
					fancyCoverFlow.setUnselectedScale(0.5f);              //缩放
					fancyCoverFlow.setMaxRotation(0);                     //旋转
					fancyCoverFlow.setScaleDownGravity(0.5f);               
					fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
					
					
					fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Bundle extras = new Bundle();
							extras.putInt("position", position);
							// ImagePager receives the tapped position and the fetched park item.
							extras.putSerializable("edconstants.extra", parkItem);
							UIUtils.startActivity(mBaseAct, ImagePager.class, false, extras);			
						}
					});
			}	
	}
	//获取分页结果（10条图片）
	private List<String> getPageData() {
		List<String> pageLengh = null;
		// With 25 images, successive calls give items 0-9 (25/10=2 ≥ 1), then 10-19 (2 ≥ 2), then
		// 20-24, because 2 < 3 caps the end at the size. A fourth call finds 30 ≥ 25, shows a
		// toast and returns null, which the adapter's setDatas ignores.
		if (page * 10 >= parkItem.imgs.size()) {
			UIUtils.showToastSafe(getString(R.string.no_data_show));
		} else {
			pageLengh = new ArrayList<String>();
				pageLengh.addAll(parkItem.imgs.subList(page * 10,
						parkItem.imgs.size() / 10 >= page + 1 ? (page + 1) * 10
								: parkItem.imgs.size()));
				page++;
			}
			return pageLengh;
		}

	@Override
	protected void onTouchRight() {
	}
}
