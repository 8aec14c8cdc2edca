package com.meltezo.adsdkgroup.common;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory key/value store shared by the SDK's classes for the run (flags such as "isTtMDefault"
 * and ads handed to the SDK's activities such as "apiVideo").
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();
    private final Map<String, Object> values = new HashMap<>();

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}
