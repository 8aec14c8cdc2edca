/*
 * Singleton with two start-up calls. openApp reads a VmMj result, and reportChannel sends its two
 * strings as form fields.
 */
package com.yc.klct.remote.report;

import com.yc.klct.remote.callback.ApiResponse;
import com.yc.klct.remote.model.VmMj;

import io.reactivex.Observable;

/**
 * Start-up: the review switch, and reports of where an install came from.
 */
public class StartupApi extends BaseApi {
    private static final StartupApi INSTANCE = new StartupApi();

    public static StartupApi getInstance() {
        return INSTANCE;
    }

    public Observable<ApiResponse<VmMj>> openApp() {
        return post("app/open", VmMj.class);
    }

    /**
     * With Object.class, Gson reads any result into plain maps, lists, strings, numbers or
     * booleans.
     */
    public Observable<ApiResponse<Object>> reportChannel(String type, String pkgName) {
        return post("app/reportChannel", Object.class, "type", type, "pkgName", pkgName);
    }
}
