package com.rd.xpkuisdk.helper;

import com.rd.net.RdHttpClient;

import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the kit's server about downloaded songs.
 */
public class ServerRequest {

    /**
     * @param ids the songs' sids, separated by commas
     * @return the reply: "result" 1 and, in "data", each song's "sid" and "downcount"
     */
    public static String sendRequest(String ids) {
        return RdHttpClient.post("http://api.example/openapi/video/getmusicdowncount",
                new BasicNameValuePair("ids", ids));
    }
}
