/*
 * Shows a paged list of content items for one category or one search keyword inside a
 * pull-to-refresh layout, and lets the user open or share each item. The factory methods store the
 * kind, ids or keyword in the arguments, and onActivityCreated reads them once, builds the views
 * and starts the first load. loadData fetches a page with the saved token. Its callback passes the
 * items to showList, shows the empty state, or removes the token and opens login, whose OK result
 * starts a fresh load. Item clicks open the item by its type, while the share action sends text
 * directly or downloads the file first and passes it to shareFileToWw.
 */
package com.ixlevia.access.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.ixlevia.access.MaterialApp;
import com.ixlevia.access.R;
import com.ixlevia.access.adapter.BaseRecyclerAdapter;
import com.ixlevia.access.adapter.BaseViewHolder;
import com.ixlevia.access.adapter.ContentAdapter;
import com.ixlevia.access.adapter.SpecialAdapter;
import com.ixlevia.access.data.ContentRespond;
import com.ixlevia.access.dialog.TextDetailDialog;
import com.ixlevia.access.tbs.FileDisplayActivity;
import com.ixlevia.access.ui.BrowserActivity;
import com.ixlevia.access.ui.LoginActivity;
import com.ixlevia.access.ui.VideoPlayActivity;
import com.ixlevia.access.util.GlideImageEngine;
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
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.json.JSONObject;

/**
 * Serves as both the item click listener and the adapter's view click listener: onItemClick opens
 * an item and onClick shares it.
 */
public class ContentFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, BaseRecyclerAdapter.ViewClickListener {

    /**
     * Argument keys written by the two newInstance variants and read back once in
     * onActivityCreated.
     */
    public static final String KEY_TYPE = "fragment_type";
    public static final String KEY_CATE_ID = "cate_id";
    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_SEARCH_KEYWORD = "search_keyword";

    private View mRootView;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter mAdapter;
    private TextView mWaitingTv;
    private TextView mWaitingBtn;
    private ImageView mWaitingImg;
    private RelativeLayout mWaitingLayout;
    private ProgressBar mWaitingBar;
    /**
     * mCurrentPage is the last page asked for, counting from 1, and mTotalPage is the page count
     * from the last successful response, which caps load-more.
     */
    private int mCurrentPage = 1;
    private int mTotalPage = 1;
    private MainFragment.FRAGMENT_TYPE mType;
    /**
     * Set on the first onActivityCreated so that a later call does not rebuild the views or
     * reload.
     */
    private boolean mActivityCreated;
    private Activity mActivity;
    private int mCateId;
    private int mContentId;
    private String mSearchKeyword;

    /**
     * Builds a category list. The type picks the endpoint and adapter, and contentId goes into the
     * request; a MATERIAL list with contentId 1 or 3 also gets a two-column grid.
     */
    public static ContentFragment newInstance(MainFragment.FRAGMENT_TYPE type, int cateId,int contentId) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_TYPE, type);
        args.putInt(KEY_CATE_ID, cateId);
        args.putInt(KEY_CONTENT_ID, contentId);
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the keyword is stored, so onActivityCreated sets mType to null and both ids to 0. The
     * non-empty keyword then selects the search endpoint, the single-column layout and
     * SpecialAdapter.
     */
    public static ContentFragment newInstance(String keyword) {
        Bundle args = new Bundle();
        args.putString(KEY_SEARCH_KEYWORD, keyword);
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These defaults stay in force only when the fragment has no arguments at all.
     */
    public ContentFragment() {
        mType = MainFragment.FRAGMENT_TYPE.MATERIAL;
        mCateId = 1;
        mContentId = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivityCreated) return;
        mActivityCreated = true;
        mActivity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = (MainFragment.FRAGMENT_TYPE) bundle.getSerializable(KEY_TYPE);
            mCateId = bundle.getInt(KEY_CATE_ID);
            mContentId = bundle.getInt(KEY_CONTENT_ID);
            mSearchKeyword = bundle.getString(KEY_SEARCH_KEYWORD);
        }
        initView();
        loadData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused on later calls. It is taken off its old parent
        // first, because Android throws IllegalStateException when a view that still has a parent
        // is added to a new one.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_content, container, false);
        }

        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mRefreshLayout = mRootView.findViewById(R.id.refreshLayout);
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        // Example: MATERIAL with contentId 3 gets a two-column grid with 14dp spacing, while
        // MATERIAL with contentId 2, or any other type, gets a single column.
        if (mType != MainFragment.FRAGMENT_TYPE.MATERIAL || (mContentId != 1 && mContentId != 3)) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(UIUtil.dip2px(mActivity, 14)));
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SmartRefreshLayout) mRefreshLayout).setVisibility(View.GONE);
        mRefreshLayout.setOnRefreshLoadMoreListener(loadListener);

        mWaitingBar = mRootView.findViewById(R.id.wait_progress_bar);
        mWaitingTv = mRootView.findViewById(R.id.wait_textview);
        mWaitingLayout = mRootView.findViewById(R.id.wait_layout);
        mWaitingImg = mRootView.findViewById(R.id.wait_image);
        mWaitingBtn = mRootView.findViewById(R.id.wait_btnview);
        // The retry button starts a fresh load from page 1.
        mWaitingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadData(true);
            }
        });
        showLoading();
    }

    private OnRefreshLoadMoreListener loadListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            loadData(true);
        }

        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            loadData(false);
        }
    };

    /**
     * Example: once page 3 of 3 is shown, a load-more makes mCurrentPage 4, which exceeds
     * mTotalPage, so it ends with no-more-data and sends no request.
     */
    private void loadData(boolean isRefresh) {
        mCurrentPage = isRefresh ? 1 : mCurrentPage + 1;
        // A refresh is always sent, even after a response that reported no pages at all.
        if (!isRefresh && mCurrentPage > mTotalPage) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        String path;
        // A non-empty keyword wins over the type. Otherwise MATERIAL uses the material endpoint
        // with type set to mContentId, and every other type uses fastreply with cate set to
        // mContentId. The keyword is URI-encoded so spaces or an ampersand cannot split the query.
        if (TextUtils.isEmpty(mSearchKeyword)) {
            path = "/ltb/v1/fastreply/page?cate=" + mContentId + "&page=" + mCurrentPage;
            if (MainFragment.FRAGMENT_TYPE.MATERIAL == mType) {
                path = "/ltb/v1/material/page?type=" + mContentId + "&page=" + mCurrentPage;
            }
        } else {
            path = "/ltb/v1/search?keyword=" + Uri.encode(mSearchKeyword) + "&page=" + mCurrentPage;
        }
        LogHelper.d("content url : " + path);
        ContentValues header = new ContentValues();
        // The token is read from the key "token", the same key that is removed below when the
        // response code is not 0.
        header.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
        HttpLess.$get("https://api.example" + path, header, new HttpLess.CallBack() {
            @Override
            public void onFinish(String result) {
                LogHelper.d("content result : " + result);
                // A null result counts as a failed request. On refresh the empty state appears
                // only if no adapter exists yet, so a list already on screen stays visible.
                if (result == null) {
                    if (isRefresh) {
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.resetNoMoreData();
                        if (mAdapter == null) {
                            showEmpty();
                        }
                    } else {
                        // The failed page is asked for again by the next load-more.
                        mCurrentPage--;
                        mRefreshLayout.finishLoadMore();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing code defaults to -1 and so takes the not-logged-in branch
                        // below.
                        int code = jsonObject.optInt("code", -1);
                        if (code == 0) {//成功
                            ContentRespond respond = GsonUtils.fromJson(result, ContentRespond.class);
                            if (respond != null) {
                                List<ContentRespond.ContentModel> list = respond.data;
                                // mTotalPage is stored before the empty check, so even an empty
                                // page sets the load-more limit.
                                mTotalPage = respond.totalPage;
                                if (list == null || list.size() == 0) {
                                    finishLoading(mRefreshLayout, isRefresh);
                                    showEmpty();
                                    return;
                                }
                                showList(isRefresh, list);
                            } else {
                                //数据为空
                                showEmpty();
                            }
                        } else {//未登录
                            // Any code other than 0 is handled as a lost login. Request code 1112
                            // is the one onActivityResult checks before reloading.
                            SPHelperImpl.remove("token");
                            finishLoading(mRefreshLayout, isRefresh);
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            startActivityForResult(intent, 1112);
                        }
                    } catch (Throwable e) {
                        // A JSON or Gson parse failure ends the spinner and shows the empty state
                        // instead of crashing the callback.
                        finishLoading(mRefreshLayout, isRefresh);
                        showEmpty();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen reloads, starting again at page 1.
        if (requestCode == 1112 && resultCode == Activity.RESULT_OK) {
            loadData(true);
        }
    }

    /**
     * The adapter is made from the first non-empty page and is kept from then on. SCRIPT lists and
     * searches use SpecialAdapter, and all other lists use ContentAdapter.
     */
    private void showList(boolean isRefresh, List<ContentRespond.ContentModel> list) {
        ((SmartRefreshLayout) mRefreshLayout).setVisibility(View.VISIBLE);
        mWaitingLayout.setVisibility(View.GONE);
        if (mAdapter == null) {
            if (mType == MainFragment.FRAGMENT_TYPE.SCRIPT || !TextUtils.isEmpty(mSearchKeyword)) {
                mAdapter = new SpecialAdapter(list, R.layout.item_special_adapter, this);
            } else {
                mAdapter = new ContentAdapter(list, R.layout.item_content_adapter, this);
            }
            mAdapter.setViewClickListener(this);
            mAdapter.setOpenAnimationEnable(false);
            mRecyclerView.setAdapter(mAdapter);
        }
        // A refresh replaces the items and re-enables load-more, which may have been turned off by
        // an earlier end of data. A load-more appends the new items to the list.
        if (isRefresh) {
            mAdapter.refresh(list);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.resetNoMoreData();
        } else {
            mAdapter.loadMore(list);
            mRefreshLayout.finishLoadMore();
        }
    }

    /**
     * The message and image depend on connectivity. The retry button is offered only when the
     * network is down.
     */
    private void showEmpty() {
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
     * Resets the waiting layout to its spinner state and hides the image and the retry button.
     */
    private void showLoading() {
        mWaitingLayout.setVisibility(View.VISIBLE);
        mWaitingImg.setVisibility(View.INVISIBLE);
        mWaitingBar.setVisibility(View.VISIBLE);
        mWaitingBtn.setVisibility(View.INVISIBLE);
        mWaitingTv.setText("正在加载...");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's numeric type is compared with each VIEW_TYPE value, and getModel is cast to
        // the matching model class. A type that matches none of them does nothing.
        ContentRespond.ContentModel models = (ContentRespond.ContentModel) mAdapter.get(position);
        if (models.type == BaseViewHolder.VIEW_TYPE.TEXT.value()) {
            ContentRespond.TextModel data = (ContentRespond.TextModel) models.getModel();
            TextDetailDialog fullScreenDialog = new TextDetailDialog(mActivity, R.style.dialog);
            fullScreenDialog.setTextView(data.text);
            fullScreenDialog.show();
        } else if (models.type == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE.value()) {
            ContentRespond.ImageModel data = (ContentRespond.ImageModel) models.getModel();
            ArrayList<String> imageList = new ArrayList<>();
            imageList.add(data.image);
            // Opens a browser holding only this one image, so the page indicator is hidden.
            MNImageBrowser.with(view.getContext())
                    .setImageEngine(new GlideImageEngine())
                    .setIndicatorHide(true)
                    .setImageList(imageList)
                    .setCustomProgressViewLayoutID(R.layout.layout_custom_progress_view)
                    .show(view);
        } else if (models.type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {
            ContentRespond.VideoModel data = (ContentRespond.VideoModel) models.getModel();
            VideoPlayActivity.startVideoPlay(mActivity, data.video, data.video, view);
        } else if (models.type == BaseViewHolder.VIEW_TYPE.TEXT_LINK.value()) {
            ContentRespond.LinkModel data = (ContentRespond.LinkModel) models.getModel();
            BrowserActivity.startBrowser(mActivity, data.url, "");
        } else if (models.type == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {
            ContentRespond.FileModel data = (ContentRespond.FileModel) models.getModel();
            // Example: "a.html" and "a.htm" open in the browser, while "a.pdf" goes to
            // FileDisplayActivity.
            if (data.url.endsWith(".html") || data.url.endsWith("htm")) {
                BrowserActivity.startBrowser(mActivity, data.url, "");
            } else {
                FileDisplayActivity.openActivity(mActivity, data.url);
            }
        }
    }

    @Override
    public void onClick(View view, int position) {
        // Global.mIsPosting is cleared before every share action, whatever the item type.
        ContentRespond.ContentModel models = (ContentRespond.ContentModel) mAdapter.get(position);
        Global.mIsPosting = false;
        if (models.type == BaseViewHolder.VIEW_TYPE.TEXT.value()) {
            ContentRespond.TextModel data = (ContentRespond.TextModel) models.getModel();
            // HTML tags are stripped before sharing. For links, the stripped title is followed
            // directly by the URL with nothing between them.
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_TEXT_LINK, HtmlRegexpUtil.filterHtml(data.text));
        } else if (models.type == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE.value()) {
            ContentRespond.ImageModel data = (ContentRespond.ImageModel) models.getModel();
            downloadFile(data.image,BaseViewHolder.VIEW_TYPE.TEXT_IMAGE);
        } else if (models.type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {
            ContentRespond.VideoModel data = (ContentRespond.VideoModel) models.getModel();
            downloadFile(data.video,BaseViewHolder.VIEW_TYPE.TEXT_VIDEO);
        } else if (models.type == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {
            ContentRespond.FileModel data = (ContentRespond.FileModel) models.getModel();
            downloadFile(data.url,BaseViewHolder.VIEW_TYPE.TEXT_FILE);
        } else if (models.type == BaseViewHolder.VIEW_TYPE.TEXT_LINK.value()) {
            ContentRespond.LinkModel data = (ContentRespond.LinkModel) models.getModel();
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_TEXT_LINK, HtmlRegexpUtil.filterHtml(data.title) + data.url);        }
    }
    private void downloadFile(String url, BaseViewHolder.VIEW_TYPE viewType){
        // The file keeps the last path segment of the URL as its name, in a folder under ROOT_PATH
        // named by the MD5 of the whole URL, so URLs with the same last segment keep apart.
        String fileName = new File(url).getName();
        // If the computed path already exists, the local copy is shared and nothing is downloaded.
        // Otherwise OkGo downloads into the same folder and name, so the next share of the same
        // URL finds the file.
        String folder = MaterialApp.downloadFolder(url);
        String filePath = folder + fileName;
        File file = new File(filePath);
        if (file.exists()){//本地有这个文件，直接分享
            shareFileToWw(filePath,fileName,viewType);
        }else {
            // Tagging the request with this fragment lets OkGo cancel it by that tag.
            OkGo.<File>get(url)
                    .tag(this)
                    .execute(new FileCallback(folder, fileName) {
                        @Override
                        public void onSuccess(Response<File> response) {
                            LogHelper.e("onSuccess: 下载成功 " + response.body().getAbsolutePath());
                            // The file is shared only if it actually exists on disk after the
                            // download.
                            if (response.body().exists()){
                                shareFileToWw(response.body().getAbsolutePath(),fileName,viewType);
                            }
                        }
                        @Override
                        public void onError(Response<File> response) {
                            // A failed download is only logged, so the user gets no share and no
                            // message.
                            LogHelper.e("onError:downloadProgress ---"+response.getException().getMessage());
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
     * Maps the item's view type to the matching ShareUtils share type, with the file path as the
     * payload.
     */
    private void shareFileToWw(String filePath,String fileName,BaseViewHolder.VIEW_TYPE viewType){
        // Other view types send nothing.
        if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE){
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_IMAGE, filePath);
        }else if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO){
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_VIDEO, filePath);
        }else if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_FILE){
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_FILE, filePath);
        }
    }

    /**
     * Used only by the two-column grid. Items at even positions (the left column) get left
     * spacing, and every item gets right spacing.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example with space s: item 0 gets s on the left and s on the right, and item 1 gets
            // s on the right only. This gives equal gaps of s at both edges and between the
            // columns.
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.left = space;
            }
            outRect.right = space;
        }
    }
}
