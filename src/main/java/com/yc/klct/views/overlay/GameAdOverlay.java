/*
 * Shows a non-cancelable reward dialog with an income amount, a template ad slot and a
 * reward-video button, and reports the outcome to the caller as "success" or "close". Constructing
 * the object shows the dialog at once. Its bind step fills the views, starts the light animation,
 * requests the template ad and starts a three-second countdown on the close view. A loaded ad is
 * rendered and framed by a gradient cycler, while a failed ad hides the slot and enables closing
 * at once. Dismissal runs release, which stops the animators, destroys the ad loader and cancels
 * the countdown.
 */
package com.yc.klct.views.overlay;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.base.util.Callback;
import com.android.base.helper.SpannableBuilder;
import com.android.base.helper.ToastHelper;
import com.android.base.helper.ViewHelper;
import com.android.base.view.ColorfulButton;
import com.android.base.view.DialogBuilder;
import com.meltezo.adsdkgroup.callback.DislikeListener;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;
import com.yc.klct.R;
import com.yc.klct.application.App;
import com.yc.klct.common.AnimatorUtils;
import com.yc.klct.share.ChannelChecker;
import com.yc.klct.share.TimerUtils;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.listener.ClickListener;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.ad.AdSdk;
import com.yc.klct.sdk.ad.callback.RewardCallback;
import com.yc.klct.ad.loader.RewardVideoLoader;
import com.yc.klct.ad.loader.TemplateAdLoader;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.sdk.ad.support.OverlayStats;
import com.yc.klct.utils.AnimationHelper;
import com.yc.klct.views.gradient.GradientCycler;
import com.yc.klct.views.dialog.OverlayDialogs;

import java.text.MessageFormat;

public class GameAdOverlay {


    private final String income;
    private final String eventTag;
    private final Activity activity;

    private Animator iconAnimator;
    private GradientCycler gradientCycler;
    private DialogBuilder dialog;
    private TemplateAdLoader adLoader;
    private final OverlayConfig config;
    private final Callback<String> callback;
    /**
     * When the config is limited this must hold a decimal integer, because each watch click parses
     * it with Integer.parseInt. It is also inserted verbatim into the count line.
     */
    private final String remainingTimes;
    private CountDownTimer countDownTimer;

    public static GameAdOverlay create(@NonNull Activity activity, String income, String remainingTimes, String eventTag, OverlayConfig config, Callback<String> callback) {
        return new GameAdOverlay(activity, income, remainingTimes, eventTag, config, callback);
    }

    public GameAdOverlay(@NonNull Activity activity, String income, String remainingTimes, String eventTag, OverlayConfig config, Callback<String> callback) {
        this.activity = activity;
        this.income = income;
        this.remainingTimes = remainingTimes;
        this.eventTag = eventTag;
        this.callback = callback;
        this.config = config;
        // setUp shows the dialog and its bind step reads these fields, so every field must be
        // assigned before this call.
        setUp();
    }

    @SuppressLint("SetTextI18n")
    private void setUp() {
        // Not cancelable, so the dialog closes only through OverlayDialogs.dismissOverlay calls
        // from the close button, first-run, reward, error or completion paths.
        dialog = DialogBuilder.create(R.layout.__overlay_game_ad_pro)
                .cancelable(false)
                .onBind((builder, view) -> bindViews(builder, view))
                .onShow(this::onAdShown)
                .onDismiss(this::release)
                .show(activity);
    }


    private void bindViews(DialogBuilder builder, View view) {
        Analytics.trackShow(config.getScene(), eventTag);

        ImageView topLightView = view.findViewById(R.id.overlay_top_light);
        TextView incomeView = view.findViewById(R.id.overlay_income_1);
        TextView leftTimesView = view.findViewById(R.id.overlay_left_times);
        ColorfulButton watchButton = view.findViewById(R.id.overlay_subtitle);
        ViewGroup adContainer = view.findViewById(R.id.gdt_ad_container);
        TextView lookView = view.findViewById(R.id.look);
        TextView tipView = view.findViewById(R.id.overlay_tip);
        ImageView iconView = view.findViewById(R.id.overlay_top_icon);
        TextView closeView = view.findViewById(R.id.overlay_close);

        // On a first run the button gets a plain acknowledgement label and no video icon, matching
        // the click handler, which then reports success without playing a video.
        watchButton.setText(ChannelChecker.isFirstRun() ? "我知道了" : config.getButtonText());
        if (!ChannelChecker.isFirstRun()) {
            ViewHelper.setDrawable(watchButton, R.mipmap.ic_video_icon, 1);
        }
        iconView.setImageResource(config.getIconRes());

        // Example: income "20" gives "20g水滴", and the span from 0 to incomeText.length() colors
        // the first three characters, "20g", red at size 32.
        String incomeText = income + "g";
        incomeView.setText(SpannableBuilder.create(incomeText + "水滴")
                .foregroundColor(App.instance().getResources().getColor(R.color.asset_color_red), 0, incomeText.length())
                .textSize(32, 0, incomeText.length())
                .build());

        leftTimesView.setText(Html.fromHtml(
                MessageFormat.format("每天晚上0点重置视频次数 (还剩<font color='#FF7441'>{0}</font>次）", this.remainingTimes)));
        // The reset line shows only for limited configs; otherwise the button gets top and bottom
        // margins of 24 and 20 instead.
        leftTimesView.setVisibility(config.isLimited() ? View.VISIBLE : View.GONE);
        if (!config.isLimited()) {
            ViewHelper.setMargins(watchButton, 0, 24, 0, 20);
        }

        iconAnimator = AnimationHelper.animateLight(topLightView);

        bindWatchButton(watchButton);

        // Appending "" turns a null tip into the text null, but the next line hides the view in
        // that case.
        tipView.setText(config.getTip() + "");
        tipView.setVisibility(config.getTip() == null ? View.GONE : View.VISIBLE);

        // The ad width is the screen width in dp minus 52, at a height of 235; success renders the
        // ad into the container and failure hides the container.
        adLoader = TemplateAdLoader.create(activity, config.getScene(), 0, adContainer,
                AdPosition.TEMPLATE, ViewHelper.px2dp(ViewHelper.screenWidth()) - 52, 235)
                .setSuccessCallback(data -> {
                    renderAd(adContainer, lookView, closeView, data);
                })
                .setFailCallback(reason -> onAdFailed(closeView, adContainer, reason))
                .load(false);

        startCountdown(closeView);
    }

    private void renderAd(ViewGroup adContainer, TextView lookView, TextView closeView, CAdData data) {
        // The handler is chosen by the data's render type, and layoutAd runs only after rendering
        // finishes, so margins and the gradient act on views that already exist.
        AdSdk.getAdHandler(data.getRenderType())
                .onRendered(() -> layoutAd(data, adContainer, lookView, closeView))
                .render(data, activity, adContainer);

        // Picking any dislike option hides the whole ad container; cancelling leaves it as it is.
        data.setDislikeListener(new DislikeListener() {
            @Override
            public void onSelected(int position, String tips) {
                ViewHelper.hide(adContainer);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void layoutAd(CAdData data, ViewGroup adContainer, TextView lookView, TextView closeView) {
        // Render type 3 gets a 4 dp padding frame with the gradient on the whole container. Other
        // types take their spacing from VmConf.multiAdDistance and put the gradient on the
        // image_container inside the rendered ad.
        if (data.getRenderType() == 3) {
            gradientCycler = new GradientCycler();
            int padding = ViewHelper.dp2px(4);
            adContainer.setPadding(padding, padding, padding, padding);
            gradientCycler.setView(adContainer);
            gradientCycler.start();
        } else {
            int multiAdDistance = VmConf.getInstance().multiAdDistance;
            // Example: multiAdDistance 10 gives the look view a bottom margin of 6 and the close
            // view a top margin of 10, so the space shifts between them while the sum stays 16.
            ViewHelper.setMargins(lookView, 0, 15, 0, 16 - multiAdDistance);
            ViewHelper.setMargins(closeView, 0, multiAdDistance, 0, 0);

            ViewGroup imageContainer = adContainer.findViewById(R.id.image_container);
            gradientCycler = new GradientCycler();
            gradientCycler.setView(imageContainer);
            gradientCycler.start();
        }
    }


    /**
     * Binds closing immediately and cancels the countdown, so later ticks cannot overwrite the ✕
     * with digits. The failure reason is not displayed.
     */
    private void onAdFailed(TextView closeView, ViewGroup adContainer, String reason) {
        bindCloseButton(closeView);
        TimerUtils.cancelTimer(countDownTimer);
        ViewHelper.hide(adContainer);
    }

    private void onAdShown() {
        if (adLoader != null) adLoader.resume();
    }


    /**
     * The cycler is set to null after stopping, so a second release skips it. Cancelling the timer
     * keeps ticks from writing into a dismissed view.
     */
    private void release() {
        AnimatorUtils.cancel(iconAnimator);
        if (gradientCycler != null) {
            gradientCycler.stop();
            gradientCycler = null;
        }
        if (adLoader != null) adLoader.destroy();
        TimerUtils.cancelTimer(countDownTimer);
    }



    /**
     * Turns the view into a ✕ whose click reports "close" to the callback, then dismisses and logs
     * the click. Both the countdown's end and an ad failure call this.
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
                // On a limited config with no plays left, only a toast shows and the dialog stays
                // open; an unlimited config never parses remainingTimes.
                if (config.isLimited() && Integer.parseInt(remainingTimes) <= 0) {
                    ToastHelper.show("今日次数已用完");
                    return;
                }
                // First runs skip the video and report success at once; other runs request the
                // video and log the click.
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
     * Only onReward reports "success", and it also sends the config's video flags to OverlayStats.
     * Completion just dismisses, and a load failure reports "close".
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
        // With 3100 ms and 1000 ms ticks, the view shows 3, 2, 1 and then becomes the close
        // button. The extra 100 ms keeps the first tick at 3. onAdFailed cancels this timer and
        // binds the close button early.
        countDownTimer = new CountDownTimer(3100, 1000) {
            @Override
            public void onTick(long millis) {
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
