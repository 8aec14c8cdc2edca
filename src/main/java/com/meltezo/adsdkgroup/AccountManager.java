package com.meltezo.adsdkgroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meltezo.adsdkgroup.api.VmAd3rd;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.UrlHandleListener;
import com.meltezo.adsdkgroup.config.AdConfigData;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.helper.UrlParamParser;
import com.meltezo.adsdkgroup.hit.UserProperty;
import com.meltezo.adsdkgroup.listener.AdListener;
import com.meltezo.adsdkgroup.listener.RewardVideoAdListener;
import com.meltezo.adsdkgroup.loader.ResponseObserver;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.adsdkgroup.model.Insert.CAdDataJHInsert;
import com.meltezo.adsdkgroup.model.Insert.CAdDataTTJHInsert;
import com.meltezo.adsdkgroup.model.banner.CAdDataTTJHBanner;
import com.meltezo.adsdkgroup.model.splash.CAdDataApiSplash;
import com.meltezo.adsdkgroup.model.splash.CAdDataJHSplash;
import com.meltezo.adsdkgroup.model.splash.CAdDataTTJHSplash;
import com.meltezo.adsdkgroup.model.splash.CAdSplashData;
import com.meltezo.adsdkgroup.model.task.AdDownLoadTaskData;
import com.meltezo.adsdkgroup.model.video.CAdRewardZK;
import com.meltezo.adsdkgroup.model.video.CAdVideoApi;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;
import com.meltezo.adsdkgroup.model.video.CAdVideoJHReward;
import com.meltezo.adsdkgroup.model.video.CAdVideoTTJHReward;
import com.meltezo.adsdkgroup.utils.ActivityUtils;

import java.util.HashMap;

/**
 * The ad SDK's entry: the app's context, ids, user and test mode; builds the ad model for a
 * request's adType; handles the SDK's own "adsdk://" URLs.
 */
public class AccountManager {
    /** Scheme of the URLs handleUrl owns. */
    public static final String SCHEME = "adsdk://";
    /** Plays a reward video: adsdk://video?posId=&lt;app position id&gt;&amp;adPage=&lt;page&gt;. */
    public static final String URL_VIDEO = SCHEME + "video";
    public static final int ERROR_UNKNOWN_URL = 1;
    public static final int ERROR_LOAD = 2;
    /**
     * The video was closed before onRewardVerify ran.
     */
    public static final int ERROR_NO_REWARD = 3;

    /**
     * Set by the first getInstance call and returned on every later one.
     */
    private static AccountManager instance;
    /**
     * Holds the application context whenever there is one, so the singleton does not keep an
     * Activity alive; null until init.
     */
    private Context context;
    private String token;
    private String appId;
    private String cAppId;
    private String posId;
    private String versionName;
    private boolean debug;
    /**
     * Source of the OAID that DeviceInfo.getOaid reports.
     */
    private UserProperty userInfo;
    /**
     * Created on the first getDeviceInfo call.
     */
    private DeviceInfo deviceInfo;

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Starts the SDK on the app's context; also loads the download-task config.
     */
    public void init(Context context, String token, String appId, String versionName) {
        // getApplicationContext can return null, so the passed context is kept as a fallback.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.token = token;
        this.appId = appId;
        this.versionName = versionName;
        // ActivityUtils.register needs the Application. A context that is not one, which only
        // happens when the fallback above was taken, skips the registration.
        if (this.context instanceof Application) {
            ActivityUtils.register((Application) this.context);
        }
        // Loads the download-task config that isImproveInstall later queries.
        AdDownLoadTaskData.getInstance().initConfig();
    }

    public Context getContext() {
        return context;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setUserInfo(UserProperty userInfo) {
        this.userInfo = userInfo;
    }

    public UserProperty getUserInfo() {
        return userInfo;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setCAppId(String cAppId) {
        this.cAppId = cAppId;
    }

    public String getCAppId() {
        return cAppId;
    }

    /**
     * The app's default ad position id.
     */
    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Both Tuia keys come from the backend config held by AdConfigData, not from init.
     */
    public String getTuiaAppKey() {
        return AdConfigData.getInstance().getConfig().tuiaAppKey;
    }

    public String getTuiaAppSecret() {
        return AdConfigData.getInstance().getConfig().tuiaAppSecret;
    }

    /**
     * Not synchronized. DeviceInfo is an inner class that reads this manager's context and
     * userInfo on each call, so it sees values set after it was created.
     */
    public DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        return deviceInfo;
    }

    /**
     * True while the download-task list has a task (an ad to install or a wake-up task).
     */
    public boolean isImproveInstall() {
        return AdDownLoadTaskData.getInstance().hasTask();
    }

    /**
     * Builds and loads the loadAd ad of the request's adType: 1069 JH insert, 1069x GroMore insert,
     * 1070 GroMore banner.
     */
    public void loadAd(Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdData> callback) {
        // The raw adType is tested here, not group(). Exactly 1069 is the JH insert, 10690 to
        // 10699 is the GroMore insert, and 1070 or 10700 to 10709 is the banner.
        int adType = config.getAdType();
        if (adType == 1069) {
            new CAdDataJHInsert(activity, config, callback);
        } else if (adType / 10 == 1069) {
            new CAdDataTTJHInsert(activity, config, callback);
        } else if (group(adType) == 1070) {
            new CAdDataTTJHBanner(activity, config, callback);
        } else {
            // Unknown types fail through the callback before this method returns, instead of
            // throwing.
            callback.onAdFail("unsupported adType:" + adType);
        }
    }

    /**
     * Builds and loads the reward video of the request's adType: 1063 GroMore, 1058 JH, 1022 and
     * 1055 the API video, 100 the ZK reading task.
     */
    public void loadCacheAd(Activity activity, final BaseAdRequestConfig config, final AdLoadCallback<CAdVideoData> callback) {
        // Five-digit variants are folded to their four-digit group first, so 10631 becomes 1063.
        // Values up to 10000 pass unchanged, so 100 stays 100.
        final int adType = group(config.getAdType());
        if (adType == 1063) {
            new CAdVideoTTJHReward(activity, config, callback);
        } else if (adType == 1058) {
            new CAdVideoJHReward(activity, config, callback);
        } else if (adType == 1022 || adType == 1055 || adType == 100) {
            // The backend picks the API ad for this ad id. The answer comes through
            // ResponseObserver, so the callback can run after loadCacheAd has returned.
            SdkLoaderAd.getInstance().ad3rd(config.getAdid()).subscribe(new ResponseObserver<VmAd3rd>(null) {
                @Override
                public void onSuccess(VmAd3rd vmAd3rd) {
                    // A successful call can still carry no ad, and that is reported as a load
                    // failure.
                    if (vmAd3rd.result == null) {
                        callback.onAdFail("api 广告拉取失败");
                    } else if (adType == 100) {
                        callback.onAdLoad(new CAdRewardZK(vmAd3rd.result, config));
                    } else {
                        callback.onAdLoad(new CAdVideoApi(vmAd3rd.result, config));
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // Lets ResponseObserver do its own failure handling before the SDK's callback
                    // is told.
                    super.onFailure(e);
                    callback.onAdFail("api 接口请求失败" + e.getMessage());
                }
            });
        } else {
            // Reports the raw adType rather than the grouped one, so the message shows what the
            // caller passed.
            callback.onAdFail("unsupported adType:" + config.getAdType());
        }
    }

    /**
     * Builds and loads the splash of the request's adType: 1063 GroMore, 1058 JH (it loads while
     * it is drawn, so it is handed over at once), 1022 the API splash.
     */
    public void loadSplashAd(Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdSplashData> callback) {
        // Grouped as in loadCacheAd, so 10582 is treated as 1058.
        int adType = group(config.getAdType());
        if (adType == 1063) {
            new CAdDataTTJHSplash(activity, config, callback);
        } else if (adType == 1058) {
            // No request is made here: onAdLoad runs before this method returns, with a model
            // built from the config alone.
            callback.onAdLoad(new CAdDataJHSplash(config));
        } else if (adType == 1022) {
            // Unlike the JH case, this model is given the callback and answers it itself.
            new CAdDataApiSplash(config, callback);
        } else {
            callback.onAdFail("unsupported adType:" + config.getAdType());
        }
    }

    /**
     * Handles the SDK's own URLs and answers true for them; other URLs are left to the caller.
     * adsdk://video plays a reward video: success once it closes after its reward, error
     * ERROR_LOAD when it does not load, ERROR_NO_REWARD when closed without reward.
     */
    public boolean handleUrl(Activity activity, String url, final UrlHandleListener listener) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        // Filled by UrlParamParser.parse and read after it; parse's return value must equal
        // URL_VIDEO for the video case.
        HashMap<String, String> params = new HashMap<>();
        if (!URL_VIDEO.equals(UrlParamParser.parse(url, params))) {
            if (listener != null) {
                listener.onError(ERROR_UNKNOWN_URL);
            }
            return true;
        }
        // Defaults to 0. Integer.parseInt(null) also throws NumberFormatException, so a missing
        // posId and a value like posId=abc both end at 0.
        int requestPosId = 0;
        try {
            requestPosId = Integer.parseInt(params.get("posId"));
        } catch (NumberFormatException e) {
            // no position: the backend answers for position 0
        }
        // adPage is null when the URL has none.
        BaseAdRequestConfig config = new BaseAdRequestConfig.Builder()
                .setRequestPosId(requestPosId)
                .setAdPage(params.get("adPage"))
                .build();
        // The load is asynchronous: handleUrl returns true before the video is shown or fails.
        SdkAdLoader.loadVideo(activity, config, new AdLoadCallback<CAdVideoData>() {
            @Override
            public void onAdLoad(CAdVideoData video) {
                // Set before showAd so that the reward and close events of this showing reach
                // UrlVideoListener.
                video.setRewardAdListener(new UrlVideoListener(listener));
                video.showAd(activity);
            }

            @Override
            public void onAdFail(String msg) {
                // A null listener is allowed on every path; the URL is then handled without an
                // answer.
                if (listener != null) {
                    listener.onError(ERROR_LOAD);
                }
            }
        });
        return true;
    }

    public boolean handleUrl(Activity activity, String url, final AdListener listener) {
        // Adapts an AdListener: success becomes onAdClosed, and every error code, ERROR_NO_REWARD
        // included, goes to onAdError. A null AdListener passes null on, which the main handleUrl
        // accepts.
        return handleUrl(activity, url, listener == null ? null : new UrlHandleListener() {
            @Override
            public void onSuccess() {
                listener.onAdClosed();
            }

            @Override
            public void onError(int code) {
                listener.onAdError(code);
            }
        });
    }

    /**
     * Drops the last digit of five-digit adTypes: 10632 gives 1063, and 1058 stays 1058. 10000
     * also stays, because the test is strictly greater.
     */
    private static int group(int adType) {
        return adType > 10000 ? adType / 10 : adType;
    }

    /**
     * Reward listener of a video played from a URL: the close answers the URL.
     */
    private static class UrlVideoListener extends RewardVideoAdListener {
        /**
         * May be null, in which case onAdClose answers nothing.
         */
        private final UrlHandleListener listener;
        /**
         * Set by onRewardVerify and read on close. Each handleUrl call makes a new listener, so
         * the flag is never reset.
         */
        private boolean rewarded;

        UrlVideoListener(UrlHandleListener listener) {
            this.listener = listener;
        }

        /**
         * The remaining callbacks play no part in the URL's answer and are left empty.
         */
        @Override
        public void onAdClick(android.view.View v) {
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onRewardVerify() {
            rewarded = true;
        }

        @Override
        public void onAdClose() {
            if (listener == null) {
                return;
            }
            // A video watched to its reward and then closed gives onSuccess. A video closed early
            // never ran onRewardVerify, so it gives ERROR_NO_REWARD.
            if (rewarded) {
                listener.onSuccess();
            } else {
                listener.onError(ERROR_NO_REWARD);
            }
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void g() {
        }

        @Override
        public void h() {
        }

        @Override
        public void i() {
        }

        @Override
        public void a(long totalTimer, long timer) {
        }
    }

    /**
     * Identifiers of the device, for the ad pages and tracking.
     */
    public class DeviceInfo {

        public String getUa() {
            // The JVM's http.agent property, or "" when it is unset.
            return System.getProperty("http.agent", "");
        }

        /**
         * Android hides the MAC address from apps; this is the value it reports instead.
         */
        public String getMac() {
            return "02:00:00:00:00:00";
        }

        public String getAndroidId() {
            // Context is null before init, so the query is skipped; a null id also becomes "".
            String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        }

        public String getOaid() {
            // Not read from the device: it comes from the UserProperty the app set, and is ""
            // until setUserInfo supplies one.
            return userInfo == null || userInfo.getOaid() == null ? "" : userInfo.getOaid();
        }

        /**
         * The IMEI, or "" without the phone permission.
         */
        @SuppressLint({"MissingPermission", "HardwareIds"})
        public String getImei() {
            try {
                // Without the phone permission getDeviceId throws SecurityException, and a null
                // context before init throws NullPointerException. Both are RuntimeExceptions, so
                // both give "".
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm == null ? null : tm.getDeviceId();
                return imei == null ? "" : imei;
            } catch (RuntimeException e) {
                return "";
            }
        }
    }
}
