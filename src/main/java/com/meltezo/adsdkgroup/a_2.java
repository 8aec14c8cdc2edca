package com.meltezo.adsdkgroup;

import android.content.Context;

import com.meltezo.adsdkgroup.hit.UserProperty;

/**
 * AccountManager under its obfuscated facade names, as AdSdk drives it.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** init */
    public void a(Context context, String token, String appId, String versionName) {
        AccountManager.getInstance().init(context, token, appId, versionName);
    }

    /** test mode */
    public void a(boolean isTest) {
        AccountManager.getInstance().setDebug(isTest);
    }

    /** user property */
    public void a(UserProperty property) {
        AccountManager.getInstance().setUserInfo(property);
    }

    public UserProperty b() {
        return AccountManager.getInstance().getUserInfo();
    }

    /** app id */
    public void a(String appId) {
        AccountManager.getInstance().setAppId(appId);
    }

    /** default position id */
    public void b(String posId) {
        AccountManager.getInstance().setPosId(posId);
    }

    /** c-app id */
    public void c(String appId) {
        AccountManager.getInstance().setCAppId(appId);
    }

    /** token */
    public void d(String token) {
        AccountManager.getInstance().setToken(token);
    }

    public Context e() {
        return AccountManager.getInstance().getContext();
    }
}
