// Stand-in for Tuia (ad service, not rebuilt): floating/wall ad events.
package com.lechuan.midunovel.view;

public interface FoxListener {
    void onCloseClick();

    void onReceiveAd();

    void onFailedToReceiveAd();

    void onAdExposure();

    void onAdClick();

    void onLoadFailed();

    void onAdActivityClose(String data);
}
