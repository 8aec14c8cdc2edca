// Stand-in for the maker's base library (com.android.base): downloads files into DownloadHelper.getDir() on a background thread and opens the installer for APKs.
package com.android.base.helper.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.base.application.BaseApp;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Set<String> running = new HashSet<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(String url) {
        download(url, (DownloadTask.Listener) null);
    }

    public void startDownload(String url) {
        download(url);
    }

    /** The version goes into the file name, so each version is its own file. */
    public void download(String url, String version, DownloadListener.Callback callback) {
        start(url, version, callback == null ? null : new DownloadListener(callback));
    }

    public void download(String url, DownloadTask.Listener listener) {
        start(url, null, listener);
    }

    /** A url already downloading is not started twice; the second request is dropped. */
    private void start(String url, String version, DownloadTask.Listener listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError("empty url");
            }
            return;
        }
        synchronized (running) {
            if (!running.add(url)) {
                return;
            }
        }
        File file = new File(DownloadHelper.getDir(), fileName(url, version));
        DownloadTask task = new DownloadTask(url, file, new DownloadTask.Listener() {
            @Override
            public void onStart(long total) {
                if (listener != null) listener.onStart(total);
            }

            @Override
            public void onProgress(long current, long total) {
                if (listener != null) listener.onProgress(current, total);
            }

            @Override
            public void onComplete(File f) {
                done(url);
                if (listener != null) listener.onComplete(f);
                if (f.getName().endsWith(".apk")) {
                    install(f);
                }
            }

            @Override
            public void onError(String message) {
                done(url);
                if (listener != null) listener.onError(message);
            }
        });
        new Thread(task, "download").start();
    }

    private void done(String url) {
        synchronized (running) {
            running.remove(url);
        }
    }

    /** Last path segment of the url (query dropped), with "_<version>" before its extension. */
    static String fileName(String url, String version) {
        String path = Uri.parse(url).getLastPathSegment();
        String name = TextUtils.isEmpty(path) ? "download_" + Integer.toHexString(url.hashCode()) : path;
        if (!TextUtils.isEmpty(version)) {
            int dot = name.lastIndexOf('.');
            name = dot > 0 ? name.substring(0, dot) + "_" + version + name.substring(dot) : name + "_" + version;
        }
        return name;
    }

    /** Opens the system installer through the app's FileProvider (the first provider extending FileProvider in the manifest). */
    private static void install(File apk) {
        Context context = BaseApp.instance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String authority = fileProviderAuthority(context);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && authority != null) {
                uri = FileProvider.getUriForFile(context, authority, apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String fileProviderAuthority(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    try {
                        if (FileProvider.class.isAssignableFrom(Class.forName(provider.name))) {
                            return provider.authority.split(";")[0];
                        }
                    } catch (ClassNotFoundException ignored) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
