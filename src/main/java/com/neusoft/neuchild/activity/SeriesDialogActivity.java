/*
 * Lists the shelf's books of one series from the local book database in a shelf grid and handles
 * the grid's actions: delete, pause or resume a download, open a book, or go to VIP renewal. After
 * each change, refresh reads the series again from the database, and a series left empty closes
 * the screen. hasDeleteBook becomes true on any deletion and is returned through finish. The close
 * button, an emptied series and the default back handling all call finish.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.customerview.BookShelfAdapter;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.ArrayList;

/**
 * The shelf's books of one series ("series_infos", a SeriesDetail), opened from the shelf's series
 * view. In delete mode ("isDeleteMode") each book has a delete button. Returns "hasDeleteBook",
 * so the shelf reloads after a deletion.
 */
public class SeriesDialogActivity extends BaseActivity {

    private BookDatabase bookDatabase;
    private DownloadManager downloadManager;
    private BookShelfAdapter adapter;
    private SeriesDetail seriesDetail;
    private boolean hasDeleteBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_dialog);
        bookDatabase = new BookDatabase(this);
        downloadManager = ((MainApplication) getApplication()).getDownloadManager();
        // The extra must be present; without it seriesDetail is null and the next line fails.
        seriesDetail = (SeriesDetail) getIntent().getSerializableExtra("series_infos");
        ((TextView) findViewById(R.id.tv_series_title)).setText(seriesDetail.getName());
        findViewById(R.id.btn_close_series).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.gridview_series_books);
        // itemListener is a field set when the object is built, before onCreate, so it is ready
        // here.
        adapter = new BookShelfAdapter(bookDatabase.getSeriesBooks(seriesDetail.getId()), this, itemListener, gridView);
        adapter.setEditMode(getIntent().getBooleanExtra("isDeleteMode", false));
        gridView.setAdapter(adapter);
    }

    private final BookShelfAdapter.ShelfItemListener itemListener = new BookShelfAdapter.ShelfItemListener() {
        @Override
        public void onDeleteClick(int itemIndex) {
            // itemIndex is used as the book's id in both database lookups.
            Book book = bookDatabase.getBook(itemIndex);
            User user = new AccountManager(SeriesDialogActivity.this).getUser();
            DownloadQueue queue = bookDatabase.getDownloadQueue(itemIndex);
            BookOpener.deleteBook(SeriesDialogActivity.this, bookDatabase, downloadManager, book,
                    user == null ? -1 : user.getUserId(), queue == null ? Book.TYPE_BOOK : queue.getType());
            // The flag is set before refresh, because refresh may finish the screen, and finish
            // reports the flag.
            hasDeleteBook = true;
            refresh();
        }

        @Override
        public void onResumeDownload(Book book, DownloadQueue downloadQueue) {
            // As on the shelf: the button of a running download pauses it.
            downloadQueue.setState(2);
            // The new state is saved before the download is paused, so the refresh below reads it
            // from the database.
            bookDatabase.updateDownloadQueue(downloadQueue);
            downloadManager.pauseDownload(book.getId(), book.getFilePathByType(downloadQueue.getType()));
            refresh();
        }

        @Override
        public void onPauseDownload(Book book, DownloadQueue downloadQueue) {
            // As on the shelf: the button of a paused download starts it.
            BookOpener.resumeAndOpen(bookDatabase.getBook(book.getId()), bookDatabase, SeriesDialogActivity.this, downloadManager);
            refresh();
        }

        @Override
        public void onBookClick(Book book) {
            BookOpener.openBook(SeriesDialogActivity.this, bookDatabase.getBook(book.getId()), bookDatabase,
                    new AccountManager(SeriesDialogActivity.this).getUser());
        }

        @Override
        public void onBookLongClick(Book book) {
        }

        @Override
        public void onDragEnd(View view, int position) {
        }

        @Override
        public void onDragFinished() {
        }

        @Override
        public void onSelectionChanged(boolean selecting) {
        }

        @Override
        public int getHeaderCount() {
            return 0;
        }

        @Override
        public void onDragStart(int position) {
        }

        @Override
        public void onXufeiRequired() {
            startActivity(new Intent(SeriesDialogActivity.this, VipReadActivity.class));
        }
    };

    private void refresh() {
        ArrayList<Book> books = bookDatabase.getSeriesBooks(seriesDetail.getId());
        adapter.setData(books, false);
        adapter.notifyDataSetChanged();
        // An empty series, e.g. after deleting its last book, closes the screen; finish still
        // returns the flag.
        if (books.isEmpty()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the default handling.
        if (requestCode == BookOpener.REQUEST_READ) {
            BookOpener.release(this);
        }
    }

    /**
     * Tells the shelf whether a book was deleted.
     */
    @Override
    public void finish() {
        // The result is always RESULT_OK; the shelf decides from the boolean whether to reload.
        setResult(RESULT_OK, new Intent().putExtra("hasDeleteBook", hasDeleteBook));
        super.finish();
    }
}
