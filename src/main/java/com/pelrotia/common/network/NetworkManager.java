/*
 * Queues HTTP POSTs on one Volley RequestQueue built on the application context. load picks the
 * request class from the NetworkPath and always calls the listener twice per reply: first Volley's
 * own callback, then dataLoaded with a RootData. That RootData holds null JSON both on a failed
 * request and on a body that is not a JSON object. Every request carries the stored session token
 * as a header.
 */
package com.pelrotia.common.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.android.FilePair;
import com.pelrotia.common.network.android.HttpListener;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests through Volley as form posts (multipart when the path carries a file) and hands
 * each reply to the listener's dataLoaded with the caller's callback id. Requests are tagged with
 * their listener, so cancle(listener) drops all that are still pending for it.
 */
public class NetworkManager {
    private final Context context;
    private final RequestQueue queue;

    public NetworkManager(Context context) {
        // Keeping the application context means a queue that outlives one screen holds no
        // activity.
        this.context = context.getApplicationContext();
        queue = Volley.newRequestQueue(this.context);
    }

    public void load(int callbackId, NetworkPath path, HttpListener<String> listener) {
        load(callbackId, path, listener, false);
    }

    /** shouldCache lets Volley keep the reply for a repeated request. */
    public void load(final int callbackId, final NetworkPath path, final HttpListener<String> listener, boolean shouldCache) {
        Response.Listener<String> ok = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
                // The raw text goes to onResponse first. dataLoaded then gets the parsed envelope;
                // when the body is not a JSON object its JSON is null, so getCode returns -1.
                listener.dataLoaded(callbackId, path, new RootData(parse(response)));
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                listener.onErrorResponse(e);
                // A network or HTTP error reaches dataLoaded in the same shape as an unparseable
                // body, so a single getCode check covers both cases.
                listener.dataLoaded(callbackId, path, new RootData(null));
            }
        };
        Request<String> request = path.getFilePair() == null ? new FormRequest(path, ok, error) : new MultipartRequest(path, ok, error);
        request.setShouldCache(shouldCache);
        // cancle matches on this tag; requests of that listener that are still pending are then
        // never delivered.
        request.setTag(listener);
        queue.add(request);
    }

    public void cancle(HttpListener listener) {
        queue.cancelAll(listener);
    }

    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return null;
        }
    }

    private class FormRequest extends StringRequest {
        final NetworkPath path;

        FormRequest(NetworkPath path, Response.Listener<String> ok, Response.ErrorListener error) {
            super(Method.POST, path.getUrl(), ok, error);
            this.path = path;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            if (path.getPostValues() != null) {
                for (Map.Entry<String, String> entry : path.getPostValues().entrySet()) {
                    // A null value is posted as an empty string, so its key is still sent.
                    params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            return params;
        }

        /** The session token the last login issued goes with every request. */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            String token = PrfUtils.getPrfparams(context, "token");
            // An empty stored token, which is what a key that was never saved reads as, sends no
            // token header.
            if (token != null && !token.isEmpty()) headers.put("token", token);
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is always decoded as UTF-8, whatever charset the reply names; the
                // parsed cache headers let Volley cache the reply when shouldCache is set.
                return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new VolleyError(e));
            }
        }
    }

    private class MultipartRequest extends FormRequest {
        private final HttpEntity entity;

        MultipartRequest(NetworkPath path, Response.Listener<String> ok, Response.ErrorListener error) {
            super(path, ok, error);
            // The body is built once, here. getParams already works because the FormRequest
            // constructor has set path, so the multipart request sends the same fields the form
            // would, each as a UTF-8 text part.
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Charset.forName("UTF-8"));
            for (Map.Entry<String, String> entry : getParams().entrySet()) {
                builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", "UTF-8"));
            }
            FilePair file = path.getFilePair();
            // The file goes as one binary part named by FilePair.name, with the file's own name as
            // its filename.
            builder.addBinaryBody(file.name, file.file, ContentType.DEFAULT_BINARY, file.file.getName());
            entity = builder.build();
        }

        @Override
        public String getBodyContentType() {
            // The content type carries the boundary the builder chose, so it must come from the
            // same entity that writes the body.
            return entity.getContentType().getValue();
        }

        @Override
        public byte[] getBody() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                entity.writeTo(out);
            } catch (IOException e) {
                // An IOException, such as an unreadable file, surfaces unchecked because this
                // override declares no checked exception.
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        }
    }
}
