/*
 * Builds query-string urls by appending key=value pairs to a string held in one shared builder.
 * create either makes that builder or resets its url, append calls chain on it, and getUrl reads
 * the result. Each chain must therefore reach getUrl before the next create, or the two overwrite
 * each other's url. appendCommonParams adds the device, app, user, channel and location fields,
 * and replaceParam edits values already present.
 */
package com.yc.klct.share;

import android.os.Build;
import android.text.TextUtils;

import com.android.base.application.AppInfo;
import com.android.base.config.ChannelInfo;
import com.android.base.helper.Pref;
import com.android.base.net.ApiEnvironment;
import com.yc.klct.application.App;

public class UrlBuilder {
    /**
     * The one builder every create call returns; its url is replaced on each create.
     */
    private static UrlBuilder instance;

    private String url;

    private UrlBuilder(String url) {
        this.url = url;
    }

    private UrlBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 创建单例Builder对象
     *
     * @param url 原url链接，若为空建议在需要使用url前判断是否为空
     * @return 单例Builder 对象
     */
    public static UrlBuilder create(String url) {
        if (instance == null) {
            instance = new UrlBuilder(url);
        } else {
            instance.setUrl(url);
        }
        return instance;
    }

    /**
     * 向Url中添加一个参数
     */
    public UrlBuilder appendParam(String key, String value) {
        // A null value leaves the url unchanged.
        if (value == null) {
            return this;
        }
        // This is a substring test on the whole url: the pair is skipped if key=value occurs
        // anywhere, while the same key with another value is appended again. Keys and values go in
        // without encoding. Example: "p.html" with ("os", "android") gives "p.html?os=android",
        // and then ("env", "x") gives "p.html?os=android&env=x".
        if (!url.contains(key + "=" + value)) {
            if (url.contains("?")) {
                url = url + "&" + key + "=" + value;
            } else {
                url = url + "?" + key + "=" + value;
            }
        }
        return this;
    }

    public UrlBuilder appendIntParam(String key, int value) {
        return appendParam(key, String.valueOf(value));
    }

    public UrlBuilder appendEnv() {
        return appendParam("env", ApiEnvironment.getEnv());
    }

    public UrlBuilder appendPkg() {
        return appendParam("pkg", "com.yc.klct");
    }

    public UrlBuilder appendAppVersion() {
        return appendParam("appVersion", ChannelInfo.appVersion);
    }

    public UrlBuilder appendDeviceId() {
        return appendParam("deviceId", ChannelInfo.deviceId);
    }

    public UrlBuilder appendBrand() {
        return appendParam("brand", Build.MANUFACTURER);
    }

    public UrlBuilder appendOs() {
        return appendParam("os", "android");
    }

    public UrlBuilder appendChannel() {
        return appendParam("channel", ChannelInfo.channel);
    }

    public UrlBuilder appendRom() {
        return appendParam("rom", "default");
    }

    public UrlBuilder appendOsVersion() {
        return appendParam("osVersion", Build.VERSION.RELEASE);
    }

    public UrlBuilder appendAccessKey() {
        return appendParam("accessKey", App.user().getAccessKey());
    }

    public UrlBuilder appendUserId() {
        return appendParam("userId", App.userId());
    }

    public UrlBuilder appendPkgId() {
        return appendParam("pkgId", AppInfo.getInstance().getPkgId());
    }

    public UrlBuilder appendCommonParams() {
        // The call order fixes the parameter order in the result. gps joins latitude and longitude
        // with a comma. isPassAndMarket is 1 when ChannelChecker.isThirdPartyChannel is false and
        // 0 otherwise. isPass is 0 when ChannelChecker.isFirstRun is true and 1 otherwise.
        return appendDeviceId()
                .appendBrand()
                .appendAppVersion()
                .appendOs()
                .appendChannel()
                .appendRom()
                .appendOsVersion()
                .appendAccessKey()
                .appendUserId()
                .appendEnv()
                .appendPkg()
                .appendParam("oaid", Pref.getString("oaid", ""))
                .appendIntParam("immersion", 1)
                .appendParam("appId", AppInfo.getInstance().getAppId())
                .appendParam("pkgId", AppInfo.getInstance().getPkgId())
                .appendParam("gps", LocationHelper.getLatitude() + "," + LocationHelper.getLongitude())
                .appendIntParam("isPassAndMarket", !ChannelChecker.isThirdPartyChannel() ? 1 : 0)
                .appendIntParam("isPass", ChannelChecker.isFirstRun() ? 0 : 1);
    }

    /**
     * Returns the url built so far; a later create changes what the next call returns, not a
     * String already returned.
     */
    public String getUrl() {
        return url;
    }

    public UrlBuilder replaceParam(String key, String replacer) {
        // An empty url or key returns the builder unchanged.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return this;
        }

        // Every match is replaced, so "?a=1&b=2" with replaceParam("a", "9") gives "?a=9&b=2"; a
        // match starts after "?" or "&", so "?ba=1" is left. The key is used as a regex and the
        // replacer as a replacement string, so regex metacharacters in key and "$" or "\" in
        // replacer are not taken literally.
        url = url.replaceAll("([?&])" + key + "=[^&]*", "$1" + key + "=" + replacer);
        return this;
    }
}
