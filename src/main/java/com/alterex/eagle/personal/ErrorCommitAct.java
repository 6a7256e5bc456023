/*
 * Shows the screen confirming that an error report was sent; loading always succeeds and the
 * single button is routed to onClick.
 */
package com.alterex.eagle.personal;

import android.view.View;
import android.widget.Button;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.view.LoadingPage;

/**
 * 
 * @description 报错提交成功画面
 *
 */
public class ErrorCommitAct extends BaseActivity {

    @Override
    protected LoadingPage.LoadResult load() {
	return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
	return R.layout.activity_error_commit_sucess;
    }

    @Override
    public View initView(View mLoadedView) {
	Button btn_share_park = (Button) mLoadedView.findViewById(R.id.btn_share_park);
	// onClick has no case for this id, so a click only reaches the base handler.
	btn_share_park.setOnClickListener(this);

	return mLoadedView;
    }

    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	default:
	    break;
	}
    }
}
