/*
 * Singleton with one call: fetchShareUrl posts only the common parameters to "share/url" and reads
 * the result as VmShareUrl.
 */
package com.yc.klct.remote.report;

import com.yc.klct.remote.callback.ApiResponse;
import com.yc.klct.remote.model.VmShareUrl;

import io.reactivex.Observable;

public class ShareUrlApi extends BaseApi {
    private static final ShareUrlApi INSTANCE = new ShareUrlApi();

    public static ShareUrlApi getInstance() {
        return INSTANCE;
    }

    public Observable<ApiResponse<VmShareUrl>> fetchShareUrl() {
        return post("share/url", VmShareUrl.class);
    }
}
