/*
 * Carries one ad request through the loader. The app fills requestPosId, page, position, gold
 * flag, size and container through Builder. SdkAdLoader then copies that request with the copying
 * Builder and adds adId, adType, posId, ecpm and the fallback flag from the backend's answer. The
 * object itself has one setter, for the page; every other field is written only by a Builder.
 */
package com.meltezo.adsdkgroup.config;

import android.view.ViewGroup;

/**
 * One ad request: the app's position (requestPosId, page, position, size, container) and, once the
 * ad backend has answered, the ad to load (adId, adType, the network's code id posId).
 */
public class BaseAdRequestConfig {
    /**
     * 0 until a config is built from the backend's answer.
     */
    private long adId;
    private int adType;
    private String adPage;
    private String posId;
    /**
     * Width and height are 0 unless the app sets them; the splash request built by
     * SdkAdLoader.loadSplash never sets them.
     */
    private int adWidth;
    private int adHeight;
    /**
     * The app's own position id, sent as posId to getAdConfig; it is not the same value as posId,
     * the network's code id.
     */
    private int requestPosId;
    private boolean goldPosition;
    /**
     * Sent as position to getAdConfig and read back by getHitAdPosition for hits.
     */
    private int position;
    /**
     * The copying Builder copies this by reference, so a request, its first ad config and its
     * fallback config all share the same container.
     */
    private ViewGroup parentView;
    /**
     * False for the first ad; SdkAdLoader.forAd sets it true only when building the config for the
     * backend's fallback ad.
     */
    private boolean defaultAd;
    /**
     * Comes from the backend's answer through forAd; 0 on a request the app built.
     */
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

    public int getAdHeight() {
        return adHeight;
    }

    public int getRequestPosid() {
        return requestPosId;
    }

    public boolean isGoldPosition() {
        return goldPosition;
    }

    /**
     * The app's position of the ad on its page, reported with each hit.
     */
    public int getHitAdPosition() {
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

    /**
     * Starting with no arguments gives all numbers 0, flags false and references null.
     */
    public static class Builder {
        private final BaseAdRequestConfig config = new BaseAdRequestConfig();

        public Builder() {
        }

        /**
         * Starts from a copy of another request.
         */
        public Builder(BaseAdRequestConfig from) {
            // Every field is copied, the backend's ad fields included, so a copied request keeps
            // the earlier ad's values until a setter replaces them.
            config.adId = from.adId;
            config.adType = from.adType;
            config.adPage = from.adPage;
            config.posId = from.posId;
            config.adWidth = from.adWidth;
            config.adHeight = from.adHeight;
            config.requestPosId = from.requestPosId;
            config.goldPosition = from.goldPosition;
            config.position = from.position;
            config.parentView = from.parentView;
            config.defaultAd = from.defaultAd;
            config.ecpm = from.ecpm;
        }

        public Builder setAdId(long adId) {
            config.adId = adId;
            return this;
        }

        public Builder setAdType(int adType) {
            config.adType = adType;
            return this;
        }

        public Builder setAdPage(String adPage) {
            config.adPage = adPage;
            return this;
        }

        public Builder setPositionId(String posId) {
            config.posId = posId;
            return this;
        }

        public Builder setAdWidth(int adWidth) {
            config.adWidth = adWidth;
            return this;
        }

        public Builder setAdHeight(int adHeight) {
            config.adHeight = adHeight;
            return this;
        }

        public Builder setRequestPosId(int requestPosId) {
            config.requestPosId = requestPosId;
            return this;
        }

        public Builder setGoldPosition(boolean goldPosition) {
            config.goldPosition = goldPosition;
            return this;
        }

        public Builder setPosition(int position) {
            config.position = position;
            return this;
        }

        public Builder setParentView(ViewGroup parentView) {
            config.parentView = parentView;
            return this;
        }

        public Builder setDefaultAd(boolean defaultAd) {
            config.defaultAd = defaultAd;
            return this;
        }

        public Builder setEcpm(int ecpm) {
            config.ecpm = ecpm;
            return this;
        }

        /**
         * Returns the object this builder has been filling, not a copy, so setter calls after
         * build change the built config; SdkAdLoader.forAd uses a new Builder for each config.
         */
        public BaseAdRequestConfig build() {
            return config;
        }
    }
}
