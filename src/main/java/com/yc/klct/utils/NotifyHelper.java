package com.yc.klct.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotifyHelper {

    /**
     * Whether the user allows this app's notifications.
     */
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
