/*
 * Shows a ReadTask's clkUrl in a com.tencent.smtt WebView under a bar with a status text and a
 * close button, and times the reading. onCreate finishes at once when extra "data" is not a
 * ReadTask or has an empty clkUrl. Otherwise left starts at readTime, and a page that is not a
 * task starts done, so it never counts. tick runs on the main Handler between onResume and onPause
 * and calls finishRead at zero. Events go to the listener of the ad stored under "zkReward" when
 * there is one; without it, the page still counts but reports nothing.
 */
package com.meltezo.adsdkgroup.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltezo.adsdkgroup.common.ConfigStore;
import com.meltezo.adsdkgroup.listener.RewardVideoAdListener;
import com.meltezo.adsdkgroup.model.task.ReadTask;
import com.meltezo.adsdkgroup.model.video.CAdVideoBase;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A reading task: the page of the ReadTask in extra "data". As a task (extra "isTask") it counts
 * readTime seconds while the page is in front; at the end a rewarded task (extra "isReward") gives
 * the reward through the ad stored under "zkReward". Closing before the end skips it.
 */
public class ReadTaskActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReadTask task;
    private boolean isReward;
    private boolean isTask;
    private CAdVideoBase<?> ad;
    private WebView webView;
    private TextView bar;
    /**
     * Seconds still to read. It starts at readTime and keeps its value across pauses.
     */
    private int left;
    /**
     * True once reading is over, or from the start when the page is not a task. It stops the
     * countdown and the skip report.
     */
    private boolean done;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With a readTime of 0 or less, the first run ends the task at once. With 3, the bar
            // shows 3, 2, 1 and the fourth run, about 3 s later, finishes.
            if (left <= 0) {
                finishRead();
                return;
            }
            bar.setText((isReward ? "阅读" + left + "秒后可领取奖励" : "继续阅读" + left + "秒完成任务"));
            left--;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("data");
        if (!(extra instanceof ReadTask) || TextUtils.isEmpty(((ReadTask) extra).clkUrl)) {
            finish();
            return;
        }
        task = (ReadTask) extra;
        isReward = getIntent().getBooleanExtra("isReward", false);
        isTask = getIntent().getBooleanExtra("isTask", false);
        Object stored = ConfigStore.getInstance().get("zkReward");
        ad = stored instanceof CAdVideoBase ? (CAdVideoBase<?>) stored : null;
        left = task.readTime;
        // A page that is not a task has nothing to count, so closing it never reports a skip.
        done = !isTask;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout top = new FrameLayout(this);
        top.setBackgroundColor(Color.WHITE);
        bar = new TextView(this);
        top.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));
        TextView close = new TextView(this);
        close.setText("×");
        close.setOnClickListener(v -> onClose());
        top.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.END));
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        // A plain WebViewClient keeps links inside this WebView instead of handing them to an
        // outside browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 gives the WebView all the height left under the bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(task.clkUrl);
        if (listener() != null) {
            listener().onAdShow();
        }
    }

    private RewardVideoAdListener listener() {
        return ad != null ? ad.getRewardAdListener() : null;
    }

    private void finishRead() {
        done = true;
        bar.setText(isReward ? "奖励已领取" : "任务已完成");
        // A finished task without a reward, or a reward task without the stored ad, only changes
        // the bar text.
        if (isReward && ad != null) {
            if (listener() != null) {
                listener().onVideoComplete();
                listener().onRewardVerify();
            }
            ad.hit("video_end", true);
        }
    }

    private void onClose() {
        // The skip is reported only while reading is unfinished.
        if (!done && listener() != null) {
            listener().onSkippedVideo();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history, and acts as close only at the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            onClose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null task means onCreate finished early and nothing is counted.
        if (task != null && !done) {
            handler.post(tick);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // The close is reported whenever the page had a task, whether or not it finished.
        if (task != null && listener() != null) {
            listener().onAdClose();
        }
        if (webView != null) {
            // Destroys the WebView and drops the reference to it.
            webView.destroy();
            webView = null;
        }
    }
}
