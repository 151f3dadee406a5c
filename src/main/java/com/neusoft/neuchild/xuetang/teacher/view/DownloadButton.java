/*
 * A text button that shows a download queue's status as one of several resource strings or as a
 * percentage. Callers ask which state is showing by comparing the current text. The strings are
 * loaded once in the constructors so the is* checks compare against the same resources that
 * setText displays.
 */
package com.neusoft.neuchild.xuetang.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.xuetang.teacher.R;

public class DownloadButton extends TextView {

    private String waitingText;
    private String pausedText;
    private String openText;
    private String downloadText;

    public DownloadButton(Context context) {
        super(context);
        initTexts(context);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTexts(context);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTexts(context);
    }

    private void initTexts(Context context) {
        this.downloadText = context.getString(R.string.xt_download);
        this.waitingText = context.getString(R.string.xt_waiting);
        this.pausedText = context.getString(R.string.xt_paused);
        this.openText = context.getString(R.string.xt_open);
    }

    public void updateState(DownloadQueue queue) {
        if (queue == null) {
            showDownload();
            return;
        }

        // A null queue, states 0, 3 and 6, and any value not listed all show the download text;
        // state 1 shows progress, 2 paused, 4 waiting and 5 open.
        switch (queue.getState()) {
        case 0:
            showDownload();
            break;
        case 1:
            this.setProgress(queue.getProgress());
            break;
        case 2:
            showPaused();
            break;
        case 4:
            showWaiting();
            break;
        case 5:
            showOpen();
            break;
        case 6:
            showDownload();
            break;
        default:
            showDownload();
        }
    }

    public void setProgress(int percent) {
        // The value is divided by ten with integer division before the percent sign is added, so
        // 455 shows "45%" and 9 shows "0%".
        setText(String.valueOf(percent / 10) + "%");
    }

    public void showPaused() {
        setText(R.string.xt_paused);
    }

    public void showDownload() {
        setText(R.string.xt_download);
    }

    public void showOpen() {
        setText(R.string.xt_open);
    }

    /**
     * On the reading page the button opens the recording screen instead of downloading.
     */
    public void showRecordingState() {
        setText(R.string.xt_recording);
    }

    public void showWaiting() {
        setText(R.string.xt_waiting);
    }

    public boolean isOpen() {
        return getText().equals(openText);
    }

    public boolean isDownload() {
        return getText().equals(downloadText);
    }

    public boolean isProgress() {
        // Progress has no cached string, so it is recognised by the trailing percent sign that
        // setProgress adds.
        return getText().toString().endsWith("%");
    }

    public boolean isPaused() {
        return getText().equals(pausedText);
    }

    public boolean isWaiting() {
        return getText().equals(waitingText);
    }

}
