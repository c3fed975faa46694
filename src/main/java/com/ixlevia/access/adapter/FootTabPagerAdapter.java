/*
 * Supplies the fragments behind a tabbed pager, with one tab per title. The titles array sets both
 * the page count and the tab labels.
 */
package com.ixlevia.access.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixlevia.access.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FootTabPagerAdapter extends FragmentPagerAdapter {
    private List<String> mDataList = new ArrayList<>();
    private List<BaseFragment> mFragments;


    public FootTabPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, String[] list) {
        super(fm);
        // With a null array or list, the count stays 0 and mFragments stays null, so no page is
        // ever requested.
        if (list == null || fragments == null) {
            return;
        }
        mFragments = fragments;
        mDataList = Arrays.asList(list);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mDataList == null) {
            return "";
        }
        return mDataList.get(position);
    }

    @Override
    public int getCount() {
        if (mDataList == null) {
            return 0;
        }
        return mDataList.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Fragment i belongs to title i, so the fragment list must be at least as long as the
        // titles.
        return mFragments.get(i);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names a kept fragment after this id, so two equal titles would
        // share one id and the same fragment tag.
        return mDataList.get(position).hashCode();
    }

    /**
     * 在notifyDataSetChanged时，为了确保刷新每个页面，让getItemPosition针对任何页面都为POSITION_NONE
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
