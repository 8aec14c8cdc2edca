// Stand-in for the maker's base library (com.android.base): listener called back when an overlay closes.
package com.android.base.listener;

public interface BackListener {
    void back();
}
