// Stand-in for GroMore (ad service, not rebuilt): the mediation config listener.
package com.bytedance.msdk.api;

public interface TTSettingConfigCallback {
    void configLoad();
}
