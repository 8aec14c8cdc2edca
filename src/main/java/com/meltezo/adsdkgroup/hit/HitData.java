package com.meltezo.adsdkgroup.hit;

/**
 * One ad event sent to the ad backend's hitAd (sent as JSON under these field names).
 */
public class HitData {
    public String event;
    public long adId;
    public boolean realReward;
    public int adType;
    public String adPage;
    public int position;
    public boolean defaultAd;
    public boolean hitAdAppType;
    /** The app's request position id. */
    public int posId;
    /** The ad network's own position id, when the ad came through mediation. */
    public String ritId;

    public HitData(String event, long adId, boolean realReward, int adType, String adPage, int position,
                   boolean defaultAd, boolean hitAdAppType) {
        this.event = event;
        this.adId = adId;
        this.realReward = realReward;
        this.adType = adType;
        this.adPage = adPage;
        this.position = position;
        this.defaultAd = defaultAd;
        this.hitAdAppType = hitAdAppType;
    }
}
