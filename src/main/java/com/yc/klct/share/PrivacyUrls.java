/*
 * Builds the addresses of the app's web pages. The agreement, privacy and statement pages are a
 * fixed host plus the app name and a suffix. Other pages get UrlBuilder's common query parameters
 * appended.
 */
package com.yc.klct.share;

import com.android.base.application.AppInfo;
import com.android.base.net.ApiEnvironment;

public class PrivacyUrls {
    public static String agreementUrl() {
        // The app name is inserted without URL encoding, so app X gives the host followed by
        // X_agreement.html.
        return "https://privacyh5.example/" + AppInfo.getInstance().getAppName() + "_agreement.html";
    }

    public static String privacyUrl() {
        return "https://privacyh5.example/" + AppInfo.getInstance().getAppName() + "_privacy.html";
    }

    public static String statementUrl() {
        return "https://privacyh5.example/" + AppInfo.getInstance().getAppName() + "_statement.html";
    }

    public static String buildUrl(String path) {
        // No separator is added between base and path, so the base url must end with a slash for a
        // path such as help.html.
        return UrlBuilder.create(ApiEnvironment.getBaseUrl() + path).appendCommonParams().getUrl();
    }

    /**
     * The help page comes from the environment base url, like the task hall's task.html.
     */
    public static String getHelpUrl() {
        return buildUrl("help.html");
    }

    /**
     * Unlike buildUrl, the path is taken as the whole url.
     */
    public static String buildUrlFromPath(String path) {
        return UrlBuilder.create(path).appendCommonParams().getUrl();
    }
}
