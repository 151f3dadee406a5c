package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of the bookshelf: cover, name and the state of the download, whose button pauses a
 * running download and starts any other. In edit mode a tap selects a book and each book has a
 * delete button.
 */
public class BookShelfAdapter extends BaseAdapter {

    /**
     * What the shelf does with the taps on its books.
     */
    public interface ShelfItemListener {
        /**
         * The delete button of the book with this id.
         */
        void onDeleteClick(int itemIndex);

        /**
         * The button of a running or waiting download.
         */
        void onResumeDownload(Book book, DownloadQueue downloadQueue);

        /**
         * The button of a paused, failed or not started download.
         */
        void onPauseDownload(Book book, DownloadQueue downloadQueue);

        void onBookClick(Book book);

        void onBookLongClick(Book book);

        /**
         * A dragged book was dropped at the position.
         */
        void onDragEnd(View view, int position);

        /**
         * The drag is over, dropped or not.
         */
        void onDragFinished();

        /**
         * Whether any book is selected, after a tap in edit mode.
         */
        void onSelectionChanged(boolean selecting);

        /**
         * Views above the books in the grid, not counted as books.
         */
        int getHeaderCount();

        void onDragStart(int position);

        /**
         * A VIP book tapped by a user whose VIP time has run out.
         */
        void onXufeiRequired();
    }

    private List<Book> books = new ArrayList<Book>();
    private final List<Book> selectedBooks = new ArrayList<Book>();
    private final Context context;
    private final ShelfItemListener listener;
    private final GridView gridView;
    private final BookDatabase bookDatabase;
    private boolean editMode;

    public BookShelfAdapter(List<Book> books, Context context, ShelfItemListener listener, GridView gridView) {
        this.context = context;
        this.listener = listener;
        this.gridView = gridView;
        this.bookDatabase = new BookDatabase(context);
        setData(books, true);
    }

    /**
     * Shows these books; with clearSelection the selection is dropped.
     */
    public void setData(List<Book> books, boolean clearSelection) {
        this.books = new ArrayList<Book>(books);
        if (clearSelection) {
            selectedBooks.clear();
        }
    }

    public List<Book> getBooks() {
        return books;
    }

    /**
     * Redraws the row of the book at the index, when it is on screen.
     */
    public void updateItem(int index, Book book) {
        View row = gridView.getChildAt(index + listener.getHeaderCount() - gridView.getFirstVisiblePosition());
        if (row != null) {
            getView(index, row, gridView);
        }
    }

    public void clearSelection() {
        selectedBooks.clear();
        editMode = false;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public List<Book> getSelectedBooks() {
        return new ArrayList<Book>(selectedBooks);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Book getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return books.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shelf_book_item, parent, false);
        }
        final Book book = books.get(position);
        final DownloadQueue queue = bookDatabase.getDownloadQueue(book.getId());
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_book_photo);
        ImageLoader.getInstance().displayImage(book.getImagePath(), cover, ImageLoader.ImageType.BOOK_COVER);
        ((TextView) convertView.findViewById(R.id.tv_book_name)).setText(book.getName());

        TextView stateView = (TextView) convertView.findViewById(R.id.tv_book_state);
        int state = queue == null ? 0 : queue.getState();
        stateView.setVisibility(state == 5 || editMode ? View.GONE : View.VISIBLE);
        switch (state) {
            case 1:
                stateView.setText(context.getString(R.string.shelf_downloading, queue.getProgress()));
                break;
            case 2:
                stateView.setText(R.string.shelf_paused);
                break;
            case 3:
                stateView.setText(R.string.shelf_failed);
                break;
            case 4:
                stateView.setText(R.string.shelf_waiting);
                break;
            default:
                stateView.setText(R.string.shelf_download);
                break;
        }
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (queue != null && (queue.getState() == 1 || queue.getState() == 4)) {
                    listener.onResumeDownload(book, queue);
                } else {
                    listener.onPauseDownload(book, queue);
                }
            }
        });

        View deleteView = convertView.findViewById(R.id.iv_delete_book);
        deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(book.getId());
            }
        });
        convertView.findViewById(R.id.iv_book_selected)
                .setVisibility(editMode && selectedBooks.contains(book) ? View.VISIBLE : View.GONE);

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    if (!selectedBooks.remove(book)) {
                        selectedBooks.add(book);
                    }
                    notifyDataSetChanged();
                    listener.onSelectionChanged(!selectedBooks.isEmpty());
                    return;
                }
                User user = new AccountManager(context).getUser();
                if (user != null && user.isVipExpired() && book.isVipBook() && !BookOpener.mayRead(book, user)) {
                    listener.onXufeiRequired();
                } else {
                    listener.onBookClick(book);
                }
            }
        });
        cover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onBookLongClick(book);
                return true;
            }
        });
        return convertView;
    }
}
