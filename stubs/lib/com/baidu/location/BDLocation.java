package com.baidu.location;

/** Stand-in for Baidu's location SDK (a device, not available here): a fix, of which the app reads the city. */
public class BDLocation {
    private final String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
