package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The loading dialog, shown over the screen in front.
 */
public class DialogUtils {

    private static Activity currentActivity;
    private static ProgressDialog loadingDialog;

    /**
     * Runs work posted from background threads on the main thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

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

    public static void showMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    /**
     * A message with an OK button, over the given screen or the screen in front.
     */
    public static void showMessage(Context context, String message) {
        Context host = context instanceof Activity ? context : currentActivity;
        if (host == null || ((Activity) host).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(host).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Asks before downloading over mobile data: ok continues, cancel gives up.
     */
    public static void showConfirmDialog(final View.OnClickListener ok, final View.OnClickListener cancel, Context context) {
        Context host = context instanceof Activity ? context : currentActivity;
        if (host == null) {
            return;
        }
        new AlertDialog.Builder(host)
                .setMessage(R.string.mobile_network_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ok.onClick(null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel.onClick(null);
                    }
                })
                .show();
    }
}
