/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no package
 * registry serves: tab titles over a ViewPager, with only the members this app calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title, told when it is selected and while the pager moves towards or away from it.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
