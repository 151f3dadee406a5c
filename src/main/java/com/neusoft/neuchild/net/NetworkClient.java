package com.neusoft.neuchild.net;

import android.content.Context;

import com.android.volley.Request;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.BookData;
import com.neusoft.neuchild.data.BookReview;
import com.neusoft.neuchild.data.BookSeries;
import com.neusoft.neuchild.data.BookStoreVipBooks;
import com.neusoft.neuchild.data.PartnerGroup;
import com.neusoft.neuchild.data.SortInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The request sender of a BaseActivity screen; the screen's requests are cancelled with it.
 */
public class NetworkClient extends RequestSender {

    private int userId = -1;

    public NetworkClient(Context context, Object owner) {
        super(context, owner);
    }

    /**
     * The user the synchronous calls below are made for.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Fills the list with the store's categories for an age group (index 0 all, 1 for 3-6 years,
     * up to 5 for 15-18), on the calling thread, which must not be the main thread. The answer's
     * status tells whether it worked.
     */
    public BaseModel getSortList(ArrayList<SortInfo> list, int age) {
        Map<String, String> params = ApiUrls.userParams(userId);
        params.put("age", String.valueOf(age));
        SortList answer = sendSync(ApiUrls2.SORT_LIST, params, SortList.class);
        if (answer == null) {
            answer = new SortList();
            answer.setStatuscode(-999);
            answer.setError("网络连接失败");
        } else if (answer.sorts != null) {
            list.addAll(answer.sorts);
        }
        return answer;
    }

    /**
     * The VIP store of a user: VIP state, deadline and VIP books.
     */
    public void getVipBooks(int userId, String platform, String deviceId, ResponseCallback2<BookStoreVipBooks> callback) {
        Map<String, String> params = ApiUrls.userParams(userId);
        params.put("platform", platform);
        params.put("device_id", deviceId);
        sendRequest(1, ApiUrls2.VIP_BOOKS, params, BookStoreVipBooks.class, callback);
    }

    /**
     * The partners of a kind: "_publisher" or "_author".
     */
    public void loadPartnerGroup(String type, ResponseCallback2<PartnerGroup> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        sendRequest(1, ApiUrls2.PARTNER_GROUP, params, PartnerGroup.class, callback);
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

    private static class SortList extends BaseModel {
        private List<SortInfo> sorts;
    }
}
