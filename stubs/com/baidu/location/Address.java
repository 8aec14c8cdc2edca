// Stand-in for the Baidu location SDK (com.baidu.location): address fields of a fix.
package com.baidu.location;

public class Address {
    public final String adcode;
    public final String province;
    public final String city;
    public final String district;
    public final String street;

    Address(String adcode, String province, String city, String district, String street) {
        this.adcode = adcode;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }
}
