package com.rd.recorder.util;

import java.io.File;

/**
 * The recorder's working directory, where screenshots and logs go.
 */
public class FileHelper {
    private static String directory;

    /**
     * The directory is created when missing.
     */
    public static void setDirectory(String path) {
        new File(path).mkdirs();
        directory = path;
    }

    public static String getDirectory() {
        return directory;
    }

    public static String generateFilePath(String extension) {
        return new File(directory, PathUtils.getFileName(extension)).getAbsolutePath();
    }
}
