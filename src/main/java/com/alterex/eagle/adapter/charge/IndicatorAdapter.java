/*
 * Builds tab titles for a ViewPager indicator, one per string, and tapping a title switches the
 * pager to that page. An optional icon array puts one drawable to the left of each title. A color
 * of 0 means black for the titles. The orange line indicator spans each title's edges.
 */
package com.alterex.eagle.adapter.charge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.change.ColorFlipPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class IndicatorAdapter extends CommonNavigatorAdapter {
    private String[] TITLE = null;
    private ViewPager vp = null;
    /**
     * Indexed in parallel with the titles, so it needs at least as many entries as there are
     * titles.
     */
    private int[] ing;
    /**
     * Left at 0 by the two-argument constructor, which selects black; a literal color value of 0
     * therefore cannot be chosen.
     */
    private int color;


    public IndicatorAdapter (String[] title, ViewPager viewPager) {
        this.TITLE = title;
        this.vp = viewPager;
    }
    public IndicatorAdapter (String[] title, ViewPager viewPager,int color) {
        this.TITLE = title;
        this.vp = viewPager;
        this.color = color;
    }

    public IndicatorAdapter(String[] title, int[] ing, ViewPager viewPager,int color) {
        this.TITLE = title;
        this.ing = ing;
        this.vp = viewPager;
        this.color = color;
    }

    @Override
    public int getCount() {
        return this.TITLE == null? 0:this.TITLE.length;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int i) {
        ColorFlipPagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
        // Normal and selected colors are set the same, so titles do not change color when
        // selected.
        if(color == 0){
            simplePagerTitleView.setNormalColor(UIUtils.getColor(R.color.black));
            simplePagerTitleView.setSelectedColor(UIUtils.getColor(R.color.black));
        }else {
            simplePagerTitleView.setNormalColor(color);
            simplePagerTitleView.setSelectedColor(color);
        }
        Drawable drawable;
        if(ing!=null){
            drawable = UIUtils.getDrawable(ing[i]);
            // setCompoundDrawables uses the drawable's bounds, so without setting them the icon
            // would not be drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            simplePagerTitleView.setCompoundDrawables(drawable, null, null, null);
        }

        simplePagerTitleView.setText(TITLE[i]);
        simplePagerTitleView.animate();
        // i is final so this listener can capture it; each title sends the pager to its own index.
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vp.setCurrentItem(i);
            }
        });
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setColors(UIUtils.getColor(R.color.orange));
        indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
        return indicator;
    }
}
