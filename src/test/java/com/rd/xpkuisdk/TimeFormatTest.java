package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;

import com.rd.xpkuisdk.helper.TimeFormat;

import org.junit.Test;

public class TimeFormatTest {
    @Test
    public void formats() {
        // Durations the editor shows are rounded; offsets lose their sign.
        assertEquals("00:06", TimeFormat.format(5500, true, true));
        assertEquals("1:05", TimeFormat.format(65000, false, false));
        assertEquals("1.5", TimeFormat.formatDelta(-1520));
        assertEquals("01:05.4", TimeFormat.formatDuration(65430));
    }
}
