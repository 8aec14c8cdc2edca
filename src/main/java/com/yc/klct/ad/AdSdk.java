/*
 * Sets up the shared ad SDK account manager with this app's user, environment and ad ids, and
 * keeps that setup usable later. initSdk does the full setup. refreshSdkUser changes only the user
 * id and token on the stored user info, and falls back to a full initSdk when no user info is
 * stored. ensureSdkReady runs initSdk again whenever isSdkReady finds the manager's context or
 * user info missing. getAdHandler picks the renderer that TemplateAdLoader uses for a loaded ad.
 */
package com.yc.klct.ad;

import android.content.Context;

import com.android.base.application.AppInfo;
import com.android.base.config.ChannelInfo;
import com.android.base.helper.Logger;
import com.android.base.helper.Pref;
import com.android.base.helper.ToastHelper;
import com.android.base.net.ApiEnvironment;
import com.android.base.util.StringUtils;
import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.hit.UserProperty;
import com.tencent.bugly.crashreport.CrashReport;
import com.yc.klct.application.App;
import com.yc.klct.share.LocationHelper;
import com.yc.klct.sdk.ad.render.AdRenderer;
import com.yc.klct.sdk.ad.render.ScreenRenderer;
import com.yc.klct.sdk.ad.render.TemplateRenderer;

/**
 * 描述:     中台广告工具类
 */
public class AdSdk {
    /**
     * initSdk passes appId both as the app id and as the C app id, and posId as the position id.
     */
    public static String appId = "YOUR_APP_ID";
    public static String posId = "YOUR_POS_ID";
    public static String channelId = "1";

    /**
     * 初始化中台广告SDK
     */
    public static void initSdk() {
        try {
            // Falls back to an empty string when no oaid has been stored in preferences.
            String oaid = Pref.getString("oaid", "");
            // Any exception from here to setPosId skips every later step and lands in the catch
            // below. One case is a non-numeric user id, because the user id is checked with
            // getUserId but parsed from App.userId().
            AccountManager.getInstance().init(App.instance(),
                    App.user().getAccessKey(),
                    AppInfo.get().getAppId(),
                    AppInfo.get().getVersionName());
            //是否是测试环境
            AccountManager.getInstance().setDebug(isNotProduction());
            //设置用户信息
            UserProperty property = new UserProperty.Builder()
                    .setAppid(AppInfo.get().getAppId())
                    .setOaid(oaid)
                    .setUserid(StringUtils.isNotEmpty(App.user().getUserId()) ? Long.parseLong(App.userId()) : 0)
                    .setActiveChannel(ChannelInfo.activeChannel)
                    .setAnonymous(App.isAnonymous())
                    .setFilterRegion(false)
                    .setVestPackge("com.yc.klct")
                    .setProduct(AppInfo.get().getProduct())
                    .setLocation(new Double[]{LocationHelper.getLatitude(), LocationHelper.getLongitude()})
                    .build();
            // The stored user info is what isSdkReady and refreshSdkUser read later. If setup
            // fails before this line, the next ensureSdkReady runs initSdk again.
            AccountManager.getInstance().setUserInfo(property);
            //是否显示log日志
            SdkLogger.showLog = Pref.getBoolean("isShowAdLog", false);
            AccountManager.getInstance().setAppId(AdSdk.appId);
            AccountManager.getInstance().setCAppId(AdSdk.appId);
            AccountManager.getInstance().setPosId(AdSdk.posId);
        } catch (Exception e) {
            // A failed setup is both printed and sent to the crash reporter, wrapped in a
            // RuntimeException whose message carries the original exception.
            e.printStackTrace();
            CrashReport.postCatchedException(new RuntimeException("广告sdk初始化错误" + e));
        }
    }

    /**
     * 更新中台用户信息
     */
    public static void refreshSdkUser() {
        try {
            // With no stored user info there is nothing to patch, so the full setup runs instead.
            UserProperty property = AccountManager.getInstance().getUserInfo();
            if (property == null) {
                initSdk();
            } else {
                // Only the user id and token are updated. Location, oaid and the other properties
                // keep their values from initSdk. A user id that fails to parse is printed here
                // and not reported.
                property.setUserid(StringUtils.isNotEmpty(App.user().getUserId()) ? Long.parseLong(App.userId()) : 0);
                AccountManager.getInstance().setUserInfo(property);
                AccountManager.getInstance().setToken(App.user().getAccessKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新初始化sdk
     */
    public static void ensureSdkReady() {
        if (!isSdkReady()) {
            Logger.debug("中台SDK不可用==重新初始化");
            initSdk();
        }
    }

    /**
     * The SDK counts as ready only when the manager holds both a context and user info.
     */
    public static boolean isSdkReady() {
        Context context = AccountManager.getInstance().getContext();
        UserProperty property = AccountManager.getInstance().getUserInfo();
        return context != null && property != null;
    }

    /**
     * When createAdHandler yields null, the user sees a toast and an error is logged, but null is
     * still returned to the caller.
     */
    public static AdRenderer getAdHandler(int renderType) {
        AdRenderer renderer = createAdHandler(renderType);
        if (renderer == null) {
            ToastHelper.show("配置错误!");
            Logger.error("广告配置错误，adType 匹配不上！！！");
        }
        return renderer;
    }

    /**
     * Any environment name other than production counts as non-production, and that turns on SDK
     * debug mode in initSdk.
     */
    public static boolean isNotProduction() {
        return !StringUtils.isEqual(ApiEnvironment.getEnv(), "production");
    }

    /**
     * Only render type 3 gets the screen renderer. Every other value, unknown ones included, falls
     * back to the template renderer.
     */
    private static AdRenderer createAdHandler(int renderType) {
        switch (renderType) {
            case 3:
                return new ScreenRenderer();
            default:
                return new TemplateRenderer();
        }
    }
}
