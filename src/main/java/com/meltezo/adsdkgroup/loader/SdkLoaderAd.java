/*
 * Builds and runs the ad backend's HTTP requests with one shared OkHttpClient. Each URL is the
 * base URL plus a path plus the common query parameters from url(). GET calls add their own
 * parameters to the query; POST calls send a JSON body made by GsonUtils. Calls that return an
 * Observable are lazy: call() runs the request on the io scheduler only when subscribed, parses
 * the body into the given type and delivers on the main thread, turning HTTP errors and empty
 * answers into onError. Tracking calls use fire() instead, which queues the request and only
 * closes or logs the answer.
 */
package com.meltezo.adsdkgroup.loader;

import android.view.ViewGroup;

import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.api.VmAd3rd;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.hit.HitData;
import com.meltezo.adsdkgroup.hit.UserProperty;
import com.meltezo.adsdkgroup.loader.convert.BaseResponse;
import com.meltezo.adsdkgroup.model.task.AdConfig;
import com.meltezo.adsdkgroup.model.task.AdDownLoadTaskConfig;
import com.meltezo.adsdkgroup.model.task.DownLoadWakeUpTask;
import com.meltezo.adsdkgroup.utils.GsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The ad backend's HTTP API. The base URL is the system property "klct.ad.url" when set, else
 * DEFAULT_URL. Each call sends the common parameters (app ids, user, token, version) in the query,
 * runs off the main thread and answers on it.
 */
public class SdkLoaderAd {
    public static final String DEFAULT_URL = "https://ad-api.example/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily under the class lock in getInstance; every caller shares it and its client.
     */
    private static SdkLoaderAd instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized SdkLoaderAd getInstance() {
        if (instance == null) {
            instance = new SdkLoaderAd();
        }
        return instance;
    }

    public static String getBaseUrl() {
        // Read on every request, so setting the property redirects later calls without a new
        // instance.
        return System.getProperty("klct.ad.url", DEFAULT_URL);
    }

    /**
     * The config of the app's ad position: which ad to load, its fallback, the caches.
     *
     * @param kind the loader asking: "ad", "video" or "splash"
     */
    public Observable<AdConfig> getAdConfig(BaseAdRequestConfig config, String kind) {
        // The LinkedHashMap keeps the query in this order. Numbers and booleans go out through
        // String.valueOf, e.g. goldPosition=true, and a null adPage goes out as an empty value.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("kind", kind);
        params.put("posId", config.getRequestPosid());
        params.put("width", config.getAdWidth());
        params.put("height", config.getAdHeight());
        params.put("adPage", config.getAdPage());
        params.put("position", config.getHitAdPosition());
        params.put("goldPosition", config.isGoldPosition());
        return call(get("getAdConfig", params), AdConfig.class);
    }

    /**
     * The backend's own ad.
     */
    public Observable<VmAd3rd> ad3rd(long adId) {
        Map<String, Object> params = new HashMap<>();
        params.put("adId", adId);
        return call(get("ad3rd", params), VmAd3rd.class);
    }

    public Observable<BaseResponse> hitAd(HitData data) {
        // HitData's fields become the JSON body under their field names; the query carries only
        // the common parameters.
        return call(post("hitAd", GsonUtils.get().toJson(data)), BaseResponse.class);
    }

    /**
     * A hit with free properties: {"event": event, ...props}.
     */
    public Observable<BaseResponse> hitAd(String event, Map<String, Object> props) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("event", event);
        // props are added after event, so a property named event replaces the event name.
        body.putAll(props);
        return call(post("hitAd", GsonUtils.get().toJson(body)), BaseResponse.class);
    }

    /**
     * Reports the exposure of an API ad with its pv URLs and the size it was shown at.
     */
    public void adApiExposureTracks(List<String> urls, ViewGroup viewGroup) {
        // Null or empty URLs send nothing.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("urls", urls);
        // Without a container the size is reported as 0 by 0, and a container not yet laid out
        // also reports 0.
        body.put("width", viewGroup == null ? 0 : viewGroup.getWidth());
        body.put("height", viewGroup == null ? 0 : viewGroup.getHeight());
        fire(post("adApiExposureTracks", GsonUtils.get().toJson(body)));
    }

    /**
     * GETs a tracking URL as given (a relative one against the base URL); the answer is not read.
     */
    public void adTrack(String url) {
        // HttpUrl.parse gives null for anything that is not an absolute http or https URL; that
        // text is then resolved against the base URL, e.g. "track?id=5" becomes that path under
        // the base.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            httpUrl = HttpUrl.get(getBaseUrl()).resolve(url);
        }
        // resolve gives null when the text cannot form a URL even relative to the base; the track
        // is then dropped with a log line.
        if (httpUrl == null) {
            SdkLogger.log("adSdk **** bad track url:" + url);
            return;
        }
        fire(new Request.Builder().url(httpUrl).build());
    }

    public Observable<AdDownLoadTaskConfig> getDownLoadTaskConfig() {
        // Only the common parameters are sent.
        return call(get("getDownLoadTaskConfig", new HashMap<String, Object>()), AdDownLoadTaskConfig.class);
    }

    public Observable<DownLoadWakeUpTask> getDownLoadWakeUp() {
        return call(get("getDownLoadWakeUp", new HashMap<String, Object>()), DownLoadWakeUpTask.class);
    }

    private HttpUrl.Builder url(String path) {
        // addPathSegments splits the path on slashes. HttpUrl.get throws IllegalArgumentException
        // for a base URL that is not valid http or https, and that happens while the request is
        // built, before any Observable exists.
        HttpUrl.Builder builder = HttpUrl.get(getBaseUrl()).newBuilder().addPathSegments(path);
        AccountManager account = AccountManager.getInstance();
        UserProperty user = account.getUserInfo();
        // Nulls become empty strings, so every common parameter is always present. userId and
        // product are empty when no user is set.
        builder.addQueryParameter("appId", nonNull(account.getAppId()));
        builder.addQueryParameter("cAppId", nonNull(account.getCAppId()));
        builder.addQueryParameter("userId", user == null ? "" : String.valueOf(user.getUserid()));
        builder.addQueryParameter("product", user == null ? "" : nonNull(user.getProduct()));
        builder.addQueryParameter("token", nonNull(account.getToken()));
        builder.addQueryParameter("version", nonNull(account.getVersionName()));
        return builder;
    }

    private Request get(String path, Map<String, Object> params) {
        HttpUrl.Builder builder = url(path);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // A null value is sent as an empty parameter rather than left out.
            builder.addQueryParameter(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        return new Request.Builder().url(builder.build()).build();
    }

    private Request post(String path, String json) {
        return new Request.Builder().url(url(path).build()).post(RequestBody.create(JSON, json)).build();
    }

    private <T> Observable<T> call(final Request request, final Class<T> type) {
        // fromCallable waits for subscription, and each subscription sends the request again.
        return Observable.fromCallable(() -> {
            // try-with-resources closes the response and its body on every path, the throws below
            // included.
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body becomes an IOException, which reaches onError
                // and so ResponseObserver.onFailure.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " " + request.url().encodedPath());
                }
                T result = GsonUtils.get().fromJson(body.string(), type);
                // Gson gives null for an empty body, and RxJava does not accept null from a
                // callable, so the null is turned into an IOException with the path.
                if (result == null) {
                    throw new IOException("empty answer " + request.url().encodedPath());
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void fire(Request request) {
        // enqueue runs on OkHttp's own threads, not the main thread, and nothing is handed back to
        // the caller.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SdkLogger.log("adSdk **** track fail:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not read; closing releases the connection.
                response.close();
            }
        });
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
