/*
 * Shows the reply categories under one parent category as swipeable tabs: it fetches the child
 * categories for mCate, builds one ContentFragment per child in a ViewPager, and draws a
 * MagicIndicator tab strip bound to that pager. The root view is inflated once and reused, and
 * setup runs once per instance. A response whose code is not 0 is treated as an invalid login: the
 * token is removed and LoginActivity is started with request code 1112, and a successful login
 * reloads the list. setCate switches the parent category and rebuilds all pages from the new
 * response.
 */
package com.ixlevia.access.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.GsonUtils;
import com.ixlevia.access.R;
import com.ixlevia.access.adapter.FootTabPagerAdapter;
import com.ixlevia.access.data.CateRespond;
import com.ixlevia.access.ui.LoginActivity;
import com.ixlevia.access.util.HttpLess;
import com.ixlevia.access.util.LogHelper;
import com.ixlevia.access.util.SPHelperImpl;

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

import org.json.JSONObject;

public class ScriptFragment extends BaseFragment {

    private View mRootView;
    private Activity mActivity;
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    private FootTabPagerAdapter mPagerAdapter;
    private boolean mActivityCreated;
    /**
     * Sent as the parent query parameter and passed to every ContentFragment page.
     */
    private int mCate = 3; // 父分类id
    /**
     * Replaced only by a successful, non-empty response; the navigator adapter reads it for its
     * count and titles, so it must stay in step with the pager's pages.
     */
    private List<CateRespond.CateModel> mDataList = new ArrayList<>();

    public static ScriptFragment newInstance() {
        return new ScriptFragment();
    }

    /**
     * The request URL is built from the mCate field, so the field is assigned before loadData is
     * called.
     */
    public void setCate(int cate) {
        mCate = cate;
        loadData(mCate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivityCreated) {
            return;
        }
        mActivityCreated = true;
        mActivity = getActivity();
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_script, container, false);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mViewPager = mRootView.findViewById(R.id.view_pager);
        mMagicIndicator = mRootView.findViewById(R.id.magic_indicator);
        loadData(mCate);
    }

    /**
     * Fragments and labels are filled at the same index, so page i shows category i; for example,
     * categories with ids 5 and 9 give pages ContentFragment(SCRIPT, mCate, 5) and
     * ContentFragment(SCRIPT, mCate, 9). A new adapter replaces any earlier set of pages.
     */
    private void setLabel() {
        List<BaseFragment> fragments = new ArrayList<>();
        String[] labels = new String[mDataList.size()];
        for (int i = 0; i < mDataList.size(); i++) {
            fragments.add(ContentFragment.newInstance(MainFragment.FRAGMENT_TYPE.SCRIPT, mCate, mDataList.get(i).id));
            labels[i] = mDataList.get(i).name;
        }
        mPagerAdapter = new FootTabPagerAdapter(getChildFragmentManager(), fragments, labels);
        mViewPager.setAdapter(mPagerAdapter);
        initMagicIndicator();
    }

    private void loadData(int cate) {
        ContentValues headers = new ContentValues();
        headers.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
        HttpLess.$get("https://api.backend.example/ltb/v1/replycate/list?parent=" + mCate, headers, new HttpLess.CallBack() {
            @Override
            public void onFinish(String data) {
                LogHelper.d("Cate List: " + data);
                if (data == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // A missing code defaults to -1, so it takes the login path just like an
                    // explicit error code.
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        SPHelperImpl.remove("token");
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult, which reloads on code 1112.
                        startActivityForResult(new Intent(mActivity, LoginActivity.class), 1112);
                    } else {
                        CateRespond respond = GsonUtils.fromJson(data, CateRespond.class);
                        List<CateRespond.CateModel> dataList = respond.data;
                        // An empty or missing list keeps the tabs currently shown.
                        if (dataList == null || dataList.size() == 0) {
                            return;
                        }
                        mDataList = dataList;
                        setLabel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from login reloads; cancelling leaves the tabs as they were.
        if (requestCode == 1112 && resultCode == Activity.RESULT_OK) {
            loadData(mCate);
        }
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Besides the color change, the selected title is drawn bold and a deselected one
                // goes back to normal weight.
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context) {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                };
                simplePagerTitleView.setText(mDataList.get(index).name);
                // An 18dp side padding is converted to pixels for the screen density.
                simplePagerTitleView.setPadding(UIUtil.dip2px(context, 18), 0, UIUtil.dip2px(context, 18), 0);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_151b24));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.color_1872f9));
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title jumps the pager to that title's captured index.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Draws a 3dp line under the selected title in the same color as the selected
                // text.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(getResources().getColor(R.color.color_1872f9));
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator in step with page swipes; the listener of an earlier bind
        // goes first, so the indicator follows the pager once.
        mViewPager.clearOnPageChangeListeners();
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }
}
