// Stand-in for GroMore (ad service, not rebuilt): loads at once on the main looper; showAd puts a solid-colour view with a skip label into the container and dismisses it after SHOW_MS.
package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

public class TTSplashAd {
    static final long SHOW_MS = 5000;

    private final Activity activity;
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TTSplashAdListener listener;
    private boolean loaded;
    private boolean finished;

    public TTSplashAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * Both the AdSlot and any positive timeout are ignored: only a timeout of zero or less gives
     * onAdLoadTimeout. GroMore instead waits up to timeoutMs for an ad from the network.
     */
    public void loadAd(AdSlot adSlot, final TTSplashAdLoadCallback callback, final int timeoutMs) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty() || activity == null) {
                    callback.onSplashAdLoadFail(new AdError(40001, "no ad unit id or activity"));
                } else if (timeoutMs <= 0) {
                    callback.onAdLoadTimeout();
                } else {
                    loaded = true;
                    callback.onSplashAdLoadSuccess();
                }
            }
        });
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        if (!loaded || container == null) {
            return;
        }
        FrameLayout adView = new FrameLayout(container.getContext());
        adView.setBackgroundColor(Color.rgb(255, 140, 0));
        adView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        TextView skip = new TextView(container.getContext());
        skip.setText("跳过");
        skip.setOnClickListener(v -> finish(true));
        adView.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdShow();
        }
        handler.postDelayed(() -> finish(false), SHOW_MS);
    }

    private void finish(boolean skipped) {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            if (skipped) {
                listener.onAdSkip();
            } else {
                listener.onAdDismiss();
            }
        }
    }

    public String getAdNetworkRitId() {
        // Gives the app's own ad unit id once loaded, not the filling network's slot id, as
        // GroMore reports.
        return loaded ? adUnitId : null;
    }
}
