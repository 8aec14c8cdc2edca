package com.meltezo.adsdkgroup.listener;

/**
 * Outcome of an ad URL handled by AccountManager.handleUrl, in the closed/error form.
 */
public interface AdListener {
    void onAdClosed();

    void onAdError(int errorCode);
}
