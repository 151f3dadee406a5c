package com.neusoft.neuchild.net;

import android.content.Context;

/**
 * The request sender of a BaseActivity screen; the screen's requests are cancelled with it.
 */
public class NetworkClient extends RequestSender {

    public NetworkClient(Context context, Object owner) {
        super(context, owner);
    }
}
