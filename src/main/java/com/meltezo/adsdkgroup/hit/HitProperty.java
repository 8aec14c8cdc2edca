/*
 * Collects an event name and free properties, then sends them as one JSON hit through
 * SdkLoaderAd.hitAd(event, map). Properties keep the order they were put in, and putting a key
 * again replaces its value.
 */
package com.meltezo.adsdkgroup.hit;

import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.loader.ResponseObserver;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.loader.convert.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A free-form SDK event: HitProperty.hit(event).put(key, value)...send() reports it to the ad
 * backend's hitAd.
 */
public class HitProperty {
    private final String event;
    private final Map<String, Object> props = new LinkedHashMap<>();

    private HitProperty(String event) {
        this.event = event;
    }

    public static HitProperty hit(String event) {
        return new HitProperty(event);
    }

    public HitProperty put(String key, Object value) {
        props.put(key, value);
        return this;
    }

    public void send() {
        SdkLogger.log("hit " + event + " " + props);
        // No composite is given, so the call cannot be cancelled and a failure is only logged.
        SdkLoaderAd.getInstance().hitAd(event, props).subscribe(new ResponseObserver<BaseResponse>(null) {
            @Override
            public void onSuccess(BaseResponse response) {
            }
        });
    }
}
