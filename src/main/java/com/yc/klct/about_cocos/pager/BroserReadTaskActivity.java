/*
 * Browser screen for a timed reading task, opened with a Bundle under "bundle" that holds url,
 * time, taskId, gold, rewardType and skip. If skip is above 0, pages are counted: onPageFinished
 * records each new distinct page, at least one second after the last counted one, once a
 * two-second lock expires, and reports it to a ReadTaskController that calls claimReward when
 * reading is done. Otherwise a Handler posts claimReward after the read time. claimReward asks the
 * server for the reward and, on success, marks the task done and notifies the script plugin. With
 * NOT_TASK_ID, pages are counted only for analytics, no controller is created and exit is
 * immediate.
 */
package com.yc.klct.about_cocos.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.android.base.helper.ToastHelper;
import com.android.base.helper.ViewHelper;
import com.android.base.util.StringUtils;
import com.tencent.smtt.sdk.WebView;
import com.yc.klct.R;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.controller.task.ReadTaskController;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmPlaceholder;
import com.yc.klct.remote.report.TaskRewardApi;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.bridge.Plugin;

/**
 * 定时阅读任务
 */
public class BroserReadTaskActivity extends BrowserManorActvity {

    private int readSeconds;
    private int taskId;
    private int gold;
    private boolean taskCompleted;
    private String rewardType;
    /**
     * Marks reading that is not tied to a task; it disables the controller, the unfinished-task
     * toast and the exit prompts.
     */
    public static final int NOT_TASK_ID = -111;
    private int skipCount;
    private boolean hasSkip;
    private ReadTaskController taskController;
    /**
     * Stays true for the first 2000 ms after loading in page-count mode; enablePageCount clears
     * it.
     */
    private boolean pageCountLocked = true;
    private boolean firstPage = true;
    /**
     * Set only from the first finished page, so only that page's URL is excluded from counting.
     */
    private String lastUrl;
    /**
     * Starts at 0, so the first countable page always passes the one-second gap check.
     */
    private long lastPageTime;

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, BroserReadTaskActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * Used only for the timed claim; onDestroy removes the pending claim and sets the field to
     * null.
     */
    private Handler handler = new Handler();

    @Override
    protected void initViews() {
        super.initViews();
        // Without the bundle or its url, the activity closes before loading anything.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            finish();
            return;
        }
        url = bundle.getString("url");
        // getInt returns 0 for missing keys. A missing skip selects timer mode, and a missing time
        // posts the claim with a 0 ms delay.
        readSeconds = bundle.getInt("time");
        taskId = bundle.getInt("taskId");
        gold = bundle.getInt("gold");
        rewardType = bundle.getString("rewardType");
        skipCount = bundle.getInt("skip");
        hasSkip = skipCount > 0;
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
        if (hasSkip) {
            //2s后才能跳页面
            new Handler().postDelayed(this::enablePageCount, 2000);
            // Returns before a controller is created, so taskController stays null; onPageFinished
            // checks for that.
            if (taskId == NOT_TASK_ID) {
                //不计入任务的阅读
                return;
            }
            taskController = ReadTaskController.create(this, findView(R.id.bridge_browser), skipCount, gold, readSeconds);
            taskController.setOnReadComplete(this::claimReward);
            final boolean[] timerEnabled = {false};
            taskController.setTimerEnabled(false);
            taskController.setStartTime(System.currentTimeMillis());
            taskController.start();
        } else {
            ToastHelper.show("认真阅读" + readSeconds + "秒即可领取" + getRewardName() + "!");
            finishRunnable = this::claimReward;
            // The delay is seconds times 1000; for example, time 30 posts claimReward after 30000
            // ms.
            handler.postDelayed(finishRunnable, readSeconds * 1000);
        }
    }

    private void enablePageCount() {
        pageCountLocked = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Uses the WebView's current URL rather than the url argument; a null URL is ignored.
        String u = view.getUrl();
        if (u == null) return;
        if (hasSkip) {
            //第一页不计
            if (firstPage) {
                lastUrl = u;
                firstPage = false;
            }
            if (pageCountLocked) {
                return;
            }
            //第一页不计入,
            if (u.equals(lastUrl)) {
                return;
            }
            //url已经计入过
            if (visitedUrls.containsKey(u)) {
                return;
            }
            //防止连续跳页
            if (System.currentTimeMillis() - lastPageTime > 1000) {
                visitedUrls.put(u, u);
                if (taskController != null) taskController.onPageVisited();
                lastPageTime = System.currentTimeMillis();
                Analytics.logEvent("直客广告", "二跳", taskId == NOT_TASK_ID ? "首页插屏" : String.valueOf(taskId));
            }
        }
    }

    private Runnable finishRunnable;

    /**
     * taskCompleted is set only in onSuccess, so a failed request leaves the task open; the
     * disposable ties the request to the activity's life.
     */
    private void claimReward() {
        TaskRewardApi.getInstance()
                .fetchDailyReward(taskId)
                .subscribe(new ApiCallback<VmPlaceholder>(disposable) {
                    @Override
                    public void onSuccess(VmPlaceholder data) {
                        taskCompleted = true;
                        Plugin.callSucess("readTaskCallback");
                    }
                });
    }

    /**
     * Used as a set, with each URL stored as both key and value.
     */
    private final Map<String, String> visitedUrls = new HashMap<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shown only for task-bound reading that has no successful claim.
        if (!taskCompleted && taskId != NOT_TASK_ID) {
            ToastHelper.show("未达到任务要求哦~");
        }
        if (handler != null) {
            // Removing the pending claim means leaving before the timer runs claims no reward.
            handler.removeCallbacks(finishRunnable);
            handler = null;
        }
        visitedUrls.clear();
    }

    @Override
    protected void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
            // The close button is wired only while contentView is null, and it leads to tryExit
            // rather than a plain finish.
            if (contentView == null) {
                actionbar.getCloseView().setEnabled(true);
                actionbar.getCloseView().setOnClickListener(this::onCloseClicked);
                ViewHelper.show(actionbar.getCloseView());
            }
        } else {
            tryExit();
        }
    }

    private void onCloseClicked(View v) {
        tryExit();
    }

    long lastBackPressTime;

    /**
     * Non-task reading finishes at once. Page-count mode hands the controller a callback whose
     * confirm and cancel both destroy the WebView and finish. Timer mode needs a second back press
     * within 2000 ms unless the reward is already claimed.
     */
    private void tryExit() {
        if (taskId == NOT_TASK_ID) {
            finish();
            return;
        }
        if (hasSkip) {
            taskController.setCallback(new ReadTaskController.ReadTaskCallback() {
                @Override
                public void onConfirm() {
                    if (webView != null) {
                        webView.destroy();
                    }
                    finish();
                }

                @Override
                public void onCancel() {
                    if (webView != null) {
                        webView.destroy();
                    }
                    finish();
                }
            });
        } else {
            if (!taskCompleted) {
                // Example: a press at t shows the toast and records t, a press before t+2000
                // finishes, and a later press shows the toast again.
                if ((System.currentTimeMillis() - lastBackPressTime) < 2000) {
                    finish();
                    return;
                }
                ToastHelper.show("继续阅读即可获得" + gold + getRewardName());
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    private String getRewardName() {
        // A rewardType of "2" selects the first reward name; any other value gets the second.
        if (StringUtils.isEqual(rewardType, "2")) {
            return "加速剂";
        }
        return "红心";
    }
}
