// Stand-in for GroMore (ad service, not rebuilt): banner show events.
package com.bytedance.msdk.api.banner;

public interface TTAdBannerListener {
    void onAdClicked();

    void onAdShow();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
