package com.yc.klct.core.helper;

import android.content.Context;

import com.yc.klct.application.App;

import java.io.File;

/**
 * The app's own caches: the files under the cache directories (share
 * posters, QR codes, downloads' leftovers). Glide's image cache is cleared by GlideHelper.
 */
public class CacheManager {
    private static final String GLIDE_DIR = "image_manager_disk_cache";
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The app keeps no data of its own in memory: nothing to clear.
     */
    public void clearMemoryCache() {
    }

    public void clearDiskCache() {
        Context context = App.instance();
        clearChildren(context.getCacheDir());
        clearChildren(context.getExternalCacheDir());
    }

    private static void clearChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!GLIDE_DIR.equals(child.getName())) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
