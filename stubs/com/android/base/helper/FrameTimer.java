// Stand-in for the maker's base library (com.android.base): start-time stamps of the app and its first screen.
package com.android.base.helper;

public class FrameTimer {
    public static long appStartTime;
    public static long startTime;
}
