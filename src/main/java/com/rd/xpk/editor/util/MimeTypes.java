/*
 * Builds one static extension-to-type table when the class loads and answers every lookup from it.
 */
package com.rd.xpk.editor.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * MIME types of the media files the editor opens, by file extension.
 */
public class MimeTypes {
    private static final HashMap<String, String> types = new HashMap<String, String>();

    static {
        // Flat pairs: each extension is followed by its type, so the array length must stay even
        // or pairs[i + 1] runs past the end. Several extensions share one type, as mp4 and m4v do.
        String[] pairs = {"mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "mov", "video/quicktime",
                "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/x-msvideo", "flv", "video/x-flv",
                "ts", "video/mp2ts", "mpg", "video/mpeg", "mpeg", "video/mpeg", "wmv", "video/x-ms-wmv",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
                "webp", "image/webp", "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "amr", "audio/amr", "flac", "audio/flac"};
        for (int i = 0; i < pairs.length; i += 2) {
            types.put(pairs[i], pairs[i + 1]);
        }
    }

    /** null for an extension it doesn't know. */
    public static String getMimeType(String extension) {
        // Lowering with Locale.US lets "MP4" find "mp4" whatever the device language. Keys carry
        // no dot, so ".mp4" gives null.
        return extension == null ? null : types.get(extension.toLowerCase(Locale.US));
    }
}
