package com.yc.klct;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.base.jsbridge.BridgeWebView;
import com.android.base.net.error.ApiError;
import com.yc.klct.application.App;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.callback.ApiResponse;
import com.yc.klct.remote.report.UserApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.BackendServer;
import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds: the remote layer answers from its io threads onto the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by the given time, running what falls due. */
    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs one request through the app's remote layer; its result, or null on a failure. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Observable<ApiResponse<T>> request) {
        Object[] out = new Object[1];
        AtomicBoolean done = new AtomicBoolean();
        request.subscribe(new ApiCallback<T>(null) {
            @Override
            public void onSuccess(T data) {
                out[0] = data;
                done.set(true);
            }

            @Override
            public void onFailure(ApiError error) {
                done.set(true);
            }
        });
        waitFor(done::get);
        return (T) out[0];
    }

    /** Registers an account through the app's UserApi, as the app does at first start; its access key. */
    public static String register() {
        return call(UserApi.getInstance().register()).accessKey;
    }

    /** Registers an account, signed in from now on; its access key. */
    public static String signUp() {
        String key = register();
        signIn(key);
        return key;
    }

    public static void signIn(String key) {
        App.user().setAccessKey(key).save();
    }

    /** The server's recorded requests of a path, oldest first. */
    public static List<BackendServer.Request> sent(BackendServer server, String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /** The latest recorded request of a path, or null. */
    public static BackendServer.Request last(BackendServer server, String path) {
        List<BackendServer.Request> list = sent(server, path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static int count(BackendServer server, String path) {
        return sent(server, path).size();
    }

    public static boolean requested(BackendServer server, String path, String param, String value) {
        return sent(server, path).stream().anyMatch(r -> value.equals(r.params.get(param)));
    }

    /** The number of ad hits (/hitAd) of an event. */
    public static int hits(BackendServer server, String event) {
        return (int) sent(server, "/hitAd").stream().filter(r -> event.equals(r.params.get("event"))).count();
    }

    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Puts the device online on wifi, or offline (no active network). */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The system WebView inside a screen's BridgeWebView (R.id.browser_js_web). */
    public static WebView webView(Activity a) {
        return (WebView) ((BridgeWebView) a.findViewById(R.id.browser_js_web)).getView();
    }

    /** A web screen's weixin:// link opens outside; an apk download is fetched with a toast; other files open outside. */
    public static void checkAppLinkAndDownloads(BackendServer server, Activity a, String apk) {
        WebView view = webView(a);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl"));
        assertEquals("weixin://dl", shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(view).getDownloadListener().onDownloadStart(server.url() + apk, "", "", "", 3);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        waitFor(() -> count(server, "/" + apk) > 0);
        shadowOf(view).getDownloadListener().onDownloadStart("https://other.example/a.pdf", "", "", "", 3);
        assertEquals("https://other.example/a.pdf", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** Scrolls a list to its end, so that it asks for its next page. */
    public static void scrollToEnd(RecyclerView list) {
        idleFor(100);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }
}
