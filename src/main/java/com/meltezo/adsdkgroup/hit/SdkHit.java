package com.meltezo.adsdkgroup.hit;

import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.loader.ResponseObserver;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.loader.convert.BaseResponse;

/**
 * Ad event hits, reported to the ad backend's hitAd.
 */
public class SdkHit {

    /**
     * An event of an ad that came through mediation: ritId is the network's own position id.
     */
    public static void hit(String event, int reqPosId, long adId, String adPage, int hitPosition,
                           boolean realReward, boolean defaultAd, int adType, String ritId) {
        HitData data = new HitData(event, adId, realReward, adType, adPage, hitPosition, defaultAd, false);
        data.posId = reqPosId;
        data.ritId = ritId;
        send(data);
    }

    /**
     * An event of the SDK itself (cache loading) or of an ad; hitAdAppType marks an app-type hit.
     */
    public static void hit(String event, int reqPosId, long adId, String adPage, int hitPosition,
                           boolean realReward, boolean defaultAd, boolean hitAdAppType, int adType) {
        HitData data = new HitData(event, adId, realReward, adType, adPage, hitPosition, defaultAd, hitAdAppType);
        data.posId = reqPosId;
        send(data);
    }

    /** A click on an app-level ad (name: the ad service) on a page. */
    public static void appClick(String page, String name) {
        HitProperty.hit("app_click").put("page", page).put("name", name).send();
    }

    private static void send(HitData data) {
        SdkLogger.log("hit " + data.event + " adId=" + data.adId + " adType=" + data.adType + " page=" + data.adPage);
        SdkLoaderAd.getInstance().hitAd(data).subscribe(new ResponseObserver<BaseResponse>(null) {
            @Override
            public void onSuccess(BaseResponse response) {
            }
        });
    }
}
