/*
 * Shows a non-cancelable reward dialog with no ad slot: a watch button that plays a reward video,
 * an optional tip and remaining-count line, and a close control locked behind a three-second
 * countdown. Constructing the object shows the dialog. Binding fills the views and starts the
 * countdown, and dismissal only cancels that timer. Outcomes reach the caller as "success" or
 * "close" through the callback.
 */
package com.yc.klct.views.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.base.util.Callback;
import com.android.base.helper.ToastHelper;
import com.android.base.view.ColorfulButton;
import com.android.base.view.DialogBuilder;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;
import com.yc.klct.R;
import com.yc.klct.share.ChannelChecker;
import com.yc.klct.share.TimerUtils;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.listener.ClickListener;
import com.yc.klct.sdk.ad.callback.RewardCallback;
import com.yc.klct.ad.loader.RewardVideoLoader;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.sdk.ad.support.OverlayStats;
import com.yc.klct.views.dialog.OverlayDialogs;

import java.text.MessageFormat;

public class GameBoxOverlay {


    private final String eventTag;
    private final Activity activity;

    private DialogBuilder dialog;
    private final OverlayConfig config;
    private final Callback<String> callback;
    /**
     * Parsed with Integer.parseInt on each watch click when the config is limited, so in that case
     * it must be a decimal integer.
     */
    private final String remainingTimes;
    private CountDownTimer countDownTimer;

    public static GameBoxOverlay create(@NonNull Activity activity, String income, String remainingTimes, String eventTag, OverlayConfig config, Callback<String> callback) {
        return new GameBoxOverlay(activity, income, remainingTimes, eventTag, config, callback);
    }

    public GameBoxOverlay(@NonNull Activity activity, String income, String remainingTimes, String eventTag, OverlayConfig config, Callback<String> callback) {
        this.activity = activity;
        this.remainingTimes = remainingTimes;
        this.eventTag = eventTag;
        this.callback = callback;
        this.config = config;
        // Fields are assigned first because setUp shows the dialog and its bind step reads them.
        setUp();
    }

    @SuppressLint("SetTextI18n")
    private void setUp() {
        // The dialog closes only through dismissOverlay calls from the close, first-run, reward,
        // error or completion paths; the dismiss hook only stops the countdown.
        dialog = DialogBuilder.create(R.layout.__overlay_game_box)
                .cancelable(false)
                .onBind((builder, view) -> bindViews(builder, view))
                .onDismiss(this::cancelCountdown)
                .show(activity);
    }


    private void bindViews(DialogBuilder builder, View view) {
        Analytics.trackShow(config.getScene(), eventTag);
        TextView leftTimesView = view.findViewById(R.id.overlay_left_times);
        ColorfulButton watchButton = view.findViewById(R.id.overlay_subtitle);
        TextView tipView = view.findViewById(R.id.overlay_tip);
        TextView closeView = view.findViewById(R.id.overlay_close);

        // The label is always the config text, even on a first run, when the click skips the
        // video.
        watchButton.setText(config.getButtonText());

        leftTimesView.setText(Html.fromHtml(
                MessageFormat.format("每天晚上0点重置视频次数 (还剩<font color='#FF7441'>{0}</font>次）", this.remainingTimes)));
        // No margins change here when the count line is hidden.
        leftTimesView.setVisibility(config.isLimited() ? View.VISIBLE : View.GONE);

        bindWatchButton(watchButton);

        // A null tip would print as the text null, but the view is then hidden.
        tipView.setText(config.getTip() + "");
        tipView.setVisibility(config.getTip() == null ? View.GONE : View.VISIBLE);

        // The countdown starts immediately, and only dismissal cancels it.
        startCountdown(closeView);
    }

    private void cancelCountdown() {
        TimerUtils.cancelTimer(countDownTimer);
    }

    /**
     * Replaces the countdown digits with ✕; the click reports "close", then dismisses and logs the
     * click.
     */
    public void bindCloseButton(TextView closeView) {
        closeView.setText("✕");
        closeView.setOnClickListener(view -> {
            if (callback != null) callback.back("close");
            OverlayDialogs.dismissOverlay(dialog);
            Analytics.trackClick(config.getScene(), "关闭", eventTag);
        });
    }

    private void bindWatchButton(ColorfulButton button) {
        button.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // A limited config with no plays left keeps the dialog open and shows a toast.
                if (config.isLimited() && Integer.parseInt(remainingTimes) <= 0) {
                    ToastHelper.show("今日次数已用完");
                    return;
                }
                // First runs report success at once; other runs load the video and log the click.
                if (ChannelChecker.isFirstRun()) {
                    if (callback != null) callback.back("success");
                    OverlayDialogs.dismissOverlay(dialog);
                } else {
                    showRewardAd();
                    Analytics.trackClick(config.getScene(), "看视频", eventTag);
                }
            }
        });
    }

    /**
     * Only onReward reports "success" and sends the config's flags to OverlayStats. Completion
     * only dismisses, and failure dismisses, shows a toast and reports "close".
     */
    private void showRewardAd() {
        RewardVideoLoader.create(activity,
                config.getScene(),
                0,
                new RewardCallback() {
                    @Override
                    public void onReward() {
                        OverlayDialogs.dismissOverlay(dialog);
                        if (callback != null) callback.back("success");
                        OverlayStats.report(
                                config.isRewardOnFinish(),
                                config.isSkippable(),
                                false,
                                config.isMuted(),
                                false);
                    }
                }, AdPosition.REWARD_VIDEO)
                .setFailCallback(this::onAdError)
                .setSuccessCallback(this::onAdComplete)
                .load();
    }

    private void onAdError(String error) {
        OverlayDialogs.dismissOverlay(dialog);
        ToastHelper.show("视频溜走了，请稍后再试吧！");
        if (callback != null) callback.back("close");
    }

    private void onAdComplete(CAdVideoData data) {
        OverlayDialogs.dismissOverlay(dialog);
    }




    // Shows a countdown on the close view, then turns it into the close button
    private void startCountdown(TextView textView) {
        countDownTimer = new CountDownTimer(3100, 1000) {
            @Override
            public void onTick(long millis) {
                // Integer division of the remaining time: 3100 shows 3, about 2100 shows 2 and
                // about 1100 shows 1.
                textView.setText(String.valueOf(millis / 1000));
            }

            @Override
            public void onFinish() {
                bindCloseButton(textView);
            }
        };
        countDownTimer.start();
    }

}
