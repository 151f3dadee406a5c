package com.neusoft.neuchild.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads books' files from the server, one at a time, into each file's folder under
 * AppConfig.ROOT_PATH, and keeps each book's download queue entry in the BookDatabase: 4 waiting,
 * 1 downloading (with its percent), 2 paused, 3 failed, 5 finished. Listeners hear of progress,
 * state changes and finished books on the main thread; a finished book is also broadcast locally
 * as {@link #ACTION_FINISHED} with its "book_id".
 */
public class DownloadManager {

    public static final String ACTION_FINISHED = "com.neusoft.neuchild.download.finished";

    /**
     * What the screens showing a download hear.
     */
    public interface DownloadListener {
        void onProgress(int bookId, int progress);

        void onStateChanged(int bookId, int state);

        void onFinished(int bookId);
    }

    private final Context context;
    private final BookDatabase bookDatabase;
    private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each download or pause of a book starts a new round; a running download stops when its book
     * has started another round.
     */
    private final Map<Integer, Integer> rounds = new ConcurrentHashMap<>();
    private ExecutorService executor;

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        this.bookDatabase = new BookDatabase(context);
    }

    /**
     * Adds a listener; one already added is not added twice.
     */
    public void addListener(DownloadListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Queues the download of the book's file of the type; the book must carry the file's folder
     * (Book.setFilePathByType). An unfinished earlier download of the book is continued.
     */
    public synchronized void download(Book book, int type) {
        int round = nextRound(book.getId());
        DownloadQueue queue = new DownloadQueue(book.getId(), type, 4);
        DownloadQueue old = bookDatabase.getDownloadQueue(book.getId());
        if (old != null && old.getType() == type) {
            queue.setProgress(old.getProgress());
        }
        bookDatabase.updateDownloadQueue(queue);
        notifyState(book.getId(), 4);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Task(book, type, round));
    }

    /**
     * Stops the book's running or waiting download; its queue entry has already been set to 2
     * (paused), and stays so even when the download wrote its state meanwhile. The part downloaded
     * to filePath is kept for later.
     */
    public synchronized void pauseDownload(int bookId, String filePath) {
        nextRound(bookId);
        DownloadQueue queue = bookDatabase.getDownloadQueue(bookId);
        if (queue != null && queue.getState() != 2) {
            queue.setState(2);
            bookDatabase.updateDownloadQueue(queue);
        }
        notifyState(bookId, 2);
    }

    /**
     * Ends the download thread; called when the queue has nothing running or waiting.
     */
    public synchronized void stopAll() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private int nextRound(int bookId) {
        Integer round = rounds.get(bookId);
        int next = round == null ? 1 : round + 1;
        rounds.put(bookId, next);
        return next;
    }

    /**
     * Writes the queue entry of a download that has not been paused or restarted meanwhile;
     * false when it has.
     */
    private synchronized boolean update(DownloadQueue queue, int round) {
        if (!isCurrent(queue.getBookid(), round)) {
            return false;
        }
        bookDatabase.updateDownloadQueue(queue);
        return true;
    }

    private boolean isCurrent(int bookId, int round) {
        Integer current = rounds.get(bookId);
        return current != null && current == round;
    }

    private void notifyState(final int bookId, final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onStateChanged(bookId, state);
                }
            }
        });
    }

    private void notifyProgress(final int bookId, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(bookId, progress);
                }
            }
        });
    }

    private void notifyFinished(final int bookId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onFinished(bookId);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(ACTION_FINISHED).putExtra("book_id", bookId));
            }
        });
    }

    /**
     * Downloads one file. The server is asked for it as the signed-in user, so it can refuse the
     * whole file of a book the user may not read. The file is written to a ".part" file, which
     * the next attempt continues when the server sends the rest (206).
     */
    private class Task implements Runnable {
        private final Book book;
        private final int type;
        private final int round;

        Task(Book book, int type, int round) {
            this.book = book;
            this.type = type;
            this.round = round;
        }

        @Override
        public void run() {
            int bookId = book.getId();
            if (!isCurrent(bookId, round)) {
                return;
            }
            DownloadQueue queue = bookDatabase.getDownloadQueue(bookId);
            if (queue == null) {
                return;
            }
            queue.setState(1);
            if (!update(queue, round)) {
                return;
            }
            notifyState(bookId, 1);

            String folder = book.getFilePathByType(type);
            File target = new File(folder.substring(0, folder.length() - 1) + book.getExtByType(type));
            File part = new File(target.getPath() + ".part");
            HttpURLConnection connection = null;
            try {
                target.getParentFile().mkdirs();
                User user = new AccountManager(context).getUser();
                String url = RequestSender.toUrl(book.getFileUrlByType(type));
                url += (url.contains("?") ? "&" : "?") + "user_id=" + (user != null ? user.getUserId() : -1);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (part.length() > 0) {
                    connection.setRequestProperty("Range", "bytes=" + part.length() + "-");
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IllegalStateException("server answered " + code);
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                long done = append ? part.length() : 0;
                long total = done + connection.getContentLength();
                int lastProgress = queue.getProgress();
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part, append)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (!isCurrent(bookId, round)) {
                            // Paused: the entry keeps state 2 and the part stays for later.
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            queue.setProgress(progress);
                            if (!update(queue, round)) {
                                return;
                            }
                            notifyProgress(bookId, progress);
                        }
                    }
                }
                target.delete();
                if (!part.renameTo(target)) {
                    throw new IllegalStateException("cannot write " + target);
                }
                if (!isCurrent(bookId, round)) {
                    return;
                }
                queue.setState(5);
                queue.setProgress(100);
                if (!update(queue, round)) {
                    return;
                }
                notifyProgress(bookId, 100);
                notifyState(bookId, 5);
                notifyFinished(bookId);
            } catch (Exception e) {
                Logger.w("DownloadManager", "book " + bookId + ": " + e);
                queue.setState(3);
                if (update(queue, round)) {
                    notifyState(bookId, 3);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
