// Small replacement for MagicIndicator: the app's adapter gives the titles and the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    /** The title view for tab index; it must be a View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The indicator drawn over the titles; it must be a View. */
    public abstract IPagerIndicator getIndicator(Context context);
}
