/*
 * Holds a from/to time range, a list of EveryOne entries and an isShowing flag that starts false.
 */
package com.pelrotia.common.api;

import java.util.List;

public class ScheduleEntity {
    public String fromTime;
    public String toTime;
    public List<EveryOne> everyOnes;
    public boolean isShowing = false;

    /**
     * A non-static inner class holding one person's head view, name, message and lists of image
     * and voice strings.
     */
    public class EveryOne{
        public String headView;
        public String name;
        public String messageContext;
        public List<String> imgs;
        public List<String> voices;

    }
}
