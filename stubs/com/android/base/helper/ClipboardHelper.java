// Stand-in for the maker's base library (com.android.base): plain-text clipboard access.
package com.android.base.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.android.base.application.BaseApp;

public class ClipboardHelper {
    private static ClipboardManager manager() {
        return (ClipboardManager) BaseApp.instance().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copy(String text) {
        manager().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The first clip item as text, or null when the clipboard is empty. */
    public static String getText() {
        ClipboardManager cm = manager();
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(BaseApp.instance());
        return text == null ? null : text.toString();
    }

    public static void clear() {
        ClipboardManager cm = manager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cm.clearPrimaryClip();
        } else {
            cm.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
