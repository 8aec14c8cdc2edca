package com.meltezo.adsdkgroup.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.callback.DislikeListener;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;

import java.util.List;

/**
 * An ad loaded through loadAd (insert, banner): drawn into a container or over the screen.
 */
public abstract class CAdData {

    public enum InteractionType {
        BROWSER, DOWNLOAD
    }

    /**
     * The ad's own events.
     */
    public interface EventListener {
        void onAdClick(View view);

        void onAdShow();

        void onAdClose();
    }

    /**
     * Events of an ad drawn as a template.
     */
    public interface TemplateEventListener {
        void onAdClick();

        void onAdShow();
    }

    private final long createTime = System.currentTimeMillis();
    private boolean cache;

    /**
     * When the ad was made; caches expire it from this.
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Marks an ad served from a cache.
     */
    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public boolean isDownloadApp() {
        return getInteractionType() == InteractionType.DOWNLOAD;
    }

    public abstract BaseAdRequestConfig getConfig();

    public abstract Object getAdEntity();

    public abstract int getAdType();

    public abstract int getRenderType();

    public abstract int getMaterialType();

    public abstract int getAdIcon();

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getSource();

    public abstract List<String> getImageUrls();

    public abstract InteractionType getInteractionType();

    public abstract void registerClickView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews);

    public abstract void renderTemplate(ViewGroup templateParentView);

    public abstract void renderScreen(Activity activity);

    public abstract void setDislikeListener(DislikeListener dislikeListener);

    public abstract void setEventListener(EventListener eventListener);

    public abstract void resume();

    public abstract void destroy();

    public abstract boolean isClosed();

    public abstract void setClosed();
}
