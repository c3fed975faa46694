/*
 * Shows a single web page, whose URL comes from the fragment arguments, in a WebView with a
 * loading bar and a tap-to-retry error view. onCreateView builds or reuses the root view and wires
 * the WebView, onStart starts the first load, and onDetach stops loading and destroys the WebView.
 * Phone-style links go to the dialer, downloads go to another app via ACTION_VIEW, and goBackView
 * lets the host step back through page history before handling back itself.
 */
package com.ixlevia.access.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.access.R;

public class BrowserFragment extends BaseFragment {

    private static final String TAG = "BrowserFragment";

    private View mRootView;
    private WebView mWebView;

    private boolean mActivityCreated;
    private ProgressBar mLoadProgressbar;

    private RelativeLayout mWaitLayout;
    private TextView mWaitTv;

    private String mRequestUrl = "";

    private boolean mIsLoadingUrl = false;
    private boolean mIsError = false;

    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_NEED_TOUCH = "need_touch";

    /**
     * Stores URL and title in the arguments so they survive the fragment being recreated; only the
     * URL is read in this class.
     */
    public static BrowserFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null URL means nothing has loaded yet, so returning to the foreground keeps the
        // current page instead of reloading the start URL.
        if (mWebView.getUrl() == null) {
            mWebView.loadUrl(mRequestUrl);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The flag is set in onPageStarted and cleared in onPageFinished, so stopLoading runs only
        // while a page is in progress.
        if (mIsLoadingUrl) {
            mWebView.stopLoading();
        }

        mWebView.setVisibility(View.GONE);
        mWebView.destroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guard so the flag is set once, however many times the activity is recreated.
        if (mActivityCreated) {
            return;
        }
        mActivityCreated = true;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused whenever the view is recreated.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.browser_layout, container, false);
        }
        // A view can have only one parent, so it is detached from its old container before being
        // returned for the new one.
        if ((ViewGroup) mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        // initData must run before onStart, which loads mRequestUrl; it needs the arguments set by
        // newInstance, otherwise getArguments returns null.
        initData();
        initWaitView();
        initWebView();

        return mRootView;
    }

    private void initData() {
        mRequestUrl = getArguments().getString(KEY_URL);
    }

    private void initWaitView() {
        mWaitLayout = mRootView.findViewById(R.id.wait_layout);
        mLoadProgressbar = mRootView.findViewById(R.id.browser_pb);
        mWaitTv = mRootView.findViewById(R.id.browser_layout_textview);
        // Tapping the error view reloads the page and returns to the loading state; it is made
        // clickable only while an error is shown.
        mWaitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.reload();
                showWaitView(true);
                mIsError = false;
            }
        });
        mWaitLayout.setClickable(false);
    }

    /**
     * true means the loading state: page and progress bar visible, error view hidden. false means
     * the error state: page hidden, error text shown, tap to retry enabled.
     */
    private void showWaitView(boolean isRefresh) {
        if (isRefresh) {
            mWebView.setVisibility(View.VISIBLE);
            mWaitLayout.setVisibility(View.GONE);
            mLoadProgressbar.setVisibility(View.VISIBLE);
            mWaitLayout.setClickable(false);
            mIsError = false;
        } else {
            mWebView.setVisibility(View.GONE);
            mWaitLayout.setVisibility(View.VISIBLE);
            mLoadProgressbar.setVisibility(View.INVISIBLE);
            mWaitTv.setText("加载失败，请重试！");
            mWaitLayout.setClickable(true);
            mIsError = true;
        }

    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        mWebView = mRootView.findViewById(R.id.browser_layout_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDomStorageEnabled(true); // 适应localstorage
        // With caching off, every load, including a retry, fetches from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);//hide zoom button
        // 适应https: an HTTPS page loads no HTTP scripts or frames
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Focus settings let text fields inside the page take focus and bring up the keyboard when
        // touched.
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);// 滚动条风格
        mWebView.setWebViewClient(new MyWebViewClient());

        mWebView.setWebChromeClient(new MyWebChromeClient());

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not saved here; the URL is handed to whichever app handles it, and
                // if none exists the error is only printed.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) { // 载入进度改变而触发
            super.onProgressChanged(view, newProgress);
            mLoadProgressbar.setProgress(newProgress);
            // The bar is hidden once loading completes and shown again only by a retry through
            // showWaitView(true).
            if (newProgress == 100) {
                mLoadProgressbar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 第一个参数是当前WebView对象，第二个参数是网页的标题
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // 处理JavaScript中的alert
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // 处理JavaScript中的confirm
            return super.onJsConfirm(view, url,
                    message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // 处理JavaScript中的prompt
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Lets onDetach know a load is in progress and must be stopped before the WebView is
            // destroyed.
            mIsLoadingUrl = true;
        }

        /**
         * Checks each prefix in order and returns the rest of the string, e.g. "callto:5551234"
         * gives "5551234"; any other URL, such as an http link, gives null.
         */
        private String getTelphoneNumber(String str) {
            for (String s : new String[]{"wtai://wp/mc;", "callto:", "tel:"}) {
                if (str.startsWith(s)) {
                    return str.substring(s.length());
                }
            }
            return null;
        }

        // 电话链接打开拨号界面，其余交给默认处理
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String number = getTelphoneNumber(url);
            if (number != null) {
                // The number is rebuilt as a tel: URI, so the wtai and callto forms also reach the
                // dialer.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true even when no dialer opens, so the WebView never tries to load the
                // phone scheme itself.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Switches to the error view; the flag also stops onPageFinished, which still follows
            // a failed load, from hiding that view.
            mIsError = true;
            showWaitView(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mIsLoadingUrl = false;
            if (mWaitLayout.getVisibility() == View.VISIBLE && !mIsError) {
                mWaitLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when it went back one history entry; false means there is no history left and
     * the caller should handle back itself.
     */
    public boolean goBackView() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

}
