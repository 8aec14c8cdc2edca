// Stand-in for the maker's base library (com.android.base): one OkHttp download to a file, reporting start, progress, completion and errors on the main thread.
package com.android.base.helper.download;

import android.os.Handler;
import android.os.Looper;

import com.android.base.net.NetClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {
    public interface Listener {
        void onStart(long total);

        void onProgress(long current, long total);

        void onComplete(File file);

        void onError(String message);
    }

    private final String url;
    private final File file;
    private final Listener listener;

    DownloadTask(String url, File file, Listener listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    /** Downloads into "<file>.tmp" and renames it when the body is complete. */
    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        File tmp = new File(file.getPath() + ".tmp");
        Request request = new Request.Builder().url(url).build();
        try (Response response = NetClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            main.post(() -> listener.onStart(total));
            long done = 0;
            long lastPercent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long percent = total > 0 ? done * 100 / total : done >> 16;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        long current = done;
                        main.post(() -> listener.onProgress(current, total));
                    }
                }
            }
            if (file.exists()) {
                file.delete();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot save " + file);
            }
            main.post(() -> listener.onComplete(file));
        } catch (IOException | RuntimeException e) {
            tmp.delete();
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            main.post(() -> listener.onError(message));
        }
    }
}
