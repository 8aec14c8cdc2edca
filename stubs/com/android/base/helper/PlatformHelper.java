// Stand-in for the maker's base library (com.android.base): share-platform install checks and asset images.
package com.android.base.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.base.application.BaseApp;
import com.android.base.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

public class PlatformHelper {
    public static boolean isWeChatInstalled() {
        return PackageUtils.isInstalled("com.tencent.mm");
    }

    public static boolean isQqInstalled() {
        return PackageUtils.isInstalled("com.tencent.mobileqq");
    }

    /** Decodes a bitmap from the app's assets; null when the asset is missing or not an image. */
    public static Bitmap getImage(String assetName) {
        InputStream in = null;
        try {
            in = BaseApp.instance().getAssets().open(assetName);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
