/*
 * Holds one schedule list row with timing, permission, praise, reply and repeal state. The
 * constants NO_COMPARE, NO_PERMISSION and HAS_PERMISSION hold 0, 1 and 2, the same codes listed on
 * deepPermission. The signs, type and deepPermission fields sit beside the regular schedule
 * fields.
 */
package com.pelrotia.common.api;

public class ScheduleItem extends AbsApiData {
    public static final int NO_COMPARE = 0;
    public static final int NO_PERMISSION = 1;
    public static final int HAS_PERMISSION = 2;

    public String scheduleid;
    public String iscanviewdetail;
    public String content;
    public long starttime;
    public long endtime;
    public int permission;
    public String notifytype;
    public long timestamp;
    public int praises;
    public int comments;
    public boolean ispraise;
    public String replyflag;
    public String status;
    public String repealstate;

    //camera
    public String signs;
    public String type;//type":2(0：日程；1：任务；2：会议)
    public int deepPermission;// 只适用于apiType == "camera"//0 暂缺时间匹配  1没有权限 2有权限

}
