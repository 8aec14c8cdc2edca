// Stand-in for GroMore (ad service, not rebuilt): loads at once on the main looper; showAd opens a dialog holding a solid-colour view of the image size asked for, with a close label.
package com.bytedance.msdk.api.interstitial;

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

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

public class TTInterstitialAd {
    private final Activity activity;
    private final String adUnitId;
    private TTInterstitialAdListener listener;
    private AdSlot slot;
    private boolean ready;
    private Dialog dialog;

    public TTInterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void loadAd(final AdSlot adSlot, final TTInterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null or empty ad unit id or a null activity is the only failure here. Nothing
                // is fetched, and onAdOpened and onAdLeftApplication are never called, unlike
                // GroMore.
                if (adUnitId == null || adUnitId.isEmpty() || activity == null) {
                    callback.onInterstitialLoadFail(new AdError(40001, "no ad unit id or activity"));
                    return;
                }
                slot = adSlot;
                ready = true;
                callback.onInterstitialLoad();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setTTAdInterstitialListener(TTInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (!ready || activity == null) {
            return;
        }
        ready = false;
        FrameLayout root = new FrameLayout(activity);
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(30, 136, 229));
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onInterstitialAdClick();
            }
        });
        int w = slot.getImgAcceptedWidth() > 0 ? slot.getImgAcceptedWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        int h = slot.getImgAcceptedHeight() > 0 ? slot.getImgAcceptedHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
        root.addView(ad, new FrameLayout.LayoutParams(w, h));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog = new Dialog(activity);
        dialog.setContentView(root);
        dialog.setOnShowListener(d -> {
            if (listener != null) {
                listener.onInterstitialShow();
            }
        });
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onInterstitialClosed();
            }
        });
        dialog.show();
    }

    public void destroy() {
        ready = false;
        listener = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Gives the app's own ad unit id after a load, not the filling network's slot id, as GroMore
     * reports.
     */
    public String getAdNetworkRitId() {
        return slot != null ? adUnitId : null;
    }
}
