/*
 * Holds one shared topic row: topic id and text, type, string timestamp, address, latlng, content,
 * state, and praise and comment counts.
 */
package com.pelrotia.common.api;

public class SharedListItem extends AbsApiData {
    public String topicId;
    public String topic;
    public int type;
    public String timestamp;
    public String address;
    public String latlng;
    public String content;
    public String state;
    public boolean ispraise;
    public int praises;
    public int comments;
}
