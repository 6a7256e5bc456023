/*
 * End-of-navigation screen: shows a duration text passed by the caller and speaks an end prompt
 * through TTSController. Leaving through the back button also finishes the route screen held in
 * EdConstants.STOREROUTETASK.
 */
package com.alterex.eagle.service;

import android.os.Bundle;
import android.view.View;

import com.alterex.eagle.R;
import com.alterex.eagle.amap.TTSController;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;

/**
 * 导航结束
 */
public class StoreNaviEndAct extends BaseActivity {
	private FontsTextView tv_navi_duration;
	private Bundle extras;
	private String navitime;
	private String stoptime;

	
	@Override
	public void getBundle() {
		// Kept for initView, and may be null when the intent carries no extras.
		extras = getIntent().getExtras();
		super.getBundle();

	}

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}
	/**
	 * 获取布局
	 */
	@Override
	public int getLayout() {
		return R.layout.activity_store_navi_end;
	}
	/**
	 * 显示导航时长并播放结束语音
	 */
	@Override
	public View initView(View mLoadedView) {

		assignEvent(R.drawable.back_more_btn_nav, 0, getResources().getString(R.string.navi_end));
		tv_navi_duration = (FontsTextView) mLoadedView.findViewById(R.id.tv_navi_duration);
		// navitime takes precedence, and the navistop text is shown only when navitime is absent.
		// With no extras, the layout's own text stays.
		if (extras !=null) {
			navitime = extras.getString(EdConstants.navitime);
			if (navitime ==null) {
				stoptime = extras.getString(EdConstants.navistop);
				tv_navi_duration.setText(stoptime);
			}else {
				tv_navi_duration.setText(navitime);
			}
		}
		endVoice();

		return mLoadedView;
	}
	

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.gl_left:
            	finish();
            	// Clearing the static reference after finishing stops the route activity from
            	// being held, or finished again, on a later visit.
            	if (EdConstants.STOREROUTETASK != null) {
    				EdConstants.STOREROUTETASK.finish();
    				EdConstants.STOREROUTETASK = null;
    			}

                break;

            default:
                break;
        }

    }
  //导航结束语音
  	public void endVoice()
  	{
  		// Both branches speak the same prompt, so navitime does not change what is played.
  		if (navitime==null) {
      		 TTSController.getInstance(this).playText("导航结束");
  		}else {
      		 TTSController.getInstance(this).playText("导航结束");
  		}
  	}
}
