package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.view.View;

/**
 * Small helpers for views of several screens.
 */
public class ViewUtils {

    /**
     * Makes a list's empty view take the touches over it, so the list below it is not touched
     * while it shows.
     */
    public static void bindEmptyView(Activity activity, View emptyView) {
        emptyView.setClickable(true);
    }
}
