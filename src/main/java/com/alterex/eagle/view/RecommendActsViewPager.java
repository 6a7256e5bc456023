/*
 * A ViewPager whose pages are images that Picasso loads from each item's first_img_url, taken from
 * the list given to setImageUrls. A tap on a page reports the page's position to the
 * OnItemClickListener.
 */
package com.alterex.eagle.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alterex.eagle.R;
import com.alterex.eagle.model.RecommendActs;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 横向viewpager
 */
public class RecommendActsViewPager extends ViewPager {
    public List<RecommendActs.ItemsBean> imageUrls;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public RecommendActsViewPager(Context context) {
        super(context);
        mContext = context;
    }

    public RecommendActsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setImageUrls(List<RecommendActs.ItemsBean> imageUrls) {
        this.imageUrls = imageUrls;
        // A new adapter is set on every call, so the pager rebuilds its pages from the new list.
        setAdapter(new RecommendActsViewPagerAdatper());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    class RecommendActsViewPagerAdatper extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // pairs each view with its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i("123", "instantiateItem: " + imageUrls.size());
            ImageView imageView = ((ImageView) View.inflate(getContext(), R.layout.viewpager_item, null));

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the pages exist still
                    // receives clicks; position is the index into imageUrls.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });

            // The loading placeholder shows until Picasso delivers the image into the page.
            Picasso.with(mContext).load(imageUrls.get(position).first_img_url).placeholder(R.drawable.img_loading).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem, which was added to the container
            // there.
            container.removeView((View) object);
        }
    }
}
