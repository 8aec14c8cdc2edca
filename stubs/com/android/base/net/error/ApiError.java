// Stand-in for the maker's base library (com.android.base): an API failure (server code + message, or a transport error) with a user-facing text.
package com.android.base.net.error;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ApiError extends Exception {
    /** Code of errors that did not come from the server's answer (transport, parsing). */
    public static final int CODE_LOCAL = -1;

    private final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiError(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = cause instanceof ApiError ? ((ApiError) cause).code : CODE_LOCAL;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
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
