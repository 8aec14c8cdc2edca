package com.meltezo.adsdkgroup.listener;

import android.view.View;

/**
 * Reward video listener: the video ads fire onAdClick, onAdShow, onRewardVerify, onAdClose,
 * onVideoComplete, onDownloadStart and onSkippedVideo. g(), h(), i() and a(long, long) are not fired.
 */
public abstract class RewardVideoAdListener {
    public abstract void onAdClick(View v);

    public abstract void onAdShow();

    public abstract void onRewardVerify();

    public abstract void onAdClose();

    public abstract void onVideoComplete();

    public abstract void onDownloadStart();

    public abstract void onSkippedVideo();

    public abstract void g();

    public abstract void h();

    public abstract void i();

    public abstract void a(long totalTimer, long timer);
}
