/*
 * Shows a paged list of material items fetched over HTTP, with a category popup, a horizontal row
 * of type tabs and a pull-to-refresh / load-more container. Choosing a tab or category resets
 * paging and calls refresh, which builds the request URL from the chosen tab's type value and the
 * page counter and sends the stored token as a bearer header. The answer then goes to showList,
 * showEmpty or the login screen. The tab clicks, the refresh listener and the response callback
 * all share mCurrentPage, mTotalPage and curTabIndex. Tapping a row shares its text or link at
 * once, or first downloads its image, video or file to a per-URL folder and then shares the local
 * path.
 */
package com.ixlevia.access.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.ixlevia.access.adapter.ListPopAdapter;
import com.ixlevia.access.adapter.ShortcutMaterialListItemAdapter;
import com.ixlevia.access.adapter.ShortcutTabAdapter;
import com.ixlevia.access.data.ContentRespond;
import com.ixlevia.access.data.ShortcutCateRespond;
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
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks on category popup items and for row clicks raised by
 * the list adapter.
 */
public class ShortcutMaterialFragment extends BaseFragment implements AdapterView.OnItemClickListener, BaseRecyclerAdapter.ViewClickListener {

    /**
     * Drawable levels run from 0 to 10000, so the arrow animation sweeps the whole level range.
     */
    private static final int MAX_LEVEL = 10000;
    /**
     * Category names and MATERIAL_CATE_ID are matched by index: popup position 0 shows the name at
     * 0 and passes id 1 to setCate.
     */
    private static final String[] MATERIAL_CATE_NAME = {"通用素材"};
    private static final int[] MATERIAL_CATE_ID = {1};
    /**
     * Tab labels and TAB_ID are matched by index, and the id becomes the type query value. Tab
     * position 2 sends type=6, and position 3 sends type=2. Both arrays must keep the same length
     * and order.
     */
    private static final String[] TAB_NAMES = {"文字", "图片", "文件", "图文链接", "视频"};
    private static final int[] TAB_ID = {0, 1, 6, 2, 3};
    private View mRootView;
    private Activity mActivity;
    /**
     * Set by the first onActivityCreated, so a later call with the cached root view neither
     * rebinds listeners nor starts a second initial load.
     */
    private boolean mActivityCreated;

    public static ShortcutMaterialFragment newInstance() {
        return new ShortcutMaterialFragment();
    }

    private int mCate = 1;
    private int curTabIndex = 0;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Pages are 1-based. mTotalPage is replaced by totalPage from each accepted answer, and
     * refresh stops load-more once the next page would pass it.
     */
    private int mCurrentPage = 1;
    private int mTotalPage = 1;

    /**
     * Drops the paging state of the previous category before reloading from page one.
     */
    public void setCate(int cate) {
        this.mCate = cate;
        mCurrentPage = 1;
        mTotalPage = 1;
        refresh(true);
    }

    private RefreshLayout shortcut_material_refreshLayout;
    private RecyclerView shortcut_material_recyclerview;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivityCreated) return;
        mActivityCreated = true;
        mActivity = getActivity();
        // initView looks up every view that refresh and the show methods touch, so it runs before
        // the first refresh.
        initView();
        refresh(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and kept across view re-creation. It is removed from
        // its old parent first, because a view that still has a parent cannot be added to a new
        // container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_shortcut_material, container, false);
        }
        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        shortcut_material_refreshLayout = mRootView.findViewById(R.id.shortcut_material_refreshLayout);
        shortcut_material_recyclerview = mRootView.findViewById(R.id.shortcut_material_recyclerview);
        // Material rows scroll vertically, while the tab row gets its own horizontal layout
        // manager.
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        shortcut_material_recyclerview.setLayoutManager(llm);
        shortcut_material_recyclerview.setItemAnimator(new DefaultItemAnimator());
        shortcut_material_refreshLayout.setOnRefreshLoadMoreListener(loadListener);
        initListPopWindow();
        initHorizontalListView();
        // The waiting views overlay the list. showLoading, showEmpty and showList switch between
        // the overlay and the refresh container.
        mWaitingBar = mRootView.findViewById(R.id.wait_progress_bar);
        mWaitingTv = mRootView.findViewById(R.id.wait_textview);
        mWaitingLayout = mRootView.findViewById(R.id.wait_layout);
        mWaitingImg = mRootView.findViewById(R.id.wait_image);
        mWaitingBtn = mRootView.findViewById(R.id.wait_btnview);
        // The retry button becomes visible only in showEmpty's offline case. It brings back the
        // spinner and reloads page one.
        mWaitingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                refresh(true);
            }
        });
        // The loading overlay stays up until the first answer reaches one of the show methods.
        showLoading();
    }


    /**
     * A pull-down reloads page one, and a pull-up asks for the page after mCurrentPage.
     */
    private OnRefreshLoadMoreListener loadListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh(final RefreshLayout refreshLayout) {
            refresh(true);
        }

        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            refresh(false);
        }
    };

    private RecyclerView shortcut_material_tab_rv;
    private ShortcutTabAdapter mTabAdapter;

    private void initHorizontalListView() {
        shortcut_material_tab_rv = mRootView.findViewById(R.id.shortcut_material_tab_rv);
        shortcut_material_tab_rv.setHasFixedSize(true);
        // A single span laid out horizontally gives one scrolling row of tabs.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        shortcut_material_tab_rv.setLayoutManager(layoutManager);
        // Builds {"data":[{"id":0,"name":...},...]} from the two tab arrays and parses it with
        // Gson into ShortcutCateRespond, the model type the tab adapter takes. Each put has its
        // own try because JSONObject.put declares JSONException.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < TAB_NAMES.length; i++) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", TAB_ID[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put("name", TAB_NAMES[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(data);
        }
        try {
            jsonObject.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ShortcutCateRespond shortcutCateRespond = GsonUtils.fromJson(jsonObject.toString(), ShortcutCateRespond.class);
        mTabAdapter = new ShortcutTabAdapter(shortcutCateRespond.data, R.layout.item_shortcut_tab, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is stored so refresh can read TAB_ID at that index. Stale
                // answers for the old tab are then ignored by the check in the callback.
                curTabIndex = i;
                mCurrentPage = 1;
                mTotalPage = 1;
                refresh(true);
            }
        });
        shortcut_material_tab_rv.setAdapter(mTabAdapter);
    }

    private BaseRecyclerAdapter mListAdapter;

    private ListPopupWindow mListPopupWindow;
    private ListPopAdapter mAdapter;
    private ObjectAnimator mArrowAnimator;
    private Drawable mArrowDrawable;

    private TextView shortcut_material_cate_tv;
    /**
     * The popup adapter and onItemClick both read this array, and a click position also indexes
     * MATERIAL_CATE_ID.
     */
    private String[] mCateArray = MATERIAL_CATE_NAME;

    private void initListPopWindow() {
        shortcut_material_cate_tv = mRootView.findViewById(R.id.shortcut_material_cate_tv);
        mListPopupWindow = new ListPopupWindow(mActivity);
        mAdapter = new ListPopAdapter(mActivity, mCateArray);
        mListPopupWindow.setAdapter(mAdapter);
        mListPopupWindow.setAnchorView(shortcut_material_cate_tv);
        // The popup is 125dp wide, hangs from the category text and is aligned to its end edge. It
        // is modal, so it takes focus while shown.
        mListPopupWindow.setWidth(UIUtil.dip2px(mActivity, 125));
        mListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        mListPopupWindow.setDropDownGravity(Gravity.END);
        mListPopupWindow.setModal(true);
        mListPopupWindow.setOnItemClickListener(this);
        shortcut_material_cate_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow animates up when the popup opens. The dismiss listener animates it
                // back, and that also covers item clicks, since onItemClick dismisses the popup.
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
        mArrowDrawable = initArrowDrawable();
        setArrowDrawableOrHide(mArrowDrawable);
        // The first category starts out selected, both in the label and in the popup adapter.
        String cateName = mCateArray[0];
        shortcut_material_cate_tv.setText(cateName);
        mAdapter.setSelectedCate(cateName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mListPopupWindow.dismiss();
        String cateName = "";
        // A position beyond mCateArray leaves the label blank instead of reading past the array.
        if (mCateArray.length > position) {
            cateName = mCateArray[position];
        }
        shortcut_material_cate_tv.setText(cateName);
        mAdapter.setSelectedCate(cateName);
        mAdapter.setList(mCateArray);
        // The id at the clicked position goes to setCate, which resets paging and reloads page
        // one.
        setCate(MATERIAL_CATE_ID[position]);
    }

    private Drawable initArrowDrawable() {
        // Black is non-zero, so the tint is applied. The check only skips tinting for 0 or
        // Integer.MAX_VALUE.
        int textColor = getResources().getColor(android.R.color.black);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.main_cate_arrow);
        if (drawable != null) {
            // Wrapping and then mutating gives this instance its own state, so the tint and later
            // level changes do not reach other drawables loaded from the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
            if (textColor != Integer.MAX_VALUE && textColor != 0) {
                DrawableCompat.setTint(drawable, textColor);
            }
        }
        return drawable;
    }

    /**
     * pointUp true animates the level from 0 to 10000, and false from 10000 to 0. Each call builds
     * a new animator over mArrowDrawable.
     */
    private void animateArrow(boolean pointUp) {
        int end = 0;
        int start = 0;
        if (pointUp) {
            end = MAX_LEVEL;
        } else {
            start = MAX_LEVEL;
        }
        // ObjectAnimator resolves the "level" property to Drawable.setLevel through its setter.
        mArrowAnimator = ObjectAnimator.ofInt(mArrowDrawable, "level", start, end);
        mArrowAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        mArrowAnimator.start();
    }

    private void setArrowDrawableOrHide(Drawable drawable) {
        // The arrow goes in the right-hand compound slot of the category text, sized to its
        // intrinsic bounds.
        shortcut_material_cate_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1112 is the request code refresh uses to open LoginActivity. Coming back with RESULT_OK
        // reloads page one with the newly stored token.
        if (requestCode == 1112 && resultCode == Activity.RESULT_OK) {
            refresh(true);
        }
    }

    private void refresh(final boolean isRefresh) {
        // Load-more moves to the next page. With mTotalPage 3, a load-more from page 3 gives 4,
        // which stops with "no more data" and sends no request. A refresh is always sent.
        mCurrentPage = isRefresh ? 1 : mCurrentPage + 1;
        if (!isRefresh && mCurrentPage > mTotalPage) {
            shortcut_material_refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        // The tab is captured at send time so the callback can tell whether the user switched tabs
        // while the request was in flight.
        final int tab = curTabIndex;
        String url = "/ltb/v1/material/page?type=" + TAB_ID[curTabIndex] + "&page=" + mCurrentPage;
        ContentValues contentValues = new ContentValues();
        // The token saved under "token" is sent in the Authorization header as a bearer value.
        contentValues.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
        HttpLess.$get("https://api.material.example" + url, contentValues, new HttpLess.CallBack() {
            @Override
            public void onFinish(String result) {
                LogHelper.d("shortcut material result : " + result);
                // A late answer for a tab that is no longer chosen only ends its gesture.
                if (tab != curTabIndex) {
                    finishLoading(shortcut_material_refreshLayout, isRefresh);
                    return;
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing code reads as -1, so any answer without code 0 removes the
                        // stored token, ends the gesture and opens login for result 1112.
                        int code = jsonObject.optInt("code", -1);
                        if (code != 0) {
                            SPHelperImpl.remove("token");
                            finishLoading(shortcut_material_refreshLayout, isRefresh);
                            startActivityForResult(new Intent(mActivity, LoginActivity.class), 1112);
                        } else {
                            ContentRespond contentRespond = GsonUtils.fromJson(result, ContentRespond.class);
                            if (contentRespond != null) {
                                List<ContentRespond.ContentModel> contentModelList = contentRespond.data;
                                // totalPage from this answer bounds later load-mores, even when
                                // its data list is empty.
                                mTotalPage = contentRespond.totalPage;
                                // A null or empty data list switches a refresh to the empty view;
                                // an empty load-more only ends its spinner, so the rows shown stay.
                                if (contentModelList == null || contentModelList.size() == 0) {
                                    finishLoading(shortcut_material_refreshLayout, isRefresh);
                                    if (isRefresh) {
                                        showEmpty();
                                    }
                                } else {
                                    showList(isRefresh, contentModelList);
                                }
                            } else {
                                // A null Gson result shows the empty view, whether this was a
                                // refresh or a load-more.
                                showEmpty();
                            }
                        }
                    } catch (Throwable e) {
                        // Any exception thrown while parsing or updating the list ends the pull
                        // gesture.
                        finishLoading(shortcut_material_refreshLayout, isRefresh);
                        // A load-more keeps the rows shown.
                        if (isRefresh) {
                            showEmpty();
                        }
                    }
                } else {
                    // A null result means no body came back. A failed refresh keeps an already
                    // shown list and only falls back to the empty view before the first list
                    // exists.
                    if (isRefresh) {
                        shortcut_material_refreshLayout.finishRefresh();
                        shortcut_material_refreshLayout.resetNoMoreData();
                        if (mListAdapter == null) {
                            showEmpty();
                        }
                    } else {
                        // The failed page is asked for again by the next load-more.
                        mCurrentPage--;
                        shortcut_material_refreshLayout.finishLoadMore();
                    }
                }
            }
        });
    }

    private void showList(boolean isRefresh, List<ContentRespond.ContentModel> data) {
        ((SmartRefreshLayout) shortcut_material_refreshLayout).setVisibility(View.VISIBLE);
        mWaitingLayout.setVisibility(View.GONE);
        // The adapter is built once, from the first non-empty page, and then reused. Later
        // refreshes replace its rows, and load-mores append to them.
        if (mListAdapter == null) {
            mListAdapter = new ShortcutMaterialListItemAdapter(data, R.layout.item_shortcut_list);
            mListAdapter.setViewClickListener(this);
            mListAdapter.setOpenAnimationEnable(false);
            shortcut_material_recyclerview.setAdapter(mListAdapter);
        }
        if (isRefresh) {
            mListAdapter.refresh(data);
            shortcut_material_refreshLayout.finishRefresh();
            // resetNoMoreData turns load-more back on after an earlier
            // finishLoadMoreWithNoMoreData for the last page.
            shortcut_material_refreshLayout.resetNoMoreData();
        } else {
            mListAdapter.loadMore(data);
            shortcut_material_refreshLayout.finishLoadMore();
        }
    }

    private void showEmpty() {
        ((SmartRefreshLayout) shortcut_material_refreshLayout).setVisibility(View.GONE);
        mWaitingLayout.setVisibility(View.VISIBLE);
        mWaitingImg.setVisibility(View.VISIBLE);
        mWaitingBar.setVisibility(View.INVISIBLE);
        mWaitingImg.setVisibility(View.VISIBLE);
        // The offline and no-data messages differ by NetTools.isConnected, and only the offline
        // case offers the retry button.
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

    private void showLoading() {
        ((SmartRefreshLayout) shortcut_material_refreshLayout).setVisibility(View.GONE);
        // The overlay shows the spinner and hides the image and retry button until an answer
        // arrives.
        mWaitingLayout.setVisibility(View.VISIBLE);
        mWaitingImg.setVisibility(View.INVISIBLE);
        mWaitingBar.setVisibility(View.VISIBLE);
        mWaitingBtn.setVisibility(View.INVISIBLE);
        mWaitingTv.setText("正在加载...");
    }

    private ProgressBar mWaitingBar;
    private TextView mWaitingTv;
    private RelativeLayout mWaitingLayout;
    private ImageView mWaitingImg;
    private TextView mWaitingBtn;

    @Override
    public void onClick(View view, int position) {
        // The position indexes the adapter's current rows, and the row's type value picks the
        // action. Types matching no branch do nothing.
        ContentRespond.ContentModel contentModel = (ContentRespond.ContentModel) mListAdapter.get(position);
        if (contentModel.type == BaseViewHolder.VIEW_TYPE.TEXT.value()) {
            Global.mIsPosting = true;
            ContentRespond.TextModel textModel = (ContentRespond.TextModel) contentModel.getModel();
            // Text is passed through HtmlRegexpUtil.filterHtml and shared at once, with no
            // download.
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_TEXT_LINK, HtmlRegexpUtil.filterHtml(textModel.text));
        } else if (contentModel.type == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE.value()) {
            ContentRespond.ImageModel imageModel = (ContentRespond.ImageModel) contentModel.getModel();
            // Images, videos and files need a local copy first. downloadFile shares once the file
            // is on disk.
            downloadFile(imageModel.image, BaseViewHolder.VIEW_TYPE.TEXT_IMAGE);
        } else if (contentModel.type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {
            ContentRespond.VideoModel videoModel = (ContentRespond.VideoModel) contentModel.getModel();
            downloadFile(videoModel.video, BaseViewHolder.VIEW_TYPE.TEXT_VIDEO);
        } else if (contentModel.type == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {
            ContentRespond.FileModel markdownModel = (ContentRespond.FileModel) contentModel.getModel();
            downloadFile(markdownModel.url, BaseViewHolder.VIEW_TYPE.TEXT_FILE);
        } else if (contentModel.type == BaseViewHolder.VIEW_TYPE.TEXT_LINK.value()) {
            Global.mIsPosting = true;
            ContentRespond.LinkModel linkModel = (ContentRespond.LinkModel) contentModel.getModel();
            // The filtered title is joined directly to the URL, with no separator between them.
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_TEXT_LINK, HtmlRegexpUtil.filterHtml(linkModel.title) + linkModel.url);
        }
    }

    private void downloadFile(String url, final BaseViewHolder.VIEW_TYPE viewType) {
        // The cache name is the last path segment of the URL: ".../img/a.png" gives "a.png", in a
        // folder under ROOT_PATH named by the MD5 of the whole URL. ROOT_PATH is joined by plain
        // concatenation, so it has to end with a separator. Only the same URL reuses the file.
        String fileName = new File(url).getName();
        String folder = MaterialApp.downloadFolder(url);
        String filePath = folder + fileName;
        final File file = new File(filePath);
        // A file already cached for this URL is shared without any network request.
        if (file.exists()) {
            shareFileToWw(filePath, fileName, viewType);
            return;
        }
        // The request is tagged with this fragment, which OkGo uses to cancel requests by tag.
        OkGo.<File>get(url)
                .tag(this)
                .execute(new FileCallback(folder, fileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        LogHelper.e("onSuccess: 下载成功 " + response.body().getAbsolutePath());
                        // Sharing happens only if the downloaded file is actually present at the
                        // path OkGo returns.
                        if (response.body().exists()) {
                            shareFileToWw(response.body().getAbsolutePath(), fileName, viewType);
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        LogHelper.e("onError:downloadProgress ---" + response.getException().getMessage());
                        LogHelper.e("onError: 下载失败");
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // Logs the bytes received so far each time OkGo reports progress.
                        LogHelper.e("onError:downloadProgress ---" + progress.currentSize);
                    }
                });
    }

    /**
     * Other view types share nothing.
     */
    private void shareFileToWw(String filePath, String fileName, BaseViewHolder.VIEW_TYPE viewType) {
        // The flag is set before every file share, as onClick does before sharing text and links.
        Global.mIsPosting = true;
        // The view type chosen in onClick picks the share kind, and the same local path is passed
        // for each kind.
        if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE) {
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_IMAGE, filePath);
        } else if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO) {
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_VIDEO, filePath);
        } else if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_FILE) {
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_FILE, filePath);
        }
    }
}
