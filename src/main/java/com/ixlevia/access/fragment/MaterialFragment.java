/*
 * Shows the materials of one category as five pages, one per content type, under a title strip
 * with an underline. initView stores the views and calls refresh. refresh builds one new
 * ContentFragment per tab from MATERIAL, the current mCate and that tab's TAB_ID entry, then sets
 * a new adapter and rebuilds the strip. setCate, called from the host's category popup, changes
 * mCate and runs refresh again, so the pages are rebuilt rather than updated in place.
 */
package com.ixlevia.access.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevia.access.R;
import com.ixlevia.access.adapter.FootTabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class MaterialFragment extends BaseFragment {

    private static final String[] TAB_NAMES = {"文字", "文件", "图片", "视频", "图文链接"};
    /**
     * Parallel to TAB_NAMES but not in ascending order. For example, the second tab passes id 6
     * and the fifth passes id 2 to ContentFragment.
     */
    private static final int[] TAB_ID = {0, 6, 1, 3, 2};
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    private View mRootView;
    private Activity mActivity;
    private boolean mActivityCreated;
    private FootTabPagerAdapter mPagerAdapter;

    /**
     * Starts at 1, the id of the single material category the host offers, so pages built before
     * any setCate use it.
     */
    private int mCate = 1;

    public static MaterialFragment newInstance() {
        return new MaterialFragment();
    }

    /**
     * refresh uses mViewPager, so this must be called only after onActivityCreated has run
     * initView.
     */
    public void setCate(int cate) {
        mCate = cate;
        refresh();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs once per instance, because onCreateView reuses the cached root view when
        // the view is recreated.
        if (mActivityCreated) {
            return;
        }
        mActivityCreated = true;
        mActivity = getActivity();
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //为防止在ViewPage中使用Fragment出现重复加载问题
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_material, container, false);
        }
        // Detaches a cached root from its earlier parent before it is reused.
        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mViewPager = mRootView.findViewById(R.id.view_pager);
        mMagicIndicator = mRootView.findViewById(R.id.magic_indicator);
        refresh();
    }

    private void refresh() {
        // Every call creates five new fragments and a new adapter that replaces the previous one
        // on the pager.
        List<BaseFragment> baseFragments = new ArrayList<>();
        for (int i = 0; i < TAB_NAMES.length; i++) {
            baseFragments.add(ContentFragment.newInstance(MainFragment.FRAGMENT_TYPE.MATERIAL,mCate,TAB_ID[i]));
        }
        mPagerAdapter = new FootTabPagerAdapter(getChildFragmentManager(), baseFragments, MaterialFragment.TAB_NAMES);
        mViewPager.setAdapter(mPagerAdapter);
        // The strip is rebuilt as well, so its titles and binding follow the new adapter.
        initMagicIndicator();
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return TAB_NAMES.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context) {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        // Bold marks the selected title, and every title stays at size 14.
                        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                };
                simplePagerTitleView.setText(TAB_NAMES[index]);
                // Adds 18dp of padding on each side of every title.
                simplePagerTitleView.setPadding(UIUtil.dip2px(context, 18), 0, UIUtil.dip2px(context, 18), 0);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_151b24));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.color_1872f9));
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line spans the title's content width instead of the whole title cell. It is
                // 3dp tall and uses the selected color.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(getResources().getColor(R.color.color_1872f9));
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // The listener of an earlier bind goes, so the indicator follows the pager once.
        mViewPager.clearOnPageChangeListeners();
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }
}
