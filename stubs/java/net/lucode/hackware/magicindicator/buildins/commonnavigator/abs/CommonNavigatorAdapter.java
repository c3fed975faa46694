/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no package
 * registry serves: tab titles over a ViewPager, with only the members this app calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /**
     * Null for no indicator.
     */
    public abstract IPagerIndicator getIndicator(Context context);
}
