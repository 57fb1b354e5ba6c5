/*
 * Holds one request's target URL and its posted fields, plus, for an upload, the FilePair that
 * makes NetworkManager send it as multipart. The first constructor leaves filePair null, so those
 * paths go as plain form posts.
 */
package com.pelrotia.common.network;

import android.content.Context;

import com.pelrotia.common.network.android.FilePair;

import java.util.Map;

/** One request: its URL and posted fields, and the file of a multipart upload. */
public class NetworkPath {
    private final String url;
    private final Map<String, String> params;
    private Context context;
    private FilePair filePair;

    public NetworkPath(String url, Map<String, String> params, Context context) {
        this.url = url;
        this.params = params;
        this.context = context;
    }

    public NetworkPath(String url, Map<String, String> params, FilePair filePair) {
        this.url = url;
        this.params = params;
        this.filePair = filePair;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getPostValues() {
        // Null is allowed; NetworkManager then posts no fields.
        return params;
    }

    public FilePair getFilePair() {
        return filePair;
    }
}
