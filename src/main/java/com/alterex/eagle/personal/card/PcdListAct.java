/*
 * Lets the user pick a district by tapping a province, then a city, then a district in one list,
 * using area data parsed from the pca.json asset. Each tap moves PcdAdpter down a level and puts
 * the chosen name in the title. The district tap returns the joined names and the district code as
 * strings under result code 10011, which DeliveryAddressAct reads. The back button climbs one
 * level and closes only from the province level.
 */
package com.alterex.eagle.personal.card;

import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.model.Areas;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.view.LoadingPage;

import java.io.IOException;
import java.io.InputStream;

/**省市区选择*/
public class PcdListAct extends BaseActivity implements AdapterView.OnItemClickListener{
    private ListView lv_province;/*省 */
    private PcdAdpter pAdapter;
	private Areas area;
	private static final int PROVINCE_INDEX = 0;
	private static final int CITY_INDEX = 1;
	private static final int AREA_INDEX = 2;
	private ImageButton gl_left;/*返回 */
	private TextView mTitle;/*标题 */
	/**
	 * Kept so that going back from districts reloads the same province's cities.
	 */
	private int provinceIndex;
	/**
	 * Name picked at each level, joined with no separator into the returned address text.
	 */
	private String addPro = "";
	private String addCity = "";
	private String addArea = "";
	private String json;
	private int addressCode = 0;/*区域编码 */
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_pcd_list;
	}

	@Override
	public View initView(View mLoadedView) {
		lv_province = (ListView) mLoadedView.findViewById(R.id.lv_province);
		mTitle = (TextView)findViewById(R.id.gl_title);
		setData();
		return mLoadedView;
	}
	/** 读取json文件填充数据 */
	public void setData() {
		AssetManager assets = getAssets();
		/*加载省市区数据文件 */
		try {
			// The buffer is sized by available() and filled by a single read call.
			InputStream is = assets.open("pca.json");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			json = new String( buffer, "utf-8");
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		area = JSONUtils.fromJson(json, Areas.class);
		setpAdapter();
	}

	public void setpAdapter(){
		// The adapter and click listener are set up once; later calls swap in the province list
		// and refresh.
		if (pAdapter == null) {
			pAdapter =new PcdAdpter(lv_province,area.province);
			lv_province.setAdapter(pAdapter);
			lv_province.setOnItemClickListener(this);
		}else{
			pAdapter.setmDatas(area.province);
			pAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (pAdapter.getCurrIndex()) {
		case PROVINCE_INDEX://用户选择省之后准备的数据
			provinceIndex = position;
			addPro = pAdapter.setCity(position);
			mTitle.setText(addPro);
			break;
		case CITY_INDEX:
			addCity = pAdapter.setArea(position);
			mTitle.setText(addCity);
			break;
		case AREA_INDEX:
			// Looked up in the adapter's current city, which setArea fixed at the city step.
			addressCode = pAdapter.getCurrCity().district.get(position).code;/*获取区域编码 */
			addArea = pAdapter.getCurrCity().district.get(position).name;
			Intent addIntent = new Intent(this,DeliveryAddressAct.class);
			// For example, province "A", city "B", district "C" and code 42 return "ABC" and "42".
			addIntent.putExtra("address", String.format("%s%s%s",addPro, addCity, addArea));
			addIntent.putExtra("addressCode", String.valueOf(addressCode));
			setResult(10011,addIntent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_left:
			// Steps back a level, and closes only when the list already shows provinces.
			if (pAdapter.refreshAreaList(provinceIndex)) {
				finish();
			}
			break;
		}

	}

}
