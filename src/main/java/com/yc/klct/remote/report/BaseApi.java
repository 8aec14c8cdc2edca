package com.yc.klct.remote.report;

import com.alibaba.fastjson.JSONObject;
import com.android.base.net.ApiEnvironment;
import com.android.base.net.NetClient;
import com.android.base.net.error.ApiError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yc.klct.remote.callback.ApiResponse;
import com.yc.klct.share.ParamsBuilder;

import java.lang.reflect.Type;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One API call: a form POST of the common parameters plus the method's own to the base URL + path,
 * made on the io scheduler and answered on the main thread as the response envelope.
 */
abstract class BaseApi {
    private static final Gson GSON = new Gson();

    /**
     * @param resultType the type of the envelope's result
     * @param pairs      the method's own parameters: key, value, key, value...; null values are left out
     */
    protected <T> Observable<ApiResponse<T>> post(String path, Type resultType, Object... pairs) {
        ParamsBuilder builder = ParamsBuilder.create().buildCommonParams();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            builder.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        JSONObject params = builder.getParams();
        String url = ApiEnvironment.getBaseUrl() + path;
        Type envelopeType = TypeToken.getParameterized(ApiResponse.class, resultType).getType();
        return Observable.fromCallable(() -> BaseApi.<T>execute(url, params, envelopeType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static <T> ApiResponse<T> execute(String url, JSONObject params, Type envelopeType) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = NetClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiError(response.code(), "HTTP " + response.code() + " " + response.message());
            }
            ResponseBody body = response.body();
            ApiResponse<T> envelope = body == null ? null : GSON.fromJson(body.string(), envelopeType);
            if (envelope == null) {
                throw new ApiError(-1, "empty response");
            }
            return envelope;
        }
    }
}
