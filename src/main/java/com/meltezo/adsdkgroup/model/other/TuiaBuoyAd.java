/*
 * Shows one ad view inside a container supplied by the caller and reports its clicks. The
 * constructor only stores its arguments. render clears the container, adds a full-size
 * FoxWallView, gives it the key and secret from AccountManager, attaches a listener and then loads
 * the ad for posId.
 */
package com.meltezo.adsdkgroup.model.other;

import android.content.Context;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.lechuan.midunovel.view.FoxListener;
import com.lechuan.midunovel.view.FoxWallView;

public class TuiaBuoyAd {

    private Context context;
    private ViewGroup viewGroup;
    private int posId;
    private String page;

    public TuiaBuoyAd(Context context, ViewGroup viewGroup, int posId, String page) {
        this.context = context;
        this.viewGroup = viewGroup;
        this.posId = posId;
        this.page = page;
    }

    public void render() {
        FoxWallView foxWallView = new FoxWallView(context, 0);
        // The container is emptied first, so calling render again replaces the old view rather
        // than adding a second one.
        viewGroup.removeAllViews();
        foxWallView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewGroup.addView(foxWallView);
        foxWallView.setConfigInfo(AccountManager.getInstance().getTuiaAppKey(), AccountManager.getInstance().getTuiaAppSecret());
        foxWallView.setAdListener(new FoxListener() {
            @Override
            public void onCloseClick() {
            }

            @Override
            public void onReceiveAd() {
            }

            @Override
            public void onFailedToReceiveAd() {
            }

            @Override
            public void onAdExposure() {
            }

            // Only a click does anything in this listener: it records an app click tagged with
            // page.
            @Override
            public void onAdClick() {
                SdkHit.appClick(page, "推啊");
            }

            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onAdActivityClose(String data) {

            }
        });
        foxWallView.loadAd(posId);
    }
}
