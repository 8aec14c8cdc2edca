/*
 * Emptiness checks that accept null: a null list or array counts as empty.
 */
package com.meltezo.adsdkgroup.utils;

import java.io.File;
import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }

    public static boolean isNotEmpty(File[] files) {
        return files != null && files.length > 0;
    }
}
