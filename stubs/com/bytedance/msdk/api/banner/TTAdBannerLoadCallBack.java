// Stand-in for GroMore (ad service, not rebuilt): banner load result.
package com.bytedance.msdk.api.banner;

import com.bytedance.msdk.api.AdError;

public interface TTAdBannerLoadCallBack {
    void onAdLoaded();

    void onAdFailedToLoad(AdError adError);
}
