/*
 * Singleton for four form POSTs made through BaseApi.post. The two invite-code calls send the code
 * under "inviteCode" to different paths and read different result types, while the invite page and
 * the carousel send only the common parameters.
 */
package com.yc.klct.remote.report;

import com.google.gson.reflect.TypeToken;
import com.yc.klct.remote.callback.ApiResponse;
import com.yc.klct.remote.model.VmBindMaster;
import com.yc.klct.remote.model.VmCarousel;
import com.yc.klct.remote.model.VmInvitePage;
import com.yc.klct.remote.model.VmMasterInfo;

import java.util.List;

import io.reactivex.Observable;

/**
 * Inviter look-up and binding, the invite page, the marquee.
 */
public class FriendApi extends BaseApi {
    private static final FriendApi INSTANCE = new FriendApi();

    public static FriendApi getInstance() {
        return INSTANCE;
    }

    public Observable<ApiResponse<VmMasterInfo>> submitBound(String inviteCode) {
        return post("friend/master", VmMasterInfo.class, "inviteCode", inviteCode);
    }

    public Observable<ApiResponse<VmBindMaster>> bindMaster(String inviteCode) {
        return post("friend/bindMaster", VmBindMaster.class, "inviteCode", inviteCode);
    }

    public Observable<ApiResponse<VmInvitePage>> fetchInvitePage() {
        return post("friend/invitePage", VmInvitePage.class);
    }

    public Observable<ApiResponse<List<VmCarousel>>> fetchCarousel() {
        // An anonymous TypeToken subclass keeps the List<VmCarousel> element type, which a class
        // literal cannot express, so Gson builds VmCarousel items rather than maps.
        return post("friend/carousel", new TypeToken<List<VmCarousel>>() {
        }.getType());
    }
}
