// Stand-in for the maker's base library (com.android.base): short toasts, posted to the main thread when needed.
package com.android.base.helper;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.base.application.BaseApp;

public class ToastHelper {
    public static void show(String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApp.instance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> show(msg));
        }
    }

    public static void showShort(String msg) {
        show(msg);
    }

    public static void showMessage(String msg) {
        show(msg);
    }

    public static void showMessageRes(int resId) {
        show(BaseApp.instance().getString(resId));
    }
}
