package com.meltezo.adsdkgroup.config;

import com.meltezo.adsdkgroup.model.task.AdConfig;

/**
 * The last position config the ad backend answered (cache delay, Tuia keys); an empty one before
 * the first answer.
 */
public class AdConfigData {
    private static final AdConfigData INSTANCE = new AdConfigData();
    private AdConfig config = new AdConfig();

    public static AdConfigData getInstance() {
        return INSTANCE;
    }

    public AdConfig getConfig() {
        return config;
    }

    public void setConfig(AdConfig config) {
        if (config != null) {
            this.config = config;
        }
    }
}
