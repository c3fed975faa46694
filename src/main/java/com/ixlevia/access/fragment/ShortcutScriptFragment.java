/*
 * Shows canned reply content in three linked levels: a parent category picked from a popup, a
 * horizontal strip of tabs fetched for that parent, and a paged, pull-to-refresh list of items for
 * the selected tab. The first run goes onActivityCreated, initView, showLoading, getTabs; a good
 * tab response builds the tab adapter and calls refresh(true), which ends in showList or
 * showEmpty. The network callbacks, the popup and the tab clicks all read and reset the same
 * state: mCate, tabData, curTabIndex, mCurrentPage and mTotalPage. Any non-zero response code
 * clears the token and opens login with request 1112, and a successful return reloads the tabs.
 * Tapping an item shares its text or link at once; images, videos and files are downloaded or
 * found in a local cache first, then shared.
 */
package com.ixlevia.access.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import org.json.JSONObject;

public class ShortcutScriptFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, BaseRecyclerAdapter.ViewClickListener {

    /**
     * Parallel to MATERIAL_CATE_ID by index: popup position 0 shows the first name and selects id
     * 3, and position 1 selects id 1.
     */
    private static final String[] MATERIAL_CATE_NAME = new String[] { "我的话术", "通用话术" };
    /**
     * The first id, 3, matches the starting value of mCate, so the label set from mCateArray[0] at
     * startup agrees with the tabs that getTabs loads first.
     */
    private static final int[] MATERIAL_CATE_ID = new int[] {3, 1};

    /**
     * Top of the Drawable level range (0 to 10000). The arrow's level is animated between 0 and
     * this value as the popup opens and closes.
     */
    private static final int MAX_LEVEL = 10000;
    private Activity mActivity;
    private View mRootView;
    /**
     * onActivityCreated can run again for the same fragment instance while mRootView is reused.
     * This flag keeps initView, with its listeners and first network request, to a single run.
     */
    private boolean mActivityCreated;

    private RefreshLayout shortcut_material_refreshLayout; // 刷新
    private RecyclerView shortcut_material_recyclerview; // 内容列表
    private ShortcutTabAdapter mTabAdapter; // 话术tab列表
    private RecyclerView shortcut_material_tab_rv; // 话术tab列表
    private StaggeredGridLayoutManager layoutManager;
    private BaseRecyclerAdapter mListAdapter; // 内容列表
    private ListPopAdapter mAdapter;
    private TextView shortcut_material_cate_tv; // 话术类型
    private ListPopupWindow mListPopupWindow;
    private Drawable mArrowDrawable;
    private ObjectAnimator mArrowAnimator;

    private RelativeLayout mWaitingLayout;
    private ProgressBar mWaitingBar;
    private TextView mWaitingTv, mWaitingBtn;
    private ImageView mWaitingImg;

    /**
     * Stays null until the first successful tab response. The retry button checks this to choose
     * between fetching tabs and fetching the list.
     */
    private List<ShortcutCateRespond.CateModel> tabData;
    /**
     * Parent category id sent as the parent query parameter of the tab request.
     */
    private int mCate = 3;
    /**
     * Index into tabData of the tab whose items are listed. It is reset to 0 whenever the parent
     * category changes.
     */
    private int curTabIndex = 0;
    /**
     * Last page asked for. A reload sets it to 1, a load-more adds 1, and a failed load-more takes
     * it back.
     */
    private int mCurrentPage = 1;
    /**
     * Page count from the latest list response. Load-more stops once mCurrentPage would go past
     * it.
     */
    private int mTotalPage = 1;

    /**
     * Entries for the popup adapter, in the same order as MATERIAL_CATE_ID.
     */
    private String[] mCateArray = MATERIAL_CATE_NAME;


    public static ShortcutScriptFragment newInstance() {
        ShortcutScriptFragment fragment = new ShortcutScriptFragment();
        return fragment;
    }


    /**
     * Changing the parent category starts over at its first tab and page 1 and reloads the tabs.
     * On success, that reload fetches the list again.
     */
    public void setCate(int cate)
    {
        this.mCate = cate;
        curTabIndex = 0;
        mCurrentPage = 1;
        mTotalPage = 1;
        getTabs();
    }

    /**
     * Runs initView after the activity is set, because the popup, the drawable tint and the
     * network checks all need mActivity or a context.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mActivityCreated)return;
        mActivityCreated =true;

        mActivity = getActivity();
        initView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept, so the lists and adapters survive the fragment's
        // view being created again.
        if(mRootView == null)
        {
            mRootView = inflater.inflate(R.layout.fragment_shortcut_script,container,false);
        }

        // A view that still has a parent cannot be added to a new one, so the cached view is first
        // detached from its old container.
        if(mRootView.getParent() != null){
            ((ViewGroup)mRootView.getParent()).removeView(mRootView);
        }

        return mRootView;
    }

    /**
     * Order matters: the popup and tab strip need mActivity, and the waiting views must be found
     * before showLoading and before any callback that shows the empty state.
     */
    private void initView() {

        shortcut_material_refreshLayout = mRootView.findViewById(R.id.shortcut_material_refreshLayout);
        shortcut_material_recyclerview = mRootView.findViewById(R.id.shortcut_material_recyclerview);
        shortcut_material_recyclerview.setLayoutManager(new LinearLayoutManager(mActivity));
        shortcut_material_recyclerview.setItemAnimator(new DefaultItemAnimator());
        shortcut_material_refreshLayout.setOnRefreshLoadMoreListener(loadListener);

        initListPopWindow();

        initHorizontalListView();

        mWaitingBar = mRootView.findViewById(R.id.wait_progress_bar);
        mWaitingTv = mRootView.findViewById(R.id.wait_textview);
        mWaitingLayout = mRootView.findViewById(R.id.wait_layout);
        mWaitingImg = mRootView.findViewById(R.id.wait_image);
        mWaitingBtn = mRootView.findViewById(R.id.wait_btnview);
        mWaitingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Without tabs, the retry asks for them first; their answer loads the list.
                if (tabData == null) {
                    getTabs();
                } else {
                    refresh(true);
                }
            }
        });

        // The spinner stays until getTabs or refresh reports back with a list or an empty state.
        showLoading();

        getTabs();
    }

    /**
     * 初始化HorizontalListView
     */
    private void initHorizontalListView() {
        shortcut_material_tab_rv = mRootView.findViewById(R.id.shortcut_material_tab_rv);
        shortcut_material_tab_rv.setHasFixedSize(true);
        // A staggered grid with one span in the horizontal direction lays the tabs out as a single
        // scrolling row.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        shortcut_material_tab_rv.setLayoutManager(layoutManager);
    }

    /**
     * Fetches the tabs for mCate, using the stored token as a bearer header. A good answer
     * replaces tabData and then loads the list for curTabIndex.
     */
    private void getTabs() {
        ContentValues headerMap = new ContentValues();
        headerMap.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
        HttpLess.$get("https://api.host.example/ltb/v1/replycate/list?parent=" + mCate, headerMap, new HttpLess.CallBack() {
            @Override
            public void onFinish(String response) {
                LogHelper.d("Cate List: " + response);
                // Without tabs the spinner gives way to the offline or empty state.
                if (response == null) {
                    showEmpty();
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing code reads as -1, and every non-zero code is handled as a lost
                    // session. The token is cleared and login opens with request 1112.
                    // When login returns RESULT_OK, onActivityResult loads the tabs again.
                    int code = obj.optInt("code", -1);
                    switch (code) {
                        case 0:
                            break;

                        default:
                            SPHelperImpl.remove("token");
                            startActivityForResult(new Intent(mActivity, LoginActivity.class), 1112);
                            return;
                    }

                    // Gson maps the whole body; only the data list is kept as tabData.
                    ShortcutCateRespond respond = GsonUtils.fromJson(response, ShortcutCateRespond.class);
                    tabData = respond.data;

                    // A new adapter is built on every tab load. Tapping a tab starts that tab over
                    // at page 1 and reloads its list.
                    mTabAdapter = new ShortcutTabAdapter(tabData, R.layout.item_shortcut_tab, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            curTabIndex = position;
                            mCurrentPage = 1;
                            mTotalPage = 1;
                            refresh(true);
                        }
                    });
                    shortcut_material_tab_rv.setAdapter(mTabAdapter);


                    // Loads the first page of the selected tab, which is index 0 after setCate.
                    refresh(true);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    showEmpty();
                }
            }
        });
    }

    /**
     * Builds the category popup anchored to the label: 125dp wide, as tall as its rows, aligned to
     * the end side. Item clicks go to this fragment's onItemClick.
     */
    private void initListPopWindow() {
        shortcut_material_cate_tv = mRootView.findViewById(R.id.shortcut_material_cate_tv);

        mListPopupWindow = new ListPopupWindow(mActivity);
        mAdapter = new ListPopAdapter(mActivity, mCateArray);
        mListPopupWindow.setAdapter(mAdapter);
        mListPopupWindow.setAnchorView(shortcut_material_cate_tv);
        mListPopupWindow.setWidth(UIUtil.dip2px(mActivity, 125.0));
        mListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        mListPopupWindow.setDropDownGravity(Gravity.END);
        mListPopupWindow.setModal(true);
        mListPopupWindow.setOnItemClickListener(this);

        shortcut_material_cate_tv.setOnClickListener(mOnClickListener);
        mListPopupWindow.setOnDismissListener(mDismissListener);

        mArrowDrawable = initArrowDrawable();
        setArrowDrawableOrHide(mArrowDrawable);

        // The label and the highlighted popup entry start at the first category, which matches the
        // default mCate.
        String shortcutCateTitle = mCateArray[0];
        shortcut_material_cate_tv.setText(shortcutCateTitle);
        mAdapter.setSelectedCate(shortcutCateTitle);
    }

    /**
     * Closes the popup, updates the label and the highlight, then switches category. For example,
     * position 1 sets the label to the second name and calls setCate(1).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mListPopupWindow.dismiss();
        String title = mCateArray.length > position ? mCateArray[position] : "";
        shortcut_material_cate_tv.setText(title);
        mAdapter.setSelectedCate(title);
        mAdapter.setList(mCateArray);

        setCate(MATERIAL_CATE_ID[position]);
    }

    /**
     * Opening the popup turns the arrow up. The dismiss listener turns it back, so the arrow
     * follows the popup however it closes, including the dismiss call in onItemClick.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            animateArrow(true);
            mListPopupWindow.show();
        }
    };

    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            animateArrow(false);
        }
    };

    /**
     * Loads the arrow and tints it black. Wrapping and mutate() keep the tint from changing other
     * users of the same drawable resource. If the resource cannot load, this returns null and the
     * label shows no arrow.
     */
    private Drawable initArrowDrawable() {
        int arrowDrawableRes = R.drawable.main_cate_arrow;

        int color = getResources().getColor(android.R.color.black);

        Drawable drawable = ContextCompat.getDrawable(getContext(), arrowDrawableRes);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            // Black is a non-zero colour value, so with the colour fixed here the tint is always
            // applied.
            if (color != Integer.MAX_VALUE && color != 0) {
                DrawableCompat.setTint(drawable, color);
            }
            return drawable;
        }
        return null;
    }

    /**
     * Each call starts a new animator on the drawable's "level" property: 0 to 10000 when opening,
     * 10000 to 0 when closing.
     */
    private void animateArrow(boolean shouldRotateUp) {
        int start = shouldRotateUp ? 0 : MAX_LEVEL;
        int end = shouldRotateUp ? MAX_LEVEL : 0;
        mArrowAnimator = ObjectAnimator.ofInt(mArrowDrawable, "level", start, end);
        mArrowAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        mArrowAnimator.start();
    }

    /**
     * Puts the drawable at the end side of the label with its own size; null leaves that side
     * empty.
     */
    private void setArrowDrawableOrHide(Drawable drawable) {
        shortcut_material_cate_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Only a successful return from the login started with 1112 re-requests the tabs. A cancelled
     * login leaves the screen as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1112 && resultCode == Activity.RESULT_OK) {
            getTabs();
        }
    }

    /**
     * Pull-down reloads from page 1; pull-up asks for the next page.
     */
    private OnRefreshLoadMoreListener loadListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) { // 刷新
            refresh(true);
        }

        @Override
        public void onLoadMore(RefreshLayout refreshLayout) { // 加载更多
            refresh(false);
        }
    };

    /**
     * reload true starts at page 1. False asks for the next page and stops early when there are no
     * more pages. For example, with mTotalPage 3 and mCurrentPage 3, a load-more makes it 4, which
     * is more than 3, so no request is sent and no-more-data is shown.
     */
    private void refresh(boolean reload) {
        // With no tabs there is no category id to ask for, so the empty state is shown.
        if (tabData.size() == 0) {
            showEmpty();
            return;
        }
        System.out.println(mCate);
        System.out.println(tabData.get(curTabIndex).id);
        mCurrentPage = reload ? 1 : mCurrentPage + 1;
        if (!reload && mCurrentPage > mTotalPage) {
            shortcut_material_refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }

        // The request names the selected tab's id and the page number worked out above.
        String url = "/ltb/v1/fastreply/page?cate=" + tabData.get(curTabIndex).id + "&page=" + mCurrentPage;

        ContentValues headerMap = new ContentValues();
        headerMap.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));

        HttpLess.$get("https://api.host.example" + url, headerMap, new HttpLess.CallBack() {
            @Override
            public void onFinish(String response) {
                LogHelper.d("shortcut material result : " + response);
                if (response == null)
                {
                    // A failed reload ends the refresh indicator and allows load-more again. It
                    // shows the empty state only when no list has ever been shown; otherwise the
                    // old rows stay.
                    if (reload) {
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
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.optInt("code", -1);
                    switch (code) {
                        case 0:
                            break;

                        // A rejected request must end its indicator before login opens, or the
                        // spinner keeps running behind the login screen.
                        default:
                            SPHelperImpl.remove("token");
                            finishLoading(shortcut_material_refreshLayout, reload);
                            startActivityForResult(new Intent(mActivity, LoginActivity.class), 1112);
                            return;
                    }

                    ContentRespond respond = GsonUtils.fromJson(response, ContentRespond.class);
                    if(respond!=null)
                    {
                        List<ContentRespond.ContentModel> materials = respond.data;
                        // Updated on every good response, so the next load-more check uses the
                        // server's latest page count.
                        mTotalPage = respond.totalPage;
                        // An empty page shows the empty state in place of the list on reload; an
                        // empty load-more only ends its indicator, so the rows shown stay.
                        if (materials == null || materials.size() == 0) {
                            finishLoading(shortcut_material_refreshLayout, reload);
                            if (reload) {
                                showEmpty();
                            }
                        } else {
                            showList(reload, materials);
                        }
                    }
                    else
                    {
                        showEmpty();
                    }
                } catch (Throwable t) {
                    finishLoading(shortcut_material_refreshLayout, reload);
                    // A load-more keeps the rows shown.
                    if (reload) {
                        showEmpty();
                    }
                    return;
                }
            }
        });
    }

    /**
     * Shows the list and hides the waiting layout. The adapter is created on the first data, with
     * this fragment handling item clicks; later calls reuse it.
     */
    private void showList(boolean isRefresh, List<ContentRespond.ContentModel> dataList) {
        ((SmartRefreshLayout) shortcut_material_refreshLayout).setVisibility(View.VISIBLE);
        mWaitingLayout.setVisibility(View.GONE);
        if (mListAdapter == null) {
            mListAdapter = new ShortcutMaterialListItemAdapter(dataList, R.layout.item_shortcut_list);
            mListAdapter.setViewClickListener(this);
            mListAdapter.setOpenAnimationEnable(false);
            shortcut_material_recyclerview.setAdapter(mListAdapter);
        }
        // A reload replaces the rows and clears any earlier no-more-data state so pull-up works
        // again. A load-more appends the rows.
        if (isRefresh) {
            mListAdapter.refresh(dataList);
            shortcut_material_refreshLayout.finishRefresh();
            shortcut_material_refreshLayout.resetNoMoreData();
        } else {
            mListAdapter.loadMore(dataList);
            shortcut_material_refreshLayout.finishLoadMore();
        }
    }

    /**
     * Hides the list and shows the waiting image. When offline, it shows the error image, a
     * no-connection message and the retry button. When online, it shows the no-data image and
     * hides the button; INVISIBLE keeps its space in the layout.
     */
    private void showEmpty() {
        ((SmartRefreshLayout) shortcut_material_refreshLayout).setVisibility(View.GONE);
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
     * Hides the list, image and retry button and shows the spinner with a loading message until a
     * callback replaces it.
     */
    private void showLoading() {
        ((SmartRefreshLayout) shortcut_material_refreshLayout).setVisibility(View.GONE);
        mWaitingLayout.setVisibility(View.VISIBLE);
        mWaitingImg.setVisibility(View.INVISIBLE);
        mWaitingBar.setVisibility(View.VISIBLE);
        mWaitingBtn.setVisibility(View.INVISIBLE);
        mWaitingTv.setText("正在加载...");
    }

    /**
     * Chooses by item type. Text and links are shared at once with their HTML stripped, and a
     * link's URL is added after its title. Images, videos and files go through downloadFile. Any
     * other type does nothing.
     */
    @Override
    public void onClick(View v, int position) {
        ContentRespond.ContentModel item = (ContentRespond.ContentModel)mListAdapter.get(position);
        if(item.type == BaseViewHolder.VIEW_TYPE.TEXT.value()) {
            Global.mIsPosting = true;
            ContentRespond.TextModel textModel = (ContentRespond.TextModel) item.getModel();
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_TEXT_LINK, HtmlRegexpUtil.filterHtml(textModel.text));
        }
        else if(item.type == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE.value()) {
            ContentRespond.ImageModel imageModel = (ContentRespond.ImageModel) item.getModel();
            downloadFile(imageModel.image, BaseViewHolder.VIEW_TYPE.TEXT_IMAGE);
        }
        else if(item.type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {
            ContentRespond.VideoModel videoModel = (ContentRespond.VideoModel) item.getModel();
            downloadFile(videoModel.video, BaseViewHolder.VIEW_TYPE.TEXT_VIDEO);
        }
        else if(item.type == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {
            ContentRespond.FileModel fileModel = (ContentRespond.FileModel) item.getModel();
            downloadFile(fileModel.url, BaseViewHolder.VIEW_TYPE.TEXT_FILE);
        }
        else if(item.type == BaseViewHolder.VIEW_TYPE.TEXT_LINK.value()) {
            Global.mIsPosting = true;
            ContentRespond.LinkModel linkModel = (ContentRespond.LinkModel)item.getModel();
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_TEXT_LINK, HtmlRegexpUtil.filterHtml(linkModel.title) + linkModel.url);
        }
    }

    private void downloadFile(String url, BaseViewHolder.VIEW_TYPE type) {
        // The file keeps the last path segment of the URL as its name, in a folder named by the
        // MD5 of the whole URL: ".../a/pic.jpg" maps to ROOT_PATH + md5 + "/pic.jpg". If that file
        // exists, it is shared without downloading again.
        String fileName = new File(url).getName();
        String folder = MaterialApp.downloadFolder(url);
        String localPath = folder + fileName;
        if(new File(localPath).exists()) {
            shareFileToWw(localPath, fileName, type);
            return;
        }

        // The download is tagged with this fragment and written to folder/fileName. On success,
        // the file is shared if it exists. Errors and progress are only logged, so a failed
        // download shares nothing.
        OkGo.<File>get(url)
                .tag(this)
                .execute(new FileCallback(folder, fileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        LogHelper.e("onSuccess: 下载成功 " + response.body().getAbsolutePath());
                        if (response.body().exists()) {
                            shareFileToWw(response.body().getAbsolutePath(), fileName, type);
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

    private void shareFileToWw(String filePath, String fileName, BaseViewHolder.VIEW_TYPE type) {
        Global.mIsPosting = true;
        // Each media type has its own share type. Any other type shares nothing, but mIsPosting is
        // still set.
        if(type == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE)
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_IMAGE, filePath);
        else if(type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO)
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_VIDEO, filePath);
        else if(type == BaseViewHolder.VIEW_TYPE.TEXT_FILE)
            ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_FILE, filePath);
    }
}
