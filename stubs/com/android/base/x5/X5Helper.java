// Stand-in for the maker's base library (com.android.base): starts Tencent's X5 web core (TBS) for the app's web pages.
package com.android.base.x5;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

public final class X5Helper {

    private X5Helper() {
    }

    /**
     * Loads the X5 core in the background; WebViews fall back to the system WebView until it is
     * ready or when it cannot load. downloadWithoutWifi lets TBS fetch its core over mobile data.
     */
    public static void init(Context context, boolean downloadWithoutWifi) {
        QbSdk.setDownloadWithoutWifi(downloadWithoutWifi);
        QbSdk.initX5Environment(context.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean x5Loaded) {
            }
        });
    }
}
