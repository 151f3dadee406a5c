package com.neusoft.neuchild.xuetang.teacher.helper;

import android.app.Activity;

import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.xuetang.teacher.data.DownloadableBook;
import com.neusoft.neuchild.xuetang.teacher.foldpaper.holder.FoldPaperBaseHolder;

import java.io.File;

/**
 * Downloads, pauses, continues and deletes lessons (books of the school module) through the
 * app's DownloadManager, and shows the new state on the lesson's row when it is on screen (a
 * null holder). The lesson screen hears the downloads' progress through the application's
 * CourseHelper, which it empties when it closes.
 */
public class LessonActionHelper {

    private final Activity activity;
    private final BookDatabase bookDatabase;
    private final DownloadManager downloadManager;

    public LessonActionHelper(Activity activity) {
        this.activity = activity;
        bookDatabase = new BookDatabase(activity);
        downloadManager = ((MainApplication) activity.getApplication()).getDownloadManager();
    }

    /**
     * The listener that hears the downloads' progress; null hears nothing.
     */
    public void setDownloadListener(DownloadManager.DownloadListener listener) {
        ((MainApplication) activity.getApplication()).getCourseHelper().setListener(listener);
    }

    /**
     * Queues the lesson's download; a tap (byUser) is counted in analytics, a batch download is
     * not.
     */
    public void startDownload(DownloadableBook lesson, final FoldPaperBaseHolder holder, boolean byUser) {
        if (byUser) {
            AnalyticsUtils.onEvent(activity, "课程下载", lesson.getName());
        }
        BookOpener.download(lesson, bookDatabase, activity, downloadManager);
        showState(holder, 4);
    }

    /**
     * Pauses the lesson's running or waiting download, or continues a paused one.
     */
    public void pauseOrResume(DownloadableBook lesson, FoldPaperBaseHolder holder) {
        DownloadQueue queue = bookDatabase.getDownloadQueue(lesson.getId());
        if (queue != null && queue.getState() == 2) {
            BookOpener.resumeAndOpen(lesson, bookDatabase, activity, downloadManager);
            showState(holder, 4);
        } else if (queue != null) {
            queue.setState(2);
            bookDatabase.updateDownloadQueue(queue);
            downloadManager.pauseDownload(lesson.getId(), lesson.getFilePathByType(queue.getType()));
            showState(holder, 2);
        }
    }

    /**
     * Stops the lesson's download and deletes what was downloaded of it. May run off the main
     * thread.
     */
    public void deleteBook(Book lesson, FoldPaperBaseHolder holder) {
        DownloadQueue queue = bookDatabase.getDownloadQueue(lesson.getId());
        if (queue != null) {
            downloadManager.pauseDownload(lesson.getId(), lesson.getFilePathByType(queue.getType()));
            bookDatabase.removeDownloadQueue(lesson.getId());
            String path = lesson.getFilePathByType(queue.getType());
            if (path != null) {
                deleteFiles(new File(path));
            }
        }
        showState(holder, 0);
    }

    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    /**
     * Shows a queue state (0 none, 2 paused, 4 waiting) on the row, on the main thread.
     */
    private void showState(final FoldPaperBaseHolder holder, final int state) {
        if (holder == null || holder.downloadButton == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 2) {
                    holder.downloadButton.showPaused();
                } else if (state == 4) {
                    holder.downloadButton.showWaiting();
                } else {
                    holder.downloadButton.showDownload();
                }
            }
        });
    }
}
