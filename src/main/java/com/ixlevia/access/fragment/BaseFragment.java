package com.ixlevia.access.fragment;

import android.support.v4.app.Fragment;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * The type of every page that FootTabPagerAdapter holds.
 */
public class BaseFragment extends Fragment {

    /**
     * Ends the layout's pending refresh or load-more, so its indicator stops and the next pull is
     * taken.
     */
    protected static void finishLoading(RefreshLayout layout, boolean isRefresh) {
        if (isRefresh) {
            layout.finishRefresh();
        } else {
            layout.finishLoadMore();
        }
    }
}
