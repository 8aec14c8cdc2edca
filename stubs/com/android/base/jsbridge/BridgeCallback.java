// Stand-in for the maker's base library (com.android.base): answers a web page's bridge call.
package com.android.base.jsbridge;

public interface BridgeCallback {
    void onCallBack(String data);
}
