/*
 * Supplies image views for a cover-flow gallery from a list of URL strings. The constructor adds
 * the given URLs to a fresh list through setDatas. getCount and getItem index into that list.
 * getCoverFlowItem recycles or builds an ImageView and has Universal Image Loader display the URL
 * for that position.
 */
package com.alterex.eagle.amap.navi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alterex.eagle.R;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.gallery.FancyCoverFlow;
import com.alterex.eagle.view.gallery.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈圈效果的Adapter
 *
 */
public class NaviEndAdapter extends FancyCoverFlowAdapter {
	
	    private DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()  
        .cacheInMemory(true)  
        .showImageOnLoading(R.drawable.img_n_bg)  
        .build(); 
	    
	    private Context mContext;
	    private List<String> urls;
	    private List<PicItem> items;

	    public class PicItem extends BaseViewModel {

			private static final long serialVersionUID = 1L;
			public String imageUrl;
	        public String date;
	    }

	    

	    /**
	     * Starts from an empty list of its own, so setDatas appends the given URLs instead of
	     * holding on to the caller's list.
	     */
	    public NaviEndAdapter(Context context, List<String> urls) {
	        this.mContext = context;
	        this.urls = new ArrayList<String>();
	        setDatas(urls);
	     
	    }
	    
		/**
		 * Null or empty lists are ignored. Each non-empty list is appended to the adapter's
		 * own list.
		 */
		public void setDatas(List<String> urls) {
			if (urls != null && urls.size() != 0) {
				if (this.urls == null) {
					this.urls = urls;
				} else {
					this.urls.addAll(urls);
				}
				notifyDataSetChanged();
			}

		}

	    @Override
	    public int getCount() {
	    	//返回图片个数
	        return urls != null && urls.size()>0 ? urls.size():0;
	    }

	    @Override
	    public Object getItem(int i) {
	        return urls.get(i);
	    }

	    @Override
	    public long getItemId(int i) {
	        // Ids are positions, so they are unique within one list but change when items shift.
	        return i;
	    }

	    @Override
	    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {

	        ImageView imageView = null;

	        // A recycled view is cast straight to ImageView, which holds because this method only
	        // ever returns ImageViews. A new view is built 200 dp wide, full height and
	        // center-cropped.
	        if (reuseableView != null) {
	            imageView = (ImageView) reuseableView;
	        } else {
	            imageView = new ImageView(mContext);
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(UIUtils.dip2px(200), ViewGroup.LayoutParams.MATCH_PARENT));
	        }
	        // Same bound as getCount, so every item in the list is shown.
	        if(i<urls.size()){
	        	 String pageItem = urls.get(i);
		        // Only the part of the string before the first "&&" is loaded, so "a.jpg&&b" loads
		        // "a.jpg". A string with no separator is used whole.
		        ImageLoader.getInstance().displayImage(pageItem.split("&&")[0], imageView,EdConstants.OPTIONS);
	        }
	        return imageView;
	    }
		
}
