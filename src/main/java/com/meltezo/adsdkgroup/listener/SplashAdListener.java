package com.meltezo.adsdkgroup.listener;

/**
 * Splash listener: the splash ads fire onAdClick, onAdShow, onAdFail, onAdSkip and onTimeOver.
 */
public abstract class SplashAdListener {
    public abstract void onAdClick();

    public abstract void onAdShow();

    public abstract void onAdFail(String msg);

    public abstract void onAdSkip();

    public abstract void onTimeOver();
}
