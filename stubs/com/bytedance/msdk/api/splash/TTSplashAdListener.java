// Stand-in for GroMore (ad service, not rebuilt): splash show events.
package com.bytedance.msdk.api.splash;

public interface TTSplashAdListener {
    void onAdShow();

    void onAdClicked();

    void onAdSkip();

    void onAdDismiss();
}
