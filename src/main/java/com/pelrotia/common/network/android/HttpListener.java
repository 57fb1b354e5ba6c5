package com.pelrotia.common.network.android;

import com.android.volley.Response;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;

/**
 * Receives the replies of one screen's requests: Volley's own callbacks, then dataLoaded with the
 * callback id the request was loaded under.
 */
public interface HttpListener<T> extends Response.Listener<T>, Response.ErrorListener {

    void dataLoaded(int callbackId, NetworkPath path, RootData rootData);
}
