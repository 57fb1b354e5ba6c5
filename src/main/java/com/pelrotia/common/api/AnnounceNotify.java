/*
 * Holds one announcement notification: sender, title, content, a long timestamp, high and praise
 * flags, praise and comment counts, and a read state kept as a String.
 */
package com.pelrotia.common.api;

public class AnnounceNotify extends AbsApiData{
    public String notifyid;
    public String type;
    public String title;
    public String content;
    public String from;
    public long timestamp;
    public boolean ishigh;
    public boolean ispraise;
    public int praises;
    public int comments;
    public String isread;
}
