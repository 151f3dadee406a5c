package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.io.File;

/**
 * Starts books' downloads and opens downloaded books in the reader. A book is opened in full only
 * when the user may read it (free, bought, a VIP book for a VIP, a library book for a partner's
 * user); otherwise only its downloaded trial part is opened.
 */
public class BookOpener {

    /**
     * The reader is started for this request code; the screen hears of its return there.
     */
    public static final int REQUEST_READ = 6;

    /**
     * While a book is open, tells the reading screen that a download has finished (a local
     * broadcast).
     */
    public static BroadcastReceiver downloadReceiver;

    /**
     * Off while the lesson screen is open: the downloads it starts are lessons, and the reading
     * screen is not told of them.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        BookOpener.enabled = enabled;
    }

    /**
     * Queues the download of the whole book, continuing an unfinished one.
     */
    public static void download(Book book, BookDatabase bookDatabase, Context context, DownloadManager downloadManager) {
        start(book, Book.TYPE_BOOK, bookDatabase, downloadManager);
    }

    /**
     * Queues the download of the book's trial part.
     */
    public static void downloadTrial(Book book, BookDatabase bookDatabase, DownloadManager downloadManager) {
        start(book, Book.TYPE_TRIAL, bookDatabase, downloadManager);
    }

    /**
     * Continues the paused download of the book, of the file its queue entry names.
     */
    public static void resumeAndOpen(Book book, BookDatabase bookDatabase, Context context, DownloadManager downloadManager) {
        DownloadQueue queue = bookDatabase.getDownloadQueue(book.getId());
        start(book, queue != null ? queue.getType() : Book.TYPE_BOOK, bookDatabase, downloadManager);
    }

    private static void start(Book book, int type, BookDatabase bookDatabase, DownloadManager downloadManager) {
        if (book.getFilePathByType(type) == null) {
            String folder = type == Book.TYPE_TRIAL ? "trial/" : "books/";
            book.setFilePathByType(type, AppConfig.ROOT_PATH + folder + book.getId() + "/");
        }
        bookDatabase.updateBook(book);
        downloadManager.download(book, type);
    }

    /**
     * Opens the downloaded book (the stored copy, which knows its files) in the reader for
     * {@link #REQUEST_READ}, and records the reading. A whole book read is due the sunlight reward
     * that the screen claims on the reader's return.
     */
    public static void openBook(final Activity activity, Book book, BookDatabase bookDatabase, User user) {
        DownloadQueue queue = book == null ? null : bookDatabase.getDownloadQueue(book.getId());
        if (queue == null || queue.getState() != 5) {
            ToastUtils.show(activity, R.string.book_not_downloaded);
            return;
        }
        boolean trial = queue.getType() == Book.TYPE_TRIAL;
        if (!trial && !mayRead(book, user)) {
            ToastUtils.show(activity, R.string.book_not_bought);
            return;
        }
        String folder = book.getFilePathByType(queue.getType());
        File file = new File(folder.substring(0, folder.length() - 1) + book.getExtByType(queue.getType()));
        if (!file.isFile()) {
            ToastUtils.show(activity, R.string.book_not_downloaded);
            return;
        }
        CacheExpiryChecker.addCacheEntry(activity, user == null ? -1 : user.getUserId(), book.getId());
        release(activity);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (enabled) {
                    ToastUtils.show(context, R.string.download_finished);
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_FINISHED));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), ".epub".equals(book.getExtByType(queue.getType()))
                ? "application/epub+zip" : "application/zip");
        intent.putExtra("book_id", book.getId());
        intent.putExtra("trial", trial);
        if (!trial) {
            AppConfig.getInstance().setSunlightId(book.getId());
        }
        activity.startActivityForResult(intent, REQUEST_READ);
    }

    /**
     * Removes a book from the shelf: stops its download, deletes its downloaded files (whole book
     * and trial, finished or part) and forgets the book and its download entry.
     */
    public static void deleteBook(Context context, BookDatabase bookDatabase, DownloadManager downloadManager,
                                  Book book, int userId, int type) {
        DownloadQueue queue = bookDatabase.getDownloadQueue(book.getId());
        if (queue != null && (queue.getState() == 1 || queue.getState() == 4)) {
            queue.setState(2);
            bookDatabase.updateDownloadQueue(queue);
            downloadManager.pauseDownload(book.getId(), null);
        }
        for (int fileType : new int[]{Book.TYPE_BOOK, Book.TYPE_TRIAL}) {
            String folder = book.getFilePathByType(fileType);
            if (folder != null) {
                File file = new File(folder.substring(0, folder.length() - 1) + book.getExtByType(fileType));
                file.delete();
                new File(file.getPath() + ".part").delete();
            }
        }
        bookDatabase.removeDownloadQueue(book.getId());
        bookDatabase.deleteBook(book.getId());
    }

    /**
     * Whether the user may read the whole book.
     */
    public static boolean mayRead(Book book, User user) {
        return book.isFree() || book.isPaidByUser()
                || (user != null && book.isVipBook() && user.isVip())
                || (user != null && book.isLibraryBook() && user.isPartnerUser());
    }

    /**
     * Forgets the reading screen when the reader has returned.
     */
    public static void release(Activity activity) {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }
}
