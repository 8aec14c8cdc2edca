// Stand-in for GroMore (ad service, not rebuilt): loads at once on the main looper; showRewardAd opens a full-screen solid-colour dialog whose "video" ends after VIDEO_MS (complete + reward verified); the close label skips an unfinished video, then closes.
package com.bytedance.msdk.api.reward;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

public class TTRewardAd {
    static final long VIDEO_MS = 5000;

    private final Activity activity;
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean completed;

    public TTRewardAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * The AdSlot is ignored here, so orientation and image size do not change the shown ad, unlike
     * GroMore, which requests an ad matching them.
     */
    public void loadRewardAd(AdSlot adSlot, final TTRewardedAdLoadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty() || activity == null) {
                    callback.onRewardVideoLoadFail(new AdError(40001, "no ad unit id or activity"));
                    return;
                }
                loaded = true;
                callback.onRewardVideoAdLoad();
                callback.onRewardVideoCached();
            }
        });
    }

    public void showRewardAd(Activity activity, final TTRewardedAdListener listener) {
        if (listener == null) {
            return;
        }
        if (!loaded || activity == null) {
            listener.onVideoError();
            return;
        }
        loaded = false;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.rgb(142, 36, 170));
        root.setOnClickListener(v -> listener.onRewardClick());
        TextView close = new TextView(activity);
        close.setText("×");
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        final Runnable end = () -> {
            completed = true;
            listener.onVideoComplete();
            // The reward is an empty RewardItem with no amount or name, unlike GroMore's item,
            // which carries both.
            listener.onRewardVerify(new RewardItem());
        };
        close.setOnClickListener(v -> {
            if (!completed) {
                handler.removeCallbacks(end);
                listener.onSkippedVideo();
            }
            dialog.dismiss();
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> listener.onRewardedAdClosed());
        dialog.show();
        listener.onRewardedAdShow();
        handler.postDelayed(end, VIDEO_MS);
    }

    /**
     * Gives the app's own ad unit id even before loading, unlike GroMore, which reports the
     * filling network's slot id of a loaded ad.
     */
    public String getAdNetworkRitId() {
        return adUnitId;
    }
}
