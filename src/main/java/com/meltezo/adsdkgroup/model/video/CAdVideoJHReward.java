/*
 * Loads and shows a reward video through the analytics.sdk client, bridging its callbacks to this
 * SDK's listener and event hits. The constructor starts loading at once. When onAdLoaded delivers
 * a RewardAdController, it becomes adEntity and the AdLoadCallback is notified; only after that
 * does showAd play anything. Each playback callback forwards to rewardVideoAdListener when one is
 * set and records a named hit.
 */
package com.meltezo.adsdkgroup.model.video;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.analytics.sdk.client.AdError;
import com.analytics.sdk.client.AdRequest;
import com.analytics.sdk.client.video.RewardAdController;
import com.analytics.sdk.client.video.RewardVideoAdListener3;
import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;

public class CAdVideoJHReward extends CAdVideoBase<RewardAdController> {

    /**
     * Receives the load outcome; it may be null, in which case success and failure go unreported.
     */
    private AdLoadCallback adCallBack;
    private Activity activity;

    public CAdVideoJHReward(Activity activity, BaseAdRequestConfig config, AdLoadCallback callback) {
        super(null, config);
        this.adCallBack = callback;
        this.activity = activity;
        // Loading starts inside the constructor, so callbacks can fire before the caller has this
        // object; onAdLoad hands the instance over again.
        loadAd();
    }

    @Override
    public int getAdType() {
        // Codes above 10000 are divided by ten with integer division. For example, 10011 reports
        // 1001, while 10000 and 1001 pass through unchanged.
        if (config.getAdType() > 10000) {
            return config.getAdType() / 10;
        }
        return config.getAdType();
    }

    @Override
    public void loadAd() {
        // Stays empty when AccountManager has no user info, so the request is still sent.
        String userId = "";
        if(AccountManager.getInstance().getUserInfo()!=null){
            userId= AccountManager.getInstance().getUserInfo().getUserid()+"";
        }
        // The reward name and the amount of 100 are the same for every request.
        new AdRequest.Builder(activity)
                .setCodeId(config.getPosId())
                .setUserID(userId)
                .setRewardName("金币")
                .setRewardAmount(100)
                .setOnlyLoadData(true)
                .build()
                .loadRewardVideoAd(new RewardVideoAdListener3() {
                    @Override
                    public void onAdError(AdError error) {
                        // Only the message is passed on. adEntity stays null, so a later showAd
                        // does nothing.
                        if (adCallBack != null) {
                            adCallBack.onAdFail(error.getErrorMessage());
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (rewardVideoAdListener != null) {
                            rewardVideoAdListener.onAdClick(null);
                        }
                        hit("click", false);
                        // The inherited isClick flag is set after the click hit is recorded.
                        isClick = true;
                    }

                    @Override
                    public void onAdExposure() {

                    }

                    @Override
                    public void onAdShow() {
                        if (rewardVideoAdListener != null) {
                            rewardVideoAdListener.onAdShow();
                        }
                        hit("exposure",false);
                    }

                    @Override
                    public void onAdVideoCompleted() {
                        if (rewardVideoAdListener != null) {
                            rewardVideoAdListener.onVideoComplete();
                        }
                        hit("video_end", false);
                    }

                    @Override
                    public void onAdDismissed() {
                        if (rewardVideoAdListener != null) {
                            rewardVideoAdListener.onAdClose();
                        }
                        hit("close", false);
                    }

                    @Override
                    public void onAdLoaded(RewardAdController adController) {
                        // Storing the controller is what enables showAd; the caller is notified
                        // only after the success hit.
                        adEntity = adController;
                        hit("req_success_sdk", false);
                        if (adCallBack != null) {
                            adCallBack.onAdLoad(CAdVideoJHReward.this);
                        }
                    }

                    // Forwards the reward but records no hit, unlike the other playback events.
                    @Override
                    public void onReward() {
                        if (rewardVideoAdListener != null) {
                            rewardVideoAdListener.onRewardVerify();
                        }
                    }

                    @Override
                    public View getSkipView(Activity activity) {
                        return null;
                    }

                    @Override
                    public void onVideoCached(RewardAdController adController) {

                    }
                });
    }

    @Override
    public void showAd(Fragment fragment) {
        if(fragment!=null&&fragment.getActivity()!=null){
            showAd(fragment.getActivity());
        }
    }

    @Override
    public void showAd(Activity activity) {
        if(adEntity!=null){
            adEntity.showAd(activity);
        }
    }

    @Override
    public int getRenderType() {
        return 1;
    }
}
