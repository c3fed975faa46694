/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no package
 * registry serves: tab titles over a ViewPager, with only the members this app calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * A mark drawn over the titles, told where the pager stands.
 */
public interface IPagerIndicator {
    void onPositionChanged(List<View> titleViews, int position, float positionOffset);
}
