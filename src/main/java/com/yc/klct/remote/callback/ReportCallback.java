package com.yc.klct.remote.callback;

import com.android.base.net.error.ApiError;

/**
 * Fire and forget: the answer and any failure are ignored, nothing is shown.
 */
public class ReportCallback extends ApiCallback<Object> {

    public ReportCallback() {
        super(null);
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void onFailure(ApiError error) {
    }
}
