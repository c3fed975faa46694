/*
 * Searches a remote material API by keyword, shows the results as a paged list with
 * pull-to-refresh and load-more, and shares a tapped item. Text and link items are shared
 * directly, while image, video and file items are downloaded (or reused from disk) before sharing.
 * search() stores the keyword and resets paging, refresh() builds the request for the current
 * page, and its callback picks the list, empty or login path. The paging fields and keyword are
 * shared by search(), refresh() and that callback. Any non-zero response code clears the token and
 * opens login, whose successful return reloads page one.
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

public class ShortcutRecFragment extends BaseFragment implements BaseRecyclerAdapter.ViewClickListener{

	/**
	 * Set once in onActivityCreated; it is the context for the layout manager, the connectivity
	 * check, the login intent and every share.
	 */
	private Activity   mActivity;
	/**
	 * Blocks a second initView and tells search() whether the views exist yet, so it can either
	 * request now or leave that to initView.
	 */
	private boolean mActivityCreated;
	/**
	 * Kept across onCreateView calls so the same inflated tree and its bound views are reused.
	 */
	private View mRootView;
	private RefreshLayout shortcut_search_refreshLayout;
	private RecyclerView shortcut_search_recyclerview;
	private BaseRecyclerAdapter mListAdapter;
	private ProgressBar mWaitingBar;
	private TextView mWaitingTv;
	private RelativeLayout mWaitingLayout;
	private ImageView mWaitingImg;
	private TextView mWaitingBtn;
	/**
	 * One-based page to request. mTotalPage comes from each successful response and starts at 1,
	 * so the first refresh always passes the page check.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 1;

	/**
	 * An empty keyword means no search has been asked for, so initView shows the empty state
	 * instead of requesting.
	 */
	private String mSearchKeyword = "";

	public ShortcutRecFragment() { }

	/**
	 * 获取Fragment实例
	 * @return Fragment
	 */
	public static ShortcutRecFragment newInstance() {
		return new ShortcutRecFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Can run again when the fragment is reattached; the flag below keeps the views from being
		// bound twice.
		super.onActivityCreated(savedInstanceState);

		/**
		 * 下面的逻辑保证只会初始化UI一次
		 */
		if(mActivityCreated) {
			return;
		}
		mActivityCreated = true;
		mActivity = getActivity();
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == mRootView) {
			mRootView = inflater.inflate(R.layout.fragment_shortcut_rec, container, false);
		}
		// A View can have only one parent, so the reused root is detached from its old container
		// before being returned again.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (null != parent) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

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
		// Retry runs from page one and swaps the empty state for the spinner while the request is
		// pending.
		mWaitingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				refresh(true);
			}
		});

		// A search asked for before this view existed runs now.
		if (mSearchKeyword.isEmpty()) {
			showEmpty();
		} else {
			showLoading();
			refresh(true);
		}
	}

	/**
	 * Pull-down reloads page one; pull-up asks for the following page.
	 */
	private OnRefreshLoadMoreListener loadListener = new OnRefreshLoadMoreListener() {

		@Override
		public void onRefresh(RefreshLayout refreshlayout) {
			refresh(true);
		}

		@Override
		public void onLoadMore(RefreshLayout refreshlayout) {
			refresh(false);
		}
	};

	private void refresh(final boolean isRefresh) {
		// Example: with mCurrentPage 2 and mTotalPage 2, a load-more makes the page 3, which
		// exceeds the total, so the footer shows no more data and no request is sent.
		mCurrentPage = isRefresh ? 1 : mCurrentPage + 1;
		if(mCurrentPage > mTotalPage) {
			shortcut_search_refreshLayout.finishLoadMoreWithNoMoreData();
			return;
		}

		String mUrl;
		try {
			// The keyword is URL-encoded as UTF-8, so "a b" is sent as "a+b", with the page number
			// appended.
			mUrl = "/ltb/v1/search?keyword=" + URLEncoder.encode(mSearchKeyword, "UTF-8") + "&page=" + mCurrentPage;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Fallback sends the keyword unencoded.
			mUrl = "/ltb/v1/search?keyword=" + mSearchKeyword + "&page=" + mCurrentPage;
		}

		ContentValues contentValues = new ContentValues();
		// The token is read from shared preferences on each request, so one stored after login is
		// used by the next call.
		contentValues.put("Authorization", "Bearer "+ SPHelperImpl.getString("token", null));
		System.out.println("https://api.material.example" + mUrl);
		HttpLess.$get("https://api.material.example" + mUrl, contentValues, new HttpLess.CallBack() {
			@Override
			public void onFinish(String result) {
				LogHelper.d("shortcut material result : " + result);

				// A null result ends the spinner for the gesture that started the request. The
				// list stays; a failed page is asked for again by the next load-more, and while no
				// list shows, the loading view gives way to the offline or empty state.
				if (result == null) {
					if (isRefresh) {
						shortcut_search_refreshLayout.finishRefresh();
						shortcut_search_refreshLayout.resetNoMoreData();
						if (mWaitingLayout.getVisibility() == View.VISIBLE) {
							showEmpty();
						}
					} else {
						// Example: a failed request for page 3 sets the counter back to 2, so the
						// next load-more computes 3 again.
						mCurrentPage--;
						shortcut_search_refreshLayout.finishLoadMore();
					}

				} else {

					try {
						JSONObject jsonObject = new JSONObject(result);
						// A missing code reads as -1, so it takes the same path as any other
						// non-zero code.
						int code = jsonObject.optInt("code", -1);
						if (code != 0) {
							SPHelperImpl.remove("token");
							finishLoading(shortcut_search_refreshLayout, isRefresh);
							// Request code 1112 is the one onActivityResult checks before
							// reloading.
							startActivityForResult(new Intent(mActivity, LoginActivity.class), 1112);
						}else{
							ContentRespond contentRespond= GsonUtils.fromJson(result, ContentRespond.class);
							if (contentRespond != null) {
								List<ContentRespond.ContentModel> payload = contentRespond.data;
								// The total is stored before the empty check, so the next
								// load-more is bounded by the latest server value.
								mTotalPage = contentRespond.totalPage;

								// An empty load-more only ends its spinner, so the rows shown stay.
								if (payload == null || payload.size() == 0) {
									finishLoading(shortcut_search_refreshLayout, isRefresh);
									if (isRefresh) {
										showEmpty();
									}
								} else {
									showList(isRefresh, payload);
								}
							} else {
								showEmpty();
							}
						}
					}catch (Throwable throwable){
						finishLoading(shortcut_search_refreshLayout, isRefresh);
						// A load-more keeps the rows shown.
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
		// Only a successful return from login reloads page one; a cancelled login leaves the
		// current view.
		if (requestCode == 1112 && resultCode == Activity.RESULT_OK) {
			refresh(true);
		}
	}

	/**
	 * Shows the list and hides the waiting layout. The adapter is built lazily from the first
	 * non-empty payload, after which a refresh replaces its rows and a load-more appends to them.
	 */
	private void showList(boolean isRefresh, List<ContentRespond.ContentModel> payload) {
		((SmartRefreshLayout) shortcut_search_refreshLayout).setVisibility(View.VISIBLE);
		mWaitingLayout.setVisibility(View.GONE);

		if(mListAdapter == null) {
			mListAdapter = new ShortcutMaterialListItemAdapter(payload, R.layout.item_shortcut_list);
			mListAdapter.setViewClickListener(this);
			mListAdapter.setOpenAnimationEnable(false);
			shortcut_search_recyclerview.setAdapter(mListAdapter);
		}

		if (isRefresh) {
			//第一次载入数据
			mListAdapter.refresh(payload);
			shortcut_search_refreshLayout.finishRefresh();
			// Clears any earlier no-more-data footer so load-more works again after a new first
			// page.
			shortcut_search_refreshLayout.resetNoMoreData();
		} else {
			//下一页数据
			mListAdapter.loadMore(payload);
			shortcut_search_refreshLayout.finishLoadMore();
		}
	}

	/**
	 * Hides the list and shows the waiting image, choosing the offline or empty-data picture and
	 * text by current connectivity.
	 */
	private void showEmpty() {
		((SmartRefreshLayout) shortcut_search_refreshLayout).setVisibility(View.GONE);
		mWaitingLayout.setVisibility(View.VISIBLE);
		mWaitingImg.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the bar's space in the layout.
		mWaitingBar.setVisibility(View.INVISIBLE);
		mWaitingImg.setVisibility(View.VISIBLE);
		// The retry button is shown both offline and online, since the hidden list takes no pull.
		if (!NetTools.isConnected(mActivity)) {
			mWaitingImg.setImageResource(R.drawable.waiting_error);
			mWaitingTv.setText("网络未连接");
			mWaitingBtn.setVisibility(View.VISIBLE);
		} else {
			mWaitingImg.setImageResource(R.drawable.waiting_empty_data);
			mWaitingTv.setText("暂无数据");
			mWaitingBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the list and shows the spinner with the loading text; image and retry button stay
	 * hidden until a result arrives.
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
	 * Public entry point for the host. Paging is reset so the first request is page one with a
	 * total of 1; before the views exist only the keyword is stored.
	 */
	public void search(String searchPromptStr) {
		System.out.println("search");
		mSearchKeyword = searchPromptStr;
		mCurrentPage = 1;
		mTotalPage = 1;
		if (mActivityCreated) {
			refresh(true);
		}
	}

	@Override
	public void onClick(View v, int position) {
		ContentRespond.ContentModel contentModel = (ContentRespond.ContentModel) mListAdapter.get(position);
		// The model is cast by its type code. Text and links are shared at once as text,
		// while media are downloaded first and flagged as posting only once the file is ready.
		if (contentModel.type == BaseViewHolder.VIEW_TYPE.TEXT.value()) {
			Global.mIsPosting = true;
			ContentRespond.TextModel model = (ContentRespond.TextModel) contentModel.getModel();
			ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_TEXT_LINK, HtmlRegexpUtil.filterHtml(model.text));

		} else if (contentModel.type == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE.value()) {
			ContentRespond.ImageModel model = (ContentRespond.ImageModel) contentModel.getModel();
			downloadFile(model.image, BaseViewHolder.VIEW_TYPE.TEXT_IMAGE);

		} else if (contentModel.type == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO.value()) {
			ContentRespond.VideoModel model = (ContentRespond.VideoModel) contentModel.getModel();
			downloadFile(model.video, BaseViewHolder.VIEW_TYPE.TEXT_VIDEO);

		} else if (contentModel.type == BaseViewHolder.VIEW_TYPE.TEXT_FILE.value()) {
			ContentRespond.FileModel model = (ContentRespond.FileModel) contentModel.getModel();
			downloadFile(model.url, BaseViewHolder.VIEW_TYPE.TEXT_FILE);

		} else if (contentModel.type == BaseViewHolder.VIEW_TYPE.TEXT_LINK.value()) {
			Global.mIsPosting = true;
			ContentRespond.LinkModel model = (ContentRespond.LinkModel) contentModel.getModel();
			// The title is filtered and the link URL is appended directly, with no separator
			// between them.
			ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_TEXT_LINK, HtmlRegexpUtil.filterHtml(model.title) + model.url);
		}
	}

	private void downloadFile(String url, final BaseViewHolder.VIEW_TYPE viewType) {
		// The file name is the URL's last path segment, so a URL ending in "/a.jpg" gives "a.jpg".
		File file = new File(url);
		final String fileName = file.getName();
		// The file keeps its name in a folder named by the MD5 of the whole URL.
		final String folder = MaterialApp.downloadFolder(url);
		final String localPath = folder + fileName;
		// A file already on disk is shared straight away, with no request.
		if (new File(localPath).exists()) {
			shareFileToWw(localPath, fileName, viewType);
			return;
		}

		// Tagging with this fragment lets OkGo cancel the download by tag.
		OkGo.<File>get(url).tag(this).execute(new FileCallback(folder, fileName) {
			@Override
			public void onSuccess(Response<File> response) {
				LogHelper.e("onSuccess: " + "下载成功 " + response.body().getAbsolutePath());
				if (response.body().exists()) {
					shareFileToWw(response.body().getAbsolutePath(), fileName, viewType);
				}
			}

			@Override
			public void onError(Response<File> response) {
				LogHelper.e("onError:downloadProgress ---" + response.getException().getMessage());
				LogHelper.e("onError: " + "下载失败");
			}

			@Override
			public void downloadProgress(Progress progress) {
				LogHelper.e("onError:downloadProgress ---" + progress.currentSize);
			}
		});
	}

	/**
	 * Sends a downloaded or cached local file through ShareUtils.
	 */
	private void shareFileToWw(String localPath, String fileName, BaseViewHolder.VIEW_TYPE viewType) {
		Global.mIsPosting = true;
		// Share type follows the view type. Any other type sets the posting flag but sends nothing.
		if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_IMAGE) {
			ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_IMAGE, localPath);
		} else if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_VIDEO) {
			ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_VIDEO, localPath);
		} else if (viewType == BaseViewHolder.VIEW_TYPE.TEXT_FILE) {
			ShareUtils.send(mActivity, ShareUtils.SHARE_TYPE_FILE, localPath);
		}
	}
}
