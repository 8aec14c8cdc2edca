// Stand-in for the maker's base library (com.android.base): connectivity check through ConnectivityManager.
package com.android.base.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    private final Context context;

    private NetworkHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NetworkHelper with(Context context) {
        return new NetworkHelper(context);
    }

    public static NetworkHelper getInstance(Context context) {
        return with(context);
    }

    /** True when no network is connected. */
    public boolean isNone() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public boolean isOffline() {
        return isNone();
    }
}
