package com.meltezo.adsdkgroup.view.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * X5 WebView with the ad page's bridge. The page sends with AdSdkBridge.send(data, callback) and
 * receives through AdSdkBridge.handler(data); the script defining AdSdkBridge is put in the page
 * by BridgeWebViewClient when a page finishes loading.
 */
public class BridgeWebView extends WebView {
    static final String NATIVE = "AdSdkNative";
    static final String BRIDGE_JS = "(function(){if(window.AdSdkBridge)return;var cbs={},n=0;"
            + "window.AdSdkBridge={handler:null,"
            + "send:function(d,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}"
            + "AdSdkNative.send(typeof d==='string'?d:JSON.stringify(d),id);},"
            + "onCallBack:function(id,d){var cb=cbs[id];if(cb){delete cbs[id];cb(d);}},"
            + "receive:function(d){if(window.AdSdkBridge.handler)window.AdSdkBridge.handler(d);}};"
            + "document.dispatchEvent(new Event('AdSdkBridgeReady'));})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler bridgeHandler;

    public BridgeWebView(Context context) {
        super(context);
        initBridge();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBridge();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBridge();
    }

    private void initBridge() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE);
    }

    /** The one handler for the page's messages; a later call replaces it. */
    public void registerHandler(BridgeHandler handler) {
        this.bridgeHandler = handler;
    }

    /** Sends a message (JSON text) to the page's AdSdkBridge.handler. */
    public void callHandler(String json) {
        evaluateJavascript("window.AdSdkBridge&&window.AdSdkBridge.receive(" + JSONObject.quote(json) + ")", null);
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    void dispatch(String data, final String callbackId) {
        if (bridgeHandler == null) {
            return;
        }
        bridgeHandler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                if (!TextUtils.isEmpty(callbackId)) {
                    evaluateJavascript("window.AdSdkBridge.onCallBack(" + JSONObject.quote(callbackId) + ","
                            + JSONObject.quote(answer == null ? "" : answer) + ")", null);
                }
            }
        });
    }

    /** Called by the page on a binder thread; the message is handled on the main thread. */
    class NativeSide {
        @JavascriptInterface
        public void send(final String data, final String callbackId) {
            mainHandler.post(() -> dispatch(data, callbackId));
        }
    }
}
