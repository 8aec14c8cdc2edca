// Stand-in for the maker's base library (com.android.base): the app's files and cache directories (external when mounted).
package com.android.base.helper;

import android.content.Context;

import java.io.File;

public class StorageHelper {
    private final Context context;

    private StorageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static StorageHelper of(Context context) {
        return new StorageHelper(context);
    }

    public static StorageHelper from(Context context) {
        return of(context);
    }

    /** getExternalFilesDir(null), or the internal files dir when there is no external storage. */
    public File getStorageDir() {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** getExternalCacheDir(), or the internal cache dir when there is no external storage. */
    public File getCacheDir() {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
