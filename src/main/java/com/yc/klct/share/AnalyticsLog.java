package com.yc.klct.share;

/**
 * The environment the analytics events are tagged with (set once by App at start-up, the same
 * value as ApiEnvironment's).
 */
public class AnalyticsLog {
    private static volatile String env = "release";

    public static void setEnv(String env) {
        AnalyticsLog.env = env;
    }

    public static String getEnv() {
        return env;
    }
}
