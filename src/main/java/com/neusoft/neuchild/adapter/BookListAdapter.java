/*
 * Shows books in an AdapterView, each cell with a cover, a corner tag icon and a name; tapping a
 * cell opens that book's detail page. setBooks copies the given books into the adapter's own list
 * and refreshes, and getView binds one cell from that list. The user is used only to pick each
 * book's tag, and pageName is passed on to the detail page.
 */
package com.neusoft.neuchild.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.constants.TagIconRes;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of books (cover, corner tag, name); a book opens its page.
 */
public class BookListAdapter extends BaseAdapter {

    /**
     * The adapter's own list, so later changes to the list given to setBooks do not reach it.
     */
    private final List<Book> books = new ArrayList<>();
    private final User user;
    /** The page the list is on, told to the book's page. */
    private final String pageName;

    public BookListAdapter(User user, String pageName) {
        this.user = user;
        this.pageName = pageName;
    }

    public void setBooks(List<Book> books) {
        this.books.clear();
        // A null list clears the grid rather than failing.
        if (books != null) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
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
        // Rows are identified by book id, not by position.
        return books.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is rebound in full: image, tag, name and click.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_book, parent, false);
        final Book book = books.get(position);
        // Below, the tag index is capped at the last icon; for example, tag 7 with 4 icons uses
        // index 3.
        ImageLoader.getInstance().displayImage(book.getImagePath(), (ImageView) view.findViewById(R.id.book_cover),
                ImageLoader.ImageType.BOOK_COVER);
        ((ImageView) view.findViewById(R.id.book_tag)).setImageResource(
                TagIconRes.ICONS[Math.min(TagIconRes.ICONS.length - 1, book.getTag(user))]);
        ((TextView) view.findViewById(R.id.book_name)).setText(book.getName());
        // A new listener on each bind, so a reused cell opens the book it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, BookDetailActivity.class);
                // The book id, its VIP state and the source page are sent to the detail page as
                // extras.
                intent.putExtra("book_id", book.getId());
                intent.putExtra("is_vip_goods", book.getBookVipState());
                intent.putExtra("BOOK_DETAIL_FROM", pageName);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
