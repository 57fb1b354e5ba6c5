package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;

import com.rd.xpkuisdk.helper.TimeFormat;

import org.junit.Test;

public class TimeFormatTest {
    @Test
    public void formats() {
        // Positions are cut to the second, durations rounded.
        assertEquals("00:05", TimeFormat.format(5999));
        assertEquals("00:06", TimeFormat.format(5500, true, true));
        assertEquals("1:05", TimeFormat.format(65000, false, false));
        assertEquals("1:00:01", TimeFormat.format(3601000L, false, true));
        assertEquals("1.5", TimeFormat.formatDelta(-1520));
        assertEquals("01:05.4", TimeFormat.formatDuration(65430));
    }
}
