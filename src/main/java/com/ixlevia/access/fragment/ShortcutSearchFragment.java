/*
 * Shows paged search results for a keyword in a pull-to-refresh list, and shares a row when it is
 * tapped. search stores the keyword and resets paging, then refresh builds the request and sends
 * it with the stored token. Its callback either fills or extends the adapter through showList, or
 * swaps in the empty or offline panel through showEmpty. If the response code is not 0, it drops
 * the token and opens the login screen, and an OK result from that screen runs a fresh refresh.
 * Taps reach onClick, which sends text at once or first downloads image, video or file content,
 * then shares it through shareFileToWw. initView must have run before refresh or the show methods,
 * because they use the views it looks up.
 */
package com.ixlevia.access.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.ixlevia.access.MaterialApp;
import com.ixlevia.access.R;
import com.ixlevia.access.adapter.BaseRecyclerAdapter;
import com.ixlevia.access.adapter.BaseViewHolder;
import com.ixlevia.access.adapter.ShortcutMaterialListItemAdapter;
import com.ixlevia.access.data.ContentRespond;
import com.ixlevia.access.ui.LoginActivity;
import com.ixlevia.access.util.Global;
import com.ixlevia.access.util.HtmlRegexpUtil;
import com.ixlevia.access.util.HttpLess;
import com.ixlevia.access.util.LogHelper;
import com.ixlevia.access.util.NetTools;
import com.ixlevia.access.util.SPHelperImpl;
import com.ixlevia.access.util.ShareUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class ShortcutSearchFragment extends BaseFragment implements BaseRecyclerAdapter.ViewClickListener {

    public static ShortcutSearchFragment newInstance() {
        ShortcutSearchFragment fragment = new ShortcutSearchFragment();
        return fragment;
    }

    private View mRootView;
    /**
     * Guards onActivityCreated so that initView runs once per instance, because the root view and
     * the listeners set on it are kept when the view is recreated.
     */
    private boolean mActivityCreated;
    private Activity mActivity;

    private RefreshLayout shortcut_search_refreshLayout;
    private RecyclerView shortcut_search_recyclerview;
    private BaseRecyclerAdapter mListAdapter;
    /**
     * The 1-based page most recently asked for; refresh sets it to 1 or adds one to it before the
     * request is sent.
     */
    private int mCurrentPage = 1;
    /**
     * Page count from the last successful response; it starts at 1 so that the first page passes
     * the bound in refresh.
     */
    private int mTotalPage = 1;
    private String mSearchKeyword = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated can run again when the fragment's view is recreated; the kept
        // mRootView already has its views wired, so setup is skipped.
        if (mActivityCreated) {
            return;
        }
        mActivityCreated = true;

        mActivity = getActivity();
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused on later calls, so the views and listeners set up
        // in initView stay valid.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_shortcut_search, container, false);
        }
        // A reused view may still be attached to its previous container; it is detached first
        // because a view can have only one parent.
        if (mRootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private ProgressBar mWaitingBar;
    private ImageView mWaitingImg;
    private RelativeLayout mWaitingLayout;
    private TextView mWaitingTv;
    private TextView mWaitingBtn;

    private void initView() {
        shortcut_search_refreshLayout = mRootView.findViewById(R.id.shortcut_search_refreshLayout);
        shortcut_search_recyclerview = mRootView.findViewById(R.id.shortcut_search_recyclerview);

        shortcut_search_recyclerview.setLayoutManager(new LinearLayoutManager(mActivity));
        shortcut_search_recyclerview.setItemAnimator(new DefaultItemAnimator());
        shortcut_search_refreshLayout.setOnRefreshLoadMoreListener(loadListener);

        mWaitingBar = mRootView.findViewById(R.id.wait_progress_bar);
        mWaitingTv = mRootView.findViewById(R.id.wait_textview);
        mWaitingLayout = mRootView.findViewById(R.id.wait_layout);
        mWaitingImg = mRootView.findViewById(R.id.wait_image);
        mWaitingBtn = mRootView.findViewById(R.id.wait_btnview);
        // The retry button on the empty or offline panel shows the spinner and asks for page 1
        // again.
        mWaitingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                refresh(true);
            }
        });

        // Starts on the empty or offline panel with the refresh layout hidden, so nothing is
        // fetched until search or retry runs.
        showEmpty();
    }

    /**
     * Pulling down reloads from page 1; pulling up asks for the next page.
     */
    private OnRefreshLoadMoreListener loadListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            refresh(true);
        }

        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            refresh(false);
        }
    };

    private void refresh(boolean isRefresh) {
        // Example: on page 2 with mTotalPage 3, a load-more asks for page 3; the next load-more
        // makes the page 4, which is over 3, so no request is sent.
        mCurrentPage = isRefresh ? 1 : mCurrentPage + 1;
        if (mCurrentPage > mTotalPage) {
            // Past the last page the footer switches to its no-more-data state; only a refresh
            // clears it, through resetNoMoreData.
            shortcut_search_refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        String params;
        // The keyword is URL-encoded as UTF-8 so that spaces and non-ASCII text survive in the
        // query; the unencoded fallback is reached only if UTF-8 is not supported.
        try {
            params = "/ltb/v1/search?keyword=" + URLEncoder.encode(mSearchKeyword, "UTF-8") + "&page=" + mCurrentPage;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            params = "/ltb/v1/search?keyword=" + mSearchKeyword + "&page=" + mCurrentPage;
        }

        ContentValues cv = new ContentValues();
        // The value stored under the key token in SPHelperImpl is sent as a bearer Authorization
        // header.
        cv.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
        System.out.println("https://api.material-service.example" + params);
        HttpLess.$get("https://api.material-service.example" + params, cv, new HttpLess.CallBack() {
            @Override
            public void onFinish(String result) {
                LogHelper.d("shortcut material result : " + result);
                // A null result stops the refresh or load-more indicator and leaves the current list
                // as it is; a failed page is asked for again by the next load-more, and while no
                // list shows, the spinner gives way to the offline or empty state.
                if (result == null) {
                    if (isRefresh) {
                        shortcut_search_refreshLayout.finishRefresh();
                        shortcut_search_refreshLayout.resetNoMoreData();
                        if (mWaitingLayout.getVisibility() == View.VISIBLE) {
                            showEmpty();
                        }
                    } else {
                        mCurrentPage--;
                        shortcut_search_refreshLayout.finishLoadMore();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A code other than 0, or a missing code read as -1, is treated as an auth
                        // failure: the token is removed and login opens with request code 1112,
                        // which onActivityResult matches.
                        if (json.optInt("code", -1) != 0) {
                            SPHelperImpl.remove("token");
                            finishLoading(shortcut_search_refreshLayout, isRefresh);
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            startActivityForResult(intent, 1112);
                        } else {
                            ContentRespond respond = GsonUtils.fromJson(result, ContentRespond.class);
                            if (respond != null) {
                                List<ContentRespond.ContentModel> data = respond.data;
                                // mTotalPage is taken from every parsed response, so later
                                // load-mores are bounded by the newest count.
                                mTotalPage = respond.totalPage;
                                // An empty load-more only ends its indicator, so the rows shown stay.
                                if (data == null || data.size() == 0) {
                                    finishLoading(shortcut_search_refreshLayout, isRefresh);
                                    if (isRefresh) {
                                        showEmpty();
                                    }
                                } else {
                                    showList(isRefresh, data);
                                }
                            } else {
                                // A null result from Gson shows the empty panel for both a refresh
                                // and a load-more, unlike an empty data list.
                                finishLoading(shortcut_search_refreshLayout, isRefresh);
                                showEmpty();
                            }
                        }
                    } catch (Throwable throwable) {
                        // Any parse failure, including a cast or Gson error, falls back to the
                        // empty state on a refresh; a load-more keeps the rows shown.
                        finishLoading(shortcut_search_refreshLayout, isRefresh);
                        if (isRefresh) {
                            showEmpty();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1112 is the request code refresh uses when it opens the login screen; a successful login
        // reloads page 1 with the current keyword.
        if (requestCode == 1112 && resultCode == Activity.RESULT_OK) {
            refresh(true);
        }
    }

    /**
     * The adapter is built once, from the first non-empty page, and reused after that; each later
     * page goes through its refresh or loadMore method. The matching indicator is then finished,
     * and a refresh also resets no-more-data so that load-more works again after the last page was
     * reached.
     */
    private void showList(boolean isRefresh, List<ContentRespond.ContentModel> list) {
        ((SmartRefreshLayout) shortcut_search_refreshLayout).setVisibility(View.VISIBLE);
        mWaitingLayout.setVisibility(View.GONE);
        if (mListAdapter == null) {
            mListAdapter = new ShortcutMaterialListItemAdapter(list, R.layout.item_shortcut_list);
            mListAdapter.setViewClickListener(this);
            mListAdapter.setOpenAnimationEnable(false);
            shortcut_search_recyclerview.setAdapter(mListAdapter);
        }
        if (isRefresh) {
            mListAdapter.refresh(list);
            shortcut_search_refreshLayout.finishRefresh();
            shortcut_search_refreshLayout.resetNoMoreData();
        } else {
            mListAdapter.loadMore(list);
            shortcut_search_refreshLayout.finishLoadMore();
        }
    }

    /**
     * Hides the list and shows the waiting panel with an image in place of the spinner; the image,
     * the message and the retry button depend on whether NetTools reports a connection, and only
     * the offline case shows retry.
     */
    private void showEmpty() {
        ((SmartRefreshLayout) shortcut_search_refreshLayout).setVisibility(View.GONE);

        mWaitingLayout.setVisibility(View.VISIBLE);
        mWaitingImg.setVisibility(View.VISIBLE);
        mWaitingBar.setVisibility(View.INVISIBLE);
        mWaitingImg.setVisibility(View.VISIBLE);
        if (!NetTools.isConnected(mActivity)) {
            mWaitingImg.setImageResource(R.drawable.waiting_error);
            mWaitingTv.setText("网络未连接");
            mWaitingBtn.setVisibility(View.VISIBLE);
        } else {
            mWaitingImg.setImageResource(R.drawable.waiting_empty_data);
            mWaitingTv.setText("暂无数据");
            mWaitingBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the spinner and loading text with no image or retry button; only the retry button
     * calls this, and the panel stays until showList or showEmpty replaces it.
     */
    private void showLoading() {
        ((SmartRefreshLayout) shortcut_search_refreshLayout).setVisibility(View.GONE);

        mWaitingLayout.setVisibility(View.VISIBLE);
        mWaitingImg.setVisibility(View.INVISIBLE);
        mWaitingBar.setVisibility(View.VISIBLE);
        mWaitingBtn.setVisibility(View.INVISIBLE);
        mWaitingTv.setText("正在加载...");
    }

    /**
     * Resetting mTotalPage to 1 lets page 1 pass the bound in refresh even if the previous
     * response reported 0 pages.
     */
    public void search(String keyword) {
        System.out.println("search");
        mSearchKeyword = keyword;
        mCurrentPage = 1;
        mTotalPage = 1;
        refresh(true);
    }

    @Override
    public void onClick(View view, int position) {
        // The row's type field chooses how it is shared: text and link rows are sent at once as
        // text with HTML removed, and image, video and file rows are downloaded first. A type that
        // matches none of the branches does nothing.
        ContentRespond.ContentModel model = (ContentRespond.ContentModel) mListAdapter.get(position);
        if (model.type == BaseViewHolder.VIEW_TYPE.TEXT.value()) {

            // Global.mIsPosting is set before every share, both here and in shareFileToWw.
            Global.mIsPosting = true;
            ContentRespond.TextModel item = (ContentRespond.TextModel) model.getModel();
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_TEXT_LINK, HtmlRegexpUtil.filterHtml(item.text));

        } else if (model.type == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE.value()) {

            ContentRespond.ImageModel item = (ContentRespond.ImageModel) model.getModel();
            downloadFile(item.image, BaseViewHolder.VIEW_TYPE.TEXT_IMAGE);

        } else if (model.type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {

            ContentRespond.VideoModel item = (ContentRespond.VideoModel) model.getModel();
            downloadFile(item.video, BaseViewHolder.VIEW_TYPE.TEXT_VIDEO);

        } else if (model.type == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {

            ContentRespond.FileModel item = (ContentRespond.FileModel) model.getModel();
            downloadFile(item.url, BaseViewHolder.VIEW_TYPE.TEXT_FILE);

        } else if (model.type == BaseViewHolder.VIEW_TYPE.TEXT_LINK.value()) {

            Global.mIsPosting = true;
            ContentRespond.LinkModel item = (ContentRespond.LinkModel) model.getModel();
            // The link's title, with HTML removed, is sent followed directly by its URL, with
            // nothing between them.
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_TEXT_LINK, HtmlRegexpUtil.filterHtml(item.title) + item.url);
        }
    }

    /**
     * The local name is the URL's last path segment, in a folder named by the MD5 of the whole URL:
     * ".../x/pic.jpg" gives ROOT_PATH + md5 + "/pic.jpg". An existing file there is shared without
     * downloading.
     */
    private void downloadFile(String shareFileUrl, BaseViewHolder.VIEW_TYPE vtype) {
        File fromFile = new File(shareFileUrl);
        final String fileName = fromFile.getName();
        String folder = MaterialApp.downloadFolder(shareFileUrl);
        String path = folder + fileName;

        File localFile = new File(path);
        if (localFile.exists()) {
            shareFileToWw(path, fileName, vtype);
        } else {
            // The request is tagged with this fragment so that OkGo can cancel it by tag. On
            // success the saved file is shared only if it exists; a failed download is only
            // logged, so the tap has no visible result.
            OkGo.<File>get(shareFileUrl)
                    .tag(this)
                    .execute(new FileCallback(folder, fileName) {  //文件下载时，可以指定下载的文件目录和文件名
                        @Override
                        public void onSuccess(Response<File> response) {
                            LogHelper.e("onSuccess: 下载成功 " + response.body().getAbsolutePath());
                            if (response.body().exists()) {
                                shareFileToWw(response.body().getAbsolutePath(), fileName, vtype);
                            }
                        }

                        @Override
                        public void onError(Response<File> response) {
                            LogHelper.e("onError:downloadProgress ---" + response.getException().getMessage());
                            LogHelper.e("onError: 下载失败");
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            LogHelper.e("onError:downloadProgress ---" + progress.currentSize);
                        }
                    });
        }
    }

    /**
     * Any other type sends nothing but still sets mIsPosting.
     */
    private void shareFileToWw(String path, String fileName, BaseViewHolder.VIEW_TYPE vtype) {
        Global.mIsPosting = true;
        // Each downloaded type maps to its share type, and the local file path is passed rather
        // than the URL.
        if (vtype == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE) {
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_IMAGE, path);
        } else if (vtype == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO) {
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_VIDEO, path);
        } else if (vtype == BaseViewHolder.VIEW_TYPE.TEXT_FILE) {
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_FILE, path);
        }
    }
}
