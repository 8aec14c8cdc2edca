// Stand-in for the maker's base library (com.android.base): an X5 WebView with a JS bridge: the page posts {handlerName, data, callbackId} messages to the app and gets answers by callbackId.
package com.android.base.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebView extends WebView {

    /** Name of the object the page posts its messages to. */
    static final String NATIVE_OBJECT = "NativeBridge";

    /**
     * The page side, lzyzsd-JsBridge style: window.WebViewJavascriptBridge with init(handler),
     * send(data, cb), callHandler(name, data, cb), registerHandler(name, handler), and
     * _handleMessageFromNative(json), which the app calls; the event WebViewJavascriptBridgeReady
     * fires once it exists.
     */
    static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},handlers={},uid=0,defaultHandler=null;"
            + "function post(name,data,cb){"
            + "var m={handlerName:name||'',data:data==null?'':(typeof data==='string'?data:JSON.stringify(data))};"
            + "if(cb){var id='cb_'+(++uid)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + "window." + NATIVE_OBJECT + ".postMessage(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "send:function(data,cb){post('',data,cb);},"
            + "callHandler:function(name,data,cb){post(name,data,cb);},"
            + "registerHandler:function(name,h){handlers[name]=h;},"
            + "_handleMessageFromNative:function(json){"
            + "var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb){cb(m.responseData);}return;}"
            + "var h=(m.handlerName&&handlers[m.handlerName])||defaultHandler;"
            + "if(h){h(m.data,function(){});}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler handler;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeReceiver(), NATIVE_OBJECT);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** The handler every message from the page goes to. */
    public void setDefaultHandler(BridgeHandler handler) {
        this.handler = handler;
    }

    public void registerHandler(BridgeHandler handler) {
        setDefaultHandler(handler);
    }

    /** Sends data to the page's default handler (the one given to WebViewJavascriptBridge.init). */
    public void send(String data) {
        JSONObject message = new JSONObject();
        try {
            message.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        deliver(message);
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    /** A message from the page: {handlerName, data, callbackId}; callbackId only when it wants an answer. */
    void onMessage(String json) {
        String data;
        String callbackId;
        try {
            JSONObject message = new JSONObject(json);
            Object value = message.opt("data");
            data = value == null || value == JSONObject.NULL ? null : value.toString();
            callbackId = message.optString("callbackId", "");
        } catch (JSONException e) {
            return;
        }
        BridgeHandler target = handler;
        if (target == null) return;
        target.handler(data, response -> {
            if (callbackId.isEmpty()) return;
            JSONObject answer = new JSONObject();
            try {
                answer.put("responseId", callbackId);
                answer.put("responseData", response);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            deliver(answer);
        });
    }

    private void deliver(JSONObject message) {
        String script = "window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    /** Receives the page's messages on the WebView's bridge thread and hands them to the main thread. */
    private class NativeReceiver {
        @JavascriptInterface
        public void postMessage(String json) {
            mainHandler.post(() -> onMessage(json));
        }
    }
}
