/*
 * Holds one task row: type, resource and resourceid, content, an int notify type and state. It
 * also holds the long timestamp, plantime and finishtime, a string notifytime, and praise and
 * repeal state.
 */
package com.pelrotia.common.api;

public class Task extends AbsApiData {
    public String taskid;
    public String iscanviewdetail;
    public int type;
    public int resource;
    public String resourceid;
    public String content;
    public int notifytype;
    public String state;
    public long timestamp;
    public long plantime;
    public long finishtime;
    public String notifytime;
    public int praises;
    public int comments;
    public boolean ispraise;
    public String repealstate;
}
