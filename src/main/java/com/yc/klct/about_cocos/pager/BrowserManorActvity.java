package com.yc.klct.about_cocos.pager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.android.base.helper.Logger;
import com.android.base.helper.NetworkHelper;
import com.android.base.helper.ToastHelper;
import com.android.base.helper.ViewHelper;
import com.android.base.helper.download.DownloadManager;
import com.android.base.jsbridge.BridgeWebView;
import com.android.base.jsbridge.BridgeWebViewClient;
import com.android.base.jsbridge.BridgeCallback;
import com.android.base.util.StringUtils;
import com.meltezo.adsdkgroup.listener.AdListener;
import com.meltezo.adsdkgroup.AccountManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.about_cocos.view.ActionBarView;
import com.yc.klct.application.App;
import com.yc.klct.share.UrlBuilder;
import com.yc.klct.share.UrlChecker;
import com.yc.klct.share.WebLifecycle;
import com.yc.klct.support_tech.browser.js.JsBridgeData;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowserManorActvity extends BaseActivity {

    public ActionBarView actionbar;
    /**
     * Read by subclasses, such as the close-button logic in BroserReadTaskActivity.
     */
    protected View contentView;
    protected BridgeWebView webView;
    private ProgressBar progressBar;
    /**
     * Starts empty, so loadPage loads an empty URL if the intent has no url extra.
     */
    protected String url = "";
    /**
     * Passed to UrlChecker.handle on each navigation, so changing it affects only later
     * navigations.
     */
    protected boolean isHomeTab;
    private boolean showActionBar;
    /**
     * 重载WebView url 所需要清空历史
     */
    private boolean needClearHistory;

    public BrowserManorActvity setIsHomeTab(boolean isHomeTab) {
        this.isHomeTab = isHomeTab;
        return this;
    }

    /**
     * Without hasBar, initViews reads the default true and shows the action bar.
     */
    public static void start(Context ctx, String url) {
        Intent intent = new Intent(ctx, BrowserManorActvity.class);
        intent.putExtra("url", url);
        Logger.log(url);
        ctx.startActivity(intent);
    }

    public static void start(Context ctx, String url, boolean hasBar) {
        Intent intent = new Intent(ctx, BrowserManorActvity.class);
        intent.putExtra("url", url);
        intent.putExtra("hasBar", hasBar);
        Logger.log(url);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return com.yc.klct.R.layout.bridge_browser;
    }

    @Override
    protected void initViews() {
        actionbar = findView(R.id.actionbar);
        actionbar.setUpClickListener(this::onNavBack);
        webView = findView(R.id.browser_js_web);
        progressBar = findView(R.id.browser_js_progress);
        showActionBar = getIntent().getBooleanExtra("hasBar", true);
        if (!showActionBar) actionbar.setVisibility(View.GONE);
        String u = getIntent().getStringExtra("url");
        // The url extra replaces the field only when present; subclasses can set url after
        // super.initViews.
        if (u != null) url = u;
        initWebView();
        loadPage();
        // Paired with unregister in onDestroy; finish also calls WebLifecycle.release.
        WebLifecycle.register(this);
        checkNetwork();
    }

    private void onNavBack(View view) {
        goBackOrFinish();
    }

    protected void loadPage() {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Checked once at startup; the panel stays visible until a tap finds the network back.
     */
    private void checkNetwork() {
        if (NetworkHelper.getInstance(this).isOffline()) {
            View none = findView(R.id.network_none);
            if (none == null) return;
            ViewHelper.show(none);
            none.setOnClickListener(v -> onRetryClicked(none, v));
        }
    }

    private void onRetryClicked(View none, View v) {
        // A tap while still offline does nothing, leaving the panel visible.
        if (!NetworkHelper.getInstance(this).isOffline()) {
            ViewHelper.hide(none);
            webView.loadUrl(url);
        }
    }

    @Override
    public void finish() {
        // Released before super.finish.
        WebLifecycle.release();
        super.finish();

    }

    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 100 hides the bar; any other value shows it and updates the progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The page title is used only while pageTitle is empty. Titles starting with
                // "http", such as a bare URL, are skipped.
                if (StringUtils.isEmpty(pageTitle)) {
                    if (actionbar != null && title != null && !title.startsWith("http")) {
                        actionbar.setTitle(title);
                    }
                }

            }
        });

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The ad AccountManager gets the first chance to handle the URL; its listener
                // methods do nothing. Returning true stops the WebView from loading the URL.
                if (AccountManager.getInstance().handleUrl(BrowserManorActvity.this, url, new AdListener() {
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdError(int errorCode) {

                    }
                })) {
                    return true;
                }
                //不被系统浏览器打开,
                if (UrlChecker.handle(BrowserManorActvity.this, url, isHomeTab)) {
                    return true;
                }
                if (!UrlChecker.isNativeUrl(url)) {
                    if (!url.startsWith("ne://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // History is cleared only when the exact reloaded URL finishes, so back cannot
                // return to pages from before the login reload. Pages that finish under other URLs
                // leave the flag set.
                if (needClearHistory && StringUtils.isEqual(url, BrowserManorActvity.this.url)) {
                    webView.clearHistory();
                    needClearHistory = false;
                }
                // Forwards to the activity-level hook, which BroserReadTaskActivity overrides to
                // count pages.
                BrowserManorActvity.this.onPageFinished(view, url);
            }
        });

        webView.setDownloadListener(this::onDownloadStart);
        webView.registerHandler(this::callBridge);
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // URLs ending in ".apk" are downloaded inside the app; any other download is handed to
        // ACTION_VIEW.
        if (url.endsWith(".apk")) {
            ToastHelper.show("开始下载");
            DownloadManager.getInstance().startDownload(url);
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Passed as the third argument to every dispatch.
     */
    private JsBridgeData bridgeData;

    private void callBridge(String data, BridgeCallback bridgeCallback) {
        // Parses the raw string from the page and lets the parsed object act on this activity and
        // answer through bridgeCallback.
        JsBridgeData jsBridgeData = JsBridgeData.fromJson(data);
        jsBridgeData.dispatch(this, bridgeCallback, bridgeData);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy first unregisters from EventRegistry and disposes subscriptions, and
        // only then is the WebView destroyed and cleared.
        super.onDestroy();
        WebLifecycle.unregister(this);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Does nothing once the WebView is gone or the URL is empty. Otherwise it replaces userId and
     * accessKey with the current user's values and sets needClearHistory before loading.
     */
    public void loginToChangeUrlReload() {
        if (webView != null && StringUtils.isNotEmpty(url)) {
            url = UrlBuilder.create(url)
                    .replaceParam("userId", App.userId())
                    .replaceParam("accessKey", App.user().getAccessKey()).getUrl();
            needClearHistory = true;
            webView.loadUrl(url);
        }
    }

    /**
     * Empty by default; called after every finished page, following the history-clearing check.
     */
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    /**
     * Goes back one page while WebView history exists, and finishes otherwise; back press and the
     * action bar's up arrow both use it.
     */
    protected void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private String pageTitle;

    /**
     * Delivered on the main thread. Only "CALLBACK_BROWSER" has an effect, and other strings are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String event) {
        switch (event) {
            case "CALLBACK_BROWSER":
                loginToChangeUrlReload();
                break;
        }
    }
}
