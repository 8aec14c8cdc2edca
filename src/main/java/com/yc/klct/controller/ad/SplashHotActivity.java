/*
 * Shows a splash ad on warm start and closes itself once the ad is clicked, finishes or fails, or
 * once a timeout runs out. onInit finds the container, requests the ad, starts a countdown of
 * VmConf.splashAdTimeOut milliseconds and tracks the event. A loaded ad cancels the countdown, so
 * from then on only the ad's own events close the screen. All closing paths go through
 * finishIfAlive, which does nothing on a destroyed activity.
 */
package com.yc.klct.controller.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.FrameLayout;

import com.android.base.controller.BaseActivity;
import com.meltezo.adsdkgroup.model.splash.CAdSplashData;
import com.yc.klct.R;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.ad.AdSdk;
import com.yc.klct.sdk.ad.callback.SplashCallback;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.ad.loader.SplashAdLoader;

/**
 * 热启动开屏页
 */
public class SplashHotActivity extends BaseActivity {

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void invoke(Activity activity) {
        if (activity != null)
            activity.startActivity(new Intent(activity, SplashHotActivity.class));
    }

    /**
     * Null whenever no countdown is running. The countdown's own onFinish also resets it.
     */
    private SplashCountdown countDownTimer;//计时器
    private FrameLayout splashContainer;//开屏广告容器

    @Override
    public void onInit() {
        super.onInit();
        splashContainer = findView(R.id.layout_splash_container);
        showSplash();
        //计算显示时间
        startCountdown();
        Analytics.track(splashType());
    }

    /**
     * 显示开屏广告
     */
    private void showSplash() {
        // Runs the full SDK setup again when its context or user info is missing, before the
        // splash is requested.
        AdSdk.ensureSdkReady();
        // The ad position goes to the loader as its request id. The wait time that applies here
        // comes from the countdown below.
        SplashAdLoader.create(
                this,
                splashType(), 0,
                splashContainer,
                AdPosition.HOT_SPLASH,
                new SplashCallback() {
                    @Override
                    public void onAdClicked() {
                        finishIfAlive();
                    }

                    @Override
                    public void onAdFinished() {
                        finishIfAlive();
                    }
                })
                .setSuccessCallback(this::onSplashLoaded)
                .setFailCallback(this::onSplashFailed)
                .load();
    }

    /**
     * Once an ad has loaded, the timeout no longer applies. Closing then depends on the click and
     * finish events.
     */
    private void onSplashLoaded(CAdSplashData ad) {
        cancelCountdown();
    }

    /**
     * A failed load closes the screen at once without waiting for the timeout.
     */
    private void onSplashFailed(String error) {
        finishIfAlive();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before teardown so the timer cannot call back into a destroyed activity.
        cancelCountdown();
        super.onDestroy();
    }

    private void startCountdown() {
        try {
            if (countDownTimer == null) {
                // The timeout counts as milliseconds, so a value of 3000 closes the screen after
                // about 3 s unless an ad loads first. A second call while a timer exists does
                // nothing. If starting throws, the error is only printed and closing depends on
                // the ad's events.
                countDownTimer = new SplashCountdown(VmConf.getInstance().splashAdTimeOut, 1000);
                countDownTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Several paths can reach this, such as a timeout followed by a failure. The isDestroyed check
     * keeps finish from running on an activity that is already destroyed.
     */
    private void finishIfAlive() {
        if (!isDestroyed()) {
            finish();
        }
    }

    /**
     * Inner class, so onFinish can reach the activity and clear its countdownTimer field.
     */
    class SplashCountdown extends CountDownTimer {

        public SplashCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            finishIfAlive();
            countDownTimer = null;
        }

        /**
         * Ticks come every second but do nothing. Only onFinish matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    @Override
    public int layoutId() {
        return R.layout.layout_splash;
    }

    @Override
    public int viewId() {
        return R.id.layout_splash_root;
    }

    /**
     * The same string is the ad page sent with the splash request and the analytics event name.
     */
    private String splashType() {
        return "hotSplash";
    }
}
