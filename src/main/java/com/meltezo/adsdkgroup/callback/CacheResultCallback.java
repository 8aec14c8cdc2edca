package com.meltezo.adsdkgroup.callback;

/**
 * Answer of a cache manager's getAd: no cache config for the type, a cached ad, no usable ad, and
 * the number of ads to load again.
 */
public interface CacheResultCallback<T> {
    void noConfig();

    void loaded(T ad);

    void noCache();

    void loadMore(int num);
}
