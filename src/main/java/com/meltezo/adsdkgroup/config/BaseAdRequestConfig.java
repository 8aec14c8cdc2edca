package com.meltezo.adsdkgroup.config;

import android.view.ViewGroup;

/**
 * One ad request: the app's position (requestPosId, page, position, size, container) and, once the
 * ad backend has answered, the ad to load (adId, adType, the network's code id posId).
 */
public class BaseAdRequestConfig {
    private long adId;
    private int adType;
    private String adPage;
    private String posId;
    private int adWidth;
    private int adHeight;
    private int requestPosId;
    private boolean goldPostion;
    private int position;
    private ViewGroup parentView;
    private boolean defaultAd;
    private int ecpm;

    public long getAdid() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdPage() {
        return adPage;
    }

    public void setAdPage(String adPage) {
        this.adPage = adPage;
    }

    /**
     * The ad network's code id.
     */
    public String getPosId() {
        return posId;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHight() {
        return adHeight;
    }

    public int getRequestPosid() {
        return requestPosId;
    }

    public boolean isGoldPostion() {
        return goldPostion;
    }

    /**
     * The app's position of the ad on its page, reported with each hit.
     */
    public int getHitAdPostion() {
        return position;
    }

    /**
     * True for the position's fallback ad, loaded after the first one failed.
     */
    public boolean isDefaultAd() {
        return defaultAd;
    }

    public int getEcpm() {
        return ecpm;
    }

    public static class Builder {
        private final BaseAdRequestConfig c = new BaseAdRequestConfig();

        public Builder() {
        }

        /**
         * Starts from a copy of another request.
         */
        public Builder(BaseAdRequestConfig from) {
            c.adId = from.adId;
            c.adType = from.adType;
            c.adPage = from.adPage;
            c.posId = from.posId;
            c.adWidth = from.adWidth;
            c.adHeight = from.adHeight;
            c.requestPosId = from.requestPosId;
            c.goldPostion = from.goldPostion;
            c.position = from.position;
            c.parentView = from.parentView;
            c.defaultAd = from.defaultAd;
            c.ecpm = from.ecpm;
        }

        public Builder setAdId(long adId) {
            c.adId = adId;
            return this;
        }

        public Builder setAdType(int adType) {
            c.adType = adType;
            return this;
        }

        public Builder setAdPage(String adPage) {
            c.adPage = adPage;
            return this;
        }

        public Builder setPositionId(String posId) {
            c.posId = posId;
            return this;
        }

        public Builder setAdWidth(int adWidth) {
            c.adWidth = adWidth;
            return this;
        }

        public Builder setAdHeight(int adHeight) {
            c.adHeight = adHeight;
            return this;
        }

        public Builder setRequestPosId(int requestPosId) {
            c.requestPosId = requestPosId;
            return this;
        }

        public Builder setGoldPostion(boolean goldPostion) {
            c.goldPostion = goldPostion;
            return this;
        }

        public Builder setPosition(int position) {
            c.position = position;
            return this;
        }

        public Builder setParentView(ViewGroup parentView) {
            c.parentView = parentView;
            return this;
        }

        public Builder setDefaultAd(boolean defaultAd) {
            c.defaultAd = defaultAd;
            return this;
        }

        public Builder setEcpm(int ecpm) {
            c.ecpm = ecpm;
            return this;
        }

        public BaseAdRequestConfig build() {
            return c;
        }
    }
}
