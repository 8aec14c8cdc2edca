// Stand-in for the maker's base library (com.android.base): Glide requests for a context, and clearing Glide's memory and disk caches.
package com.android.base.glide;

import android.content.Context;

import com.android.base.application.BaseApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

public final class GlideHelper {

    private static final GlideHelper INSTANCE = new GlideHelper();

    private GlideHelper() {
    }

    public static GlideHelper getInstance() {
        return INSTANCE;
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    /** Clears Glide's memory cache; main thread only. */
    public void clearMemory() {
        Glide.get(BaseApp.instance()).clearMemory();
    }

    /**
     * Clears Glide's disk cache and deletes what dir holds (dir itself too when deleteDir); not on
     * the main thread.
     */
    public void clearDisk(File dir, boolean deleteDir) {
        Glide.get(BaseApp.instance()).clearDiskCache();
        if (dir != null) {
            deleteContents(dir);
            if (deleteDir) dir.delete();
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) deleteContents(file);
            file.delete();
        }
    }
}
