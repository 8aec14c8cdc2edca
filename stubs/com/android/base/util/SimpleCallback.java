// Stand-in for the maker's base library (com.android.base): callback without a value.
package com.android.base.util;

public interface SimpleCallback {
    void back();
}
