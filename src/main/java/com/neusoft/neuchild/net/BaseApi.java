package com.neusoft.neuchild.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.neusoft.neuchild.net.NetworkCallback.NetCallback;
import com.neusoft.neuchild.net.base.BaseJsonParser.ResultCallback;

/**
 * Base of the classes that build and queue requests. Requests are queued under requestTag; the
 * two member classes pass parse results and network failures on to a NetCallback.
 */
public class BaseApi {

    /**
     * Code reported when the server could not be reached or answered with an HTTP error.
     */
    public static final int NETWORK_ERROR = -1;

    protected Object requestTag;

    public BaseApi(Object tag) {
        this.requestTag = tag;
    }

    /**
     * Passes a parser's result to the callback.
     */
    public class ResultHandler implements ResultCallback {
        private final NetCallback callback;

        public ResultHandler(NetCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(int code, String msg) {
            if (callback != null) {
                callback.onResult(code, msg);
            }
        }
    }

    /**
     * Reports a failed request to the callback as NETWORK_ERROR.
     */
    public class ErrorListener implements Response.ErrorListener {
        private final NetCallback callback;

        public ErrorListener(NetCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (callback != null) {
                callback.onError(NETWORK_ERROR, "网络连接失败");
            }
        }
    }
}
