package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * The loading dialog, shown over the screen in front.
 */
public class DialogUtils {

    private static Activity currentActivity;
    private static ProgressDialog loadingDialog;

    public static void init(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Makes the resumed screen the one dialogs are shown on.
     */
    public static void attach(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Forgets a screen that is destroyed, and the loading dialog shown on it.
     */
    public static void detach(View decorView) {
        if (currentActivity != null && currentActivity.getWindow().getDecorView() == decorView) {
            dismissLoading();
            currentActivity = null;
        }
    }

    public static void showLoading(Context context) {
        Context host = context instanceof Activity ? context : currentActivity;
        if (host == null || ((Activity) host).isFinishing()) {
            return;
        }
        dismissLoading();
        loadingDialog = new ProgressDialog(host);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}
