/*
 * Holds one application entry with its totals kept as strings; singleline starts as true for each
 * new instance.
 */
package com.pelrotia.common.api;

public class MyApplyBean extends AbsApiData {
    public String applyid;
    public String jobname;
    public String content;
    public long timestamp;
    public boolean singleline = true;
    public String totle_money;
    public String totle_num;
    public String leaveinfo;
}
