package com.pelrotia.common.api;

public class FileInfo extends AbsApiData {
    public String fid;
    public String url;
}
