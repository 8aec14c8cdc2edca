package com.meltezo.adsdkgroup.view.jsbridge;

/**
 * Answers one page message; the answer goes to the page callback given with that message.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
