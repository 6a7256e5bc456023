/*
 * Shows a car-setup prompt whose single button, btn_car_set, opens CarInfoAct. load() reports
 * SUCCEED at once, so no data is fetched; the header gets the back icon, the home label and the
 * car_info_set title.
 */
package com.alterex.eagle.carinfo;

import android.view.View;
import android.widget.Button;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.personal.carinfo.CarInfoAct;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;

public class CarInfosetAct extends BaseActivity{

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		
		return R.layout.activity_car_info_set;
	}

	@Override
	public View initView(View rootView) {
		assignEvent(R.drawable.back_icon, R.string.home, getString(R.string.car_info_set));
		Button btn_car_set = (Button)rootView.findViewById(R.id.btn_car_set);
		btn_car_set.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.btn_car_set:
			// No bundle is passed, unlike CarInfoShowAct's edit path, which sends "userCarInfo".
			UIUtils.startActivity(this, CarInfoAct.class, false, null);
			break;
		}
	}

}
