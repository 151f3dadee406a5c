package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Sharing to other apps. Shares go through the system share sheet.
 */
public class ShareUtils {

    private final Activity activity;

    private ShareUtils(Activity activity) {
        this.activity = activity;
    }

    public static ShareUtils getShare(Activity activity) {
        return new ShareUtils(activity);
    }

    /**
     * The system share sheet returns nothing to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
