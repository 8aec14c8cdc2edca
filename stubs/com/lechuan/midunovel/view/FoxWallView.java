// Stand-in for Tuia (ad service, not rebuilt): loadAd answers at once on the main looper; with an app key, an app secret and a position id the view turns a solid colour and is exposed, and a click on it is reported; otherwise the load fails.
package com.lechuan.midunovel.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class FoxWallView extends FrameLayout {
    private String appKey;
    private String appSecret;
    private FoxListener listener;

    public FoxWallView(Context context, int type) {
        super(context);
    }

    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public void setAdListener(FoxListener listener) {
        this.listener = listener;
    }

    public void loadAd(final int posId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty() || posId <= 0) {
                listener.onFailedToReceiveAd();
                listener.onLoadFailed();
                return;
            }
            setBackgroundColor(Color.rgb(255, 193, 7));
            setOnClickListener(v -> listener.onAdClick());
            listener.onReceiveAd();
            listener.onAdExposure();
        });
    }
}
