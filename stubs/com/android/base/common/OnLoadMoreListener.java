// Stand-in for the maker's base library (com.android.base): called when a list has scrolled to its last row.
package com.android.base.common;

public interface OnLoadMoreListener {
    void onLoadMore();
}
