package com.neusoft.neuchild.net;

/**
 * The callback type of the network layer.
 */
public class NetworkCallback {

    /**
     * Receives a request's outcome: code 0 is success, anything else an error with its message.
     */
    public interface NetCallback {
        void onResult(int code, String msg);

        /**
         * A failure reported on its own; it reaches onResult unless overridden.
         */
        default void onError(int code, String msg) {
            onResult(code, msg);
        }
    }
}
