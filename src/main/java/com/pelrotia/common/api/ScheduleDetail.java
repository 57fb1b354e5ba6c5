/*
 * Holds a schedule's details: content, long start and end times, an int permission, notify type,
 * timestamp, counts and praise state.
 */
package com.pelrotia.common.api;

public class ScheduleDetail extends AbsApiData {
	public String scheduleid;
	public String content;
	public long starttime;
	public long endtime;
	public int permission;
	public String notifytype;
	public long timestamp;
	public int praises;
	public int comments;
	public boolean ispraise;
}
