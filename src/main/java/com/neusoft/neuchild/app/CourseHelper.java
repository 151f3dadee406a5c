package com.neusoft.neuchild.app;

import com.neusoft.neuchild.downloadmanager.DownloadManager;

/**
 * Relays the app's downloads to the one lesson screen that listens; the screen drops its
 * listener (null) when it closes, so the download manager keeps no closed screen.
 */
public class CourseHelper implements DownloadManager.DownloadListener {

    private DownloadManager.DownloadListener listener;

    CourseHelper(DownloadManager downloadManager) {
        downloadManager.addListener(this);
    }

    public void setListener(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(int bookId, int progress) {
        if (listener != null) {
            listener.onProgress(bookId, progress);
        }
    }

    @Override
    public void onStateChanged(int bookId, int state) {
        if (listener != null) {
            listener.onStateChanged(bookId, state);
        }
    }

    @Override
    public void onFinished(int bookId) {
        if (listener != null) {
            listener.onFinished(bookId);
        }
    }
}
