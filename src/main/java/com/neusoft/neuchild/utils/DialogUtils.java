package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.view.inputmethod.InputMethodManager;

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

    /**
     * The loading indicator with a message, e.g. while books are deleted.
     */
    public static void showLoading(Context context, String message) {
        showLoading(context);
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    /**
     * Gives a text the app's font; the app ships none of its own, so the system font stays.
     */
    public static void applyFont(TextView textView) {
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Asks the question with 确定 and 取消; 确定 closes the dialog and runs the listener.
     */
    public static void showConfirmDialog(Context context, String message, final View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard shown for the window of this view.
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A tap on the dimmed background around a dialog-like screen closes that screen.
     */
    public static void handleOutsideClick(View view) {
        hideSoftInput(view);
        if (view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).finish();
        }
    }

    /**
     * A notice with the title and message (each may be left out) and a 确定 button.
     */
    public static void showDialog(String title, String message, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    public static void showMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    /**
     * A message with an OK button, over the given screen or the screen in front. It may be called
     * from any thread: off the main thread it is posted there.
     */
    public static void showMessage(final Context context, final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(context, message);
                }
            });
            return;
        }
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
