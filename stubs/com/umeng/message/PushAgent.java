package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK (the push service is not rebuilt here): no messages arrive.
 */
public class PushAgent {

    private static final PushAgent instance = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return instance;
    }

    public void onAppStart() {
    }
}
