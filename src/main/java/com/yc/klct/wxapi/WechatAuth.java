package com.yc.klct.wxapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.klct.application.App;

import java.util.UUID;

/**
 * WeChat login: the app registered with the WeChat SDK, and the authorisation request. The answer
 * comes back through WXEntryActivity; its state must equal {@link #state}.
 */
public class WechatAuth {
    /** The app's WeChat app id (a placeholder). */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /** The state of the last request: a fresh random value for each one. */
    public static String state = UUID.randomUUID().toString();

    private static WechatAuth instance;
    final IWXAPI api;

    private WechatAuth() {
        api = WXAPIFactory.createWXAPI(App.instance(), APP_ID, false);
        api.registerApp(APP_ID);
    }

    public static synchronized WechatAuth getInstance() {
        if (instance == null) {
            instance = new WechatAuth();
        }
        return instance;
    }

    /**
     * Opens WeChat's authorisation (false when WeChat did not take the request).
     */
    public boolean sendAuthRequest() {
        state = UUID.randomUUID().toString();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        return api.sendReq(req);
    }
}
