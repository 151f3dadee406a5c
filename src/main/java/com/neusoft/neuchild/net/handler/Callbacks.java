package com.neusoft.neuchild.net.handler;

import com.neusoft.neuchild.net.base.BaseJsonParser.ResultCallback;

/**
 * Callback shapes of the network layer.
 */
public class Callbacks {

    /**
     * A parser result callback that only hears about failures: code 0 is dropped.
     */
    public static abstract class ErrorCallback implements ResultCallback {

        public abstract void onError(int code, String msg);

        @Override
        public void onResult(int code, String msg) {
            if (code != 0) {
                onError(code, msg);
            }
        }
    }
}
