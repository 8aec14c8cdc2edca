package com.meltezo.adsdkgroup.c;

/**
 * The ad log switch under its obfuscated name. It is the same switch as SdkLogger.showLog: the
 * logger keeps the two fields equal, taking whichever was written last.
 */
public class l {
    public static boolean a;
}
