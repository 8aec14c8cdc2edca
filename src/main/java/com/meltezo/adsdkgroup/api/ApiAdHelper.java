/*
 * Carries out one API ad's click for the page that showed it. It is built from the ad, the touch
 * points and times that page recorded, its container and the request config, then used through
 * doClick. doClick first fires the click tracking URL filled by fillMacros. It then takes the
 * first action that applies: launch the installed app, log a missing landing URL, download an .apk
 * landing URL through DownloadManager, or open the landing URL with ACTION_VIEW. Only the download
 * branch returns true.
 */
package com.meltezo.adsdkgroup.api;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.model.AdEntity;
import com.meltezo.adsdkgroup.utils.StringUtils;

/**
 * The click of an API ad: the click tracking URL is fired with the touch filled into its macros,
 * then the installed app is opened, an ".apk" landing URL is downloaded into the app's
 * files/Download folder (where the download tasks look for APKs), or the landing page is opened.
 */
public class ApiAdHelper {
    private final AdEntity.AdExt ad;
    /**
     * The caller's arrays are stored, not copied, so they hold whatever touch that page last
     * recorded.
     */
    private final Point[] points;
    private final long[] times;
    private final ViewGroup container;
    private final BaseAdRequestConfig config;

    /**
     * @param points down, up, raw down, raw up
     * @param times  down, up (ms)
     */
    public ApiAdHelper(AdEntity.AdExt ad, Point[] points, long[] times, ViewGroup container, BaseAdRequestConfig config) {
        this.ad = ad;
        this.points = points;
        this.times = times;
        this.container = container;
        this.config = config;
    }

    /**
     * @return true when the click started the download of the ad's APK
     */
    public boolean doClick(Activity activity, View view) {
        if (StringUtils.isNotEmpty(ad.clkUrl)) {
            SdkLoaderAd.getInstance().adTrack(fillMacros(ad.clkUrl));
        }
        // With no package name, or with the app not installed (no launch intent), the click falls
        // through to the landing URL.
        Intent launch = StringUtils.isEmpty(ad.appPkgName) ? null
                : activity.getPackageManager().getLaunchIntentForPackage(ad.appPkgName);
        if (launch != null) {
            activity.startActivity(launch);
        } else if (StringUtils.isEmpty(ad.lpUrl)) {
            SdkLogger.log("adSdk **** api ad without landing page:" + config.getAdid());
        } else if (String.valueOf(Uri.parse(ad.lpUrl).getPath()).endsWith(".apk")) {
            download(activity);
            return true;
        } else {
            try {
                // With no app able to open the URL, the click is only logged.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.lpUrl)));
            } catch (ActivityNotFoundException e) {
                SdkLogger.log("adSdk **** no browser for:" + ad.lpUrl);
            }
        }
        return false;
    }

    private void download(Activity activity) {
        // Used for the file name and as the fallback title: the package name, else the ad id,
        // giving for example com.x.y.apk.
        String name = StringUtils.isNotEmpty(ad.appPkgName) ? ad.appPkgName : String.valueOf(config.getAdid());
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ad.lpUrl))
                .setTitle(StringUtils.isNotEmpty(ad.title) ? ad.title : name)
                .setDestinationInExternalFilesDir(activity, "Download", name + ".apk")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the system service runs the download, and its notification
        // stays after it completes.
        manager.enqueue(request);
    }

    private String fillMacros(String url) {
        // Each macro is replaced by its recorded value, and a URL without a given macro is left
        // unchanged by it. A null container gives 0 for width and height. For example,
        // dx=__DOWN_X__ with a down at x 120 becomes dx=120.
        return url.replace("__DOWN_X__", String.valueOf(points[0].x))
                .replace("__DOWN_Y__", String.valueOf(points[0].y))
                .replace("__UP_X__", String.valueOf(points[1].x))
                .replace("__UP_Y__", String.valueOf(points[1].y))
                .replace("__RAW_DOWN_X__", String.valueOf(points[2].x))
                .replace("__RAW_DOWN_Y__", String.valueOf(points[2].y))
                .replace("__RAW_UP_X__", String.valueOf(points[3].x))
                .replace("__RAW_UP_Y__", String.valueOf(points[3].y))
                .replace("__DOWN_TIME__", String.valueOf(times[0]))
                .replace("__UP_TIME__", String.valueOf(times[1]))
                .replace("__WIDTH__", String.valueOf(container == null ? 0 : container.getWidth()))
                .replace("__HEIGHT__", String.valueOf(container == null ? 0 : container.getHeight()));
    }
}
