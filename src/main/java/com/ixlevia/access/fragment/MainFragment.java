/*
 * Hosts the home screen: a two-page ViewPager of script and material fragments under a title
 * strip, a category popup whose list follows the selected tab, and a banner naming the first
 * missing permission. onActivityCreated runs initView once. initView builds the popup before the
 * pager and strip, because title taps call refresh, and refresh writes to the category label and
 * the popup adapter. Category choices are saved in SPHelperImpl under "cate_" plus the enum name.
 * refresh restores them, and onItemClick passes them to the matching child fragment. onResume
 * recomputes the banner every time the screen returns.
 */
package com.ixlevia.access.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlevia.access.R;
import com.ixlevia.access.adapter.FootTabPagerAdapter;
import com.ixlevia.access.adapter.ListPopAdapter;
import com.ixlevia.access.autoaccess.AccessibilityUtils;
import com.ixlevia.access.dialog.AuthDialogActivity;
import com.ixlevia.access.ui.BannerImageActivity;
import com.ixlevia.access.ui.SearchWordActivity;
import com.ixlevia.access.ui.SettingActivity;
import com.ixlevia.access.util.MsgListenerUtil;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class MainFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Its toString gives the SPHelperImpl key suffix, so the keys are "cate_SCRIPT" and
     * "cate_MATERIAL". Renaming a constant leaves the saved choice behind under the old key.
     */
    public enum FRAGMENT_TYPE {
        SCRIPT,//话术
        MATERIAL//素材
    }

    /**
     * This is the top of the Drawable level range. animateArrow sweeps the arrow's level between 0
     * and this value.
     */
    private static final int MAX_LEVEL = 10000;

    /**
     * Index 0 is treated as the script page and index 1 as the material page by refresh, matching
     * the order in which initView adds the fragments.
     */
    private static final String[] TAB_NAMES = {"话术库", "素材库"};
    private static final String[] SCRIPT_CATE_NAME = {"我的话术", "通用话术"};
    /**
     * Parallel to SCRIPT_CATE_NAME, since a popup position indexes both. Position 0 sends id 3 and
     * position 1 sends id 1 to ScriptFragment.setCate.
     */
    private static final int[] SCRIPT_CATE_ID = {3, 1};
    private static final String[] MATERIAL_CATE_NAME = {"通用素材"};
    private static final int[] MATERIAL_CATE_ID = {1};

    private FRAGMENT_TYPE mSelectType = FRAGMENT_TYPE.SCRIPT;

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    private View mRootView;
    private Activity mActivity;
    private boolean mActivityCreated;
    private FootTabPagerAdapter mPagerAdapter;

    private TextView auth_open_tv;
    private ImageView mFakeBannerView;//伪Banner
    private LinearLayout mAuthLay;
    private TextView mAuthTipTv;
    private ScriptFragment mScriptFragment;
    private MaterialFragment mMaterialFragment;

    private ListPopupWindow mListPopupWindow;
    private TextView mCateTv;

    private ObjectAnimator mArrowAnimator;
    private Drawable mArrowDrawable;

    private ListPopAdapter mAdapter;
    private String[] mCateArray = SCRIPT_CATE_NAME;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView reuses the cached root view, so this callback can run again for the same
        // instance. The flag stops initView, and with it the child fragments and listeners, from
        // being built twice.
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
            mRootView = inflater.inflate(R.layout.fragment_main, container, false);
        }
        // A View can have only one parent, so a cached root still attached to an old container is
        // detached before it is returned.
        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mViewPager = mRootView.findViewById(R.id.view_pager);
        mMagicIndicator = mRootView.findViewById(R.id.magic_indicator);
        mRootView.findViewById(R.id.main_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, SearchWordActivity.class));
            }
        });

        // Must run before the pager and strip are built, because title taps call refresh, which
        // uses the mCateTv and mAdapter set up here.
        initListPopWindow();

        List<BaseFragment> baseFragments = new ArrayList<>();
        mScriptFragment = ScriptFragment.newInstance();
        mMaterialFragment = MaterialFragment.newInstance();
        baseFragments.add(mScriptFragment);
        baseFragments.add(mMaterialFragment);
        // The order of this list fixes the page indices that refresh maps to SCRIPT and MATERIAL.
        mPagerAdapter = new FootTabPagerAdapter(getChildFragmentManager(), baseFragments, MainFragment.TAB_NAMES);
        mViewPager.setAdapter(mPagerAdapter);
        initMagicIndicator();

        auth_open_tv = mRootView.findViewById(R.id.auth_open_tv);
        auth_open_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mActivity, AuthDialogActivity.class), 1114);
            }
        });

        mFakeBannerView = mRootView.findViewById(R.id.banner);
        mFakeBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, BannerImageActivity.class));
            }
        });

        //获取无障碍权限、预授权
        mAuthLay = mRootView.findViewById(R.id.auth_ll);
        mAuthTipTv = mRootView.findViewById(R.id.auth_tip_tv);

        //进入首页后 判断是否进行过 预授权弹窗操作
        if (!SPHelperImpl.getBoolean("auth_dialog_show", false)) {
            startActivityForResult(new Intent(mActivity, AuthDialogActivity.class), 1114);
            SPHelperImpl.save("auth_dialog_show", true);
        }
    }

    //设置权限授权相关view的显示
    private void setAuthView() {
        // The banner shows unless all three grants are present. All three missing gives auth_all.
        // Otherwise the first missing one in the order float, accessibility, notify decides the
        // text. For example, float granted with the other two missing gives auth_support.
        boolean hasFloatPermiss = SettingActivity.isFloatPermissOpen(mActivity);
        boolean hasAidAccessiblity = AccessibilityUtils.isAccessibilityServiceEnabled(mActivity);
        boolean hasNotifyPermiss = MsgListenerUtil.notificationListenerEnable(mActivity);
        mAuthLay.setVisibility(View.VISIBLE);
        if (!hasFloatPermiss && !hasAidAccessiblity && !hasNotifyPermiss) {
            mAuthTipTv.setText(R.string.auth_all);
        } else if (!hasFloatPermiss) {
            mAuthTipTv.setText(R.string.auth_float);
        } else if (!hasAidAccessiblity) {
            mAuthTipTv.setText(R.string.auth_support);
        } else if (!hasNotifyPermiss) {
            mAuthTipTv.setText(R.string.auth_notify);
        } else {
            mAuthLay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume, so the banner picks up grants made in system settings or in
        // the auth dialog after returning.
        setAuthView();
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
                        // The selected title grows to 18 and the others drop back to 14, since the
                        // strip calls these callbacks on every page change.
                        setTextSize(18);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        setTextSize(14);
                    }
                };
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setText(TAB_NAMES[index]);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_8e98a7));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.color_070603));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                        // A title tap also switches the popup list and label to this tab's
                        // categories through refresh.
                        refresh(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null means no indicator line is drawn under the titles.
                return null;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    private void initListPopWindow() {
        mCateTv = mRootView.findViewById(R.id.cate_tv);
        mListPopupWindow = new ListPopupWindow(mActivity);
        mAdapter = new ListPopAdapter(mActivity, mCateArray);
        mListPopupWindow.setAdapter(mAdapter);
        mListPopupWindow.setAnchorView(mCateTv);
        // The popup is 120dp wide and aligned to the label's end edge. It is modal, so it holds
        // focus until dismissed.
        mListPopupWindow.setWidth(UIUtil.dip2px(mActivity, 120));
        mListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        mListPopupWindow.setDropDownGravity(Gravity.END);
        mListPopupWindow.setModal(true);
        mListPopupWindow.setOnItemClickListener(this);
        mCateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow moves to MAX_LEVEL on opening. The dismiss listener moves it back to
                // 0, whichever way the popup closes.
                animateArrow(true);
                mListPopupWindow.show();
            }
        });
        mListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateArrow(false);
            }
        });

        // Places the tinted arrow at the label's end. If initArrowDrawable returns null, the label
        // is left without an arrow.
        mArrowDrawable = initArrowDrawable();
        setArrowDrawableOrHide(mArrowDrawable);
        // The initial label is always the first script category, as are the lists, so the saved
        // script choice starts over there too; refresh is where a saved choice is restored.
        String firstName = mCateArray[0];
        mCateTv.setText(firstName);
        mAdapter.setSelectedCate(firstName);
        SPHelperImpl.save("cate_" + mSelectType.toString(), firstName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing fires the dismiss listener, which brings the arrow level back to 0.
        mListPopupWindow.dismiss();
        String cateName = "";
        // An out-of-range position leaves the name empty instead of indexing past the array.
        if (mCateArray.length > position) {
            cateName = mCateArray[position];
        }
        mCateTv.setText(cateName);
        mAdapter.setSelectedCate(cateName);
        mAdapter.setList(mCateArray);
        // The choice is saved under the current tab's key, for example "cate_MATERIAL", so each
        // tab keeps its own choice for refresh.
        SPHelperImpl.save("cate_" + mSelectType.toString(), cateName);
        // On the script tab, position 0 calls ScriptFragment.setCate(3). On the material tab,
        // position 0 calls MaterialFragment.setCate(1).
        if (mSelectType == FRAGMENT_TYPE.SCRIPT) {
            mScriptFragment.setCate(SCRIPT_CATE_ID[position]);
        } else {
            mMaterialFragment.setCate(MATERIAL_CATE_ID[position]);
        }
    }

    /**
     * Points the popup at the chosen tab's names and restores that tab's saved label. Any select
     * other than 0 or 1 keeps the previous tab. It updates only the label and list; it does not
     * call setCate on a child.
     */
    private void refresh(int select) {
        if (select == 0) {
            mCateArray = SCRIPT_CATE_NAME;
            mSelectType = FRAGMENT_TYPE.SCRIPT;
        } else if (select == 1) {
            mCateArray = MATERIAL_CATE_NAME;
            mSelectType = FRAGMENT_TYPE.MATERIAL;
        }
        String cateName = SPHelperImpl.getString("cate_" + mSelectType.toString(), "");
        // With no saved choice yet, as on the first switch to materials, the label falls back to
        // the first name in the list.
        if (TextUtils.isEmpty(cateName)) {
            cateName = mCateArray[0];
        }
        mCateTv.setText(cateName);
        mAdapter.setSelectedCate(cateName);
        mAdapter.setList(mCateArray);
    }

    private Drawable initArrowDrawable() {
        final int color = getResources().getColor(android.R.color.black);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.main_cate_arrow);
        if (drawable != null) {
            // wrap and mutate give this drawable its own state, so the tint and level changes do
            // not reach other drawables loaded from the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
            // The tint is skipped only for 0 or Integer.MAX_VALUE. Opaque black is neither, so it
            // is applied.
            if (color != Integer.MAX_VALUE && color != 0) {
                DrawableCompat.setTint(drawable, color);
            }
        }
        return drawable;
    }

    private void animateArrow(final boolean pointUp) {
        int start = pointUp ? 0 : MAX_LEVEL;
        int end = pointUp ? MAX_LEVEL : 0;

        // The "level" property is driven through Drawable.setLevel. Each call creates a new
        // animator that starts from a fixed end rather than the current level.
        mArrowAnimator = ObjectAnimator.ofInt(mArrowDrawable, "level", start, end);
        mArrowAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        mArrowAnimator.start();
    }

    private void setArrowDrawableOrHide(Drawable drawable) {
        // Puts the drawable at the end position, sized to its intrinsic bounds. Passing null
        // clears it, which is the hide case.
        mCateTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is read from the 1114 result. The permission banner is refreshed by onResume
        // when this screen returns instead.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
