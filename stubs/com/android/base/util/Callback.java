// Stand-in for the maker's base library (com.android.base): callback handing back one value (the one Callback<T>; callback.Callback and utils.Callback imports point here).
package com.android.base.util;

public interface Callback<T> {
    void back(T value);
}
