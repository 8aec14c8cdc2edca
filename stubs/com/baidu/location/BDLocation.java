// Stand-in for the Baidu location SDK (com.baidu.location): one location result; no fix = locType 62 with Double.MIN_VALUE coordinates.
package com.baidu.location;

/**
 * TypeGpsLocation and TypeNetWorkLocation are package-private in this stub, unlike the Baidu SDK,
 * where both are public.
 */
public class BDLocation {
    static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final Address address;

    BDLocation(double latitude, double longitude, int locType, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public Address getAddress() {
        return address;
    }
}
