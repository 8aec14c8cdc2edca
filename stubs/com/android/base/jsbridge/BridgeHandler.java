// Stand-in for the maker's base library (com.android.base): receives a web page's bridge call and its callback for the answer.
package com.android.base.jsbridge;

public interface BridgeHandler {
    void handler(String data, BridgeCallback function);
}
