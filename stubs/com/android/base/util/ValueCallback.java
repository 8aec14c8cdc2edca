// Stand-in for the maker's base library (com.android.base): callback handing back one value.
package com.android.base.util;

public interface ValueCallback<T> {
    void back(T value);
}
