// Stand-in for the maker's base library (com.android.base): an API failure (the server's message, or a transport error) with a user-facing text; the server code is not kept, nothing reads it.
package com.android.base.net.error;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ApiError extends Exception {
    public ApiError(int code, String message) {
        super(message);
    }

    public ApiError(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    /** The server's message; for transport errors a fixed hint, since their messages are not meant for users. */
    public String getDisplayMessage() {
        Throwable cause = getCause();
        if (cause instanceof SocketTimeoutException) {
            return "网络超时，请稍后重试";
        }
        if (cause instanceof UnknownHostException || cause instanceof IOException) {
            return "网络异常，请检查网络后重试";
        }
        String message = getMessage();
        return message == null || message.isEmpty() ? "请求失败，请稍后重试" : message;
    }
}
