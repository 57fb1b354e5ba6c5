/*
 * Holds an alarm entry as an int type code, a publish id and text content, with ALARM_MEETING as a
 * fixed type constant.
 */
package com.pelrotia.common.api;

public class AlarmTask extends AbsApiData {
    public static final int ALARM_MEETING = 201;

    public int type;
    public String publishId;
    public String content;
}
