/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no package registry
 * serves: pull to refresh and pull to load more, with only the members this app calls.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {
    void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    void setEnableRefresh(boolean enabled);

    void setEnableLoadMore(boolean enabled);

    void finishRefresh();

    void finishLoadMore();

    /**
     * Ends the load and stops further loads until resetNoMoreData.
     */
    void finishLoadMoreWithNoMoreData();

    void resetNoMoreData();
}
