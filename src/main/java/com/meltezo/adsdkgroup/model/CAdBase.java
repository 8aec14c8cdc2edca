package com.meltezo.adsdkgroup.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.callback.DislikeListener;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.hit.SdkHit;

/**
 * Base of the loadAd ads. Subclasses set config and adEntity and fire eventListener, which passes
 * each event on to the listener set from outside; the ad's own close also counts as its dislike,
 * so the container it was drawn in is given up.
 */
public abstract class CAdBase<T> extends CAdData {
    protected BaseAdRequestConfig config;
    protected T adEntity;
    protected TemplateEventListener templateEventListener;
    private EventListener outerListener;
    private DislikeListener dislikeListener;
    private boolean closed;

    protected EventListener eventListener = new EventListener() {
        @Override
        public void onAdClick(View view) {
            if (outerListener != null) {
                outerListener.onAdClick(view);
            }
        }

        @Override
        public void onAdShow() {
            if (outerListener != null) {
                outerListener.onAdShow();
            }
        }

        @Override
        public void onAdClose() {
            if (outerListener != null) {
                outerListener.onAdClose();
            }
            if (dislikeListener != null) {
                dislikeListener.onSelected(0, "close");
            }
        }
    };

    @Override
    public BaseAdRequestConfig getConfig() {
        return config;
    }

    @Override
    public Object getAdEntity() {
        return adEntity;
    }

    @Override
    public void renderTemplate(ViewGroup templateParentView) {
        SdkLogger.log("adSdk **** renderTemplate:" + getAdType());
    }

    @Override
    public void renderScreen(Activity activity) {
        SdkLogger.log("adSdk **** renderScreen:" + getAdType());
    }

    @Override
    public void setDislikeListener(DislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    @Override
    public void setEventListener(EventListener eventListener) {
        this.outerListener = eventListener;
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        outerListener = null;
        dislikeListener = null;
        templateEventListener = null;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void setClosed() {
        closed = true;
    }

    public void hit(String act) {
        hit(act, false, getAdType());
    }

    /**
     * Reports an event of this ad to the ad backend under hitType.
     */
    public void hit(String act, boolean hitAdAppType, int hitType) {
        SdkHit.hit(act, config.getRequestPosid(), config.getAdid(), config.getAdPage(), config.getHitAdPosition(),
                false, config.isDefaultAd(), hitAdAppType, hitType);
    }
}
