package com.neusoft.neuchild.net;

import android.content.Context;

import com.android.volley.Request;
import com.neusoft.neuchild.data.BookData;
import com.neusoft.neuchild.data.BookReview;
import com.neusoft.neuchild.data.BookSeries;

import java.util.Map;

/**
 * The request sender of a BaseActivity screen; the screen's requests are cancelled with it.
 */
public class NetworkClient extends RequestSender {

    public NetworkClient(Context context, Object owner) {
        super(context, owner);
    }

    /**
     * A book with the user's state of it (bought, favourite).
     */
    public void fetchBookData(int bookId, int userId, int appVersionCode, String deviceId, BookDataCallback callback) {
        Map<String, String> params = ApiUrls.userParams(userId);
        params.put("book_id", String.valueOf(bookId));
        params.put("version_code", String.valueOf(appVersionCode));
        params.put("device_id", deviceId);
        sendRequest(Request.Method.POST, ApiUrls2.BOOK_DATA, params, BookData.class, callback);
    }

    /**
     * The newest count comments on a book; before (a comment time, or null for the newest) pages
     * back.
     */
    public void fetchReviews(int bookId, int userId, int count, String before, ResponseCallback2<BookReview> callback) {
        Map<String, String> params = ApiUrls.userParams(userId);
        params.put("book_id", String.valueOf(bookId));
        params.put("count", String.valueOf(count));
        if (before != null) {
            params.put("before", before);
        }
        sendRequest(Request.Method.POST, ApiUrls2.BOOK_REVIEWS, params, BookReview.class, callback);
    }

    /**
     * A series and its books, with the user's state of each.
     */
    public void getSeriesDetail(String seriesId, int userId, int type, String appVersion, String channel,
                                ResponseCallback2<BookSeries> callback) {
        Map<String, String> params = ApiUrls.userParams(userId);
        params.put("series_id", seriesId);
        params.put("type", String.valueOf(type));
        params.put("version", appVersion);
        params.put("channel", channel);
        sendRequest(Request.Method.POST, ApiUrls2.SERIES_DETAIL, params, BookSeries.class, callback);
    }
}
