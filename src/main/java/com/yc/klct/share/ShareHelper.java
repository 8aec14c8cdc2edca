/*
 * Turns a share request into a poster image and hands it to another app's share screen.
 * requestShareUrl fetches a link, decorates it and calls shareToPlatform, which fills a ShareInfo
 * from the signed-in user. From there an asynchronous chain loads the round avatar, then the
 * background, then a QR code of the link, and composePoster draws them together. The poster either
 * goes to a caller's callback or is saved as a cached PNG and sent by an ACTION_SEND intent aimed
 * at a fixed component. The static shareImageUrl carries the fallback background from
 * requestShareUrl to the later load steps.
 */
package com.yc.klct.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.android.base.helper.PlatformHelper;
import com.android.base.helper.StorageHelper;
import com.android.base.helper.ToastHelper;
import com.android.base.net.error.ApiError;
import com.android.base.util.Callback;
import com.android.base.util.IoUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.yc.klct.application.App;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.ShareInfo;
import com.yc.klct.remote.model.VmShareUrl;
import com.yc.klct.remote.report.ShareUrlApi;
import com.yc.klct.utils.AppFileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ShareHelper {

    /**
     * Fallback background address, written by each requestShareUrl call and read when info.bgimage
     * is empty or fails to load. It keeps the last value across shares and is null until the first
     * request.
     */
    private static String shareImageUrl;

    public static void shareToPlatform(Activity activity, String shareToPlatform, String shareH5) {
        // Only the avatar, user id, nickname and link are set here; bgimage stays as ShareInfo
        // initializes it.
        ShareInfo info = new ShareInfo();
        info.userHeadImg = App.user().getPhotoUrl();
        info.userId = App.userId();
        info.nickName = App.user().getDisplayName();
        info.shareH5 = shareH5;

        // "wechat" and "moment" need the app checked by isWeChatInstalled, and "qq" and "qzone"
        // the one checked by isQqInstalled; any other key does nothing. The callback passed on is
        // null, so the finished poster is always saved and sent rather than returned.
        switch (shareToPlatform) {
            /** 朋友 */
            case "wechat":
                if (PlatformHelper.isWeChatInstalled()) {
                    loadAvatarAndShare(activity, info, shareToPlatform, null);
                } else {
                    ToastHelper.show("未安装微信");
                }
                break;
            /** 朋友圈 */
            case "moment":
                if (PlatformHelper.isWeChatInstalled()) {
                    loadAvatarAndShare(activity, info, shareToPlatform, null);
                } else {
                    ToastHelper.show("未安装微信");
                }
                break;
            /** QQ */
            case "qq":
                if (PlatformHelper.isQqInstalled()) {
                    loadAvatarAndShare(activity, info, shareToPlatform, null);
                } else {
                    ToastHelper.show("未安装QQ");
                }
                break;
            /** qq空间 */
            case "qzone":
                if (PlatformHelper.isQqInstalled()) {
                    loadAvatarAndShare(activity, info, shareToPlatform, null);
                } else {
                    ToastHelper.show("未安装QQ");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载头像后合成分享图
     */
    public static void loadAvatarAndShare(Activity activity, ShareInfo info, String shareToPlatform, Callback<Bitmap> callback) {
        // The avatar is requested at 130 by 130 and scaled to 100 by 100 when placed. Every later
        // step runs inside this load callback.
        ImageLoader.loadRoundAvatar(info.userHeadImg, 130, 130, (Bitmap avatarBitmap) -> {
            shareWithAvatar(activity, info, shareToPlatform, callback, avatarBitmap);
        });
    }

    /**
     * 开始合成图片
     */
    private static void shareWithAvatar(Activity activity, ShareInfo info, String shareToPlatform, Callback<Bitmap> callback, Bitmap avatarBitmap) {
        shareWithBackground(activity, info, avatarBitmap, shareToPlatform, callback);
    }

    public static void shareWithBackground(Activity activity, ShareInfo info, Bitmap avatarBitmap, String shareToPlatform, Callback<Bitmap> callback) {
        // A non-empty bgimage is tried first; on failure, or when it is empty,
        // PlatformHelper.getImage(shareImageUrl) supplies the background, which composePoster
        // needs to be non-null.
        if (!TextUtils.isEmpty(info.bgimage)) {
            // The target is a raw SimpleTarget, so onResourceReady receives Object and casts it to
            // Bitmap before continuing.
            ImageLoader.loadBitmap(App.instance(), info.bgimage, new SimpleTarget() {
                @Override
                public void onLoadFailed(Drawable error) {
                    super.onLoadFailed(error);
                    loadQrCodeThenCompose(activity, info, PlatformHelper.getImage(shareImageUrl), avatarBitmap, shareToPlatform, callback);
                }

                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                    onBitmapReady((Bitmap) resource, transition);
                }

                public void onBitmapReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    loadQrCodeThenCompose(activity, info, bitmap, avatarBitmap, shareToPlatform, callback);
                }
            });
        } else {
            loadQrCodeThenCompose(activity, info, PlatformHelper.getImage(shareImageUrl), avatarBitmap, shareToPlatform, callback);
        }
    }

    private static void loadQrCodeThenCompose(Activity activity, ShareInfo info, Bitmap bitmap, Bitmap avatarBitmap, String shareToPlatform, Callback<Bitmap> callback) {
        // The QR code encodes info.shareH5 at 180 by 180 and is written to a file whose path is
        // then loaded back as a Bitmap.
        String qrCodeFile = ImageLoader.createQrImage(info.shareH5, 180, 180);
        ImageLoader.loadBitmapFromFile(App.instance(), qrCodeFile, new SimpleTarget() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                onQrReady((Bitmap) resource, transition);
            }

            public void onQrReady(@NonNull Bitmap qrCodeBitmap, @Nullable Transition<? super Bitmap> transition) {
                composePoster(activity, info, bitmap, avatarBitmap, shareToPlatform, qrCodeBitmap, callback);
            }
        });
    }

    private static void composePoster(Activity activity, ShareInfo info, Bitmap bitmap, Bitmap avatarBitmap, String shareToPlatform, Bitmap qrCodeBitmap, Callback<Bitmap> callback) {
        // Without a background or an activity nothing is drawn or shared, and any callback is
        // never called.
        if (bitmap == null || activity == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Layers go on top of the background at fixed offsets that do not depend on its size:
        // avatar at (55, 1155), nickname at (295, 1180), user id at (270, 1118) and QR code at
        // (518, 1060).
        Bitmap poster = ImageLoader.overlayBitmap(bitmap, //图片
                ImageLoader.scaleBitmap(avatarBitmap, 100, 100) //头像
                , 55.0F, 1155.0F);
        String nickName = info.nickName;
        // Names of five or more characters are cut to five plus "..". So "ABCDEFG" and the
        // five-character "ABCDE" both become "ABCDE..", while "ABCD" is kept.
        if (nickName.length() >= 5) {
            nickName = nickName.substring(0, 5) + "..";
        }
        // One Paint serves both text draws, so size and color are reset before each.
        paint.setTextSize(34);
        paint.setColor(Color.parseColor("#333333"));
        poster = ImageLoader.drawTextOnBitmap(poster, nickName, 295.0F, 1180.0F, paint);

        paint.setTextSize(43);
        paint.setColor(Color.RED);
        poster = ImageLoader.drawTextOnBitmap(poster, info.userId, 270.0F, 1118.0F, paint);
        poster = ImageLoader.overlayBitmap(poster, qrCodeBitmap, 518, 1060);

        // With a callback the poster is only returned, neither saved nor shared.
        if (callback != null) {
            callback.back(poster);
            return;
        }
        // Every poster is saved as index 0, so each share overwrites the same share_0.png. "qq"
        // and "qzone" both open the jump component, "wechat" the image component, and "moment" the
        // timeline one with an empty description; any other key does nothing.
        switch (shareToPlatform) {
            case "qq":
                shareToQq(activity, saveShareBitmap(poster, 0));
                break;
            case "qzone":
                shareToQq(activity, saveShareBitmap(poster, 0));
                break;
            case "wechat":
                shareToWeChat(activity, saveShareBitmap(poster, 0));
                break;
            case "moment":
                sendImageWithText(activity, "", saveShareBitmap(poster, 0));
                break;
        }
    }

    /**
     * 微信朋友圈分享
     */
    public static void sendImageWithText(Activity activity, String desc, File imageFile) {
        // A null activity or file ends the call without a toast.
        if (activity == null || imageFile == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.putExtra("Kdescription", desc);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(App.instance().getApplicationContext(), AppFileProvider.class.getName(), imageFile);
            } else {
                uri = Uri.fromFile(imageFile);
            }
            intent.setType("image/*");

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setComponent(weChatTimelineComponent());
            // Request code 101 is shared by every share in this class; any result arrives in the
            // activity's onActivityResult.
            activity.startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastHelper.show("未安装微信");
        }
    }

    /**
     * 请求获取分享地址
     *
     * @param shareImage 分享的背景图片
     */
    public static void requestShareUrl(Activity activity, String shareTo, String shareImage, int pageType) {
        // Stored before the request so the later background fallback can read it; a second call
        // before the first finishes replaces it for both.
        shareImageUrl = shareImage;
        ShareUrlApi.getInstance().fetchShareUrl().subscribe(new ApiCallback<VmShareUrl>(null) {
            @Override
            public void onSuccess(VmShareUrl vmShareUrl) {
                // Only env, os, pkgId and userId are appended, not the full common set.
                final String shareUrl = UrlBuilder.create(vmShareUrl.shareUrl)
                        .appendEnv()
                        .appendOs()
                        .appendPkgId()
                        .appendUserId()
                        .getUrl();
                shareToPlatform(activity, shareTo, shareUrl);
            }

            @Override
            public void onFailure(ApiError error) {
                super.onFailure(error);
                ToastHelper.show("获取分享链接失败，请稍后再试！");
            }
        });
    }

    /**
     * Fixed package and activity names; starting an intent aimed at one that is absent throws
     * ActivityNotFoundException.
     */
    public static ComponentName weChatImageComponent() {
        return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static ComponentName weChatTimelineComponent() {
        return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    public static ComponentName qqJumpComponent() {
        return new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static void shareToWeChat(Activity activity, File imageFile) {
        sendImageIntent(activity, imageFile, weChatImageComponent());
    }

    public static void shareToQq(Activity activity, File imageFile) {
        sendImageIntent(activity, imageFile, qqJumpComponent());
    }

    public static void sendImageIntent(Activity activity, File imageFile, ComponentName component) {
        // Only a null activity ends the call early. The Uri is chosen as in sendImageWithText, and
        // an ActivityNotFoundException from startActivityForResult reaches the caller.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(App.instance().getApplicationContext(), AppFileProvider.class.getName(), imageFile);
        } else {
            uri = Uri.fromFile(imageFile);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setComponent(component);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Writes the bitmap into the cache's sharePic folder as share_<index>.png, replacing any
     * earlier file of that name.
     */
    private static File saveShareBitmap(Bitmap bitmap, int index) {
        //本地缓存路径
        String dirPath = StorageHelper.from(App.instance()).getCacheDir().getPath()
                + File.separator
                + "sharePic";
        File file = new File(dirPath);
        if (!file.exists()) {
            // mkdir creates only this last level, so the cache directory itself must already
            // exist.
            file.mkdir();
        }
        file = new File(dirPath + File.separator + "share" + "_" + index + ".png");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // A null bitmap leaves the opened file empty, and a FileNotFoundException is only
            // printed; in both cases the File is still returned.
            if (bitmap != null) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the stream is closed even if compress throws.
            IoUtils.closeQuietly(os);
        }
        return file;
    }

}
