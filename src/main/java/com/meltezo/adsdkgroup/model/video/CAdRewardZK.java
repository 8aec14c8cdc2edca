/*
 * Wraps a server-delivered ad entry as a reward ad that opens a timed reading screen on the ad's
 * click URL instead of playing a video. Nothing is fetched in loadAd. Showing reports an exposure
 * and a click, registers this instance in the shared ConfigStore under "zkReward", and then starts
 * ReadTaskActivity with a ReadTask built from the entry.
 */
package com.meltezo.adsdkgroup.model.video;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meltezo.adsdkgroup.activity.ReadTaskActivity;
import com.meltezo.adsdkgroup.common.ConfigStore;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.hit.HitData;
import com.meltezo.adsdkgroup.loader.ResponseObserver;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.loader.convert.BaseResponse;
import com.meltezo.adsdkgroup.model.AdEntity;
import com.meltezo.adsdkgroup.model.task.ReadTask;
import com.meltezo.adsdkgroup.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CAdRewardZK extends CAdVideoBase<AdEntity.AdExt> {

    public CAdRewardZK(AdEntity.AdExt ad, BaseAdRequestConfig config) {
        super(ad, config);
    }

    @Override
    public void loadAd() {

    }

    @Override
    public void showAd(Fragment fragment) {
        // Delegates to the Activity overload, so both entry points register the instance and
        // launch the same screen. A Fragment with no attached activity shows nothing.
        if (fragment != null && fragment.getActivity() != null) {
            showAd(fragment.getActivity());
        }
    }

    @Override
    public void renderDraw(ViewGroup viewGroup) {
        super.renderDraw(viewGroup);
    }

    @Override
    public void showAd(Activity activity) {
        super.showAd(activity);
        hit("exposure", false);

        // The click is reported through SdkLoaderAd as soon as the screen opens, not on a tap. The
        // launch below does not wait for the report, and onSuccess ignores the response.
        HitData hitData = new HitData("click", config.getAdid(),
                false, 0, config.getAdPage(), 0, false,false);
        SdkLoaderAd.getInstance().hitAd(hitData).subscribe(new ResponseObserver<BaseResponse>(null) {
            @Override
            public void onSuccess(BaseResponse response) {
            }
        });
        // Stored before startActivity, so the entry already exists when ReadTaskActivity starts.
        ConfigStore.getInstance().put("zkReward", this);
        // Every field except clkUrl is fixed here; only the click URL comes from the ad entry. The
        // task travels as the "data" extra alongside the reward and task flags.
        ReadTask task = new ReadTask();
        task.readTime = 31;
        task.openType = 2;
        task.clkUrl = adEntity.clkUrl;
        task.twiceJump = false;
        task.twiceJumpTime = 0;
        task.clickEarnType = 2;
        Intent intent = new Intent(activity,ReadTaskActivity.class);
        intent.putExtra("data",task);
        intent.putExtra("isReward",true);
        intent.putExtra("isTask",true);
        activity.startActivity(intent);
    }

    @Override
    public int getAdType() {
        return 100;
    }

    @Override
    public int getRenderType() {
        return 1;
    }

    @Override
    public String getTitle() {
        // Falls back to content when title is null or empty; content may itself be empty.
        return StringUtils.isNotEmpty(adEntity.title) ? adEntity.title : adEntity.content;
    }

    @Override
    public List<String> getImgUrls() {
        // A fresh list with at most one element, the cover image; it is empty when no cover URL is
        // set.
        List<String> imgUrls = new ArrayList<>();
        if(StringUtils.isNotEmpty(adEntity.coverImageUrl)){
            imgUrls.add(adEntity.coverImageUrl);
        }
        return imgUrls;
    }
}
