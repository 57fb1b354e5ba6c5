/*
 * Holds a full calendar record and implements Serializable so it can go through Java
 * serialization. Unlike Calendar, it stores start and end times as long values. Its isVisible,
 * isRepeat and isSync flags are ints, while isReminder is a String.
 */
package com.pelrotia.common.api;

import java.io.Serializable;

public class CalendarItem extends AbsApiData implements Serializable {
    public long calendarId;
    public String userId;
    public String tenantId;
    public String createTime;
    public String type;
    public long startTime;
    public long endTime;
    public int isVisible;
    public int isRepeat;
    public String state;
    public String reminderMethod;
    public int isSync;
    public long reminderId;
    public long supervisorId;
    public long calendarContentId;
    public String content;
    public String imageListId;
    public String audioListId;
    public long replyCount;
    public int digCount;
    public String participatorListId;
    public String videoListId;
    public String isReminder;
}
