/*
 * Thin wrappers over Android's TextUtils: null counts as empty, and two nulls are equal.
 */
package com.meltezo.adsdkgroup.utils;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
