// Stand-in for the maker's base library (com.android.base): API environment name -> base URL and Sensors URL; the system property "klct.api.url" overrides the base URL.
package com.android.base.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiEnvironment {
    public static final String PROPERTY_BASE_URL = "klct.api.url";
    private static final String DEFAULT_ENV = "release";

    private static final Map<String, String> BASE_URLS = new HashMap<>();
    private static final Map<String, String> SENSORS_URLS = new HashMap<>();

    static {
        BASE_URLS.put("dev", "https://dev-api.klct.example/");
        BASE_URLS.put("test", "https://test-api.klct.example/");
        BASE_URLS.put("staging", "https://staging-api.klct.example/");
        BASE_URLS.put("release", "https://api.klct.example/");
        BASE_URLS.put("production", "https://api.klct.example/");
        SENSORS_URLS.put("dev", "https://sensors.klct.example/sa?project=default");
        SENSORS_URLS.put("test", "https://sensors.klct.example/sa?project=default");
        SENSORS_URLS.put("staging", "https://sensors.klct.example/sa?project=default");
        SENSORS_URLS.put("release", "https://sensors.klct.example/sa?project=production");
        SENSORS_URLS.put("production", "https://sensors.klct.example/sa?project=production");
    }

    private static String env = DEFAULT_ENV;

    public static void setEnv(String name) {
        env = TextUtils.isEmpty(name) ? DEFAULT_ENV : name;
    }

    public static String getEnv() {
        return env;
    }

    public static String current() {
        return getEnv();
    }

    /** The override property when set, else the current env's URL (an unknown env name gets the release URL). */
    public static String getBaseUrl() {
        String override = System.getProperty(PROPERTY_BASE_URL);
        if (!TextUtils.isEmpty(override)) {
            return override;
        }
        String url = BASE_URLS.get(env);
        return url != null ? url : BASE_URLS.get(DEFAULT_ENV);
    }

    public static String getSensorsUrl() {
        String url = SENSORS_URLS.get(env);
        return url != null ? url : SENSORS_URLS.get(DEFAULT_ENV);
    }
}
