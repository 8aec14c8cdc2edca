package com.meltezo.adsdkgroup.callback;

/**
 * Result of one ad load: the loaded ad, or the reason it failed.
 */
public interface AdLoadCallback<T> {
    void onAdLoad(T ad);

    void onAdFail(String msg);
}
