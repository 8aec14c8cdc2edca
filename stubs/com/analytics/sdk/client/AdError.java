// Stand-in for the analytics aggregation ad SDK ("JH", ad service, not rebuilt): a load error.
package com.analytics.sdk.client;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AdError{code=" + errorCode + ", message='" + errorMessage + "'}";
    }
}
