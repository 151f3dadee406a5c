package com.neusoft.neuchild.utils;

import android.app.Activity;

/**
 * Which screens draw their own status bar.
 */
public class StatusBarHelper {

    /**
     * A fullscreen window has no status bar to make transparent.
     */
    public static boolean isCustomStatusBar(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
