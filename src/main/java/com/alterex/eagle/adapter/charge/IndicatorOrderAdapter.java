/*
 * Builds plain text tab titles for a ViewPager indicator, and tapping a title switches the pager
 * to that page. The title color is black when no color is given. The indicator is a line in the
 * main color, 5dp high and spanning each title's edges.
 */
package com.alterex.eagle.adapter.charge;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.change.ColorFlipPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class IndicatorOrderAdapter  extends CommonNavigatorAdapter {
    private String[] TITLE = null;
    private ViewPager vp = null;
    /**
     * 0 means no color was given, which falls back to black.
     */
    private int color;

    public IndicatorOrderAdapter(String[] title, ViewPager viewPager) {
        this.TITLE = title;
        this.vp = viewPager;
    }

    public IndicatorOrderAdapter(String[] title, ViewPager viewPager, int color) {
        this.TITLE = title;
        this.vp = viewPager;
        this.color = color;
    }


    @Override
    public int getCount() {
        return this.TITLE == null ? 0 : this.TITLE.length;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int i) {
        ColorFlipPagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
        // The same color is used for normal and selected, so selection is shown only by the line.
        if (color == 0) {
            simplePagerTitleView.setNormalColor(UIUtils.getColor(R.color.black));
            simplePagerTitleView.setSelectedColor(UIUtils.getColor(R.color.black));
        } else {
            simplePagerTitleView.setNormalColor(color);
            simplePagerTitleView.setSelectedColor(color);
        }
        // The titles array must hold at least getCount entries, which it does because the count is
        // its length.
        simplePagerTitleView.setText(TITLE[i]);
        simplePagerTitleView.animate();
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps directly to the tapped page index captured for this title.
                vp.setCurrentItem(i);
            }
        });
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setColors(UIUtils.getColor(R.color.main_color));
        // Converted from dp so the line keeps the same physical thickness across screen densities.
        indicator.setLineHeight(UIUtils.dip2px(5));
        indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
        return indicator;
    }
}
