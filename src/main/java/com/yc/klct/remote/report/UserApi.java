/*
 * Singleton for the account calls, each a form POST through BaseApi.post. The parameters are
 * gathered when the method is called, and the request runs once per subscription. register and
 * bindWechat both read a VmAccessKey result. The two apprentice lists read List<VmApprenticeIndex>
 * and differ only in path and the extra "status" field.
 */
package com.yc.klct.remote.report;

import com.google.gson.reflect.TypeToken;
import com.meltezo.lib_tongdun.TongdunManager;
import com.yc.klct.remote.callback.ApiResponse;
import com.yc.klct.remote.model.VmAccessKey;
import com.yc.klct.remote.model.VmAccount;
import com.yc.klct.remote.model.VmApprenticeIndex;
import com.yc.klct.remote.model.VmResultBoolean;
import com.yc.klct.remote.model.VmUserInfo;
import com.yc.klct.remote.model.VmVersion;

import java.util.List;

import io.reactivex.Observable;

/**
 * Account: silent registration, WeChat login, profile, location, invite records, version check.
 */
public class UserApi extends BaseApi {
    private static final UserApi INSTANCE = new UserApi();

    public static UserApi getInstance() {
        return INSTANCE;
    }

    public Observable<ApiResponse<VmAccessKey>> register() {
        return post("user/register", VmAccessKey.class);
    }

    public Observable<ApiResponse<VmResultBoolean>> uploadLbs(double latitude, double longitude) {
        // Each coordinate goes out via String.valueOf. For example, 31.2304 is sent as "31.2304",
        // but a value below 0.001 in size, such as 0.0001, is sent as "1.0E-4".
        return post("user/lbs", VmResultBoolean.class, "lat", latitude, "lng", longitude);
    }

    public Observable<ApiResponse<VmUserInfo>> fetchUserInfo() {
        return post("user/info", VmUserInfo.class);
    }

    public Observable<ApiResponse<VmAccessKey>> bindWechat(String code) {
        // TongdunManager.token is read when bindWechat is called, not when the Observable is
        // subscribed, so the value sent is the one held at call time.
        return post("user/bindWechat", VmAccessKey.class, "code", code, "blackBox", TongdunManager.token);
    }

    /**
     * @param status 1 active apprentices, 0 inactive ones
     */
    public Observable<ApiResponse<List<VmApprenticeIndex>>> getApprenticeList(int page, int size, int status) {
        // The TypeToken keeps the list's element type so Gson builds VmApprenticeIndex items.
        // page, size and status go out as decimal strings.
        return post("user/apprentices", new TypeToken<List<VmApprenticeIndex>>() {
        }.getType(), "page", page, "size", size, "status", status);
    }

    public Observable<ApiResponse<List<VmApprenticeIndex>>> getTusunList(int page, int size) {
        return post("user/tusun", new TypeToken<List<VmApprenticeIndex>>() {
        }.getType(), "page", page, "size", size);
    }

    public Observable<ApiResponse<VmAccount>> fetchHomepage() {
        return post("user/homepage", VmAccount.class);
    }

    public Observable<ApiResponse<VmVersion>> checkVersion() {
        return post("user/version", VmVersion.class);
    }
}
