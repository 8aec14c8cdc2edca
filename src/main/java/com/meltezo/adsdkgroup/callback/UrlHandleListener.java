package com.meltezo.adsdkgroup.callback;

/**
 * Outcome of an ad URL handled by AccountManager.handleUrl.
 */
public interface UrlHandleListener {
    void onSuccess();

    void onError(int code);
}
