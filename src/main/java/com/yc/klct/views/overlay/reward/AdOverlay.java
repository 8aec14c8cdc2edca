/*
 * Shows a non-cancelable reward dialog with a template ad under the reward, and keeps the close
 * control locked behind a countdown. Constructing an instance builds and shows the dialog. Its
 * bind step fills in the RewardItem, starts the top light animation and the countdown, and loads
 * the ad. A loaded ad is drawn by the handler for its render type and gets an animated gradient
 * frame once shown. A failed load reveals the close control at once and hides the ad area.
 * Dismissal runs release, which stops the animator, timer, gradient and ad loader, then calls the
 * close listener.
 */
package com.yc.klct.views.overlay.reward;

import android.animation.Animator;
import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.yc.klct.ad.AdSdk;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.ad.loader.TemplateAdLoader;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.utils.AnimationHelper;
import com.yc.klct.utils.ColorSizeSpan;
import com.yc.klct.views.gradient.GradientCycler;
import com.yc.klct.views.dialog.OverlayDialogs;

/**
 * 带广告的奖励弹窗。
 * 倒计时结束后才显示关闭按键。
 */
public class AdOverlay {
    private final Activity activity;
    private TemplateAdLoader adLoader;
    private CountDownTimer closeTimer;
    private DialogBuilder dialog;
    private Animator animator;

    private final RewardItem reward;
    private GradientCycler gradientCycler;
    private String placementCode = "";
    /**
     * Seconds before ✕ appears; startCountdown turns this into closeDelay * 1000 + 100 ms.
     */
    private int closeDelay = 3;
    /**
     * Set by startCountdown, so it stays null until the dialog is bound; setCloseDelay uses this
     * to tell whether a countdown already exists.
     */
    private TextView closeView;
    private BackListener onCloseListener;

    /**
     * adStyle is not stored. The overlay appears as part of construction, so callers need no
     * separate show call.
     */
    public AdOverlay(Activity activity, RewardItem reward, String placementCode, int adStyle) {
        this.activity = activity;
        this.placementCode = placementCode;
        this.reward = reward;
        buildOverlay();
    }

    public AdOverlay setStyle(int style) {
        return this;
    }

    /**
     * Called once on every dismiss, whichever way the overlay closes.
     */
    public AdOverlay setCallback(BackListener callback) {
        onCloseListener = callback;
        return this;
    }

    /**
     * Restarts the countdown with the given seconds if it is already running; 0 shows ✕ at once.
     */
    public AdOverlay setCloseDelay(int seconds) {
        // Before binding, only the stored value changes, and the first countdown picks it up.
        closeDelay = seconds;
        if (closeView != null) {
            TimerUtils.cancelTimer(closeTimer);
            startCountdown(closeView);
        }
        return this;
    }

    public static AdOverlay create(Activity activity, RewardItem reward, String placementCode, int style) {
        return new AdOverlay(activity, reward, placementCode, style);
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
        // Records one show per bind, keyed by the placement code.
        Analytics.trackShow(placementCode);
        ImageView topLight = view.findViewById(R.id.overlay_top_light);
        TextView incomeView = view.findViewById(R.id.overlay_income_1);
        TextView overlayTip = view.findViewById(R.id.overlay_tip);
        TextView overlaySubTip = view.findViewById(R.id.overlay_sub_tip);
        TextView overlayLeftTimes = view.findViewById(R.id.overlay_left_times);
        overlayLeftTimes.setVisibility(View.GONE);
        ColorfulButton overlaySubTitle = view.findViewById(R.id.overlay_subtitle);
        overlaySubTitle.setText(reward.getButtonText());
        // Clears the button's drawables so it shows text only.
        overlaySubTitle.setCompoundDrawables(null, null, null, null);
        // The main button dismisses directly and records no click stat; dismissal still runs
        // release.
        overlaySubTitle.setOnClickListener(v -> dismissDialog(builder, v));
        ViewGroup gdtContainer = view.findViewById(R.id.gdt_ad_container);
        TextView look = view.findViewById(R.id.look);
        ImageView topIcon = view.findViewById(R.id.overlay_top_icon);
        topIcon.setImageResource(reward.getCrownIcon());

        TextView closeView = view.findViewById(R.id.overlay_close);
        // Only the leading amount characters get the 32sp red span. For amount "120", indices 0 to
        // 3 are styled and the space and unit keep the default style.
        incomeView.setText(
            SpannableBuilder.create(reward.amount + " " + reward.getUnit())
                .span(new ColorSizeSpan(ViewHelper.sp2px(32), App.resources().getColor(R.color.asset_color_red)), 0, reward.amount.length())
                .build()
        );
        incomeView.setPadding(30, 35, 30, 35);
        ViewHelper.setCompoundDrawable(incomeView, reward.getIconRes(), 1);
        overlayTip.setText(reward.getHeadline());
        ViewHelper.setBold(overlayTip);
        // A null subtitle, as both shown subclasses return, hides the line.
        if (reward.getSubtitle() != null) {
            overlaySubTip.setVisibility(View.VISIBLE);
            overlaySubTip.setText(reward.getSubtitle());
        } else {
            overlaySubTip.setVisibility(View.GONE);
        }

        animator = AnimationHelper.startLightAnimation(topLight);
        // The countdown starts at bind time, whether or not the ad ever loads.
        startCountdown(closeView);
        ViewHelper.setMargins(overlaySubTitle, 0, 24, 0, 20);
        // The ad is requested at screen width in dp minus 52 by 235; on a 360dp-wide screen that
        // is 308 by 235.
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

    /**
     * Dismisses through the builder given to bind rather than through OverlayDialogs.
     */
    private static void dismissDialog(DialogBuilder builder, View v) {
        builder.dismiss();
    }

    private void renderAd(ViewGroup gdtContainer, TextView look, TextView closeView, DialogBuilder builder, CAdData ad) {
        // The handler comes from the ad's render type. Its show callback adds the gradient frame,
        // and its close callback dismisses the whole overlay.
        AdSdk.getAdHandler(ad.getRenderType())
            .onShow(() -> bindAdView(ad, gdtContainer, look, closeView))
            .onClose(() -> closeOverlay(builder))
            .render(ad, activity, gdtContainer);
        ad.setDislikeListener(new DislikeListener() {
            @Override
            public void onSelected(int position, String tips) {
                // Disliking only hides the ad area; the overlay stays open.
                ViewHelper.hide(gdtContainer);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void bindAdView(CAdData ad, ViewGroup gdtContainer, TextView look, TextView closeView) {
        int offset;
        // For render type 3, the container gets 4dp padding so its gradient background shows as a
        // 4dp border around the ad.
        if (ad.getRenderType() == 3) {
            gradientCycler = new GradientCycler();
            offset = ViewHelper.dp2px(4);
            gdtContainer.setPadding(offset, offset, offset, offset);
            gradientCycler.setView(gdtContainer);
            gradientCycler.start();
        } else {
            // Other types shift spacing by the configured multiAdDistance. With 6, look gets a
            // bottom margin of 10 and the close view a top margin of 6, and the gradient goes on
            // the inner image_container.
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
        // Shows ✕ at once and cancels the countdown so its onFinish does not run later.
        showCloseButton(closeView);
        TimerUtils.cancelTimer(closeTimer);
        ViewHelper.hide(gdtContainer);
    }

    private void resumeAd() {
        // Read into a local because the loader is assigned only once the dialog has been bound.
        TemplateAdLoader loader = adLoader;
        if (loader != null) {
            loader.resume();
        }
    }

    /**
     * Runs on every dismissal. Each resource is stopped before the close listener is called.
     */
    private void release() {
        AnimatorUtils.cancel(animator);
        TimerUtils.cancelTimer(closeTimer);
        // gradientCycler exists only after an ad has been shown, so it may be null here.
        GradientCycler gc = gradientCycler;
        if (gc != null) {
            gc.stop();
            gradientCycler = null;
        }
        TemplateAdLoader loader = adLoader;
        if (loader != null) {
            loader.destroy();
        }
        if (onCloseListener != null) {
            onCloseListener.back();
        }
    }

    /**
     * Used when the ad fails to load; unlike the countdown path, its listener has no id check.
     */
    public void showCloseButton(TextView closeView) {
        closeView.setText("✕");
        View.OnClickListener listener = v -> {
            onCloseClicked(v);
        };
        closeView.setOnClickListener(listener);
    }

    private void onCloseClicked(View v) {
        OverlayDialogs.dismissOverlay(dialog);
        Analytics.trackClick(placementCode, "关闭");
    }

    /**
     * Bound to the close view when the countdown ends. The id check passes because this listener
     * is set only on the overlay_close view.
     */
    private final View.OnClickListener closeListener = this::onOverlayClick;

    private void onOverlayClick(View v) {
        if (v.getId() == R.id.overlay_close) {
            OverlayDialogs.dismissOverlay(dialog);
            Analytics.trackClick(placementCode, "关闭");
        }
    }

    private void startCountdown(TextView closeView) {
        this.closeView = closeView;
        // The extra 100 ms keeps the first tick at or above 3000 for a 3-second delay, so 3100 /
        // 1000 shows "3"; without it, 2999 / 1000 would show "2". With closeDelay 0, the 100 ms
        // timer shows ✕ after about 0.1 s.
        CountDownTimer timer = new CountDownTimer(closeDelay * 1000 + 100, 1000) {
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
        // Kept in the field so onAdFailed, setCloseDelay and release can cancel it.
        closeTimer = timer;
        timer.start();
    }
}
