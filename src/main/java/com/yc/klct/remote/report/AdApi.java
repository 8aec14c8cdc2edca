package com.yc.klct.remote.report;

import com.yc.klct.ad.core.config.AdSlot;
import com.yc.klct.remote.callback.ApiResponse;
import com.yc.klct.remote.model.VmResultInt;

import io.reactivex.Observable;

/**
 * Ad reports: a reward video's eCPM, and the reward of an ad slot.
 */
public class AdApi extends BaseApi {
    private static final AdApi INSTANCE = new AdApi();

    public static AdApi getInstance() {
        return INSTANCE;
    }

    /**
     * @param sign the signed "userId_time_appId", see RewardVideoLoader
     */
    public Observable<ApiResponse<Boolean>> claimNum(String sign, int ecpm) {
        return post("ad/ecpm", Boolean.class, "sign", sign, "ecpm", ecpm);
    }

    public Observable<ApiResponse<VmResultInt>> reportAward(AdSlot slot, int taskId) {
        return post("ad/award", VmResultInt.class, "slot", slot.id, "taskId", taskId);
    }
}
