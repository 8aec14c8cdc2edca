/*
 * Runs the startup sequence that ends on either the login screen or AppActivity. The opening-copy
 * request decides whether the first-open agreement dialog may appear. After the policy gate and
 * the permission request, afterPermissionGranted starts location tracking, and the location
 * callback drives a chain of requests: register or reuse the access key, optionally upload the
 * location, fetch user info, fetch config and initialise ads, then show a splash ad or wait. Most
 * steps continue on failure as well as on success; only a second failed registration stops the
 * chain.
 */
package com.yc.klct.about_cocos.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.android.base.config.ChannelInfo;
import com.android.base.util.StringUtils;
import com.android.base.helper.FrameTimer;
import com.android.base.helper.LbsHelper;
import com.android.base.helper.Logger;
import com.android.base.helper.Pref;
import com.android.base.helper.SystemHelper;
import com.android.base.helper.ToastHelper;
import com.android.base.net.error.ApiError;
import com.meltezo.lib_tongdun.TongdunHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.ad.AdSdk;
import com.yc.klct.sdk.ad.callback.SplashCallback;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.ad.loader.SplashAdLoader;
import com.yc.klct.application.App;
import com.yc.klct.common.BridgeCallbacks;
import com.yc.klct.share.ChannelChecker;
import com.yc.klct.share.LocationHelper;
import com.yc.klct.share.PermissionHelper;
import com.yc.klct.share.PrivacyUrls;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmAccessKey;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.remote.model.VmMj;
import com.yc.klct.remote.model.VmResultBoolean;
import com.yc.klct.remote.model.VmUserInfo;
import com.yc.klct.remote.report.IncomeApi;
import com.yc.klct.remote.report.StartupApi;
import com.yc.klct.remote.report.UserApi;
import com.yc.klct.utils.PolicyHelper;
import com.yc.klct.views.dialog.OverlayDialogs;

import org.cocos2dx.javascript.AppActivity;

public class SplashActivity extends BaseActivity implements LocationHelper.LocationCallback {

    public static final String TAG = "【欢迎页面】=";
    /**
     * Window in milliseconds within which a second back press closes the activity instead of
     * showing the toast.
     */
    public static final long DOUBLE_BACK_PERIOD = 1000;
    private FrameLayout splashContainer;
    private boolean resumeFlag;
    private boolean hasLoggedIn;
    /**
     * Time of the previous back press. It starts at 0, so the first press is far outside the
     * window and only shows the toast.
     */
    private long lastBackPressTime;
    private boolean pendingOnResume;

    {
        pendingOnResume = false;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SplashActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_splash;
    }

    @Override
    protected boolean shouldReinit() {
        return false;
    }

    @Override
    protected void initViews() {
        Analytics.init();
        // Stores a static method reference with PermissionHelper; whenever it is invoked with a
        // result string, that string is logged under the authorisation event.
        PermissionHelper.setPendingCallback(SplashActivity::logAuthorization);
        loadCopyWrite();
    }

    private static void logAuthorization(String result) {
        Analytics.logEvent("授权",result);
    }

    /**
     * 文案
     */
    private void loadCopyWrite() {
        // One bundle is shared by both callbacks and carries the UI-status flag to
        // BridgeCallbacks.listener. The same response also picks whether the agreement dialog is
        // allowed: cw.pass when isAndroidPass is set, cw.failed otherwise, and false when
        // copyWrite is null.
        Bundle bundle = new Bundle();
        StartupApi.getInstance().openApp().subscribe(new ApiCallback<VmMj>(disposable) {

            @Override
            public void onSuccess(VmMj vmMj) {
                if (vmMj != null) {
                    VmMj.CopyWrite cw = vmMj.copyWrite;
                    if (vmMj.isAndroidPass){
                        bundle.putBoolean("status_ui_for_bundle", true);
                        // commit writes synchronously, so ui_status is persisted before the flow
                        // moves on.
                        Pref.edit().putBoolean("ui_status", true).commit();
                        proceedAfterPolicy(cw != null && cw.pass);
                    }else {
                        bundle.putBoolean("status_ui_for_bundle", false);
                        proceedAfterPolicy(cw != null && cw.failed);
                    }

                    BridgeCallbacks.listener.onUiStatus(bundle);
                } else {
                    // A null body skips the bridge notification entirely and continues without the
                    // dialog.
                    proceedAfterPolicy(false);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                // On failure the UI flag is reported as false and startup still continues, without
                // the dialog.
                bundle.putBoolean("status_ui_for_bundle", false);
                BridgeCallbacks.listener.onUiStatus(bundle);
                proceedAfterPolicy(false);
            }
        });
    }

    /**
     * The dialog needs two gates: PolicyHelper must still want the policy shown, and the server
     * flag must be true. Example: shouldShowPolicy true but the flag false leads straight to
     * startApp.
     */
    private void proceedAfterPolicy(boolean showPolicy) {
        if (shouldShowPolicy()) {
            showPrivacyDialog(showPolicy);
        } else {
            startApp();
        }
    }

    private void showPrivacyDialog(boolean forceShowPrivacy) {
        if (forceShowPrivacy) {
            // The last lambda passed to showFirstOpen continues to startApp. The two link handlers
            // only open the agreement or privacy page in BrowserManorActvity and log which one was
            // tapped.
            OverlayDialogs.showFirstOpen(this, new OverlayDialogs.AgreementListener() {
                @Override
                public void onUserAgreementClick() {
                    BrowserManorActvity.start(SplashActivity.this, PrivacyUrls.agreementUrl());
                    Analytics.logEvent("首次打开提示", "用户协议");
                }

                @Override
                public void onPrivacyPolicyClick() {
                    BrowserManorActvity.start(SplashActivity.this, PrivacyUrls.privacyUrl());
                    Analytics.logEvent("首次打开提示", "隐私协议");
                }
            }, () -> startApp());
        } else {
            startApp();
        }
    }

    private boolean shouldShowPolicy() {
        return PolicyHelper.shouldShowPolicy();
    }

    private void startApp() {
        // Only the permission request starts here. The rest of startup continues in the public
        // afterPermissionGranted, which this class never calls itself.
        PermissionHelper.requestPermissions(this);
        Analytics.logProperty("通知开启状态", SystemHelper.isNotificationEnabled() ? "开" : "关");
    }

    public void afterPermissionGranted() {
        // Clears the policy flag so the dialog gate is passed over afterwards. It then initialises
        // channel, device and identifier info on the application context before initSdks.
        PolicyHelper.setShowPolicy(false);
        ChannelInfo.initChannel(App.instance());
        ChannelInfo.initDevice(App.instance());
        ChannelInfo.initIdentifiers(App.instance());
        initSdks();
    }

    @Override
    public void onBackPressed() {
        tryFinish();
    }

    public void tryFinish() {
        long now = System.currentTimeMillis();
        // Example: presses at 5000 and 5600 ms differ by 600, within DOUBLE_BACK_PERIOD, so the
        // activity finishes. Presses at 5000 and 6200 differ by 1200, so the toast shows again and
        // 6200 becomes the new reference.
        if ((now - lastBackPressTime) > DOUBLE_BACK_PERIOD) {
            ToastHelper.showShort("再按一次返回退出应用");
        } else {
            finish();
        }
        lastBackPressTime = now;
    }

    private void initSdks() {
        FrameTimer.startTime = System.currentTimeMillis();
        Analytics.logProperty("通知开启状态", SystemHelper.isNotificationEnabled() ? "开" : "关");
        splashContainer = findViewById(R.id.layout_splash_container);
        // Counts each permission-granted start in open_times; apply writes the value
        // asynchronously.
        int lastOpenTimes = Pref.getInt("open_times");
        Pref.edit().putInt("open_times", ++lastOpenTimes).apply();
        TongdunHelper.init(App.instance(), false);
        App.setShowLog(Pref.getBoolean("isShowAppLog", false));
        // Location is started last; the onGetLocation callback is what moves startup on to login.
        LocationHelper.getInstance().addListener(this);
        LocationHelper.getInstance().start();
    }

    private void checkLogin() {
        // An empty key leads to registration. Otherwise fromRegister is false and user info is
        // fetched directly, so the location upload is passed over.
        if (StringUtils.isEmpty(App.user().getAccessKey())) {
            registerUser(0);
        } else {
            hasLoggedIn = false;
            loadUserInfo(false);
        }
    }

    /**
     * Makes at most two attempts. A failure with retry 0 calls again with 1, and a failure with
     * retry 1 goes to ApiCallback's default handling and ends the chain. Every failure is also
     * posted to the crash reporter with its attempt number.
     */
    private void registerUser(int retry) {
        UserApi.getInstance().register().subscribe(new ApiCallback<VmAccessKey>(disposable) {
            @Override
            public void onSuccess(VmAccessKey vmAccessKey) {
                App.user().setAccessKey(vmAccessKey.accessKey).save();
                Logger.log("登录状态==" + App.user().getAccessKey() + "==" + vmAccessKey.accessKey);
                // A latitude of exactly 0 counts as no fix, so the upload is passed over. Both
                // branches pass fromRegister true, which later forces the login screen.
                if (LocationHelper.getLatitude() != 0) {
                    checkLbs(true);
                    hasLoggedIn = true;
                } else {
                    loadUserInfo(true);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (retry == 0) {
                    registerUser(1);
                } else {
                    super.onFailure(error);
                }
                CrashReport.postCatchedException(new Exception("register error " + retry + ": " + error.getDisplayMessage()));
            }
        });
    }

    @Override
    public boolean onGetLocation(double latitude, double longitude, boolean isError) {
        Logger.log("位置信息==" + latitude + "==" + longitude);
        checkLogin();
        return false;
    }

    /**
     * Uploads the location at most once per day-of-year, and only with an access key. The day is
     * stored before the upload, so a failed upload is not retried that day. Example: stored 120,
     * today 121 means upload and store 121; a later call on day 121 goes straight to loadUserInfo.
     */
    private synchronized void checkLbs(boolean fromRegister) {
        final int today = LbsHelper.getInstance().getDayOfYear();
        if (StringUtils.isNotEmpty(App.user().getAccessKey()) && today != Pref.getInt("lbs_dayOfYear")) {
            Pref.edit().putInt("lbs_dayOfYear", today).apply();
            reportLocation(fromRegister);
        } else {
            loadUserInfo(fromRegister);
        }
    }

    private void reportLocation(boolean fromRegister) {
        UserApi.getInstance().uploadLbs(LocationHelper.getLatitude(), LocationHelper.getLongitude()
        ).subscribe(new ApiCallback<VmResultBoolean>(disposable) {
            @Override
            public void onSuccess(VmResultBoolean vmResultBoolean) {
                // The upload result is ignored; both outcomes continue to loadUserInfo.
                loadUserInfo(fromRegister);
            }

            @Override
            public void onFailure(ApiError error) {
                loadUserInfo(fromRegister);
            }
        });
    }

    private void loadUserInfo(boolean fromRegister) {
        App.isRestrict();
        // On success the profile fields are stored with the current access key. On failure the
        // stored profile is left unchanged and config loading still runs.
        UserApi.getInstance().fetchUserInfo().subscribe(new ApiCallback<VmUserInfo>(disposable) {
            @Override
            public void onSuccess(VmUserInfo vmUserInfo) {
                App.user().login(App.user().getAccessKey(), vmUserInfo.mobile, vmUserInfo.photoUrl, vmUserInfo.nickName
                        , vmUserInfo.createTime, vmUserInfo.isRestricted);
                loadConfig(fromRegister);
            }

            @Override
            public void onFailure(ApiError error) {
                loadConfig(fromRegister);
            }
        });
    }

    /**
     * 拉取开关
     */
    private void loadConfig(boolean fromRegister) {
        // AdSdk is initialised in both branches, after the config is saved on success, so ad setup
        // still happens when the config request fails.
        IncomeApi.getInstance().fetchConfig().subscribe(new ApiCallback<VmConf>(disposable) {
            @Override
            public void onSuccess(VmConf vmConf) {
                vmConf.save();
                AdSdk.initSdk();
                decideSplashAd(fromRegister);
            }

            @Override
            public void onFailure(ApiError error) {
                AdSdk.initSdk();
                decideSplashAd(fromRegister);
            }
        });
    }

    /**
     * 判断是否开屏广告
     */
    private void decideSplashAd(boolean fromRegister) {
        // The splash ad needs three conditions: not from registration, not a third-party channel,
        // and a counter at least VmConf's isShowAd. The counter grows on every call, after the
        // decision. Example: isShowAd 2 and stored 0 means wait 800 ms and store 1. Next time 1
        // means wait again and store 2. The third time, 2 shows the ad.
        int showTimes = Pref.getInt("showSplashTimes", 0);
        if ((!fromRegister) && (!ChannelChecker.isThirdPartyChannel())
                && (showTimes >= VmConf.getInstance().isShowAd)) {
            showSplashAdView(fromRegister);
        } else {
            delayGoNext(800, fromRegister);
        }
        Pref.edit().putInt("showSplashTimes", ++showTimes).apply();
        Analytics.logPage("启动图");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingOnResume) {
            delayGoNext(0, resumeFlag);
        }
    }

    private void showSplashAdView(boolean fromRegister) {
        // The finish callback and the fail callback both lead to delayGoNext with no delay, so
        // navigation happens whether the ad plays or fails to load.
        SplashAdLoader.create(this, "Splash", 0, splashContainer, AdPosition.SPLASH, new SplashCallback() {
            @Override
            public void onAdFinished() {
                delayGoNext(0, fromRegister);
            }

            @Override
            public void onAdClicked() {
            }
        }).setFailCallback(params -> onAdFinished(fromRegister, params)).load();
    }

    private void onAdFinished(boolean fromRegister, String s) {
        delayGoNext(0, fromRegister);
    }

    private synchronized void delayGoNext(long time, boolean fromRegister) {
        // The Handler is created on the calling thread's looper. A time of 0 still defers gotoHome
        // to a later message rather than running it inline.
        new Handler().postDelayed(() -> gotoHome(fromRegister), time);
    }

    private void gotoHome(boolean fromRegister) {
        // Registration, an empty user id or an anonymous user each lead to LoginActivity; only a
        // known, non-anonymous user opens AppActivity. finish then removes the splash from the
        // back stack.
        if (fromRegister
                || StringUtils.isEmpty(App.user().getUserId())
                || App.isAnonymous()) {
            LoginActivity.start(this, false);
        } else {
            AppActivity.start(this);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionHelper complete the request made in startApp.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears LocationHelper's listeners, undoing the addListener made in initSdks.
        LocationHelper.getInstance().clearListeners();
    }

}
