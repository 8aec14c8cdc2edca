/*
 * Decides when to show the hot-start splash after the app comes back from the background. A
 * process ON_PAUSE clears hotTimeElapsed and, for channels that are not third-party and have a
 * positive hotTime, arms timeoutTask to set it after that many seconds. A process ON_START shows
 * SplashHotActivity over the current activity if the flag was set, then cancels the timer. The
 * activity callbacks keep currentActivity pointing at the latest started or resumed activity, and
 * each pause reports the foreground span since the last start to Analytics.
 */
package com.yc.klct.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.base.helper.Logger;
import com.yc.klct.about_cocos.pager.SplashActivity;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.share.ChannelChecker;
import com.yc.klct.controller.ad.SplashHotActivity;
import com.yc.klct.remote.model.VmConf;

public class LiftManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private Activity currentActivity;
    private static boolean hotSplashEnabled;
    /**
     * True only after the background timer has fired; every pause resets it, and after a start it
     * stays set until the next pause.
     */
    private boolean hotTimeElapsed;
    private final App app;
    private long foregroundStartTime;
    private Handler delayHandler;
    /**
     * Posted on pause and removed on start, so it fires only when the app stays in the background
     * for the full hotTime.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            hotTimeElapsed = true;
        }
    };

    public LiftManager(App app) {
        this.app = app;
        this.app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    // 应用程序 从后台 回到前台 时执行
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Logger.d("【LiftManager】", "onStart");
        // 记录回到前台的时间
        foregroundStartTime = System.currentTimeMillis();
        // The check runs before the timer is cancelled, so it reads the flag as the timer left it.
        showHotSplashIfNeeded();
        if (delayHandler != null) {
            delayHandler.removeCallbacks(timeoutTask);
            delayHandler = null;
        }
    }

    // 应用程序 从前台 到后台 时执行
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        hotTimeElapsed = false;
        Logger.d("【LiftManager】", "onPause");

        long foregroundStartTime = this.foregroundStartTime;
        long foregroundEndTime = System.currentTimeMillis();
        // Span from the last onStart to now: a start at 1,000 ms and a pause at 61,000 ms reports
        // 60,000 ms.
        long elapsedTime = foregroundEndTime - foregroundStartTime;
        Analytics.appDuration(foregroundStartTime, foregroundEndTime, elapsedTime);
        // Third-party channels never arm the timer, so they never get the hot splash.
        if (!ChannelChecker.isThirdPartyChannel()) {
            int delayTiming = VmConf.getInstance().hotTime;
            Logger.i("【LiftManager】", "多少秒之后可以开屏=" + delayTiming);
            if (delayTiming > 0) {
                // A pause after a resume without a start leaves the earlier task pending.
                if (delayHandler != null) {
                    delayHandler.removeCallbacks(timeoutTask);
                }
                delayHandler = new Handler();
                // hotTime is in seconds: 30 posts the task 30,000 ms later, while zero or a
                // negative value never sets the flag.
                delayHandler.postDelayed(timeoutTask, delayTiming * 1000);
            }
        }
    }

    private void showHotSplashIfNeeded() {
        // 是否可以显示热启动开屏
        boolean canSplashHot = canShowHotSplash();
        Logger.i("【LiftManager】", "是否可以splashHotActivity=" + canSplashHot);
        if (canSplashHot) {
            SplashHotActivity.invoke(currentActivity);
        }
    }

    private boolean canShowHotSplash() {
        // The splash never opens over SplashActivity itself, and never without a tracked activity
        // to launch it from.
        if (null != currentActivity && currentActivity instanceof SplashActivity) {
            return false;
        }
        return null != currentActivity && hotTimeElapsed;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.i("【LiftManager】", "onActivityCreated=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        Logger.i("【LiftManager】", "onActivityResumed=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.i("【LiftManager】", "onActivityPaused=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared on any destroy, so no hot splash can be shown until another activity starts or
        // resumes.
        currentActivity = null;
        Logger.i("【LiftManager】", "onActivityDestroyed=" + activity.getLocalClassName());
    }

}
