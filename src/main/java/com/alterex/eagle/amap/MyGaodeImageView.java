/*
 * Holds one marker cluster for an AMap map. The full constructor takes the first SortMarker,
 * projects it to screen pixels and builds a LatLngBounds gridSize pixels around it. It also copies
 * that marker's title, position, icons and snippet into MarkerOptions. More markers join through
 * addMarker, then setpositionAndIcon places the cluster and draws an icon from view_marker_blue
 * showing the count. getViewBitmap renders that view for BitmapDescriptorFactory.
 */
package com.alterex.eagle.amap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.alterex.eagle.R;
import com.alterex.eagle.model.SortMarker;
import com.alterex.eagle.view.FontsTextView;

import java.util.ArrayList;

public class MyGaodeImageView {
	private LatLngBounds bounds;
	private Context context;
	private MarkerOptions  options;
	private ArrayList<SortMarker> includeMarkers;
	
	/**
	 * This constructor leaves bounds, options and the marker list null, so addMarker and
	 * setpositionAndIcon need the other constructor.
	 */
	public MyGaodeImageView(Context con) {
		this.context = con;
	}
	
	public LatLngBounds getBounds() {
		return bounds;
	}
	
	public MarkerOptions getOptions() {
		return options;
	}

	public void setOptions(MarkerOptions options) {
		this.options = options;
	}

	public MyGaodeImageView(Context con,SortMarker markerOptions,Projection projection,int gridSize) {
		this.context = con;
		this.options = new MarkerOptions();
		Point point = projection.toScreenLocation(markerOptions.marker.getPosition());
        // Screen y grows downward, so southwest is left and below; point (100,200) with grid 50
        // gives southwest (50,250) and northeast (150,150).
        Point southwestPoint = new Point(point.x -gridSize, point.y + gridSize);
        Point northeastPoint = new Point(point.x + gridSize, point.y - gridSize);        
        bounds = new LatLngBounds(
                projection.fromScreenLocation(southwestPoint),
                projection.fromScreenLocation(northeastPoint));
        options.anchor(0.5f, 0.5f).title(markerOptions.marker.getTitle()).position(markerOptions.marker.getPosition())
        .icons(markerOptions.marker.getIcons()).snippet(markerOptions.marker.getSnippet());
        includeMarkers = new ArrayList<SortMarker>();
        includeMarkers.add(markerOptions);
	}
	
	public void addMarker(SortMarker markerOptions){
		includeMarkers.add(markerOptions);
	}
	
	
	/**
	 * A single marker keeps its own position. Several markers use the mean; latitudes 30 and 32
	 * give 31.
	 */
	public void setpositionAndIcon(){
		new ArrayList<SortMarker>();
		int size = includeMarkers.size();
		if(size==1){
			options.position(new LatLng(
                    includeMarkers.get(0).marker.getPosition().latitude,
                    includeMarkers.get(0).marker.getPosition().longitude));
			options.title("\u805a\u5408\ufffd?");
			options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(size))));
		}else{
			// cluster position is the average of the included markers
			double latitude = 0.0;
			double longitude = 0.0;
			for(SortMarker op:includeMarkers){
				latitude+=op.marker.getPosition().latitude;
				longitude+=op.marker.getPosition().longitude;
			}
			options.position(new LatLng(latitude/size,longitude/size));
			options.title("\u805a\u5408\ufffd?");
			options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(size))));
		}
	}

    /**
     * Inflates a fresh marker view with 8px side and 12px bottom padding on the background. The
     * count text is set and shown only when num is above 1.
     */
    public View getView(int num ) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_marker_blue, null);
		FontsTextView txt_num = (FontsTextView) view.findViewById(R.id.tv_count);
		ImageView imageView = (ImageView)view.findViewById(R.id.iv_mark_bg);
		imageView.setPadding(8, 0, 8, 12);
		if (num > 1) {
			txt_num.setText(num + "");
			txt_num.setGravity(Gravity.CENTER);
			txt_num.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
    /**
     * Measures the view without size limits, lays it out at its natural size and returns its
     * drawing cache. The result is null for a null view or if any step throws.
     */
    public static Bitmap getViewBitmap(View v) {  
        Bitmap bitmap = null;  
        if (null != v) { 
        	try {
        		v.measure(View.MeasureSpec.makeMeasureSpec(0,  
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec  
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
              v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
              v.buildDrawingCache(); 
              bitmap = v.getDrawingCache();  
			} catch (Exception e) {
			}
            
        }  
        return bitmap;  
    }  
	
}
