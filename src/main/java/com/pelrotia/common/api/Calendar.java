/*
 * Holds one calendar entry with content, media, permission, state and notify type; its start, end
 * and timestamp values are strings, while praise and comment counts are ints.
 */
package com.pelrotia.common.api;

public class Calendar extends AbsApiData{
	public String calendarid;
	public String content;
	public String image;
	public String audio;
	public String permission;
	public String state;
	public String notifytype;
	public String starttime;
	public String endtime;
	public String timestamp;
	public int praises;
	public int comments;
}
