package com.pelrotia.common.network.android;

import java.io.File;

/** A file sent as one part of a multipart request, under the part name. */
public class FilePair {
    public final String name;
    public final File file;

    public FilePair(String name, File file) {
        this.name = name;
        this.file = file;
    }
}
