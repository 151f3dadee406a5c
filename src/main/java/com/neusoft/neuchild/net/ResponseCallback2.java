package com.neusoft.neuchild.net;

import android.content.Context;

import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.Logger;

/**
 * Receives a parsed response on the main thread. A loading dialog is shown while the request runs
 * when the owner is a Context, unless setShowLoading(false) is called.
 */
public class ResponseCallback2<T> {

    private final Object owner;
    private boolean showLoading = true;

    public ResponseCallback2(Object owner) {
        this.owner = owner;
    }

    public ResponseCallback2<T> setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    void onStart() {
        if (showLoading && owner instanceof Context) {
            DialogUtils.showLoading((Context) owner);
        }
    }

    void onFinish() {
        if (showLoading && owner instanceof Context) {
            DialogUtils.dismissLoading();
        }
    }

    public void onSuccess(T result) {
    }

    public void onFailure(int errorCode, String errorMsg) {
        Logger.w("ResponseCallback2", errorCode + " " + errorMsg);
    }
}
