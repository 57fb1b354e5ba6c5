package com.rd.xpkuisdk.helper;

import java.util.Locale;

/**
 * Formats times given in milliseconds for the kit's screens.
 */
public class TimeFormat {

    /** "mm:ss", or "h:mm:ss" from an hour on; seconds are cut, not rounded. */
    public static String format(long ms) {
        return format(ms, false, true);
    }

    /**
     * As format(ms). round: to the nearest second (durations), else cut (positions, which never
     * run past the end). padMinutes: minutes as two digits, "05:07" rather than "5:07".
     */
    public static String format(long ms, boolean round, boolean padMinutes) {
        long seconds = Math.max(0, round ? (ms + 500) / 1000 : ms / 1000);
        long hh = seconds / 3600;
        long mm = seconds / 60 % 60;
        long ss = seconds % 60;
        if (hh > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hh, mm, ss);
        }
        return String.format(Locale.US, padMinutes ? "%02d:%02d" : "%d:%02d", mm, ss);
    }

    public static String formatTime(int ms) {
        return format(ms);
    }

    public static String formatTime(int ms, boolean round, boolean padMinutes) {
        return format(ms, round, padMinutes);
    }

    /** An offset as seconds with tenths, without sign: -1520 gives "1.5". */
    public static String formatDelta(int ms) {
        int tenths = Math.abs(ms) / 100;
        return String.format(Locale.US, "%d.%d", tenths / 10, tenths % 10);
    }

    /** "mm:ss.t", a time with tenths of a second: 65430 gives "01:05.4". */
    public static String formatDuration(int ms) {
        return format(ms) + "." + Math.max(0, ms) % 1000 / 100;
    }
}
