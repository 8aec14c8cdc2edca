/*
 * Base of the splash ads. It keeps the ad network's entity, the request config and the splash
 * listener, and it reports each splash event to the ad backend through SdkHit with the config's
 * position id, ad id, page and default flag.
 */
package com.meltezo.adsdkgroup.model.splash;

import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.meltezo.adsdkgroup.listener.SplashAdListener;

public abstract class CAdSplashBase<T> extends CAdSplashData {
    protected T adEntity;
    protected BaseAdRequestConfig config;
    protected SplashAdListener splashAdListener;

    /**
     * config must not be null, because every hit reads it.
     */
    public CAdSplashBase(T adEntity, BaseAdRequestConfig config) {
        this.adEntity = adEntity;
        this.config = config;
    }

    /**
     * For splashes that have no entity before loading; adEntity stays null.
     */
    public CAdSplashBase(BaseAdRequestConfig config) {
        this(null, config);
    }

    @Override
    public BaseAdRequestConfig getConfig() {
        return config;
    }

    @Override
    public void setSplashAdListener(SplashAdListener listener) {
        this.splashAdListener = listener;
    }

    /**
     * Reports an event of this splash to the ad backend under hitType.
     */
    public void hit(String eventType, boolean hitAdAppType, int hitType) {
        SdkHit.hit(eventType, config.getRequestPosid(), config.getAdid(), config.getAdPage(), config.getHitAdPosition(),
                false, config.isDefaultAd(), hitAdAppType, hitType);
    }

    /**
     * Reports under the splash's own adType.
     */
    public void hit(String eventType, boolean hitAdAppType) {
        hit(eventType, hitAdAppType, getAdType());
    }
}
