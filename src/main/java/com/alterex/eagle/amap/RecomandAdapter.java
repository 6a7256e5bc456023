/*
 * BaseAdapter that lists PositionEntity rows in a ListView, with at most 20 shown. Each row shows
 * the entity's address and district, and a right-side tap on the row reports that entity to the
 * OnItemRightListener. notifyDataSetChanged also calls a UIUtils helper on the ListView passed to
 * the constructor whenever the data changes.
 */
package com.alterex.eagle.amap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.ItemLinearTextView;
import com.alterex.eagle.view.RelativeLayoutEventPatch;

import java.util.List;

public class RecomandAdapter extends BaseAdapter {

    private List<PositionEntity> mPositionEntities;
    private OnItemRightListener listener;

    private ListView mListView;

    public RecomandAdapter(Context context, List<PositionEntity> histories, ListView listView) {
        this.mListView = listView;
        mPositionEntities = histories;
       
        // The constructor sets this flag to true, but the one-argument setPositionEntities resets
        // it to false.
        isShowRightBtn = true;

    }

    public void setPositionEntities(List<PositionEntity> entities) {
        setPositionEntities(entities, false);
    }

    private boolean isShowRightBtn;

    public void setPositionEntities(List<PositionEntity> entities, boolean isShowRightBtn) {
        // The list is swapped without a refresh; a caller must call notifyDataSetChanged for the
        // rows and the list height to update.
        this.mPositionEntities = entities;
        this.isShowRightBtn = isShowRightBtn;
    }

    private final static int MAX_HISTORY = 20;

    @Override
    public int getCount() {
        // The cap limits the rows: 35 entries show 20 rows, and 5 show 5.
        return Math.min(MAX_HISTORY, mPositionEntities.size());

    }

    @Override
    public Object getItem(int position) {
        return mPositionEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart.
        return 0;
    }

    PositionEntity[] entities = new PositionEntity[0];

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are looked up once, with the holder kept on the
        // view's tag for reuse.
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.view_recommond);
            ViewHolder mHolder = new ViewHolder();
            mHolder.rl_parent = (RelativeLayoutEventPatch) convertView.findViewById(R.id.rl_parent);
            mHolder.tv_city_area = (FontsTextView) convertView.findViewById(R.id.tv_city_area);
            mHolder.tv_road_point = (ItemLinearTextView) convertView.findViewById(R.id.tv_road_point);
            mHolder.ibtn_show = (ImageView) convertView.findViewById(R.id.ibtn_show);
            convertView.setTag(mHolder);
        }
        // Rows are bound only when the row view is a RelativeLayoutEventPatch; any other view is
        // returned with its old content.
        if (convertView instanceof RelativeLayoutEventPatch) {
            ViewHolder mHolder = (ViewHolder) convertView.getTag();
            mHolder.ibtn_show.setVisibility(View.VISIBLE);
            mHolder.rl_parent.setOnClickView(mHolder.ibtn_show);
            // Final so that the anonymous listener below can capture this row's entity.
            final PositionEntity entity = mPositionEntities.get(position);
           
            // The listener is replaced on each bind, so a recycled row reports the entity it
            // currently shows rather than an earlier one.
            mHolder.rl_parent.setOnItemRightListener(new RelativeLayoutEventPatch.OnItemRightListener() {
                @Override
                public void onRightClick() {
                    if (listener != null) {
                        listener.onRightClick(entity);
                    }
                }
            });
            
            mHolder.tv_road_point.setText(entity.address);
            mHolder.tv_city_area.setText(entity.district);
        }
        return convertView;
    }

    public class ViewHolder {

        public FontsTextView tv_city_area;
        public ItemLinearTextView tv_road_point;
        public RelativeLayoutEventPatch rl_parent;
        public ImageView ibtn_show;
    }


    public interface OnItemRightListener {
        public void onRightClick(PositionEntity entity);

    }

    public OnItemRightListener getListener() {
        return listener;
    }

    public void setOnItemRightListener(OnItemRightListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // super runs first so the ListView sees the new data before the helper below is called on
        // it.
        super.notifyDataSetChanged();
        if (mListView != null) {
            // This step is skipped when the constructor was given a null ListView.
            UIUtils.setListViewHeightBasedOnChildren(mListView);
        }
    }
}
