package com.yc.klct.ad.core.config;

import com.yc.klct.common.share.stats.Analytics;

import java.util.Map;

/**
 * Reports a reward video the task hall asked for ("videoAd"): the event "AdReward" with the page's
 * parameters as its properties.
 */
public class AdEventReporter {

    public static void report(Map<String, Object> params) {
        Object[] keyValues = new Object[params == null ? 0 : params.size() * 2];
        int i = 0;
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                keyValues[i++] = e.getKey();
                keyValues[i++] = e.getValue();
            }
        }
        Analytics.send("AdReward", keyValues);
    }
}
