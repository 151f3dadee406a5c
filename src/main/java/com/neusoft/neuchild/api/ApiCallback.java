package com.neusoft.neuchild.api;

import android.app.Activity;
import android.content.Context;

import com.neusoft.neuchild.net.NetConstants;
import com.neusoft.neuchild.net.NetworkCallback.NetCallback;

/**
 * Base of the school module's request classes. Every request is queued under the tag given here,
 * so cancel() drops the answers still pending for it.
 */
public class ApiCallback {

    /**
     * Receives the outcome of one request on the main thread: code 0 is success, anything else an
     * error with its message.
     */
    public interface RequestCallback {
        void onResult(int code, String msg);
    }

    private final Object tag;

    public ApiCallback(Context context, Object tag) {
        this.tag = tag;
    }

    /**
     * Drops the answers of every request still pending under this object's tag.
     */
    public void cancel() {
        NetConstants.RequestPool.cancelAll(tag);
    }

    /**
     * Hands the network layer's results to a RequestCallback; answers that arrive after the
     * screen has finished are dropped, since its views are gone.
     */
    public class CallbackWrapper implements NetCallback {
        private final Context context;
        private final RequestCallback callback;

        public CallbackWrapper(Context context, RequestCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onResult(int code, String msg) {
            if (callback == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
            callback.onResult(code, msg);
        }
    }
}
