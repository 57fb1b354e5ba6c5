/*
 * Holds a comment's long timestamp, content and state, with no id field.
 */
package com.pelrotia.common.api;

public class CommentInfo extends AbsApiData {
    public long timestamp;
    public String content;
    public String state;
}
