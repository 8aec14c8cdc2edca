package com.yc.klct.support_tech.manager;

import android.app.Application;

import com.tencent.smtt.export.external.TbsCoreSettings;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the X5 web core behind the app's web pages, given before anything loads it
 * (InitializeService starts the core a few seconds later).
 */
public class TechSupport {
    private static final TechSupport INSTANCE = new TechSupport();
    private boolean initialized;

    public static TechSupport getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        if (initialized) {
            return;
        }
        Map<String, Object> settings = new HashMap<>();
        settings.put(TbsCoreSettings.TBS_SETTINGS_USE_SPEEDY_CLASSLOADER, true);
        settings.put(TbsCoreSettings.TBS_SETTINGS_USE_DEXLOADER_SERVICE, true);
        QbSdk.initTbsSettings(settings);
        initialized = true;
    }
}
