/*
 * Stores splash records and books as Gson JSON beside the few columns the queries filter on, and
 * keeps one download row per book keyed by the book id. Every write uses replace, so saving a
 * record whose key already exists overwrites the old row instead of failing. The shelf is not
 * stored but derived: a book is listed only while both its books row and its download_queue row
 * exist. Series lookups and series ordering are worked out in memory from that shelf list.
 */
package com.neusoft.neuchild.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.ScreenModel;
import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.SerialNumberComparator;
import com.neusoft.neuchild.utils.SeriesNumberComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The app's local database: splash screen records and the user's books.
 */
public class BookDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "neuchild.db";
    private static final int DB_VERSION = 1;

    public BookDatabase(Context context) {
        // The application context is passed so the helper holds no reference to the screen that
        // created it.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dates are yyyy-MM-dd text, so plain string comparison in the queries orders them as
        // dates; image_url is the key, so saving the same image again replaces its dates and JSON.
        db.execSQL("CREATE TABLE screens (image_url TEXT PRIMARY KEY, start_date TEXT, end_date TEXT, json TEXT)");
        db.execSQL("CREATE TABLE books (id INTEGER PRIMARY KEY, json TEXT)");
        // The book id is the key, so a book has at most one download entry: a trial and a
        // whole-book download of the same book share the row, and the later write wins.
        db.execSQL("CREATE TABLE download_queue (book_id INTEGER PRIMARY KEY, type INTEGER, state INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Removes the splash records whose end date is before the given yyyy-MM-dd date.
     */
    public void cleanScreens(String date) {
        // The comparison is strict: a record ending on the given date is kept, and one ending the
        // day before is removed.
        getWritableDatabase().delete("screens", "end_date < ?", new String[]{date});
    }

    public void saveScreen(ScreenModel screen) {
        ContentValues values = new ContentValues();
        values.put("image_url", screen.getImageUrl());
        values.put("start_date", screen.getStart_date());
        values.put("end_date", screen.getEnd_date());
        values.put("json", RequestSender.getGson().toJson(screen));
        getWritableDatabase().replace("screens", null, values);
    }

    /**
     * The splash record shown on the given yyyy-MM-dd date, or null.
     */
    public ScreenModel getScreenByDate(String date) {
        // Several records may cover the date; ordering by start date descending with a limit of
        // one picks the one that started latest.
        Cursor cursor = getReadableDatabase().query("screens", new String[]{"json"},
                "start_date <= ? AND end_date >= ?", new String[]{date, date}, null, null, "start_date DESC", "1");
        try {
            // The cursor is closed in the finally block even when parsing the JSON throws.
            return cursor.moveToFirst()
                    ? RequestSender.getGson().fromJson(cursor.getString(0), ScreenModel.class) : null;
        } finally {
            cursor.close();
        }
    }

    public void updateBook(Book book) {
        ContentValues values = new ContentValues();
        values.put("id", book.getId());
        values.put("json", RequestSender.getGson().toJson(book));
        // The whole JSON is replaced, so the stored copy holds exactly the fields of the Book
        // passed here, such as the file paths set before a download starts.
        getWritableDatabase().replace("books", null, values);
    }

    public Book getBook(int id) {
        Cursor cursor = getReadableDatabase().query("books", new String[]{"json"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? RequestSender.getGson().fromJson(cursor.getString(0), Book.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The book's download, or null when it was never queued.
     */
    public DownloadQueue getDownloadQueue(int bookId) {
        Cursor cursor = getReadableDatabase().query("download_queue", new String[]{"type", "state", "progress"},
                "book_id = ?", new String[]{String.valueOf(bookId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The constructor takes the book id, type and state; progress is set afterwards.
            DownloadQueue queue = new DownloadQueue(bookId, cursor.getInt(0), cursor.getInt(1));
            queue.setProgress(cursor.getInt(2));
            return queue;
        } finally {
            cursor.close();
        }
    }

    public void updateDownloadQueue(DownloadQueue queue) {
        ContentValues values = new ContentValues();
        values.put("book_id", queue.getBookid());
        values.put("type", queue.getType());
        values.put("state", queue.getState());
        values.put("progress", queue.getProgress());
        // Replacing by book id updates the entry in place or creates it when the book was never
        // queued.
        getWritableDatabase().replace("download_queue", null, values);
    }

    public void removeDownloadQueue(int bookId) {
        getWritableDatabase().delete("download_queue", "book_id = ?", new String[]{String.valueOf(bookId)});
    }

    /**
     * True while any download is running (state 1) or waiting (state 4).
     */
    public boolean hasActiveDownloads() {
        // The column's integer affinity lets the text arguments match the stored numbers; one row
        // is enough to answer.
        Cursor cursor = getReadableDatabase().query("download_queue", new String[]{"book_id"},
                "state = ? OR state = ?", new String[]{"1", "4"}, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Forgets the book; its download entry is removed separately.
     */
    public void deleteBook(int id) {
        // Once the books row is gone, the join in getShelfBooks no longer lists the book even if
        // its download row remains.
        getWritableDatabase().delete("books", "id = ?", new String[]{String.valueOf(id)});
    }

    public ArrayList<DownloadQueue> getDownloadQueues() {
        ArrayList<DownloadQueue> queues = new ArrayList<DownloadQueue>();
        Cursor cursor = getReadableDatabase().query("download_queue", new String[]{"book_id", "type", "state", "progress"},
                null, null, null, null, null);
        try {
            // moveToNext starts before the first row, so an empty table gives an empty list.
            while (cursor.moveToNext()) {
                DownloadQueue queue = new DownloadQueue(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                queue.setProgress(cursor.getInt(3));
                queues.add(queue);
            }
        } finally {
            cursor.close();
        }
        return queues;
    }

    /**
     * The books on the shelf: those whose download has been started, in the order of their ids.
     */
    public ArrayList<Book> getShelfBooks() {
        ArrayList<Book> books = new ArrayList<Book>();
        // An inner join: books never queued and download rows without a stored book are both left
        // out.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT b.json FROM books b JOIN download_queue q ON q.book_id = b.id ORDER BY b.id", null);
        try {
            while (cursor.moveToNext()) {
                books.add(RequestSender.getGson().fromJson(cursor.getString(0), Book.class));
            }
        } finally {
            cursor.close();
        }
        return books;
    }

    /**
     * The series of a shelf book, or null when no shelf book is of that series.
     */
    public Series getSeries(int seriesId) {
        // Each call reads and parses the whole shelf; the series object of the first matching book
        // is returned.
        for (Book book : getShelfBooks()) {
            if (book.getSeries() != null && book.getSeries().getId() == seriesId) {
                return book.getSeries();
            }
        }
        return null;
    }

    /**
     * The shelf books of a series, in the order of their serial numbers.
     */
    public ArrayList<Book> getSeriesBooks(int seriesId) {
        ArrayList<Book> books = new ArrayList<Book>();
        for (Book book : getShelfBooks()) {
            if (book.getSeries() != null && book.getSeries().getId() == seriesId) {
                books.add(book);
            }
        }
        // The comparator is chosen by the first book's serial number only: if it is numeric, for
        // example "3", the whole list is sorted with SerialNumberComparator, otherwise, for
        // example "A", with SeriesNumberComparator.
        if (!books.isEmpty()) {
            if (DeviceUtils.isNumericSerial(books.get(0).getSerial_number())) {
                Collections.sort(books, new SerialNumberComparator());
            } else {
                Collections.sort(books, new SeriesNumberComparator());
            }
        }
        return books;
    }
}
