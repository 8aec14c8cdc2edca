/*
 * Keeps one shared location session. start builds a fresh SDK client for a single low-power fix
 * that includes an address, and the inner listener stores the coordinates and address, then passes
 * the result to the registered callbacks. Latitude and longitude are static and start at 0.0, so
 * readers see zeros until the first successful fix. A successful fix stops and drops the client; a
 * failed one leaves it running.
 */
package com.yc.klct.share;

import com.android.base.helper.Logger;
import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.yc.klct.application.App;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {
    private static double latitude;//纬度
    private static double longitude;//经度
    private LocationClient client = null;
    private final LocationListener listener = new LocationListener();
    private Address address;
    private final List<LocationCallback> callbacks = new ArrayList<>();

    private boolean locationFailed;

    /**
     * 单例
     */
    private LocationHelper() {
    }

    /**
     * The holder class loads on the first getInstance call, which gives lazy, thread-safe creation
     * of the single instance.
     */
    private static class SingletonHolder {
        static LocationHelper instance = new LocationHelper();
    }

    public static LocationHelper getInstance() {
        return SingletonHolder.instance;
    }

    public LocationHelper start() {
        // A client from an earlier start that got no fix is still running.
        stop();
        try {
            client = new LocationClient(App.instance());//声明LocationClient类
            client.registerLocationListener(listener);//注册监听函数
            // initOption writes into client, so it must follow the constructor; an exception is
            // only printed and leaves the client unstarted, and this is still returned for
            // chaining.
            initOption();
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    //初始化定位参数
    private void initOption() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//可选，设置定位模式

        option.setIsNeedAddress(true);//可选，返回的定位结果包含地址信息。
        option.setCoorType("bd09ll");//可选，设置返回的定位结果坐标系
        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次
        option.setOpenGps(true);//可选，设置是否使用gps
        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false);//可选，设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(true);//可选，设置是否收集Crash信息
        option.setWifiCacheTimeOut(5 * 60 * 1000);//可选，设置WiFi缓存的有效期
        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果
        client.setLocOption(option);
    }

    public void stop() {
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Null and already-registered callbacks are ignored, so each callback is notified at most once
     * per result.
     */
    public void addListener(LocationCallback listener) {
        if (listener != null && !callbacks.contains(listener))
            callbacks.add(listener);
    }

    public void clearListeners() {
        try {
            if (callbacks != null) {
                callbacks.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface LocationCallback {
        /**
         * @param locationFailed
         * @return 是否执行定位结束回调状态， true:会remove, false:保持监听
         */
        boolean onGetLocation(double latitude, double longitude, boolean locationFailed);
    }

    public class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
            double newLatitude = location.getLatitude();//获取纬度信息
            double newLongitude = location.getLongitude();//获取经度信息
            int locType = location.getLocType();
            // Double.MIN_VALUE marks a result with no position; the previous coordinates and
            // address are kept and passed on with the failure flag set.
            if (newLatitude == Double.MIN_VALUE) {
                locationFailed = true;
                Logger.log("定位失败, 错误码:", new Object[]{locType});
            } else {
                latitude = newLatitude;
                longitude = newLongitude;
                address = location.getAddress();
                locationFailed = false;
                // stop sets client to null, so the next start builds a new client.
                LocationHelper.this.stop();
                Logger.log("##== lbs baidu ", latitude, longitude, locType, address.adcode, address.province, address.city, address.district, address.street, "listeners: ", callbacks);
            }

            //从后往前更新，因为有删除操作
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                LocationCallback callback = callbacks.get(i);
                // TypeCriteriaException: 定位失败的错误码
                if (callback.onGetLocation(latitude, longitude, locationFailed || locType == BDLocation.TypeCriteriaException || latitude == 0 && longitude == 0)) {
                    callbacks.remove(callback);
                }
            }
        }
    }
}
