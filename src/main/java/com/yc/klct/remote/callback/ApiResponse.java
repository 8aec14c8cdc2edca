package com.yc.klct.remote.callback;

/**
 * The envelope of every answer: {"code":0,"message":"...","result":...}. code 0 is success, result
 * may then be absent (null); any other code is a failure described by message.
 */
public class ApiResponse<T> {
    public int code;
    public String message;
    public T result;
}
