/*
 * Helpers for view trees: detaching a view, setting margins, pushing layout requests up the parent
 * chain, hit-testing raw touch points and inflating shared loading or error placeholder layouts.
 * Each inflater uses the application context and a null root, so the returned view has no layout
 * params until the caller adds it to a parent.
 */
package com.alterex.eagle.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseApplication;

public class ViewUtils {

	/**
	 * No-op for a null view, no parent or a parent that is not a ViewGroup; any exception is
	 * swallowed.
	 */
	public static void removeSelfFromParent(View view) {
		try {
			if (view != null) {
				ViewParent viewParent = view.getParent();
				if (viewParent != null) {
					if (viewParent instanceof ViewGroup) {
						ViewGroup pView = (ViewGroup) viewParent;
						pView.removeView(view);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public static void setMargins(View v, int l, int t, int r, int b) {
		// Layout params without margin support are left untouched; values are in pixels.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	/**
	 * 刷新父View
	 * 
	 * @param view
	 * @param all
	 *            所有父包含祖父父父父父。。。
	 */
	public static void requestLayoutParent(View view, boolean all) {
		// Parents that already have a layout pending are skipped but the walk continues; with all
		// false it stops after the first parent actually requested, e.g. A pending and B not
		// requests only B.
		ViewParent parent = view.getParent();
		while (parent != null) {
			if (parent instanceof View) {
				if (!parent.isLayoutRequested()) {
					parent.requestLayout();
					if (!all) {
						break;
					}
				}
				parent = parent.getParent();
			} else {
				// The walk ends at the first parent that is not a View, such as the window root.
				break;
			}
		}
	}

	/**
	 * 触摸事件是否在View内
	 * 
	 * @param ev
	 * @param v
	 * @return
	 */
	public static boolean isTouchInView(MotionEvent ev, View v) {
		boolean isTouchResult = false;
		if (v != null) {
			int[] vLoc = new int[2];
			v.getLocationOnScreen(vLoc);
			float mx = ev.getRawX();
			float my = ev.getRawY();
			// Inclusive bounds on screen coordinates: a view at (100,200) sized 50x40 contains raw
			// touch (150,240) and its edge (150,240) exactly.
			isTouchResult = mx >= vLoc[0] && mx <= vLoc[0] + v.getWidth() && my >= vLoc[1] && my <= vLoc[1] + v.getHeight();
		}
		return isTouchResult;
	}

	/**
	 * 获取View底部在屏幕中的Y坐标
	 * 
	 * @param view
	 * @return
	 */
	public static int getViewY(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		// Top Y on screen plus height gives the bottom edge, e.g. 300 + 80 = 380.
		return loc[1] + view.getHeight();
	}

	/**
	 * 查找View中的带ID的View
	 * @param layout
	 * @param id
	 * @return
	 */
	public static  <T extends View>T findViewById(View layout,int id){
		// T is inferred at the call site, so a mismatched type fails with ClassCastException
		// there.
		return	layout.findViewById(id);
	}


	/**
	 * 得到加载中的view
	 * @param context
	 * @return
	 */
	public static View getEmptyView(Context context) {
		// Inflates with the application context, not the given one.
		return LayoutInflater.from(BaseApplication.getApplication()).inflate ( R.layout.loading_page_loading, null );
	}
	public static View getErrorNetView(int rid){
		return LayoutInflater.from(BaseApplication.getApplication()).inflate(rid, null);
	}
	public static View getErrorNetView(){
		return LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.loading_page_error, null);
	}

	public static View getLoadingView() {
		return LayoutInflater.from(BaseApplication.getApplication()).inflate ( R.layout.loading_page_loading_data, null );
	}
	public static View getInitMapView() {
		return LayoutInflater.from(BaseApplication.getApplication()).inflate ( R.layout.init_map_loading_view, null );
	}
	public static View getLoadingView(Context context) {
		return LayoutInflater.from(BaseApplication.getApplication()).inflate ( R.layout.loading_page_loading_data, null );
	}

	public static View getThirdLoadingView() {
		return LayoutInflater.from(BaseApplication.getApplication()).inflate ( R.layout.loading_page_loading_data, null );
	}

	public static View getBaseLoadingView() {
		return LayoutInflater.from(BaseApplication.getApplication()).inflate ( R.layout.loading_page_loading_data, null );
	}

	public static void showProgress(RelativeLayout parent) {
		View mLoading = UIUtils.inflate(R.layout.loading_view);
		// Detached first, since addView throws when the view already has a parent; it then fills
		// the RelativeLayout and is centered.
		removeSelfFromParent(mLoading);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		parent.addView(mLoading, params);
	}
}
