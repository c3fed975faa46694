/*
 * Shows a shortcut screen with a paged set of content tabs, three panels (list, scan and account
 * switch) swapped by visibility, and a three-column grid of accounts loaded from the server.
 * onCreate reads the recommendation extras, then initView binds views, builds the pager tabs and
 * their dot indicator, and shows the loading state, after which refresh requests the account list.
 * The request callback routes to showList, showEmpty, or a login screen whose OK result triggers
 * another refresh. onClick toggles the panels, swaps the pager between the normal tabs and a
 * single search tab, and can hand off to another app through Utils.openPackage. mCurrentPage and
 * mTotalPage are shared across refresh calls to page the grid.
 */
package com.ixlevia.access.floatwindow;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.ixlevia.access.R;
import com.ixlevia.access.adapter.BaseRecyclerAdapter;
import com.ixlevia.access.adapter.FootTabPagerAdapter;
import com.ixlevia.access.adapter.ShortcutSwitchListItemAdapter;
import com.ixlevia.access.data.CorpWxRespond;
import com.ixlevia.access.fragment.BaseFragment;
import com.ixlevia.access.fragment.ShortcutMaterialFragment;
import com.ixlevia.access.fragment.ShortcutRecFragment;
import com.ixlevia.access.fragment.ShortcutScriptFragment;
import com.ixlevia.access.fragment.ShortcutSearchFragment;
import com.ixlevia.access.ui.BaseActivity;
import com.ixlevia.access.ui.LoginActivity;
import com.ixlevia.access.util.HttpLess;
import com.ixlevia.access.util.LogHelper;
import com.ixlevia.access.util.NetTools;
import com.ixlevia.access.util.SPHelperImpl;
import com.ixlevia.access.util.StatusBarCompat;
import com.ixlevia.access.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.json.JSONObject;

/**
 * The activity is passed as the click listener to its own buttons, so every tap on them ends in
 * onClick below.
 */
public class ShortcutActivity extends BaseActivity {

	private FootTabPagerAdapter ftpAdapter;

	private TextView shortcut_switch_name_ll;
	private LinearLayout shortcut_list_ll;
	private LinearLayout shortcut_scan_ll;
	private LinearLayout shortcut_switch_ll;

	private LinearLayout shortcut_scan_back_ll;
	private LinearLayout shortcut_switch_back_ll;

	private TextView shortcut_scan_submit_tv;
	private ImageView close;

	private TextView shortcut_switch_account_tv;

	private LinearLayout shortcut_search_btn_ll;
	private LinearLayout shortcut_scan_btn_ll;
	private LinearLayout shortcut_switch_btn_ll;

	private TextView shortcut_search_cancel_tv;

	private LinearLayout shortcut_opt_ll;
	private LinearLayout shortcut_search_ll;
	private EditText shortcut_search_content_et;
	private ViewPager shortcut_content_vp;

	private ShortcutSearchFragment searchFragment;


	private RecyclerView shortcut_switch_recyclerview;
	private RefreshLayout shortcut_switch_refreshLayout;

	private BaseRecyclerAdapter mListAdapter;

	private ShortcutRecFragment recFragment;
	/**
	 * Set from the isFromRec extra. True builds three tabs with the recommendation fragment first;
	 * false builds two tabs. This choice is made both at start and when search is cancelled.
	 */
	private Boolean isFromRec = false;
	/**
	 * Stays empty unless the extra holds a non-empty string, and is passed to recFragment.search
	 * each time the recommendation tabs are built.
	 */
	private String recKeyWord = "";

	/*
	 * ======================================================================================== 
	 * LoadingView 加载布局 -star
	 * ========================================================================================
	*/
	private RelativeLayout mWaitingLayout;
	private ImageView mWaitingImg;
	private ProgressBar mWaitingBar;
	private TextView mWaitingTv;
	private TextView mWaitingBtn;
	/*
	 * ========================================================================================
	 * LoadingView 加载布局 -end
	 * ========================================================================================
	*/


	private int mCurrentPage = 1;
	/**
	 * Starts at 1 so the first refresh passes the page check before any response has arrived, and
	 * is then replaced by totalPage from each successful response.
	 */
	private int mTotalPage  = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setupStatusBarView(this, (ViewGroup) getWindow().getDecorView(), true, android.R.color.transparent);
		setContentView(R.layout.activity_shortcut);

		Intent intent = getIntent();
		boolean fromRec = intent.getBooleanExtra("isFromRec", false);		
		String keyWord = intent.getStringExtra("recKeyWord");
		// The extras are stored before initView runs, because initView reads isFromRec and
		// recKeyWord to decide which tabs to build.
		isFromRec = fromRec;
		if(keyWord != null && !keyWord.equals("")) {
			recKeyWord = keyWord;
		}

		initView();
		// initView has already shown the loading state, and this first request replaces it with
		// either the grid or the empty state.
		refresh(true);

	}

	/**
	 * Both gestures are switched off in initView, so the grid loads through direct refresh calls:
	 * from onCreate, the retry button and the login result.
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

	private void initView() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int screenWidth  = metrics.widthPixels;
		float density = metrics.density;

		// Screen width in dp, truncated. For example, 1080 px at density 3 gives 360.
		int aWidthDp = (int) (screenWidth / density);

		shortcut_switch_refreshLayout = findViewById(R.id.shortcut_switch_refreshLayout);
    	shortcut_switch_recyclerview = findViewById(R.id.shortcut_switch_recyclerview);
    	shortcut_switch_recyclerview.setLayoutManager(new GridLayoutManager(this, 3));
    	shortcut_switch_recyclerview.setItemAnimator(new DefaultItemAnimator());

		// Fixed dp amounts are subtracted from the width. At 360 dp this leaves 9 dp, which is
		// converted to pixels and halved to give the gap for the three-column decoration.
		int spacing = ((aWidthDp - 20 - 21 - 17 - 17 - 276));
		int finalSpacing = ViewUtil.dp2px(spacing) / 2;
		shortcut_switch_recyclerview.addItemDecoration(new GridSpacingItemDecoration(3, finalSpacing, false));


		shortcut_switch_refreshLayout.setOnRefreshLoadMoreListener(loadListener);
		shortcut_switch_refreshLayout.setEnableRefresh(false);
		shortcut_switch_refreshLayout.setEnableLoadMore(false);

		mWaitingBar = findViewById(R.id.wait_progress_bar);
		mWaitingTv = findViewById(R.id.wait_textview);
		mWaitingLayout = findViewById(R.id.wait_layout);
		mWaitingImg = findViewById(R.id.wait_image);
		mWaitingBtn = findViewById(R.id.wait_btnview);
		// The retry button shows the spinner again and reloads from page 1. showEmpty only makes
		// it visible when there is no network.
		mWaitingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				refresh(true);
			}
		});

		// This must come after the refresh layout and the waiting views are found, because
		// showLoading changes the visibility of all of them.
		showLoading();

		shortcut_switch_name_ll = findViewById(R.id.shortcut_switch_name_ll);
		// The name row is shown only when a non-empty value is stored under cur_wx_name. onClick
		// repeats the same check when the user leaves the switch panel.
		String wxName = SPHelperImpl.getString("cur_wx_name", "");
		if (wxName != null && !wxName.equals("")) {
			shortcut_switch_name_ll.setVisibility(View.VISIBLE);
			shortcut_switch_name_ll.setText(wxName);
		} else {
			shortcut_switch_name_ll.setVisibility(View.GONE);
			shortcut_switch_name_ll.setText("");
		}

		shortcut_list_ll = findViewById(R.id.shortcut_list_ll);
		shortcut_scan_ll = findViewById(R.id.shortcut_scan_ll);
		shortcut_switch_ll = findViewById(R.id.shortcut_switch_ll);

		shortcut_scan_back_ll = findViewById(R.id.shortcut_scan_back_ll);
		shortcut_switch_back_ll = findViewById(R.id.shortcut_switch_back_ll);

		shortcut_scan_back_ll.setOnClickListener(this);
		shortcut_switch_back_ll.setOnClickListener(this);

		shortcut_scan_submit_tv = findViewById(R.id.shortcut_scan_submit_tv);
		shortcut_scan_submit_tv.setOnClickListener(this);

		close = findViewById(R.id.close);
		close.setOnClickListener(this);

		shortcut_switch_account_tv = findViewById(R.id.shortcut_switch_account_tv);
		String accountName = SPHelperImpl.getString("accountName", "");
		shortcut_switch_account_tv.setText(" " + accountName + " ");

		shortcut_search_content_et = findViewById(R.id.shortcut_search_content_et);
		// Only the search action runs a query. This relies on searchFragment having been created
		// by the search button before the search row is shown. Returning false leaves the event
		// unconsumed.
		shortcut_search_content_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int keycode, KeyEvent keyEvent) {
				if (keycode == EditorInfo.IME_ACTION_SEARCH) {
					if(tv.getId() == R.id.shortcut_search_content_et) {
						searchFragment.search(tv.getText().toString());
					}
				}
				return false;
			}
		});

		shortcut_search_btn_ll = findViewById(R.id.shortcut_search_btn_ll);
		shortcut_scan_btn_ll = findViewById(R.id.shortcut_scan_btn_ll);
		shortcut_switch_btn_ll = findViewById(R.id.shortcut_switch_btn_ll);

		shortcut_search_cancel_tv = findViewById(R.id.shortcut_search_cancel_tv);

		shortcut_opt_ll = findViewById(R.id.shortcut_opt_ll);
		shortcut_search_ll = findViewById(R.id.shortcut_search_ll);
		shortcut_content_vp = findViewById(R.id.shortcut_content_vp);

		// Equal side padding centres a 334 dp page, and the margin scales with width. At 360 dp:
		// (360-334)/2 = 13 dp on each side, and 360*13/375 = 12 dp after integer division.
		shortcut_content_vp.setPadding(ViewUtil.dp2px((aWidthDp - 334) / 2), 0, ViewUtil.dp2px((aWidthDp - 334) / 2), 0);
		shortcut_content_vp.setPageMargin(ViewUtil.dp2px(aWidthDp * 13 / 375));

		shortcut_search_btn_ll.setOnClickListener(this);
		shortcut_scan_btn_ll.setOnClickListener(this);
		shortcut_switch_btn_ll.setOnClickListener(this);

		shortcut_search_cancel_tv.setOnClickListener(this);

		// Fragments are added in the same order as the names in TAB_NAMES, so that each title
		// lines up with its page.
		String[] TAB_NAMES = null;
        List<BaseFragment> fragments = new ArrayList<>();
		if(isFromRec) {
			TAB_NAMES = new String[] {"推荐回复", "素材库", "话术库",};
			// The recommendation fragment is created once and reused, while the material and
			// script fragments are created anew each time the tabs are built.
			if(recFragment == null) {
				recFragment = ShortcutRecFragment.newInstance();
			}
            fragments.add(recFragment);
            fragments.add(ShortcutMaterialFragment.newInstance());
            fragments.add(ShortcutScriptFragment.newInstance());
		} else {
			TAB_NAMES = new String[] {"素材库", "话术库",};
            fragments.add(ShortcutMaterialFragment.newInstance());
            fragments.add(ShortcutScriptFragment.newInstance());
		}


        ftpAdapter = new FootTabPagerAdapter(getSupportFragmentManager(), fragments, TAB_NAMES);
        shortcut_content_vp.setAdapter(ftpAdapter);
        ftpAdapter.notifyDataSetChanged();

        // The keyword search is started after the adapter is attached, so recFragment belongs to
        // the pager when it receives the keyword.
        if(isFromRec) {
        	if(recFragment != null) {
        		recFragment.search(recKeyWord);
        	}
		}

        initMagicIndicator(TAB_NAMES, shortcut_content_vp);
	}

	/**
	 * Builds one title view per tab name, each being an inflated layout holding a dot. Clicking a
	 * title selects its page, and binding to the pager keeps the dots in step with swipes.
	 */
	private void initMagicIndicator(final String[] TAB_NAMES, final ViewPager mViewPager) {
		MagicIndicator magicIndicator = findViewById(R.id.shortcut_magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return TAB_NAMES.length;
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				final CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View customLayout = LayoutInflater.from(context).inflate(R.layout.layout_shortcut_indicator, null);
                final LinearLayout shortcut_magic_indicator_point = customLayout.findViewById(R.id.shortcut_magic_indicator_point);
				commonPagerTitleView.setContentView(customLayout);
                // With a single tab, as in search mode, the dot is hidden because there is nothing
                // to switch between.
                if(TAB_NAMES.length == 1) {
                    shortcut_magic_indicator_point.setVisibility(View.INVISIBLE);
                }
				commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
					@Override
					public void onSelected(int index, int totalCount) {
						shortcut_magic_indicator_point.setBackgroundResource(R.drawable.short_cut_indicator_point_select);
					}

					@Override
					public void onDeselected(int index, int totalCount) {
                        shortcut_magic_indicator_point.setBackgroundResource(R.drawable.short_cut_indicator_point_unselect);
					}

					@Override
					public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        shortcut_magic_indicator_point.setBackgroundResource(R.drawable.short_cut_indicator_point_unselect);
					}

					@Override
					public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        shortcut_magic_indicator_point.setBackgroundResource(R.drawable.short_cut_indicator_point_select);
					}
				});
				commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(index);
					}
				});
				return commonPagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				// Returning null means no moving indicator is drawn, so the dots in the title
				// views are the only selection marker.
				return null;
			}
		});
		magicIndicator.setNavigator(commonNavigator);
		ViewPagerHelper.bind(magicIndicator, mViewPager);
	}

	@Override
	public void finish() {
		super.finish();
		// The fade animation replaces the default exit transition and is applied right after
		// finishing.
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1112 is the request code used when refresh opens LoginActivity, so a successful login
		// reloads the grid from page 1.
		if (requestCode == 1112 && resultCode == RESULT_OK) {
			refresh(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Of the list, scan and switch panels, one is visible at a time. The close button is
		// hidden while the scan or switch panel shows.
		switch (v.getId()) {
			case R.id.shortcut_switch_back_ll:
					close.setVisibility(View.VISIBLE);
					shortcut_list_ll.setVisibility(View.VISIBLE);
					shortcut_scan_ll.setVisibility(View.INVISIBLE);
					shortcut_switch_ll.setVisibility(View.INVISIBLE);

					String name = SPHelperImpl.getString("cur_wx_name", "");
					if (name != null && !name.equals("")) {
						shortcut_switch_name_ll.setVisibility(View.VISIBLE);
						shortcut_switch_name_ll.setText(name);
					} else {
						shortcut_switch_name_ll.setVisibility(View.GONE);
						shortcut_switch_name_ll.setText("");
					}
				break;
			case R.id.shortcut_scan_back_ll:
				{
					shortcut_list_ll.setVisibility(View.VISIBLE);
					shortcut_scan_ll.setVisibility(View.INVISIBLE);
					shortcut_switch_ll.setVisibility(View.INVISIBLE);

					close.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.shortcut_scan_submit_tv:
				{
					// Storing this flag makes later taps on the scan button skip the scan panel
					// and go straight to the app hand-off.
					SPHelperImpl.save("scan_person_card", true);

					// The activity is finished first. Then com.tencent.wework is opened and the
					// remark view is shown asking for the chat window.
					finish();
					Utils.openPackage(this, "com.tencent.wework");

					// The prompt view is shown after the activity finishes and the other app is
					// opened, using the same call as the scan button's shortcut path.
					AddRemarkShowerView.getInstance().showView(AddRemarkShowerView.TYPE_PLEASE_OPEN_CHAT_WINDOW, false);
				}
				break;
			case R.id.close:
				{
					finish();
				}
				break;
			case R.id.shortcut_search_btn_ll:
				{
					shortcut_opt_ll.setVisibility(View.GONE);
					shortcut_search_ll.setVisibility(View.VISIBLE);

					// The pager is replaced by a single search tab. The search fragment is kept
					// across opens, so an earlier search's fragment is reused.
					List<BaseFragment> fragments = new ArrayList<BaseFragment>();
					String[] TAB_NAMES = new String[] {"搜索",};
					if(searchFragment==null){
						searchFragment = ShortcutSearchFragment.newInstance();
					}
					fragments.add(searchFragment);
			        ftpAdapter = new FootTabPagerAdapter(getSupportFragmentManager(), fragments, TAB_NAMES);
			        shortcut_content_vp.setAdapter(ftpAdapter);
			        ftpAdapter.notifyDataSetChanged();
			        initMagicIndicator(TAB_NAMES, shortcut_content_vp);
				}
				break;
			case R.id.shortcut_scan_btn_ll:
				{
					// Reads the flag stored by the submit button. If it is false, the scan panel
					// is shown as the first step.
					boolean scan_person_card = SPHelperImpl.getBoolean("scan_person_card", false);
					if (scan_person_card) {
						finish();
						Utils.openPackage(this, "com.tencent.wework");
						AddRemarkShowerView.getInstance().showView(AddRemarkShowerView.TYPE_PLEASE_OPEN_CHAT_WINDOW, false);

					} else {	
						shortcut_list_ll.setVisibility(View.INVISIBLE);
						shortcut_scan_ll.setVisibility(View.VISIBLE);
						shortcut_switch_ll.setVisibility(View.INVISIBLE);
						close.setVisibility(View.INVISIBLE);
					}				
			    }
				break;
			case R.id.shortcut_search_cancel_tv:
				{
					shortcut_opt_ll.setVisibility(View.VISIBLE);
					shortcut_search_ll.setVisibility(View.GONE);

					// Rebuilds the tabs exactly as initView does. The recommendation search is run
					// again with the same keyword because the pager adapter has been replaced.
					String[] TAB_NAMES = null;
					List<BaseFragment> fragments = new ArrayList<BaseFragment>();

					if(isFromRec) {
						TAB_NAMES = new String[] {"推荐回复", "素材库", "话术库",};
						if(recFragment == null) {
							recFragment = ShortcutRecFragment.newInstance();
						}
			            fragments.add(recFragment);
			            fragments.add(ShortcutMaterialFragment.newInstance());
			            fragments.add(ShortcutScriptFragment.newInstance());
					} else {
						TAB_NAMES = new String[] {"素材库", "话术库",};
			            fragments.add(ShortcutMaterialFragment.newInstance());
			            fragments.add(ShortcutScriptFragment.newInstance());
					}			
			        ftpAdapter = new FootTabPagerAdapter(getSupportFragmentManager(), fragments, TAB_NAMES);
			        shortcut_content_vp.setAdapter(ftpAdapter);
			        ftpAdapter.notifyDataSetChanged();
			        if(isFromRec) {
			        	if(recFragment != null) {
			        		recFragment.search(recKeyWord);
			        	}
					}
			        initMagicIndicator(TAB_NAMES, shortcut_content_vp);
				}
				break;
			case R.id.shortcut_switch_btn_ll:
				{
					// Shows the account grid panel, whose contents come from refresh.
					shortcut_list_ll.setVisibility(View.INVISIBLE);
					shortcut_scan_ll.setVisibility(View.INVISIBLE);
					shortcut_switch_ll.setVisibility(View.VISIBLE);

					close.setVisibility(View.INVISIBLE);

				}
				break;
			default:
				break;
		}
	}


	/**
	 * Loads the account list. isRefresh restarts at page 1, while load-more asks for the next
	 * page. Once the page passes mTotalPage, the load-more is ended with no more data and no
	 * request is sent.
	 */
	private void refresh(final boolean isRefresh) {
		int currentPage = 1;
		
		if (!isRefresh) {
			currentPage = mCurrentPage+1;
		}

		// The page counter is updated before the limit check. For example, with mTotalPage at 1, a
		// load-more makes mCurrentPage 2 and then stops.
		mCurrentPage = currentPage;

    	if(mCurrentPage > mTotalPage) {
			shortcut_switch_refreshLayout.finishLoadMoreWithNoMoreData();
			return;
		}

		String url = "https://api.crm.example" + "/ltb/v1/cpwx/list";
		ContentValues params = new ContentValues();
		// The stored token is sent with the request under the Authorization key, in the Bearer
		// form.
		params.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
		HttpLess.$get(url, params,  new HttpLess.CallBack() {
			@Override
			public void onFinish(String result) {
				LogHelper.d("shortcut switch result : " + result);
				// A null result ends the refresh or load-more gesture. While no list shows, the
				// spinner gives way to the offline or empty state.
				if(result == null) {
					if(isRefresh) {
						shortcut_switch_refreshLayout.finishRefresh();
						shortcut_switch_refreshLayout.resetNoMoreData();
						if (mWaitingLayout.getVisibility() == View.VISIBLE) {
							showEmpty();
						}
					} else {
						shortcut_switch_refreshLayout.finishLoadMore();
					}
					return;
				}

				try {
					JSONObject object = new JSONObject(result);
					// A missing code defaults to -1 and therefore takes the non-zero branch below.
					int code = object.optInt("code", -1);
					if (code == 0) {
						CorpWxRespond data = GsonUtils.fromJson(result, CorpWxRespond.class);
						if(data != null){

							List<CorpWxRespond.ContentModel> beanList = data.data;
							// totalPage is taken only from successful responses that parse into a
							// non-null model. It bounds the next load-more check.
							mTotalPage = data.totalPage;
							if (beanList == null || beanList.size() == 0){
								showEmpty();
							} else {
								showList(isRefresh, beanList);
							}
						} else {
							showEmpty();
						}				
					} else {
						// any non-zero code is treated as an expired login; the spinner gives way
						// to the empty state until the login returns
						SPHelperImpl.remove("token");
						if (mWaitingLayout.getVisibility() == View.VISIBLE) {
							showEmpty();
						}
						// The login screen is opened for result 1112, which onActivityResult
						// watches for.
						startActivityForResult(new Intent(ShortcutActivity.this, LoginActivity.class), 1112);
					}
				} catch (Throwable ex) {
					// Any failure to parse or map the response falls back to the empty or offline
					// state.
					showEmpty();
				}
			}
		});
    } 


    /**
     * Swaps the waiting views for the grid. The adapter is created on the first list and reused
     * after that. A refresh replaces its items and clears the no-more-data flag, while a load-more
     * appends items, and each path ends its own gesture.
     */
    private void showList(boolean isRefresh, List<CorpWxRespond.ContentModel> beanList) {
    	((SmartRefreshLayout) shortcut_switch_refreshLayout).setVisibility(View.VISIBLE);
		mWaitingLayout.setVisibility(View.GONE);

    	if (mListAdapter == null){
	        mListAdapter = new ShortcutSwitchListItemAdapter(beanList, R.layout.item_shortcut_switch_list, 
	            new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                }
	            });
	            mListAdapter.setOpenAnimationEnable(false);
	        shortcut_switch_recyclerview.setAdapter(mListAdapter);
	    } 

	    if(isRefresh) {
	        mListAdapter.refresh(beanList);
	        shortcut_switch_refreshLayout.finishRefresh();
	    	shortcut_switch_refreshLayout.resetNoMoreData();
	    } else {
	        mListAdapter.loadMore(beanList);
	        shortcut_switch_refreshLayout.finishLoadMore();
	    }
    }

    /**
     * Hides the grid and shows the waiting layout with an image instead of the spinner. A
     * connectivity check picks between the offline image and text, which come with the retry
     * button, and the empty-data image and text, which come without it.
     */
    private void showEmpty() {

		((SmartRefreshLayout) shortcut_switch_refreshLayout).setVisibility(View.GONE);
    	mWaitingLayout.setVisibility(View.VISIBLE);

    	mWaitingImg.setVisibility(View.VISIBLE);
		mWaitingBar.setVisibility(View.INVISIBLE);
		mWaitingImg.setVisibility(View.VISIBLE);
		
		if (!NetTools.isConnected(this)) {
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
     * Hides the grid and shows the spinner with a loading text, hiding both the image and the
     * retry button.
     */
    private void showLoading() {
    	((SmartRefreshLayout) shortcut_switch_refreshLayout).setVisibility(View.GONE);
    	mWaitingLayout.setVisibility(View.VISIBLE);

		mWaitingImg.setVisibility(View.INVISIBLE);
		mWaitingBar.setVisibility(View.VISIBLE);
		mWaitingBtn.setVisibility(View.INVISIBLE);
		mWaitingTv.setText("正在加载...");
    }


	/**
	 * Spaces grid items by their column. Each item's left and right offsets are chosen so that
	 * neighbouring items add up to one full spacing, and includeEdge decides whether the outer
	 * edges and the top row get spacing too.
	 */
	public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // item position
            int column = position % spanCount;
            // item column

            if (includeEdge) {
                // Example with 3 columns and spacing 30: the left and right offsets per column are
                // (30,10), (20,20) and (10,30), so each gap between items is 30 and both outer
                // edges get 30.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only items in the first row get top spacing, and every item gets bottom spacing,
                // so the vertical gaps are one spacing each.
                if (position < spanCount) {
                    // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
                // item bottom
            } else {
                // Example with 3 columns and spacing 30: the left and right offsets per column are
                // (0,20), (10,10) and (20,0), so the outer edges get nothing and each gap between
                // items is 30.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Items in the first row get no top offset, and every later row is pushed down by
                // one spacing, so there is spacing between rows only.
                if (position >= spanCount) {
                    outRect.top = spacing;
                    // item top
                }
            }
        }
    }

}
