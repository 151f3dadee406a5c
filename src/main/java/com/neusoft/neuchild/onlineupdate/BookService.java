package com.neusoft.neuchild.onlineupdate;

import android.content.Context;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.VersionInfo;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.storage.BookDatabase;

/**
 * Blocking server calls that keep local data in step; each runs on a background thread.
 */
public class BookService {

    private final RequestSender requestSender;
    private final BookDatabase bookDatabase;

    public BookService(Context context) {
        requestSender = new RequestSender(context, this);
        bookDatabase = new BookDatabase(context);
    }

    public VersionInfo fetchVersionInfo() {
        return requestSender.sendSync(ApiUrls2.VERSION_INFO, null, VersionInfo.class);
    }

    /**
     * Stores the user's books from the server in the local database; the listener may be null.
     */
    public void syncBooks(Object listener, int userId) {
        Book[] books = requestSender.sendSync(ApiUrls2.USER_BOOKS, ApiUrls.userParams(userId), Book[].class);
        if (books != null) {
            for (Book book : books) {
                bookDatabase.updateBook(book);
            }
        }
    }
}
