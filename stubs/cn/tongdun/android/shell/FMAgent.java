// Stand-in for Tongdun (risk-control service, not rebuilt): init ends at once on the main looper; the device token ("black box") is a SHA-256 digest of the device's ANDROID_ID, the package name and the environment.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import cn.tongdun.android.shell.inter.FMCallback;

public class FMAgent {
    public static final String ENV_PRODUCTION = "production";
    public static final String ENV_SANDBOX = "sandbox";

    public static final String STATUS_UNINIT = "uninit";
    public static final String STATUS_LOADING = "loading";
    public static final String STATUS_SUCCESSFUL = "successful";
    public static final String STATUS_FAILED = "failed";

    private static volatile String status = STATUS_UNINIT;

    public static String getInitStatus() {
        return status;
    }

    public static void initWithCallback(final Context context, final String env, final FMCallback callback) {
        status = STATUS_LOADING;
        new Handler(Looper.getMainLooper()).post(() -> {
            String box = null;
            if (context != null && (ENV_PRODUCTION.equals(env) || ENV_SANDBOX.equals(env))) {
                box = digest(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                        + "|" + context.getPackageName() + "|" + env);
            }
            status = box == null ? STATUS_FAILED : STATUS_SUCCESSFUL;
            if (callback != null) {
                callback.onEvent(box == null ? "" : box);
            }
        });
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
