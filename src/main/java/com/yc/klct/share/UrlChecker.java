package com.yc.klct.share;

import android.app.Activity;
import android.net.Uri;

import com.android.base.net.ApiEnvironment;
import com.yc.klct.about_cocos.pager.BrowserManorActvity;

/**
 * Decides where a link tapped in one of the app's web pages goes.
 */
public class UrlChecker {

    /**
     * A page shown as a home tab (the task hall) keeps its place: a web link to another site opens
     * in a new web page screen instead. Returns true when the link was handled here.
     */
    public static boolean handle(Activity activity, String url, boolean isHomeTab) {
        if (!isHomeTab || !isWebUrl(url) || isOwnPage(url)) {
            return false;
        }
        BrowserManorActvity.start(activity, url);
        return true;
    }

    public static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * What the WebView loads itself: web pages, local files and blank pages.
     */
    public static boolean isNativeUrl(String url) {
        return isWebUrl(url) || (url != null && (url.startsWith("file://") || url.startsWith("about:")));
    }

    private static boolean isOwnPage(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(ApiEnvironment.getBaseUrl()).getHost());
    }
}
