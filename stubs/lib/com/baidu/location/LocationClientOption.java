package com.baidu.location;

/** Stand-in for Baidu's location SDK (a device, not available here): the options the app sets; the stand-in has no use for them. */
public class LocationClientOption {
    private boolean openGps;
    private boolean disableCache;
    private String coorType;
    private String addrType;
    private int priority;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void disableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
