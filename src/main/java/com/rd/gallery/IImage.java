package com.rd.gallery;

/**
 * One picture of the gallery (a MediaStore row).
 */
public interface IImage {
    String getDataPath();

    long getDateTaken();

    /**
     * Whether the file the row names is there to be read.
     */
    boolean isValid();
}
