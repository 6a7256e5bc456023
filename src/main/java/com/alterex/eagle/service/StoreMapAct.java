/*
 * Shows one store on an AMap map at zoom 15, with a panel for its name, formatted distance and
 * address, plus buttons to call it or start navigation to it. The store's fields arrive as
 * separate intent extras written by ShopListAct's row click. Once the map finishes loading, a
 * single location request starts. Its callback drops a small marker at the user's position and
 * shows the returned address. The activity forwards its lifecycle callbacks to the MapView and
 * releases the location task in onDestroy.
 */
package com.alterex.eagle.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.amap.OnLocationGetListener;
import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.model.StoreItem;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MarqueeTextView;

import java.text.DecimalFormat;

public class StoreMapAct extends Activity implements View.OnClickListener,AMap.OnMapLoadedListener,OnLocationGetListener{

	private String name;
	private String address;
	private double longitude;
	private double latitude;
	private float current_distance;
	private String phone;
	public StoreItem storeItem;
	private Marker targetMarker;
	private int flag;
	private UiSettings mUiSettings;
	private MarkerOptions markerOptionRed;
	private ImageButton gl_left;
	private RelativeLayout rl_left;
	private AlertDialog alertDialog;
	private MapView mapView;
	public AMap aMap;
	private LocationTask mLocationTask;
	private ImageView iv_call_store;
	private RelativeLayout rl_navi;
    private RelativeLayout rl_call_phone;
    private FontsTextView tv_park_name;
    private FontsTextView tv_park_distance_and_address;
    private MarqueeTextView tv_shop_location;
	/**
	 * Order matters here. Extras must be read before setUpMap uses latitude and longitude for the
	 * store marker, and mapView.onCreate must run before setUpMap calls getMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_map);
		getBundle();
		mapView = (MapView) findViewById(R.id.all_shop_map_view);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		setUpMap();
		initView();
	}

	/**
	 * Missing numeric extras read as 0 and missing strings as null, so a store without coordinates
	 * is placed at 0,0.
	 */
	public void getBundle(){
		name = getIntent().getExtras().getString("name");
		address = getIntent().getExtras().getString("address");
		longitude = getIntent().getExtras().getDouble("longitude");
		latitude = getIntent().getExtras().getDouble("latitude");
		current_distance = getIntent().getExtras().getFloat("current_distance");
		phone = getIntent().getExtras().getString("phone");
		storeItem = new StoreItem();
		storeItem.setLatitude(latitude);
		storeItem.setLongitude(longitude);
	}
	
	public void initView(){
		tv_shop_location =   (MarqueeTextView) findViewById(R.id.tv_shop_location);
		tv_park_name =   (FontsTextView) findViewById(R.id.tv_park_name);
		tv_park_distance_and_address =   (FontsTextView) findViewById(R.id.tv_park_distance_and_address);
		
		rl_navi =   (RelativeLayout) findViewById(R.id.rl_navi);
		iv_call_store =   (ImageView) findViewById(R.id.iv_call_store);
		gl_left =   (ImageButton) findViewById(R.id.gl_left);
		rl_call_phone =   (RelativeLayout) findViewById(R.id.rl_call_phone);
		rl_left =   (RelativeLayout) findViewById(R.id.rl_left);
		rl_navi.setOnClickListener(this);
		gl_left.setOnClickListener(this);
		rl_left.setOnClickListener(this);
		rl_call_phone.setOnClickListener(this);
		
        tv_park_name.setText(name);
        getFormatDistance();
	}
	/**
	 * Uses the same three ranges as the list rows, e.g. 0.25 → "250m", 3.04 → "3.0km", 150.7 →
	 * "150km".
	 */
	public void getFormatDistance(){
		float dis = current_distance;
        if(dis < 1.0f){
        	tv_park_distance_and_address.setText((int)(dis*1000) + "m · " + address);
            
        }
        if(dis >= 1.0f && dis < 100.0f){
        	DecimalFormat fnum = new DecimalFormat("##0.0");
            String dstr = fnum.format(dis);
            tv_park_distance_and_address.setText(dstr +"km · " + address);
            
        }
        if(dis >= 100.0f){
        	tv_park_distance_and_address.setText((int)dis +"km · " + address);
        }
        
	}
	
	private void setUpMap()
	{
		aMap = mapView.getMap();
		// The location task is a shared instance. This activity registers itself as its listener
		// so the fix arrives in onLocationGet.
		mLocationTask = LocationTask.getInstance(this);
		mLocationTask.setOnLocationGetListener(this);
		aMap.setOnMapLoadedListener(this);
		 mUiSettings = aMap.getUiSettings();
		 // Users cannot tilt or rotate the map, and the on-screen zoom buttons are hidden below.
		 mUiSettings.setTiltGesturesEnabled(false);
		 mUiSettings.setRotateGesturesEnabled(false);
		if (mUiSettings != null)
		{
			mUiSettings.setZoomControlsEnabled(false);
		}

		aMap.setOnMapLoadedListener(this);

		LatLng targetPosition = new LatLng(latitude,longitude);
		

		if (targetPosition != null)
		{
			markerOptionRed = new MarkerOptions();

			// A centre anchor puts the middle of the 47×54 dp icon on the store's coordinate.
			markerOptionRed.anchor(0.5f, 0.5f);
			markerOptionRed.position(targetPosition);
			Bitmap locationBitmaps = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.site_mark_merchant));
			markerOptionRed.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils
					.zoomBitmap(locationBitmaps, UIUtils.dip2px(47.0),
							UIUtils.dip2px(54.0))));

			targetMarker = aMap.addMarker(markerOptionRed);
		}

		// Animates from the map's initial view to the store at zoom 15.
		aMap.animateCamera(getLocateCameraUpdate(targetPosition));
	}
	
	private CameraUpdate getLocateCameraUpdate(LatLng latlng)
	{
		// Only the target and zoom change; the current tilt and bearing are kept.
		return CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, 15,
						aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing));
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared location task is torn down together with the map.
		mapView.onDestroy();
		mLocationTask.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
		case R.id.gl_left:
			// Both the back arrow and its container close the screen with the same slide animation
			// used for the hardware back key.
			finish();
			overridePendingTransition(R.anim.push_menu_in,R.anim.push_left_out);
			break;
		case R.id.rl_call_phone:
        	DialogUtils.showCallTelDialog(StoreMapAct.this,phone,getResources().getString(R.string.call_phone_content),
        			getResources().getString(R.string.cancel),getResources().getString(R.string.call), 1);
        	break;
		case R.id.rl_navi:
			// The store's coordinates are passed both as a LatLonPoint and as raw values, together
			// with name, address and distance, for the navigation screen.
			LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
			UIHelper.startNaviStore(StoreMapAct.this, latLonPoint,latitude,longitude,name,address,current_distance);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_menu_in,R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onMapLoaded() {
		// Re-applies zoom 15 once the map has loaded, then asks for one position fix, which comes
		// back through onLocationGet.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		startSingleLocate();
	}
	public void startSingleLocate()
  	{
  		mLocationTask.startSingleLocate();
  	}

	@Override
	public void onLocationGet(PositionEntity entity) {
		// Each fix adds another marker, and earlier markers are not removed.
		addLocationMarker(new LatLng(entity.latitue, entity.longitude));
		tv_shop_location.setText(entity.address);
	}

	@Override
	public void onLocationFailed(int resCode) {

	}

	@Override
	public void onRegecodeGet(PositionEntity entity) {

	}
	public void addLocationMarker(LatLng location)
	{
		MarkerOptions markerOptions = new MarkerOptions();
		// A centre-anchored 20 dp dot with z-index -1, so markers with a higher z-index draw over
		// it.
		markerOptions.anchor(0.5f, 0.5f).zIndex(-1.0f);
		markerOptions.position(location);
		Bitmap locationBitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.location_marker_shape));
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils
				.zoomBitmap(locationBitmap, UIUtils.dip2px(20.0), UIUtils.dip2px(20.0))));

		aMap.addMarker(markerOptions);
	}

}
