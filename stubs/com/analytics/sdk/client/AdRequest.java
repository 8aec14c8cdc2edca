// Stand-in for the analytics aggregation ad SDK ("JH", ad service, not rebuilt): loads at once on the main looper. A splash is a solid-colour view in the given container that ticks each second and is dismissed after SPLASH_MS (or skipped); an interstitial is a dialog of the size asked for; a reward video is a full-screen dialog whose "video" ends after VIDEO_MS with the reward. With onlyLoadData false the ad is shown as soon as it is loaded.
package com.analytics.sdk.client;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.analytics.sdk.client.feedlist.AdSize;
import com.analytics.sdk.client.interstitial.InterstitialAdListener;
import com.analytics.sdk.client.splash.SplashAdListener2;
import com.analytics.sdk.client.video.RewardAdController;
import com.analytics.sdk.client.video.RewardVideoAdListener3;

public class AdRequest {
    static final long SPLASH_MS = 5000;
    static final long VIDEO_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private String codeId;
    private ViewGroup adContainer;
    private AdSize adSize;
    private boolean onlyLoadData;
    private String userID;
    private String rewardName;
    private int rewardAmount;
    private boolean recycled;

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder(Activity activity) {
            request.activity = activity;
        }

        public Builder setCodeId(String codeId) {
            request.codeId = codeId;
            return this;
        }

        public Builder setAdContainer(ViewGroup container) {
            request.adContainer = container;
            return this;
        }

        public Builder setAdSize(AdSize adSize) {
            request.adSize = adSize;
            return this;
        }

        public Builder setOnlyLoadData(boolean onlyLoadData) {
            request.onlyLoadData = onlyLoadData;
            return this;
        }

        public Builder setUserID(String userID) {
            request.userID = userID;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            request.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            request.rewardAmount = rewardAmount;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
        handler.removeCallbacksAndMessages(null);
    }

    private AdError checkRequest() {
        if (recycled) {
            return new AdError(50001, "request recycled");
        }
        if (activity == null || codeId == null || codeId.isEmpty()) {
            return new AdError(50002, "no code id or activity");
        }
        return null;
    }

    public void loadSplashAd(final SplashAdListener2 listener) {
        handler.post(() -> {
            AdError error = checkRequest();
            if (error == null && adContainer == null) {
                error = new AdError(50003, "no ad container");
            }
            if (error != null) {
                listener.onAdError(error);
                return;
            }
            showSplash(listener);
        });
    }

    private void showSplash(final SplashAdListener2 listener) {
        FrameLayout adView = new FrameLayout(activity);
        adView.setBackgroundColor(Color.rgb(229, 57, 53));
        adView.setOnClickListener(v -> listener.onAdClicked());
        TextView skip = new TextView(activity);
        skip.setText("跳过");
        adView.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        listener.onAdExposure();
        final Runnable tick = new Runnable() {
            long left = SPLASH_MS;

            @Override
            public void run() {
                if (left <= 0) {
                    listener.onAdDismissed();
                    return;
                }
                listener.onAdTick(left);
                left -= 1000;
                handler.postDelayed(this, 1000);
            }
        };
        skip.setOnClickListener(v -> {
            handler.removeCallbacks(tick);
            listener.onAdSkip();
        });
        tick.run();
    }

    public void loadInterstitialAd(final InterstitialAdListener listener) {
        handler.post(() -> {
            AdError error = checkRequest();
            if (error != null) {
                listener.onAdError(error);
                return;
            }
            AdController controller = () -> showInterstitial(listener);
            listener.onAdLoaded(controller);
            if (!onlyLoadData) {
                controller.showAd();
            }
        });
    }

    private void showInterstitial(final InterstitialAdListener listener) {
        if (recycled || activity.isFinishing()) {
            return;
        }
        FrameLayout root = new FrameLayout(activity);
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(0, 137, 123));
        ad.setOnClickListener(v -> listener.onAdClicked());
        int w = adSize != null && adSize.getWidth() > 0 ? adSize.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        int h = adSize != null && adSize.getHeight() > 0 ? adSize.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
        root.addView(ad, new FrameLayout.LayoutParams(w, h));
        final Dialog dialog = new Dialog(activity);
        TextView close = new TextView(activity);
        close.setText("×");
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnShowListener(d -> {
            listener.onAdShow();
            listener.onAdExposure();
        });
        dialog.setOnDismissListener(d -> listener.onAdDismissed());
        dialog.show();
    }

    public void loadRewardVideoAd(final RewardVideoAdListener3 listener) {
        handler.post(() -> {
            AdError error = checkRequest();
            if (error != null) {
                listener.onAdError(error);
                return;
            }
            RewardAdController controller = act -> showReward(act, listener);
            listener.onAdLoaded(controller);
            listener.onVideoCached(controller);
            if (!onlyLoadData) {
                controller.showAd(activity);
            }
        });
    }

    private void showReward(Activity act, final RewardVideoAdListener3 listener) {
        if (recycled || act == null) {
            return;
        }
        FrameLayout root = new FrameLayout(act);
        root.setBackgroundColor(Color.rgb(251, 140, 0));
        root.setOnClickListener(v -> listener.onAdClicked());
        TextView label = new TextView(act);
        label.setText(rewardName != null ? (VIDEO_MS / 1000) + "秒后可得" + rewardAmount + rewardName : "");
        root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        View skip = listener.getSkipView(act);
        if (skip == null) {
            TextView close = new TextView(act);
            close.setText("×");
            skip = close;
        }
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        final Dialog dialog = new Dialog(act, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        final Runnable end = () -> {
            listener.onAdVideoCompleted();
            listener.onReward();
        };
        skip.setOnClickListener(v -> {
            handler.removeCallbacks(end);
            dialog.dismiss();
        });
        dialog.setOnDismissListener(d -> listener.onAdDismissed());
        dialog.show();
        listener.onAdShow();
        listener.onAdExposure();
        handler.postDelayed(end, VIDEO_MS);
    }
}
