/*
 * Tracks a reading task on the main thread. start() fixes the start time, shows the progress line
 * and, with the timer on, posts a one-second ticker, while onPageVisited counts pages. Both paths
 * call check, which refreshes the text and, once pages and seconds are both met, marks the task
 * done, stops the ticker and runs onReadComplete a single time. setCallback reads that state when
 * the user leaves.
 */
package com.yc.klct.controller.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.helper.ViewHelper;

/**
 * The "visit N pages" reading task: a progress line over the page, the completion fired once when
 * enough pages (and, with the timer on, enough seconds) are done, and the leave prompt.
 */
public class ReadTaskController {

    public interface ReadTaskCallback {
        /** Leaving with the task done. */
        void onConfirm();

        /** Leaving before the task is done. */
        void onCancel();
    }

    private final Activity activity;
    private final int pagesToVisit;
    private final int gold;
    private final int readSeconds;
    private TextView progressView;
    private Runnable onReadComplete;
    /**
     * On by default; when off, remainingSeconds returns 0 and only pages count.
     */
    private boolean timerEnabled = true;
    /**
     * 0 means unset, and start then takes the current time.
     */
    private long startTime;
    private int visitedPages;
    private boolean started;
    /**
     * Set only by check and never cleared; it keeps onReadComplete from running twice and stops
     * page counting.
     */
    private boolean completed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            check();
            // The ticker re-posts itself each second, so the shown seconds count down, until the
            // task completes or the activity is finishing.
            if (!completed && !activity.isFinishing()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private ReadTaskController(Activity activity, View container, int pagesToVisit, int gold, int readSeconds) {
        this.activity = activity;
        this.pagesToVisit = pagesToVisit;
        this.gold = gold;
        this.readSeconds = readSeconds;
        // The line is added only when the container can hold children; otherwise progressView
        // stays null and each use checks for that.
        if (container instanceof ViewGroup) {
            progressView = new TextView(activity);
            progressView.setGravity(Gravity.CENTER);
            progressView.setTextColor(Color.WHITE);
            progressView.setBackgroundColor(0xAA000000);
            int padding = ViewHelper.dp2px(8);
            progressView.setPadding(padding, padding, padding, padding);
            progressView.setVisibility(View.GONE);
            ((ViewGroup) container).addView(progressView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public static ReadTaskController create(Activity activity, View container, int pagesToVisit, int gold, int readSeconds) {
        return new ReadTaskController(activity, container, pagesToVisit, gold, readSeconds);
    }

    public ReadTaskController setOnReadComplete(Runnable onReadComplete) {
        this.onReadComplete = onReadComplete;
        return this;
    }

    /**
     * With the timer on, the task also needs readSeconds since the start time.
     */
    public ReadTaskController setTimerEnabled(boolean enabled) {
        this.timerEnabled = enabled;
        return this;
    }

    public ReadTaskController setStartTime(long timeMillis) {
        this.startTime = timeMillis;
        return this;
    }

    public void start() {
        started = true;
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        // Checking at once lets a task with zero pages and an elapsed time (e.g. an early
        // setStartTime) complete without waiting for a tick.
        check();
        // Without the timer no tick is needed: completion can then only come from onPageVisited.
        if (timerEnabled && !completed) {
            handler.postDelayed(ticker, 1000);
        }
    }

    public void onPageVisited() {
        // Visits before start or after completion are not counted.
        if (!started || completed) {
            return;
        }
        visitedPages++;
        check();
    }

    /**
     * Asked when the user leaves: done → onConfirm at once; not done → a prompt, whose "离开" gives
     * onCancel and whose "继续阅读" keeps the page.
     */
    public void setCallback(ReadTaskCallback callback) {
        if (completed) {
            callback.onConfirm();
            return;
        }
        // The positive button has no listener, so it only closes the prompt and the page stays.
        new AlertDialog.Builder(activity)
                .setMessage(remainingText() + "，确定要离开吗？")
                .setPositiveButton("继续阅读", null)
                .setNegativeButton("离开", (dialog, which) -> callback.onCancel())
                .show();
    }

    private void check() {
        if (completed) {
            return;
        }
        int remainingSeconds = remainingSeconds();
        // Both must hold: with 3 pages and 30 seconds required, a third visit at 20 s still leaves
        // 10 seconds, so completion waits for the tick at 30 s.
        if (visitedPages >= pagesToVisit && remainingSeconds <= 0) {
            completed = true;
            // Removes a tick already queued when completion came from onPageVisited.
            handler.removeCallbacks(ticker);
            if (progressView != null) {
                progressView.setText("阅读任务已完成");
            }
            if (onReadComplete != null) {
                onReadComplete.run();
            }
            return;
        }
        if (progressView != null) {
            progressView.setText(remainingText());
        }
    }

    private int remainingSeconds() {
        if (!timerEnabled) {
            return 0;
        }
        // Whole seconds, rounded down: 12 900 ms read gives 12, so 30 required leaves 18, and the
        // result never drops below 0.
        long read = (System.currentTimeMillis() - startTime) / 1000;
        return (int) Math.max(0, readSeconds - read);
    }

    private String remainingText() {
        int pages = Math.max(0, pagesToVisit - visitedPages);
        int seconds = remainingSeconds();
        StringBuilder sb = new StringBuilder();
        if (pages > 0) {
            sb.append("再浏览").append(pages).append("个页面");
        }
        if (seconds > 0) {
            // The separator goes in only after a page part: 2 pages and 15 seconds left with gold
            // 100 give 再浏览2个页面、再阅读15秒即可获得100奖励.
            sb.append(sb.length() > 0 ? "、" : "").append("再阅读").append(seconds).append("秒");
        }
        return sb.append("即可获得").append(gold).append("奖励").toString();
    }
}
