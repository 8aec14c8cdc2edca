package com.meltezo.adsdkgroup.model.jsad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.helper.UrlParamParser;
import com.meltezo.adsdkgroup.js.JsBridgeData;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.utils.GsonUtils;
import com.meltezo.adsdkgroup.utils.HashUtils;
import com.meltezo.adsdkgroup.utils.ListUtils;
import com.meltezo.adsdkgroup.utils.StringUtils;
import com.meltezo.adsdkgroup.view.jsbridge.BridgeHandler;
import com.meltezo.adsdkgroup.view.jsbridge.BridgeWebView;
import com.meltezo.adsdkgroup.view.jsbridge.BridgeWebViewClient;
import com.meltezo.adsdkgroup.view.jsbridge.CallBackFunction;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class JsAdWebView extends BridgeWebView {

    /**
     * The page signals readiness by navigating to this scheme URL, carrying a state query
     * parameter.
     */
    public static final String AD_INIT = "adsdk://jsInit";
    public static final String AD_ACTION = "adsdk://ad-action";

    /** 广告曝光 */
    public static final int ACTION_EXPOSURE = 3;

    /** 广告点击 */
    public static final int ACTION_CLICK = 4;

    /** 开始下载 */
    public static final int ACTION_DOWNLOAD_START = 5;

    /** 下载完成 */
    public static final int ACTION_DOWNLOAD_FINISH = 6;

    /** 安装完成 */
    public static final int ACTION_DOWNLOAD_INSTALL = 7;

    /** 下载后打开 */
    public static final int ACTION_DOWNLOAD_OPEN = 8;

    /** 打开跳转 */
    public static final int ACTION_OPEN_JUMP = 10;

    /** 广告类型，为1时上报监测链接 */
    private int adType;

    /**
     * Set by loadAd and used by both the bridge handler and the init interception.
     */
    private AdLoadCallback adCallBack;
    /**
     * Stays null until the page answers the "loadAd" bridge message with non-empty data.
     */
    private JsAdData ad;
    private long startTime;

    public JsAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JsAdWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls init(), which sets up the clients, the bridge handler and startTime.
     */
    public JsAdWebView(Context context) {
        super(context);
        init();
    }

    /**
     * The clients and the bridge handler are installed here, before any URL is loaded, so the
     * page's first messages are handled.
     */
    private void init() {
        startTime = System.currentTimeMillis();
        setWebChromeClient();
        setWebViewClient();
        registerJsHandler();
        // Returning false leaves every touch to the web view's own handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    /**
     * The debug flag chooses between the test and production page hosts; the query parameters
     * follow in the order ua, mac, androidID, oaId, imei, cAppId, appId.
     */
    public void loadAd(String appId, AdLoadCallback callback) {
        this.adCallBack = callback;
        StringBuilder sb = new StringBuilder();
        sb.append(AccountManager.getInstance().isDebug() ?
                "http://js-ad-test.example/ad-js.html?" : "https://js-ad.example/ad-js.html?");
        sb.append("ua=")
                .append(AccountManager.getInstance().getDeviceInfo().getUa())
                .append("&mac=")
                .append(AccountManager.getInstance().getDeviceInfo().getMac())
                .append("&androidID=")
                .append(AccountManager.getInstance().getDeviceInfo().getAndroidId())
                .append("&oaId=")
                .append(AccountManager.getInstance().getDeviceInfo().getOaid())
                .append("&imei=")
                .append(AccountManager.getInstance().getDeviceInfo().getImei())
                .append("&cAppId=")
                .append(AccountManager.getInstance().getCAppId())
                .append("&appId=")
                .append(appId);
        String url = sb.toString();
        loadUrl(url);
    }

    protected void registerJsHandler() {
        registerHandler(new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only the "loadAd" function is acted on; any other function name is ignored.
                JsBridgeData jsData = JsBridgeData.toModel(data);
                String func = jsData.func;
                switch (func) {
                    case "loadAd":
                        String json = (String) jsData.getParam("data");
                        // Missing or empty data fails the load and leaves any earlier ad and
                        // adType unchanged.
                        if (StringUtils.isEmpty(json)) {
                            adCallBack.onAdFail("get js ad fail");
                            return;
                        }
                        ad = GsonUtils.get().fromJson(json, JsAdData.class);
                        // Example: an adType param of "2" gives 2, so tracking URLs are skipped; a
                        // missing value or a non-string throws, is caught, and becomes 1, which
                        // enables tracking.
                        try {
                            adType = Integer.parseInt((String) jsData.getParam("adType"));
                        } catch (Exception e) {
                            adType = 1;
                        }
                        // The callback receives the web view itself, and the parsed ad is read
                        // back through getAd().
                        adCallBack.onAdLoad(JsAdWebView.this);
                        break;
                }
            }
        });
    }

    protected void setWebViewClient() {
        setWebViewClient(new BridgeWebViewClient(this) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (StringUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                HashMap<String, String> params = new HashMap<>();
                // The parser fills params from the URL and returns the part compared against
                // AD_INIT.
                String baseUrl = UrlParamParser.parse(url, params);
                switch (baseUrl) {
                    case AD_INIT:
                        // A state of 1 triggers the bridge ad request, and any other state fails
                        // the load. Returning true keeps the web view from navigating to the
                        // custom scheme.
                        int state = Integer.parseInt(params.get("state"));
                        if (state == 1) {
                            loadAd();
                        } else {
                            adCallBack.onAdFail("js init fail");
                        }
                        return true;
                }
                // Every other URL goes to BridgeWebViewClient unchanged.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        });
    }

    /**
     * The page's reply to this message arrives in the handler registered in registerJsHandler.
     */
    private void loadAd() {
        JsBridgeData data = new JsBridgeData("loadAd");
        callHandler(data.toJson());
    }

    protected void setWebChromeClient() {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }
        });
    }

    public JsAdData getAd() {
        return ad;
    }

    /**
     * Every action is sent to the page first, whatever the adType.
     */
    public void report(int action) {
        JsBridgeData data = new JsBridgeData("report");
        data.put("type", action);
        callHandler(data.toJson());

        // adType is 0 until an ad loads, so no tracking fires before that, and ad is then known to
        // be set.
        if (getAdType() != 1) return;

        // For exposure and click, each URL's __IMEI2__ placeholder is replaced with
        // HashUtils.encode of the IMEI. Each URL is sent to adTrack whether or not it held the
        // placeholder.
        if (action == ACTION_EXPOSURE && ad.eventTracking != null && ad.eventTracking.exposure != null && ListUtils.isNotEmpty(ad.eventTracking.exposure.urls)) {
            for (String url : ad.eventTracking.exposure.urls) {
                if (url.contains("__IMEI2__")) {
                    url = url.replaceAll("__IMEI2__", HashUtils.encode(AccountManager.getInstance().getDeviceInfo().getImei()));
                }
                SdkLoaderAd.getInstance().adTrack(url);
            }
        }
        if (action == ACTION_CLICK && ad.eventTracking != null && ad.eventTracking.click != null && ListUtils.isNotEmpty(ad.eventTracking.click.urls)) {
            for (String url : ad.eventTracking.click.urls) {
                if (url.contains("__IMEI2__")) {
                    url = url.replaceAll("__IMEI2__", HashUtils.encode(AccountManager.getInstance().getDeviceInfo().getImei()));
                }
                SdkLoaderAd.getInstance().adTrack(url);
            }
        }
        // The three download stages replace __ACTION__ with fixed literals: 30 for start, 31 for
        // finish and 32 for install. Example: "…&a=__ACTION__" reported with
        // ACTION_DOWNLOAD_FINISH is tracked as "…&a=31". ACTION_DOWNLOAD_OPEN and ACTION_OPEN_JUMP
        // are only forwarded to the page.
        if (action == ACTION_DOWNLOAD_START && ad.eventTracking != null && ad.eventTracking.startDownload != null && ListUtils.isNotEmpty(ad.eventTracking.startDownload.urls)) {
            for (String url : ad.eventTracking.startDownload.urls) {
                if (url.contains("__ACTION__")) {
                    url = url.replaceAll("__ACTION__", "30");
                }
                SdkLoaderAd.getInstance().adTrack(url);
            }
        }
        if (action == ACTION_DOWNLOAD_FINISH && ad.eventTracking != null && ad.eventTracking.finishDownload != null && ListUtils.isNotEmpty(ad.eventTracking.finishDownload.urls)) {
            for (String url : ad.eventTracking.finishDownload.urls) {
                if (url.contains("__ACTION__")) {
                    url = url.replaceAll("__ACTION__", "31");
                }
                SdkLoaderAd.getInstance().adTrack(url);
            }
        }
        if (action == ACTION_DOWNLOAD_INSTALL && ad.eventTracking != null && ad.eventTracking.finishInstall != null && ListUtils.isNotEmpty(ad.eventTracking.finishInstall.urls)) {
            for (String url : ad.eventTracking.finishInstall.urls) {
                if (url.contains("__ACTION__")) {
                    url = url.replaceAll("__ACTION__", "32");
                }
                SdkLoaderAd.getInstance().adTrack(url);
            }
        }
    }

    /**
     * Returns 0 before any ad has loaded, and afterwards the parsed value, or 1 when parsing
     * failed.
     */
    public int getAdType() {
        return adType;
    }
}
