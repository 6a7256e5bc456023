/*
 * Shows the correction screen: a static layout titled "纠错", whose right header control opens
 * SlideMenuAct. It also holds a list adapter that always reports three rows, each inflated fresh
 * from suggest_list_item.
 */
package com.alterex.eagle.personal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alterex.eagle.R;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.model.CommentItems;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;

import java.util.List;

public class SuggestAct extends BaseActivity {

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.view_build;
	}

	@Override
	public View initView(View mLoadedView) {
		assignEvent(R.drawable.back_icon,0,"纠错");
		
		return mLoadedView;

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case com.alterex.eagle.R.id.gl_right:
			UIUtils.startActivity(this, SlideMenuAct.class, true, null);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Ignores mDatas when drawing rows; each row comes from the same layout.
	 */
	class CommentAdapter extends DefaultAdapter<CommentItems> {

		public CommentAdapter(AbsListView mListView,
				List<CommentItems> mDatas) {
			super(mListView, mDatas);
		}

		@Override
		public int getCount() {
			// Fixed at 3, whatever the size of the list passed in.
			return 3;
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return UIUtils.inflate(R.layout.suggest_list_item);
		}
	}
}
