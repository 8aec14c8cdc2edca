// Stand-in for GroMore (ad service, not rebuilt): loads at once on the main looper; the banner view is a solid-colour view of the image size asked for, shown when attached, with a close label when allowed.
package com.bytedance.msdk.api.banner;

import android.app.Activity;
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

public class TTBannerViewAd {
    private final Activity activity;
    private final String adUnitId;
    private int refreshTime;
    private boolean allowShowCloseBtn;
    private TTAdBannerListener listener;
    private FrameLayout bannerView;

    public TTBannerViewAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * The interval is stored, but nothing in this stub reloads the banner, unlike GroMore, which
     * rotates banners at this interval.
     */
    public void setRefreshTime(int seconds) {
        this.refreshTime = seconds;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        this.allowShowCloseBtn = allow;
    }

    public void setTTAdBannerListener(TTAdBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdSlot adSlot, final TTAdBannerLoadCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null or empty ad unit id or a null activity is the only failure here. There is
                // no network fetch, no-fill error or timeout, unlike GroMore.
                if (adUnitId == null || adUnitId.isEmpty() || activity == null) {
                    callback.onAdFailedToLoad(new AdError(40001, "no ad unit id or activity"));
                    return;
                }
                bannerView = buildView(adSlot);
                callback.onAdLoaded();
            }
        });
    }

    private FrameLayout buildView(AdSlot slot) {
        final FrameLayout root = new FrameLayout(activity);
        int w = slot.getImgAcceptedWidth() > 0 ? slot.getImgAcceptedWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        int h = slot.getImgAcceptedHeight() > 0 ? slot.getImgAcceptedHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        root.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        root.setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        root.setBackgroundColor(Color.rgb(67, 160, 71));
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // This stub never calls onAdOpened or onAdLeftApplication, which GroMore reports
                // when the user leaves for the ad's landing page.
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (allowShowCloseBtn) {
            TextView close = new TextView(activity);
            close.setText("×");
            close.setOnClickListener(v -> {
                if (root.getParent() instanceof ViewGroup) {
                    ((ViewGroup) root.getParent()).removeView(root);
                }
                if (listener != null) {
                    listener.onAdClosed();
                }
            });
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return root;
    }

    public View getBannerView() {
        return bannerView;
    }

    public void destroy() {
        listener = null;
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }

    /**
     * Gives the app's own ad unit id once a view exists, not the slot id of the ad network that
     * filled the request, as GroMore reports.
     */
    public String getAdNetworkRitId() {
        return bannerView != null ? adUnitId : null;
    }
}
