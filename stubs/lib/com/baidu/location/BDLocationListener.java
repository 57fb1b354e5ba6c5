package com.baidu.location;

/** Stand-in for Baidu's location SDK (a device, not available here): receives a location fix. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
