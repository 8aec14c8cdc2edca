// Stand-in for the maker's base library (com.android.base): the directory downloads are saved to.
package com.android.base.helper.download;

import com.android.base.application.BaseApp;
import com.android.base.helper.StorageHelper;

import java.io.File;

public class DownloadHelper {
    /** "download" under StorageHelper's cache dir, created when missing. */
    public static File getDir() {
        File dir = new File(StorageHelper.from(BaseApp.instance()).getCacheDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
