// Stand-in for the Baidu location SDK (com.baidu.location): one-shot location from Android's LocationManager (last known fix, address by Geocoder), delivered on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Coordinates are the platform's WGS-84 values; the bd09ll conversion is not done. */
public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Looks up the newest last-known fix off the main thread, then hands it to every listener. */
    public void start() {
        started = true;
        new Thread(() -> {
            BDLocation result = locate();
            main.post(() -> {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(result);
                }
            });
        }, "bd-location").start();
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        Location best = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            List<String> providers = new ArrayList<>();
            if (option.openGps) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            providers.add(LocationManager.NETWORK_PROVIDER);
            providers.add(LocationManager.PASSIVE_PROVIDER);
            for (String provider : providers) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException | IllegalArgumentException ignored) {
                    // No location permission, or no such provider.
                }
            }
        }
        if (best == null) {
            return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, BDLocation.TypeCriteriaException, null);
        }
        int type = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        return new BDLocation(best.getLatitude(), best.getLongitude(), type, address(best));
    }

    /** Address fields from the Geocoder when asked for and available, otherwise empty strings (no adcode: the Geocoder has none). */
    private Address address(Location location) {
        android.location.Address a = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> list = new Geocoder(context)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    a = list.get(0);
                }
            } catch (Exception ignored) {
                // Geocoder service unavailable or offline.
            }
        }
        if (a == null) {
            return new Address("", "", "", "", "");
        }
        return new Address("", text(a.getAdminArea()), text(a.getLocality()),
                text(a.getSubLocality()), text(a.getThoroughfare()));
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
