package com.meltezo.adsdkgroup.callback;

/**
 * Told of each ad a cache loader gets, and once when it has gone through all its types.
 */
public interface CacheLoadCallback<T> {
    void onLoad(T ad);

    void onFinish();
}
