// Stand-in for the maker's base library (com.android.base): a callback without a value.
package com.android.base.common;

public interface Callback {
    void back();
}
