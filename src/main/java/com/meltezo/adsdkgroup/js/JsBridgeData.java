/*
 * Reads and writes the JSON messages of the ad page's bridge through GsonUtils. toModel never
 * returns null and never leaves func null, so callers can switch on func directly.
 */
package com.meltezo.adsdkgroup.js;

import com.meltezo.adsdkgroup.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A message on the ad page's bridge: {"func": name, "params": {...}}. A message that is not JSON
 * reads as one with an empty func.
 */
public class JsBridgeData {
    public String func;
    private Map<String, Object> params;

    public JsBridgeData() {
    }

    public JsBridgeData(String func) {
        this.func = func;
    }

    public static JsBridgeData toModel(String json) {
        try {
            JsBridgeData data = GsonUtils.fromJson(json, JsBridgeData.class);
            if (data != null) {
                if (data.func == null) {
                    data.func = "";
                }
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when Gson returns null or throws; the message then reads as one with an empty
        // func.
        return new JsBridgeData("");
    }

    public Object getParam(String key) {
        return params != null ? params.get(key) : null;
    }

    public JsBridgeData put(String key, Object value) {
        // The map is made on first put, so getParam gives null both for a missing key and for a
        // message without params.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public String toJson() {
        return GsonUtils.get().toJson(this);
    }
}
