// Stand-in for the maker's base library (com.android.base): adapts DownloadTask events to the Callback form (onStart, onProgress, onFinish, onFail).
package com.android.base.helper.download;

import java.io.File;

public class DownloadListener implements DownloadTask.Listener {
    public interface Callback {
        void onStart(long total);

        void onProgress(long progress, long total);

        void onFinish(File file);

        void onFail(String error);
    }

    private final Callback callback;

    DownloadListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(long total) {
        callback.onStart(total);
    }

    @Override
    public void onProgress(long current, long total) {
        callback.onProgress(current, total);
    }

    @Override
    public void onComplete(File file) {
        callback.onFinish(file);
    }

    @Override
    public void onError(String message) {
        callback.onFail(message);
    }
}
