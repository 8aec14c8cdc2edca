/*
 * Decides whether this install counts as a third-party channel on its first run. The configured
 * channel name must equal the app's channel prefix followed by one of six fixed suffixes, and
 * isFirstRun must also return true.
 */
package com.yc.klct.share;

import com.android.base.helper.Pref;
import com.android.base.util.StringUtils;

public class ChannelChecker {

    public static boolean isThirdPartyChannel() {
        String channelPrefix = com.android.base.application.AppInfo.getInstance().getChannelPrefix();
        return (StringUtils.equals(com.android.base.config.ChannelInfo.channelName, channelPrefix + "oppo")
                || StringUtils.equals(com.android.base.config.ChannelInfo.channelName, channelPrefix + "vivo")
                || StringUtils.equals(com.android.base.config.ChannelInfo.channelName, channelPrefix + "huawei")
                || StringUtils.equals(com.android.base.config.ChannelInfo.channelName, channelPrefix + "xiaomi")
                || StringUtils.equals(com.android.base.config.ChannelInfo.channelName, channelPrefix + "baidu")
                || StringUtils.equals(com.android.base.config.ChannelInfo.channelName, channelPrefix + "360"))
                && isFirstRun();
    }

    /**
     * 是否第一次启动
     *
     * @return
     */
    public static boolean isFirstRun() {
        // Inverts the stored "ui_status" flag, passing false as the fallback argument, so this
        // reports a first run until true is written under that key.
        return !Pref.getBoolean("ui_status", new boolean[]{false});
    }
}
