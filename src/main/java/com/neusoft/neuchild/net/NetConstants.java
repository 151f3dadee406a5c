package com.neusoft.neuchild.net;

import com.android.volley.Request;
import com.neusoft.neuchild.app.MainApplication;

/**
 * Shared pieces of the network layer.
 */
public class NetConstants {

    /**
     * The app's one request queue (RequestSender's), with requests tagged by their owner.
     */
    public static class RequestPool {

        public static void add(Request<?> request, Object tag) {
            request.setTag(tag);
            RequestSender.getRequestQueue(MainApplication.getInstance()).add(request);
        }

        public static void cancelAll(Object tag) {
            RequestSender.getRequestQueue(MainApplication.getInstance()).cancelAll(tag);
        }
    }
}
