/*
 * Wraps Glide for the app's image work: drawable requests that cache everything on disk, loads
 * into views or bitmap targets, and Canvas helpers that compose, annotate and scale bitmaps.
 * Activity-based entry points skip the work when the activity is already gone, returning null or
 * doing nothing, so callers must handle a null request. It also renders QR codes to one fixed file
 * and loads round avatars that fall back to a bundled default image.
 */
package com.yc.klct.share;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.base.glide.GlideApp;
import com.android.base.glide.RoundTransformation;
import com.android.base.helper.StorageHelper;
import com.android.base.util.StringUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dtr.zxing.utils.QrCodeUtils;
import com.yc.klct.R;
import com.yc.klct.application.App;

import java.io.File;

public class ImageLoader { // 图片加载管理器
    public static RequestBuilder<Drawable> loadRequest(Fragment fragment, String url) {
        return withDiskCache(GlideApp.with(fragment).load(url));
    }

    /**
     * Every loadRequest overload goes through here, so changing the strategy changes all drawable
     * loads; ALL caches both the source data and the decoded, transformed result.
     */
    private static RequestBuilder<Drawable> withDiskCache(RequestBuilder<Drawable> requestBuilder) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);//缓存资源
        return requestBuilder.apply(options);
    }

    public static RequestBuilder<Drawable> loadRequest(Activity activity, String url) {
        if (activity == null)
            return null;

        // isDestroyed exists only from API 17, one above JELLY_BEAN, so older devices check
        // isFinishing instead; a null return means no request was started.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (activity.isDestroyed())
                return null;
        } else {
            if (activity.isFinishing())
                return null;
        }
        return withDiskCache(GlideApp.with(activity).load(url));
    }

    public static RequestBuilder<Drawable> loadRequest(Context context, String url) {
        return withDiskCache(GlideApp.with(context).load(url));
    }

    public static void loadImage(Context context, String url, ImageView target, boolean animate) {
        RequestBuilder<Drawable> request = loadRequest(context, url);

        if (!animate)
            request = request.apply(new RequestOptions().dontAnimate());

        request.into(target);
    }

    public static void loadImageWithPlaceholder(Fragment fragment, String url, ImageView target, boolean animate, int placeholderResId, int errorResId) {
        // Returns before Glide is touched when the fragment is detached or has no activity,
        // because the request is bound to the fragment.
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) return;

        RequestBuilder<Drawable> request = ImageLoader.loadRequest(fragment, url);

        if (request != null) {
            RequestOptions options = new RequestOptions();
            if (!animate)
                options.dontAnimate();

            options.placeholder(placeholderResId).error(errorResId);

            request.apply(options).into(target);
        }
    }

    public static void loadImage(Activity activity, String url, ImageView target, boolean animate) {
        RequestBuilder<Drawable> request = ImageLoader.loadRequest(activity, url);
        if (request != null) {
            if (!animate)
                request = request.apply(new RequestOptions().dontAnimate());

            request.into(target);
        }
    }

    public static void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        GlideApp.with(context).asBitmap().load(url).into(target);
    }

    public static void loadBitmap(Activity activity, String url, SimpleTarget<Bitmap> target) {
        if (activity == null)
            return;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (activity.isDestroyed())
                return;
        } else {
            if (activity.isFinishing())
                return;
        }
        GlideApp.with(activity).asBitmap().load(url).into(target);
    }

    public static void loadBitmapFromFile(Context context, String filePath, SimpleTarget<Bitmap> target) {
        if (StringUtils.isEmpty(filePath))
            return;

        // Both caches are skipped, so each call decodes the file again and a file rewritten at the
        // same path, such as the QR image, is not served from cache; an empty path returns without
        // notifying the target.
        GlideApp.with(context).asBitmap().load(new File(filePath))
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(target);
    }

    public static Bitmap overlayBitmap(Bitmap bitmapBg, Bitmap bitmap, float left, float top) {
        if (bitmapBg == null || bitmap == null)
            return null;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The result takes the background's size. The overlay is drawn at (left, top), and any
        // part past the edges is clipped: a 50x50 overlay at (80, 80) on a 100x100 background
        // keeps only its top-left 20x20.
        Bitmap bitmapresult = Bitmap.createBitmap(bitmapBg.getWidth(), bitmapBg.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmapresult);
        canvasTemp.drawBitmap(bitmapBg, 0, 0, paint);
        canvasTemp.drawBitmap(bitmap, left, top, paint);
        canvasTemp.save();
        canvasTemp.restore();
        return bitmapresult;
    }

    public static Bitmap drawTextOnBitmap(Bitmap bitmap, String text, float left, float top, Paint textPaint) {
        // setFlags replaces every flag on the caller's paint with anti-aliasing alone, and the
        // caller's paint keeps that change after this method returns.
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmapresult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmapresult);
        canvasTemp.drawBitmap(bitmap, 0, 0, textPaint);
        // Canvas treats top as the text baseline, so the glyphs rise above it; with a top of 0,
        // most of the text falls outside the bitmap.
        canvasTemp.drawText(text, left, top, textPaint);
        canvasTemp.save();
        canvasTemp.restore();
        return bitmapresult;
    }

    public static Bitmap scaleBitmap(Bitmap src, int toWidth, int toHeight) {
        // Scale factors are computed per axis, so the aspect ratio is not kept: a 100x50 source
        // sent to 200x200 gets factors 2.0 and 4.0. The final true turns on filtering.
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(toWidth / (float) w, toHeight / (float) h);
        // recreate the new Bitmap
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
    }

    public static String createQrImage(String url, int width, int height) {
        // A zero size falls back to 220 pixels per side; negative values pass through unchanged.
        if (width == 0) {
            width = 220;
        }
        if (height == 0) {
            height = 220;
        }

        String filePath = StorageHelper.of(App.instance()).getStorageDir().getPath() + File.separator + "qrImage";
        File fileFolder = new File(filePath);
        if (!fileFolder.exists()) {
            // mkdir creates only this last folder, so the storage dir above it must already exist.
            fileFolder.mkdir();
        }
        // The file name is fixed, so every call overwrites the previous QR image, and a path
        // returned earlier now points at the new one.
        filePath = filePath + File.separator + "qrImage.jpg";
        boolean isSuccess = QrCodeUtils.createQrImage(url, width, height, filePath);
        if (isSuccess) {
            return filePath;
        } else {
            return null;
        }
    }

    /**
     * The callback gets the avatar scaled to width by height. That is the downloaded image after
     * the round transform, or the bundled default when the load fails or the url is empty. For an
     * empty url, the callback runs before this method returns.
     */
    public static void loadRoundAvatar(String url, final int width, final int height, final AvatarCallback callback) {
        if (StringUtils.isNotEmpty(url)) {
            // The request is bound to the application context, so closing a screen does not cancel
            // it, and the callback may run after its caller is gone.
            GlideApp.with(App.instance()).asBitmap().load(url)
                    .apply(new RequestOptions().transform(new RoundTransformation(30))).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    callback.onAvatarDownloaded(scaleBitmap(bitmap, width, height));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    Bitmap defaultAvatar = BitmapFactory.decodeResource(App.instance().getResources(), R.mipmap.default_avatar);
                    callback.onAvatarDownloaded(scaleBitmap(defaultAvatar, width, height));
                }
            });

        } else {
            Bitmap defaultAvatar = BitmapFactory.decodeResource(App.instance().getResources(), R.mipmap.default_avatar);
            callback.onAvatarDownloaded(scaleBitmap(defaultAvatar, width, height));
        }
    }

    public interface AvatarCallback {
        void onAvatarDownloaded(Bitmap avatar);
    }
}
