/*
 * Collects the common request parameters into a fastjson object through chained put calls, and
 * buildCommonParams fills the device, app, user, channel and location fields in one pass. Every
 * value is stored as a string, and a later put on the same key replaces the earlier value.
 */
package com.yc.klct.share;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.android.base.application.AppInfo;
import com.android.base.config.ChannelInfo;
import com.android.base.helper.Pref;
import com.android.base.net.ApiEnvironment;
import com.yc.klct.application.App;

/**
 * 生成接口的公共参数构建工具类
 */
public class ParamsBuilder {
    private static ParamsBuilder instance;
    private JSONObject params = new JSONObject();

    /**
     * Each call returns a fresh builder with empty params; the static field only keeps the latest
     * one.
     */
    public static ParamsBuilder create() {
        instance = new ParamsBuilder();
        return instance;
    }

    public ParamsBuilder put(String key, String val) {
        // A null value is dropped, so the key is absent from the result rather than present as
        // null.
        if (val == null) return this;

        params.put(key, val);
        return this;
    }

    /**
     * Returns the live object, so puts made after this call still show up in it.
     */
    public JSONObject getParams() {
        return params;
    }

    public ParamsBuilder put(String key, int val) {
        return put(key, String.valueOf(val));
    }

    public ParamsBuilder putEnv() {
        return put("env", ApiEnvironment.getEnv());
    }

    public ParamsBuilder putPkg() {
        return put("pkg", "com.yc.klct");
    }

    public ParamsBuilder putAppVersion() {
        return put("appVersion", ChannelInfo.appVersion);
    }

    public ParamsBuilder putDeviceId() {
        return put("deviceId", ChannelInfo.deviceId);
    }

    public ParamsBuilder putBrand() {
        return put("brand", Build.MANUFACTURER);
    }

    public ParamsBuilder putOs() {
        return put("os", "android");
    }

    public ParamsBuilder putChannel() {
        return put("channel", ChannelInfo.channel);
    }

    public ParamsBuilder putRomVersion() {
        return put("romVsersion", "default"); // 其余 rom 版本
    }

    public ParamsBuilder putOsVersion() {
        return put("osVersion", Build.VERSION.RELEASE);
    }

    public ParamsBuilder putAccessKey() {
        return put("accessKey", App.user().getAccessKey());
    }

    public ParamsBuilder putUserId() {
        return put("userId", App.userId());
    }

    public ParamsBuilder buildCommonParams() {
        // gps reads the shared static coordinates, giving "0.0,0.0" before any fix succeeds.
        // isPassAndMarket is 0 only on a first run from a matching channel, and 1 otherwise.
        return putDeviceId().putBrand().putAppVersion().putOs().putChannel().putRomVersion().putOsVersion()
                .putAccessKey().putUserId().putEnv().putPkg().put("bs", "default")
                .put("oaid", Pref.getString("oaid", new String[]{""}))
                .put("immersion", 1)
                .put("appId", AppInfo.getInstance().getAppId())
                .put("isNewUser", App.user().isNewUser() ? 1 : 0)
                .put("pkgId", com.android.base.application.AppInfo.getInstance().getPkgId())
                .put("gps", LocationHelper.getLatitude() + "," + LocationHelper.getLongitude())
                .put("isPassAndMarket", ChannelChecker.isThirdPartyChannel() ? 0 : 1)
                .put("isPass", 1)
                ;
    }
}
