/*
 * Shows the same reward dialog layout with a button that offers to double the reward by watching a
 * rewarded video. The bind step fills in the reward, starts the light animation and a fixed
 * 3-second close countdown, and loads a template ad, which gets the same gradient frame as in
 * AdOverlay. Tapping the button starts the video load and dismisses this dialog right away. When
 * the video grants its reward, the reward is recorded and an AdOverlay opens for the same reward
 * and placement. Dismissal runs release, which stops the animation, timer, gradient and ad loader.
 */
package com.yc.klct.views.overlay.reward;

import android.animation.Animator;
import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.base.helper.SpannableBuilder;
import com.android.base.helper.ViewHelper;
import com.android.base.listener.BackListener;
import com.android.base.view.ColorfulButton;
import com.android.base.view.DialogBuilder;
import com.meltezo.adsdkgroup.callback.DislikeListener;
import com.meltezo.adsdkgroup.model.CAdData;
import com.yc.klct.R;
import com.yc.klct.application.App;
import com.yc.klct.common.AnimatorUtils;
import com.yc.klct.share.TimerUtils;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.listener.ClickListener;
import com.yc.klct.ad.AdSdk;
import com.yc.klct.sdk.ad.callback.RewardCallback;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.ad.core.config.AdSlot;
import com.yc.klct.sdk.ad.support.OverlayStats;
import com.yc.klct.ad.loader.RewardVideoLoader;
import com.yc.klct.ad.loader.TemplateAdLoader;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.utils.AnimationHelper;
import com.yc.klct.utils.ColorSizeSpan;
import com.yc.klct.views.gradient.GradientCycler;
import com.yc.klct.views.dialog.OverlayDialogs;

/**
 * 可通过观看激励视频翻倍奖励的弹窗。
 */
public class DoubleRewardOverlay {
    private final RewardItem reward;
    private Activity activity;
    private TemplateAdLoader adLoader;
    private CountDownTimer closeTimer;
    /**
     * Callers set this directly. It is called only when ✕ is tapped after the countdown, not when
     * ✕ appears early on ad failure, and not on other dismissals.
     */
    public BackListener backListener;

    private String placementCode = "";
    private GradientCycler gradientCycler;
    private DialogBuilder dialog;
    private Animator animator;

    /**
     * slot is not used; construction shows the dialog.
     */
    public DoubleRewardOverlay(@NonNull Activity activity, RewardItem reward, String placementCode, AdSlot slot) {
        this.activity = activity;
        this.reward = reward;
        this.placementCode = placementCode;
        buildOverlay();
    }

    public static DoubleRewardOverlay create(@NonNull Activity activity, RewardItem reward, String placementCode, AdSlot slot) {
        return new DoubleRewardOverlay(activity, reward, placementCode, slot);
    }

    private void buildOverlay() {
        dialog = DialogBuilder
            .create(R.layout.__overlay_game_ad_pro)
            .cancelable(false)
            .onBind(this::bindOverlay)
            .onShow(this::resumeAd)
            .onDismiss(this::release)
            .show(activity);
    }

    private void bindOverlay(DialogBuilder builder, View view) {
        Analytics.trackShow(placementCode);
        ImageView topLight = view.findViewById(R.id.overlay_top_light);
        TextView incomeView = view.findViewById(R.id.overlay_income_1);
        TextView overlayTip = view.findViewById(R.id.overlay_tip);
        TextView overlayLeftTimes = view.findViewById(R.id.overlay_left_times);
        ColorfulButton overlaySubTitle = view.findViewById(R.id.overlay_subtitle);
        ViewGroup gdtContainer = view.findViewById(R.id.gdt_ad_container);
        TextView look = view.findViewById(R.id.look);
        ImageView topIcon = view.findViewById(R.id.overlay_top_icon);
        TextView closeView = view.findViewById(R.id.overlay_close);

        overlaySubTitle.setText("观看视频翻倍");
        overlayTip.setText(reward.getHeadline());

        incomeView.setText(SpannableBuilder.create(reward.amount + " " + reward.getUnit()).span(new ColorSizeSpan(ViewHelper.sp2px(32), App.resources().getColor(R.color.asset_color_red)), 0, reward.amount.length()).build());
        incomeView.setPadding(30, 35, 30, 35);
        ViewHelper.setCompoundDrawable(incomeView, reward.getIconRes(), 1);
        overlayLeftTimes.setVisibility(View.GONE);
        animator = AnimationHelper.startLightAnimation(topLight);
        ViewHelper.setCompoundDrawable(overlaySubTitle, R.mipmap.ic_video_icon, 1);
        // startDoubleReward runs before dismiss, so the video load outlives this dialog and its
        // released loader. Its callbacks still dismiss through the dialog field and open a new
        // AdOverlay.
        overlaySubTitle.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                startDoubleReward();
                Analytics.trackClick(placementCode, "奖励翻倍");
                if (null != builder) {
                    builder.dismiss();
                }
            }
        });
        // Fixed 3100 ms countdown; unlike AdOverlay, the close view is not stored and the delay
        // cannot be changed.
        startCountdown(closeView);
        ViewHelper.setMargins(overlaySubTitle, 0, 24, 0, 20);

        // Same request as AdOverlay: screen width in dp minus 52 by 235, for example 308 by 235 on
        // a 360dp screen.
        adLoader = TemplateAdLoader
            .create(activity, placementCode, 0, gdtContainer, AdPosition.OVERLAY, ViewHelper.px2dp(ViewHelper.screenWidth()) - 52, 235)
            .setSuccessCallback(ad -> {
                renderAd(gdtContainer, look, closeView, builder, ad);
            })
            .setFailCallback(error -> {
                onAdFailed(closeView, gdtContainer, error);
            })
            .load(false);
    }

    private void renderAd(ViewGroup gdtContainer, TextView look, TextView closeView, DialogBuilder builder, CAdData ad) {
        // The render type picks the handler, and the ad's own close dismisses the whole overlay.
        AdSdk.getAdHandler(ad.getRenderType())
            .onShow(() -> bindAdView(ad, gdtContainer, look, closeView))
            .onClose(() -> closeOverlay(builder))
            .render(ad, activity, gdtContainer);
        ad.setDislikeListener(new DislikeListener() {
            @Override
            public void onSelected(int position, String tips) {
                // Disliking hides only the ad area.
                ViewHelper.hide(gdtContainer);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void bindAdView(CAdData ad, ViewGroup gdtContainer, TextView look, TextView closeView) {
        int offset;
        // Render type 3 gets 4dp padding, leaving room for a gradient border around the container.
        // Other types move look and the close view by multiAdDistance and animate the inner
        // image_container instead.
        if (ad.getRenderType() == 3) {
            gradientCycler = new GradientCycler();
            offset = ViewHelper.dp2px(4);
            gdtContainer.setPadding(offset, offset, offset, offset);
            gradientCycler.setView(gdtContainer);
            gradientCycler.start();
        } else {
            offset = VmConf.getInstance().multiAdDistance;
            ViewHelper.setMargins(look, 0, 15, 0, 16 - offset);
            ViewHelper.setMargins(closeView, 0, offset, 0, 0);
            gdtContainer = gdtContainer.findViewById(R.id.image_container);
            gradientCycler = new GradientCycler();
            gradientCycler.setView(gdtContainer);
            gradientCycler.start();
        }
    }

    private static void closeOverlay(DialogBuilder builder) {
        OverlayDialogs.dismissOverlay(builder);
    }

    private void onAdFailed(TextView closeView, ViewGroup gdtContainer, String error) {
        // Reveals ✕ early and cancels the countdown so its onFinish does not replace this
        // listener.
        showCloseButton(closeView);
        TimerUtils.cancelTimer(closeTimer);
        ViewHelper.hide(gdtContainer);
    }

    /**
     * The listener set here dismisses and records a close click but does not call backListener.
     */
    public void showCloseButton(TextView closeView) {
        closeView.setText("✕");
        closeView.setOnClickListener(v -> {
            onCloseTapped(v);
        });
    }

    private void onCloseTapped(View v) {
        OverlayDialogs.dismissOverlay(dialog);
        Analytics.trackClick(placementCode, "关闭");
    }

    /**
     * The countdown's listener: it notifies backListener before dismissing and recording the
     * click.
     */
    private void onCloseClicked(View v) {
        if (v.getId() == R.id.overlay_close) {
            if (null != backListener) {
                backListener.back();
            }
            OverlayDialogs.dismissOverlay(dialog);
            Analytics.trackClick(placementCode, "关闭");
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before
     * buildOverlay binds the dialog.
     */
    private final View.OnClickListener closeListener = this::onCloseClicked;

    private void startDoubleReward() {
        RewardVideoLoader
            .create(activity, "任务翻倍", 0, new RewardCallback() {
                @Override
                public void onReward() {
                    // On reward, this dialog is dismissed (normally it is already gone after the
                    // click), the stat is recorded, and an AdOverlay opens for the same reward.
                    OverlayDialogs.dismissOverlay(dialog);
                    OverlayStats.record();
                    // AdOverlay shows itself on construction, so the instance is not kept. It
                    // keeps the default 3-second close delay and has no close listener.
                    AdOverlay.create(activity, reward, placementCode, AdPosition.OVERLAY);
                }
            }, AdPosition.REWARD_VIDEO)
            .setFailCallback(this::dismissOnError)
            .load();
    }

    /**
     * A failed video load only closes this dialog; no replacement overlay opens.
     */
    private void dismissOnError(String error) {
        OverlayDialogs.dismissOverlay(dialog);
    }

    private void resumeAd() {
        // Null until the dialog has been bound, hence the check.
        TemplateAdLoader loader = adLoader;
        if (loader != null) {
            loader.resume();
        }
    }

    /**
     * Unlike AdOverlay, release calls no listener; backListener is reached only from the countdown
     * ✕.
     */
    private void release() {
        AnimatorUtils.cancel(animator);
        TimerUtils.cancelTimer(closeTimer);
        GradientCycler gc = gradientCycler;
        if (gc != null) {
            gc.stop();
            gradientCycler = null;
        }
        TemplateAdLoader loader = adLoader;
        if (loader != null) {
            loader.destroy();
        }
    }

    private void startCountdown(TextView closeView) {
        // 3100 ms so the first tick shows 3100 / 1000 = 3 rather than 2. The digit drops each
        // second until ✕ replaces it.
        closeTimer = new CountDownTimer(3000 + 100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                closeView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                closeView.setText("✕");
                closeView.setOnClickListener(closeListener);
            }
        };
        closeTimer.start();
    }


}
