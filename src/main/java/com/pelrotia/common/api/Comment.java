/*
 * Holds one comment: its id, its text content and a long timestamp.
 */
package com.pelrotia.common.api;

public class Comment extends AbsApiData{
    public String commentid;
    public String content;
    public long timestamp;
}
