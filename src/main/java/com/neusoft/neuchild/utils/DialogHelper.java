package com.neusoft.neuchild.utils;

import android.app.Activity;

/**
 * The dialogs of one screen.
 */
public class DialogHelper {

    private final Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }
}
