// Stand-in for the maker's base library (com.android.base): install/update channel, app version and device identifiers.
package com.android.base.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.base.application.AppInfo;
import com.android.base.helper.Pref;

import java.util.UUID;

/**
 * The channel of this APK comes from the manifest meta-data "CHANNEL" (default: channel prefix + "official").
 * The first channel seen is kept as the install channel; a later APK from another store shows as updatedChannel.
 */
public class ChannelInfo {
    public static String channel;
    public static String activeChannel;
    public static String channelName;
    public static String updatedChannel;
    /** The app's own version, known from process start. */
    public static String appVersion = AppInfo.get().getVersionName();
    public static String deviceId;

    public static void initChannel(Context context) {
        String current = null;
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.get("CHANNEL") != null) {
                current = String.valueOf(meta.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (TextUtils.isEmpty(current)) {
            current = AppInfo.get().getChannelPrefix() + "official";
        }
        String installed = Pref.getString("install_channel");
        if (TextUtils.isEmpty(installed)) {
            installed = current;
            Pref.edit().putString("install_channel", installed).apply();
        }
        channel = installed;
        activeChannel = installed;
        channelName = current;
        updatedChannel = current;
    }

    public static void initDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = storedId("device_id");
        }
        deviceId = id;
    }

    /** No OAID provider is on board: an install-scoped random id is kept under "oaid" instead. */
    public static void initIdentifiers(Context context) {
        storedId("oaid");
    }

    private static String storedId(String key) {
        String id = Pref.getString(key);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            Pref.edit().putString(key, id).apply();
        }
        return id;
    }
}
