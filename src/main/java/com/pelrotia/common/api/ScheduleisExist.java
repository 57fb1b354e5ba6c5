/*
 * Pairs a day string with a count kept as the string num.
 */
package com.pelrotia.common.api;

public class ScheduleisExist  extends AbsApiData {
	public String day;
	public String num;
}
