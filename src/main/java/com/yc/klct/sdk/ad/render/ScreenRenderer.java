package com.yc.klct.sdk.ad.render;

import android.app.Activity;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.model.CAdData;

/**
 * Render type 3: the ad draws its own template view into the container.
 */
public class ScreenRenderer extends AdRenderer {

    @Override
    protected void draw(CAdData data, Activity activity, ViewGroup container) {
        container.removeAllViews();
        data.renderTemplate(container);
    }
}
