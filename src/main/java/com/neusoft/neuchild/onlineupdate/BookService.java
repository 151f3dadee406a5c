package com.neusoft.neuchild.onlineupdate;

import android.content.Context;

import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.data.SeriesInfo;
import com.neusoft.neuchild.data.VersionInfo;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.storage.BookDatabase;

import java.util.HashMap;
import java.util.Map;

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

    /**
     * 1 when the server knows the user has read the book (downloaded its whole file), else 0.
     */
    public int queryReadState(int userId, int bookId) {
        Map<String, String> params = ApiUrls.userParams(userId);
        params.put("book_id", String.valueOf(bookId));
        ReadState state = requestSender.sendSync(ApiUrls2.READ_STATE, params, ReadState.class);
        return state != null ? state.state : 0;
    }

    /**
     * Asks the server to record the purchase of the book; orgId is the school buying it for its
     * library, or null. The answer's status tells whether the book is now the user's (200); null
     * when the server cannot be reached.
     */
    public BaseModel requestPurchase(Book book, String orgId, int userId) {
        Map<String, String> params = ApiUrls.userParams(userId);
        params.put("book_id", String.valueOf(book.getId()));
        if (orgId != null) {
            params.put("org_id", orgId);
        }
        return requestSender.sendSync(ApiUrls2.PURCHASE, params, Model.class);
    }

    /**
     * The series, or null when the server cannot be reached or does not know it.
     */
    public SeriesInfo getSeriesInfo(String seriesId) {
        Map<String, String> params = new HashMap<>();
        params.put("series_id", seriesId);
        SeriesInfo info = requestSender.sendSync(ApiUrls2.SERIES_INFO, params, SeriesInfo.class);
        return info != null && info.getStatuscode() == 200 ? info : null;
    }

    private static class ReadState extends BaseModel {
        private int state;
    }
}
