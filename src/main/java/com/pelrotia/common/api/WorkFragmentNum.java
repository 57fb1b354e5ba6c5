package com.pelrotia.common.api;

/**
 * Badge counts of the main grid's tiles, in tile order (AppMainFragmentGridViewAdapter.loadAll).
 */
public class WorkFragmentNum extends AbsApiData {
    public int scheduleCount;
    public int taskCount;
    public int workReportCount;
    public int annuncementCount;
    public int flowCount;
    public int sharedCount;
    public int helpCount;
}
