package com.yc.klct.common.share.stats;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.yc.klct.share.AnalyticsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's event log: every call sends one event with its properties to the Sensors SDK that App
 * starts, tagged with the environment (AnalyticsLog). Event names are Sensors identifiers; the
 * app's own (Chinese) page and action names go in the properties.
 */
public class Analytics {
    private static final String PAGE_VIEW = "PageView";
    private static final String CLICK = "Click";
    private static final String SHOW = "Show";
    private static final String EVENT = "Event";

    public static void init() {
        send("AppStart");
    }

    // ---- page views
    public static void pageView(String page) {
        send(PAGE_VIEW, "page", page);
    }

    public static void trackPage(String page) {
        pageView(page);
    }

    public static void logPage(String page) {
        pageView(page);
    }

    public static void logPageView(String page) {
        pageView(page);
    }

    // ---- clicks
    public static void click(String page, String element) {
        send(CLICK, "page", page, "element", element);
    }

    public static void trackClick(String page, String element) {
        click(page, element);
    }

    public static void logClick(String page, String element) {
        click(page, element);
    }

    public static void trackClick(String page, String element, String tag) {
        send(CLICK, "page", page, "element", element, "tag", tag);
    }

    // ---- shows
    public static void trackShow(String page) {
        send(SHOW, "page", page);
    }

    public static void trackShow(String page, String tag) {
        send(SHOW, "page", page, "tag", tag);
    }

    // ---- named events, with an optional action
    public static void track(String name) {
        send(EVENT, "name", name);
    }

    public static void track(String name, String action) {
        send(EVENT, "name", name, "action", action);
    }

    public static void onEvent(String name) {
        track(name);
    }

    public static void onEvent(String name, String action) {
        track(name, action);
    }

    public static void logEvent(String name, String action) {
        track(name, action);
    }

    public static void logEvent(String name, String action, String tag) {
        send(EVENT, "name", name, "action", action, "tag", tag);
    }

    public static void logProperty(String name, String value) {
        send("Property", "name", name, "value", value);
    }

    /**
     * One stay in the foreground, times in ms.
     */
    public static void appDuration(long start, long end, long elapsed) {
        send("AppDuration", "start_time", start, "end_time", end, "duration", elapsed);
    }

    /**
     * Sends the event with the given property key/value pairs; null values are left out.
     */
    public static void send(String event, Object... keyValues) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("env", AnalyticsLog.getEnv());
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                if (value != null) {
                    // Sensors takes text, numbers and booleans as property values.
                    boolean plain = value instanceof String || value instanceof Number || value instanceof Boolean;
                    properties.put(String.valueOf(keyValues[i]), plain ? value : String.valueOf(value));
                }
            }
        } catch (JSONException ignored) {
            // keys are never null
        }
        SensorsDataAPI.sharedInstance().track(event, properties);
    }
}
