/*
 * toDig posts the user id and the video id to the remove-like endpoint when hasDig is true, and to
 * the add-like endpoint otherwise. It sends them through the network manager held by the
 * application object. The callback gets hasDig back as isCancel, and only when the shared
 * prehandling accepts the response. Otherwise it is not called.
 */
package com.pelrotia.recruit.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.api.ApiContancts;

import java.util.HashMap;
import java.util.Map;

/**
 * Likes a video of the video show, or takes the like back when the user has already liked it.
 */
public class DigUtils {

    public interface DigCallBack {
        /** The server took the like (isCancel false) or its removal (isCancel true). */
        void successful(boolean isCancel);
    }

    /**
     * The context's application object must implement ApplicationProxy, or the cast throws
     * ClassCastException.
     */
    public static void toDig(final Context context, String resumeVideoId, final boolean hasDig, final DigCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(context));
        params.put("resume_video_id", resumeVideoId);
        // hasDig picks the endpoint: true removes the user's like, false adds one.
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(context, hasDig ? ApiContancts.URL_PERSONAL_APPLICATION_REMOVE_VIDEO_DIG
                : ApiContancts.URL_PERSONAL_APPLICATION_ADD_VIDEO_DIG), params, context);
        ((ApplicationProxy) context.getApplicationContext()).getNetworkManager().load(0, path, new HttpListener<String>() {
            @Override
            public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
                if (ActivityUtils.prehandleNetworkData(context, this, callbackId, path, rootData, true)) {
                    callBack.successful(hasDig);
                }
            }

            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
