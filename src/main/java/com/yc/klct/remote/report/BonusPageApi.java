/*
 * Singleton with one call: fetchDragonPage posts the common parameters to "bonus/page" and reads
 * the envelope's result as VmBonusPageInfo.
 */
package com.yc.klct.remote.report;

import com.yc.klct.remote.callback.ApiResponse;
import com.yc.klct.remote.model.VmBonusPageInfo;

import io.reactivex.Observable;

public class BonusPageApi extends BaseApi {
    private static final BonusPageApi INSTANCE = new BonusPageApi();

    public static BonusPageApi getInstance() {
        return INSTANCE;
    }

    public Observable<ApiResponse<VmBonusPageInfo>> fetchDragonPage() {
        return post("bonus/page", VmBonusPageInfo.class);
    }
}
