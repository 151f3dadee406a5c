package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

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

    /**
     * Where a share goes. The system share sheet lets the user pick the app, so the channel is
     * only passed back to the listener.
     */
    public enum ShareChannel {
        WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
    }

    /**
     * Told how a share ended. The share sheet reports nothing back, so a share counts as done
     * once the sheet is open.
     */
    public interface ShareListener {
        void onShareSuccess(ShareChannel channel);

        void onShareCancel(ShareChannel channel);

        void onShareError(ShareChannel channel, Throwable throwable);
    }

    public static void shareImageRes(Activity activity, ShareChannel channel, int imageRes, String url,
                                     String title, String content, ShareListener listener) {
        shareText(activity, channel, url, title, content, listener);
    }

    public static void shareImagePath(Activity activity, ShareChannel channel, String imagePath, String url,
                                      String title, String content, ShareListener listener) {
        shareText(activity, channel, url, title, content, listener);
    }

    public static void shareBitmap(Activity activity, ShareChannel channel, Bitmap bitmap, String url,
                                   String title, String content, ShareListener listener) {
        shareText(activity, channel, url, title, content, listener);
    }

    /**
     * Sends the title, text and link as one text through the share sheet; the picture stays out.
     */
    private static void shareText(Activity activity, ShareChannel channel, String url, String title,
                                  String content, ShareListener listener) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, content, url}) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(intent, title));
            if (listener != null) {
                listener.onShareSuccess(channel);
            }
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onShareError(channel, e);
            }
        }
    }
}
