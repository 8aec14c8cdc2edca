package com.meltezo.adsdkgroup.loader.convert;

/**
 * Fields every ad backend answer carries; code 0 is success. The answer models extend it.
 */
public class BaseResponse {
    public int code;
    public String message;
}
