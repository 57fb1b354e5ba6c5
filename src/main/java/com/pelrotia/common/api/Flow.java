/*
 * Holds one process flow entry: processer, content, state, timestamp, media, leave info, and
 * praise and comment counts. It also stores resource as an int and resourceid as a String, and
 * records repeal state.
 */
package com.pelrotia.common.api;

public class Flow extends AbsApiData {
    public String processid;
    public String processerid;
    public String process;
    public String content;
    public String state;
    public long timestamp;
    public int processtype;
    public int resource;
    public String resourceid;
    /**
     * Starts as true for every new instance.
     */
    public boolean singleline = true;
    public String image;
    public String audio;
    public String resourceinfo;
    public String leaveinfo;
    public int praises;
    public int comments;
    public boolean ispraise;
    public String repealstate;
}
