/*
 * Wraps a server-delivered ad entry as a reward video whose playback is handed to
 * ApiRewardVideoActivity. Showing from an Activity registers this instance in ConfigStore under
 * "apiVideo" and starts that screen, while loadAd does nothing.
 */
package com.meltezo.adsdkgroup.model.video;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meltezo.adsdkgroup.activity.ApiRewardVideoActivity;
import com.meltezo.adsdkgroup.common.ConfigStore;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.model.AdEntity;
import com.meltezo.adsdkgroup.utils.StringUtils;

import java.util.List;

public class CAdVideoApi extends CAdVideoBase<AdEntity.AdExt> {

    public CAdVideoApi(AdEntity.AdExt ad, BaseAdRequestConfig config) {
        super(ad, config);
    }

    @Override
    public void loadAd() {
        //服务端广告本地先不做处理
    }

    /**
     * Unlike the Activity overload, this is empty, so showing from a Fragment launches nothing.
     */
    @Override
    public void showAd(Fragment fragment) {
    }

    @Override
    public void renderDraw(ViewGroup viewGroup) {
        super.renderDraw(viewGroup);
    }

    @Override
    public void showAd(Activity activity) {
        super.showAd(activity);
        ConfigStore.getInstance().put("apiVideo", this);
        Intent intent = new Intent(activity,ApiRewardVideoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getAdType() {
        return config.getAdType();
    }

    @Override
    public int getRenderType() {
        return 1;
    }

    @Override
    public String getTitle() {
        return StringUtils.isNotEmpty(adEntity.title) ? adEntity.title : adEntity.content;
    }

    @Override
    public List<String> getImgUrls() {
        // Returns the entry's own list rather than a copy, so the result is null when imgs is
        // unset.
        return adEntity.imgs;
    }
}
