package com.meltezo.adsdkgroup.helper;

import android.net.Uri;

import java.util.HashMap;

public class UrlParamParser {
    /**
     * Puts the URL's query parameters (decoded) into outParams and returns the URL without its query,
     * e.g. "adsdk://jsInit?state=1" gives "adsdk://jsInit" and state=1.
     */
    public static String parse(String url, HashMap<String, String> outParams) {
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            outParams.put(Uri.decode(key), Uri.decode(value));
        }
        return url.substring(0, q);
    }
}
