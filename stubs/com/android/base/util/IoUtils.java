// Stand-in for the maker's base library (com.android.base): closing streams without throwing.
package com.android.base.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
