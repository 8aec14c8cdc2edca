package com.yc.klct.sdk.ad.render;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.model.CAdData;

/**
 * Draws a loaded ad into a container (AdSdk.getAdHandler picks the renderer by the ad's render
 * type). Hooks, each optional: onRendered and then onShow once the ad's view is laid out in the
 * container; onClose when the ad closes itself.
 */
public abstract class AdRenderer {
    private Runnable showHook;
    private Runnable closeHook;
    private Runnable renderedHook;

    public AdRenderer onShow(Runnable hook) {
        this.showHook = hook;
        return this;
    }

    public AdRenderer onClose(Runnable hook) {
        this.closeHook = hook;
        return this;
    }

    public AdRenderer onRendered(Runnable hook) {
        this.renderedHook = hook;
        return this;
    }

    public void render(CAdData data, Activity activity, ViewGroup container) {
        data.setEventListener(new CAdData.EventListener() {
            @Override
            public void onAdClick(View view) {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose() {
                run(closeHook);
            }
        });
        container.setVisibility(View.VISIBLE);
        draw(data, activity, container);
        container.post(() -> {
            run(renderedHook);
            run(showHook);
        });
    }

    /**
     * Puts the ad's view into the container.
     */
    protected abstract void draw(CAdData data, Activity activity, ViewGroup container);

    private static void run(Runnable hook) {
        if (hook != null) {
            hook.run();
        }
    }
}
