/*
 * Checks ShareHelper.requestShareUrl, which asks the server for a share link, draws a poster and
 * sends it with ACTION_SEND to the target app, or only toasts when that app is absent or the
 * request fails. Tests run with native graphics so the written PNG can be decoded and its pixels
 * inspected. share() issues a request, waits for the started-for-result intent and checks its
 * action; install() makes target packages visible, and setUp signs a user up so the link carries
 * that user's ids.
 */
package com.yc.klct.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.base.helper.StorageHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yc.klct.TestSupport;
import com.yc.klct.application.App;
import com.yc.klct.utils.AppFileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import backend.BackendServer;

import static com.yc.klct.TestSupport.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareHelperTest {
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // FileProvider keeps its roots in a static cache: drop the previous test's temporary dirs.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        TestSupport.signUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void posterOfAUserWithoutNicknameGoesToWeChat() throws Exception {
        install("com.tencent.mm");
        Intent send = share("wechat");
        assertEquals(ShareHelper.weChatImageComponent(), send.getComponent());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AppFileProvider.class.getName(), uri.getAuthority());
        // The stream URI goes through AppFileProvider to sharePic/share_0.png in the cache dir;
        // the test reads the same file back.
        assertTrue(uri.getPath(), uri.getPath().endsWith("/sharePic/share_0.png"));
        Bitmap poster;
        try (InputStream in = new FileInputStream(StorageHelper.from(activity).getCacheDir() + "/sharePic/share_0.png")) {
            poster = BitmapFactory.decodeStream(in);
        }
        assertEquals(720, poster.getWidth());
        assertEquals(1280, poster.getHeight());
        // The 200 x 200 crop at (508, 1050) holds the QR code; its link must start with the
        // server's share.html and an inviteCode equal to the user id, and also carry userId.
        String url = decodeQr(Bitmap.createBitmap(poster, 508, 1050, 200, 200));
        assertTrue(url, url.startsWith(server.url() + "share.html?inviteCode=" + App.userId() + "&"));
        assertTrue(url, url.contains("userId=" + App.userId()));

        // Pixel (20, 20) is taken as the background; (105, 1205) must differ from it, so something
        // was drawn there.
        int background = poster.getPixel(20, 20);
        assertNotEquals(background, poster.getPixel(105, 1205));
        // A strongly red pixel must occur in the band 270..500 x 1085..1120, and a dark one (every
        // channel below 0x60) in 295..500 x 1150..1185.
        assertTrue(has(poster, 270, 1085, 500, 1120, c -> Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80));
        assertTrue(has(poster, 295, 1150, 500, 1185, c -> Color.red(c) < 0x60 && Color.green(c) < 0x60 && Color.blue(c) < 0x60));
    }

    @Test
    public void momentsAndQqGetThePosterThroughTheirOwnScreens() {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        assertEquals(ShareHelper.weChatTimelineComponent(), share("moment").getComponent());
        assertEquals(ShareHelper.qqJumpComponent(), share("qq").getComponent());
        // qq and qzone both go through the same QQ jump component.
        assertEquals(ShareHelper.qqJumpComponent(), share("qzone").getComponent());
    }

    @Test
    public void missingAppOrFailedRequestOnlyToasts() {
        // With neither app installed, each platform toasts its own missing-app message.
        ShareHelper.requestShareUrl(activity, "qq", "share_invite_bg.webp", 0);
        TestSupport.waitFor(() -> "未安装QQ".equals(ShadowToast.getTextOfLatestToast()));
        ShareHelper.requestShareUrl(activity, "moment", "share_invite_bg.webp", 0);
        TestSupport.waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));

        install("com.tencent.mm");
        // With the app installed but share/url answering 500, a toast appears and even after 1000
        // ms no share intent has been started.
        server.route("share/url", r -> server.fail(500, "busy"));
        ShareHelper.requestShareUrl(activity, "wechat", "share_invite_bg.webp", 0);
        TestSupport.waitFor(() -> "获取分享链接失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.idleFor(1000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private Intent share(String platform) {
        ShareHelper.requestShareUrl(activity, platform, "share_invite_bg.webp", 0);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Scans the half-open rectangle [left, right) x [top, bottom) column by column and stops at
     * the first pixel that matches; an empty rectangle gives false.
     */
    private static boolean has(Bitmap b, int left, int top, int right, int bottom, java.util.function.IntPredicate colour) {
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (colour.test(b.getPixel(x, y))) return true;
            }
        }
        return false;
    }

    /**
     * Copies the ARGB pixels into an RGBLuminanceSource and decodes through HybridBinarizer;
     * QRCodeReader throws when no code is found, failing the test.
     */
    private static String decodeQr(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
