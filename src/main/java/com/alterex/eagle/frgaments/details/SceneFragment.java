/*
 * Shows a parking spot's surrounding photos in a grid, fetched by id from either the car or the
 * bike endpoint depending on the bikeOrCar string. The item and type arrive through a constructor
 * or setData, and onActivityCreated calls initView, which wires the views and sends the first
 * request through startTask. startTask overlays a loading view; on success the JSON replaces
 * parkItem and setResult chooses between the no-photo placeholder and the grid. Network or server
 * failures swap the loader for an error page whose retry button calls startTask again. Tapping a
 * photo opens ImagePager, and onResume/onPause report page start and end to TCAgent.
 */
package com.alterex.eagle.frgaments.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.constants.EdConstants;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.details.ImagePager;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.AnimAlphaTextView;
import com.alterex.eagle.view.WrapGridView;
import com.alterex.eagle.view.change.WrapContentHeightViewPager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * Arguments travel through non-default constructors, so a fragment recreated by the system through
 * the empty constructor has null parkItem and bikeOrCar and sends no request.
 */
@SuppressLint("ValidFragment")
public class SceneFragment extends NewBaseFragment{

	/**
	 * Cached from parkItem.id so the retry buttons can resend the same request.
	 */
	private int mParkId;	
	/**
	 * Replaced by the parsed response on success, so ImagePager later receives the fetched item,
	 * not the one passed in.
	 */
	private ParkBatt.ParkItem parkItem;
	
	//画面
	private WrapGridView pgv_arround;
	private LinearLayout tv_photo;
	private RelativeLayout rl_bottom;
	private AnimAlphaTextView page_bt;//服务器错误页的重试按钮
	private TextView page_bt_er;//网络错误页的重试按钮
	private GridAdapter adapter;
	private View loadingView;//加载中界面
	private View errowView;//网络错误
	private View serverErrowView;//服务器错误
	/**
	 * A fixed 400x400dp size, reused each time a fresh loading view is added.
	 */
	private RelativeLayout.LayoutParams params; 
	private RelativeLayout rl_scene_fragment;
	
	/**
	 * Optional; when set, onCreateView registers this page's view at pager position 3.
	 */
	private WrapContentHeightViewPager vp_main;
	
	//"car" 或 "bike"，决定请求哪个配图接口
	private String bikeOrCar;
	private View sceneView;
	

	public SceneFragment() {
		super();
	}

	/**
	 * parkItemArgo must be non-null because its id is read straight away.
	 */
	public SceneFragment(ParkBatt.ParkItem parkItemArgo,String bikeOrCar) {
		super();
		this.parkItem = parkItemArgo;
		mParkId = parkItem.id;
		this.bikeOrCar = bikeOrCar;
	}
		
	public SceneFragment(ParkBatt.ParkItem parkItemArgo, String bikeOrCar2,WrapContentHeightViewPager vp_main) {
		this.parkItem = parkItemArgo;
		mParkId = parkItem.id;
		bikeOrCar = bikeOrCar2;
		this.vp_main = vp_main;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_ attributes are not applied.
		sceneView = inflater.inflate(R.layout.scene_fragment, null);
		if (vp_main != null) {
			vp_main.setObjectForPosition(sceneView, 3);
		}	
		return sceneView;
	}	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();		
	}
	
	
	public void initView(){
		// Depends on sceneView from onCreateView, which is why it runs from onActivityCreated and
		// not earlier.
		params = new RelativeLayout.LayoutParams(UIUtils.dip2px(400), UIUtils.dip2px(400));
		rl_scene_fragment = (RelativeLayout) sceneView.findViewById(R.id.rl_scene_fragment);
		errowView = getActivity().getLayoutInflater().inflate(R.layout.loading_page_error, null);		
		serverErrowView = getActivity().getLayoutInflater().inflate(R.layout.no_server_error, null);		
		pgv_arround = (WrapGridView) sceneView.findViewById(R.id.arround_grid_view);
		tv_photo = (LinearLayout) sceneView.findViewById(R.id.tv_photo);
		rl_bottom = (RelativeLayout) sceneView.findViewById(R.id.rl_bottom);	
		// Shown until an adapter with items is set, covering the time before the response arrives.
		pgv_arround.setEmptyView(ViewUtils.getLoadingView());
		
		pgv_arround.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		           Bundle extras = new Bundle();
		           extras.putInt("position", position);
		           extras.putSerializable("edconstants.extra", parkItem); // 传递
		           UIUtils.startActivity(getActivity(), ImagePager.class, false, extras);
		           getActivity().overridePendingTransition(R.anim.skip_activity_anim_in, R.anim.skip_acticity_anim_out);
		            }
		        });

    	//根据类型请求对应的配图数据
		if ("car".equals(bikeOrCar)) {
    		// Any other bikeOrCar value, including null, sends no request, so only the grid's
    		// empty view is shown.
    		startTask(PageViewURL.PARKING_MAP_BY_ID,mParkId);
		}else if ("bike".equals(bikeOrCar)) {
			startTask(PageViewURL.BIKE_PARKING_MAP_BY_ID,mParkId);
		}
	}
	
	
	private void startTask(final PageViewURL pvu, int id) {
		// Removes the previous loader first so repeated calls, such as retries, do not stack
		// several loading views.
		rl_scene_fragment.removeView(loadingView);
		loadingView = ViewUtils.getLoadingView();
		rl_scene_fragment.addView(loadingView, params);
		
		// This local RequestParams hides the layout params field inside this method.
		RequestParams params = new RequestParams();
		params.put("id",id);
		TaskMgr.doGet(getActivity(), pvu, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				rl_scene_fragment.removeView(loadingView);
				rl_scene_fragment.removeView(errowView);
				rl_scene_fragment.removeView(serverErrowView); //移除加载及错误界面
				Gson gson = new Gson();
				// The whole response body is read as one ParkItem and replaces the current one.
				parkItem = gson.fromJson(jo.toString(), ParkBatt.ParkItem.class);
				setResult();
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				rl_scene_fragment.removeView(loadingView);
				// The retry listener is set again on each failure and reads mParkId, so a retry
				// after setData uses the newer id.
				page_bt_er = (TextView) errowView.findViewById(R.id.page_bt);			
				page_bt_er.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startTask(pvu, mParkId);
				}
			});
			// The 400dp minimum keeps the error page tall enough to be seen even when the grid is
			// empty.
			rl_scene_fragment.setMinimumHeight(UIUtils.dip2px(400));
			rl_scene_fragment.removeView(loadingView);
			// A view can have only one parent, so the error page is detached from any earlier
			// parent before addView, which would otherwise throw.
			UIUtils.removeParent(errowView);
			rl_scene_fragment.addView(errowView);
					
		}
		
		@Override
		public void onServerError() {
			super.onServerError();
			rl_scene_fragment.removeView(loadingView);
			page_bt = (AnimAlphaTextView) serverErrowView.findViewById(R.id.page_bt);			
			page_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				startTask(pvu, mParkId);
			}
		});
		rl_scene_fragment.setMinimumHeight(UIUtils.dip2px(400));
		rl_scene_fragment.removeView(loadingView);
		UIUtils.removeParent(serverErrowView);
		rl_scene_fragment.addView(serverErrowView);		
	    }
	});
}


private void setResult() {
	// Both a null and an empty list show the placeholder instead of the grid.
	if (parkItem.imgs==null||parkItem.imgs.size() == 0) {
		tv_photo.setVisibility(View.VISIBLE);
		pgv_arround.setVisibility(View.GONE);
	} else {
		tv_photo.setVisibility(View.GONE);
		pgv_arround.setVisibility(View.VISIBLE);
		adapter = new GridAdapter(parkItem.imgs);
		pgv_arround.setAdapter(adapter);
	}
	//周边配图超过4个时显示底部栏，否则最小高度为400dp
	if (parkItem.imgs==null||parkItem.imgs.size()<=4) {
		rl_scene_fragment.setMinimumHeight(UIUtils.dip2px(400));
	}else{
		rl_bottom.setVisibility(View.VISIBLE);
	}
	}
	
	
	/**
	 * Reads the column count and spacing from GridView's private fields by reflection. It then
	 * computes rows as the ceiling of count/columns and adds one measured item height per row plus
	 * the spacing between rows. For example, 7 items in 3 columns gives 7%3=1, so 2+1=3 rows.
	 */
	public void setGridViewHeightBasedOnChildren(GridView gridView) {  
		Log.i("123", "此方法已经被调用");
		  //获取gridview的适配器  
		  ListAdapter listAdapter = gridView.getAdapter();  
		  if (listAdapter == null) {  
			  Log.i("123", "listAdapter == null  此方法已经被调用");
		      return;  
		  }  
		  
		  int column = 0;//列数  
	      int horizontalBorderHeight = 0;//水平高度  
	      
	      Class<?> clazz = gridView.getClass();  
	      Log.i("123", "此方法已经被调用");
	      try {  
	          //利用反射，取得每行显示的个数  
	          Field column_field = clazz.getDeclaredField("mRequestedNumColumns");  
	          column_field.setAccessible(true);  
	          column = (Integer) column_field.get(gridView); 
	         
	          //利用反射，取得横向分割线高度  
	          Field horizontalSpacing_field = clazz.getDeclaredField("mRequestedHorizontalSpacing");  
	          horizontalSpacing_field.setAccessible(true);  
	          horizontalBorderHeight = (Integer) horizontalSpacing_field.get(gridView);
	        
	      } catch (Exception e) {  
	          e.printStackTrace();  
	      } 
	     
		  //计算出显示的行数  
		  int line = listAdapter.getCount() % column > 0 //计算出行数  
		          ? listAdapter.getCount() / column + 1  //如果有余数，就把行+1  
		          : listAdapter.getCount() / column;  
		 
		  //把每个item的高度相加，就取出了gridview高度  
		  int totalHeight = 0;
		  for (int i = 0; i < line; i++) {  
		      // Positions 0 to line-1 serve as one sample per row, which assumes every item in a
		      // row has the same height.
		      View listItem = listAdapter.getView(i, null, gridView);  
		      listItem.measure(0, 0);//计算item的宽高  
		      totalHeight += listItem.getMeasuredHeight();//如果Item的高度一样，这里其实可以改动为 totalHeight = listItem.getMeasuredHeight() * line  
		  } 
		  //把布局参数拿出来，修改它的高度  
		  ViewGroup.LayoutParams params = gridView.getLayoutParams();
		  // For example, 3 rows of 100px with 10px spacing give 300+2*10=320px.
		  params.height = totalHeight + (line - 1) * horizontalBorderHeight;  
		  Log.i("123", "gridview的高度是    "+params.height);
		  //再把修改后的参数设置回去。  
		  gridView.setLayoutParams(params); 
		  
		}  
	
	/**
	 * Keeps the list it is given; getCount and getView read it directly, so the list must be
	 * non-null.
	 */
	private class GridAdapter extends BaseAdapter {
		private List<String> items;

		public GridAdapter(List<String> imgs) {
			items = imgs;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 1.将布局转换成view对象
			if (convertView == null) {
				// Inflates only when no recycled view is offered, and otherwise reuses
				// convertView.
				convertView = UIUtils.inflate(R.layout.view_arround_pic);
			}
			ImageView iv_arround_item = (ImageView) convertView
					.findViewById(R.id.iv_arround_item);

			// 2.根据位置给view对象上相应的数据
			String picItem = items.get(position);
			// An entry may hold several parts joined by "&&", and only the text before the first
			// "&&" is loaded as the image URL.
			ImageLoader.getInstance().displayImage(picItem.split("&&")[0],
					iv_arround_item, EdConstants.OPTIONS);
			return convertView;
		}
	}
	
	/**
	 * Starts a request only once the views exist (rl_scene_fragment set); before that, the stored
	 * values are used by initView's own request.
	 */
	public void setData(ParkBatt.ParkItem parkItemArgo, String bikeOrCar) {
		this.parkItem = parkItemArgo;
		mParkId = parkItem.id;
		this.bikeOrCar = bikeOrCar;
		if (rl_scene_fragment != null) {
			if ("car".equals(bikeOrCar)) {
				startTask(PageViewURL.PARKING_MAP_BY_ID,mParkId);
			}else if ("bike".equals(bikeOrCar)) {
				startTask(PageViewURL.BIKE_PARKING_MAP_BY_ID,mParkId);
			}
		}
	} 
	
	
	 /**
	  * Inside a pager, visibility changes do not resume or pause the fragment, so they are
	  * forwarded here, but only while it is already resumed.
	  */
	 @Override
	 public void setUserVisibleHint(boolean isVisibleToUser) {
	  super.setUserVisibleHint(isVisibleToUser);
	  if (isVisibleToUser && isResumed()){
	   onResume();
	  }else if(!isVisibleToUser && isResumed()){
	   onPause();
	  }
	 }

	//统计fragment
	 
	 @Override 
	 public void onResume() { 
	 super.onResume(); 
	 // Timing starts only for the visible page, while onPause always ends it, so each start has a
	 // matching end.
	 if (getUserVisibleHint()) {
		TCAgent.onPageStart(getActivity(), "ZD_0033_page"); // 统计周边配图fragment界面
		}
	}
	 @Override 
	 public void onPause() { 
	 super.onPause(); 
	 TCAgent.onPageEnd(getActivity(), "ZD_0033_page"); // 统计周边配图fragment界面
	} 
	
	/**
	 * Holds an image URL and a date string as public fields.
	 */
	public class PicItem extends BaseViewModel {

	private static final long serialVersionUID = 1L;
	public String imageUrl;
	public String date;
	}
	
}
