package com.neusoft.neuchild.net;

import android.content.Context;

import com.neusoft.neuchild.data.BaseModel;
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

    private static class SortList extends BaseModel {
        private List<SortInfo> sorts;
    }
}
