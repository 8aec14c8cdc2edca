// Stand-in for the maker's base library (com.android.base): the WebViewClient of BridgeWebView; installs the page side of the bridge when a page finishes.
package com.android.base.jsbridge;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    static final String BRIDGE_SCHEME = "ne://";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    /** Bridge-scheme URLs are not pages and are swallowed; other URLs load in the view. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return url != null && url.startsWith(BRIDGE_SCHEME);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }
}
