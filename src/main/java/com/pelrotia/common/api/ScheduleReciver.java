/*
 * Holds a user id, name and photo, along with a timestamp, state, content and conductId.
 */
package com.pelrotia.common.api;

public class ScheduleReciver extends AbsApiData{
	public String userid;
	public String name;
	public String photo;
	public long timestamp;
	public String state;
	public String content;
	public String conductId;
}
