// Stand-in for the maker's base library (com.android.base): callback without a value, called when a flow is done.
package com.android.base.util;

public interface BackCallback {
    void back();
}
