// Stand-in for the maker's base library (com.android.base): null-safe collection checks.
package com.android.base.util;

import java.util.Collection;

public class ListUtil {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
