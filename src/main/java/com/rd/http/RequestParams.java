/*
 * Collects form fields in insertion order and turns them into a UTF-8, url-encoded request body.
 */
package com.rd.http;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Text fields of a request, sent as a UTF-8 form.
 */
public class RequestParams {
    private final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

    public RequestParams() {
    }

    public void put(String key, String value) {
        // A pair with a null key or value is dropped silently; a repeated key is kept as separate
        // fields, in order.
        if (key != null && value != null) {
            params.add(new BasicNameValuePair(key, value));
        }
    }

    UrlEncodedFormEntity getEntity() throws UnsupportedEncodingException {
        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
