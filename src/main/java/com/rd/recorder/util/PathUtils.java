package com.rd.recorder.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PathUtils {
    /**
     * A name from the current time, e.g. "20161201_101502_123.jpg" for extension "jpg".
     */
    public static String getFileName(String extension) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + "." + extension;
    }
}
