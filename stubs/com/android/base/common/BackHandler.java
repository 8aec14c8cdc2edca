// Stand-in for the maker's base library (com.android.base): handler a dialog calls back on its action.
package com.android.base.common;

public interface BackHandler {
    void back();
}
