package com.meltezo.adsdkgroup.a;

import com.meltezo.adsdkgroup.callback.AdLoadCallback;

/**
 * The load callback under its obfuscated name.
 */
public interface a_2<T> extends AdLoadCallback<T> {
}
