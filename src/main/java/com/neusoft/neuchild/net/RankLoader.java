package com.neusoft.neuchild.net;

import android.app.Activity;
import android.app.Fragment;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.RankIndex;
import com.neusoft.neuchild.data.RankItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the ranking boards and pages of a board's entries for a page, into lists the page gives.
 * A callback gets code 0 on success; after a page of entries the message is the board's id, so
 * the page can drop an answer for a board it has left.
 */
public class RankLoader {

    private final RequestSender sender;

    public RankLoader(Activity activity, Fragment owner) {
        sender = new RequestSender(activity, owner);
    }

    public void loadIndexes(final ArrayList<RankIndex> indexes, final ApiCallback.RequestCallback callback) {
        sender.sendRequest(1, ApiUrls2.RANK_BOARDS, null, Boards.class, new ResponseCallback2<Boards>(this) {
            @Override
            public void onSuccess(Boards result) {
                if (result.boards != null) {
                    indexes.addAll(result.boards);
                }
                callback.onResult(0, null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                callback.onResult(errorCode, errorMsg);
            }
        });
    }

    /**
     * Loads limit entries of a board from offset on.
     */
    public void loadItems(final ArrayList<RankItem> items, int userId, final String boardId, int type, int limit,
                          int offset, final ApiCallback.RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("board_id", boardId);
        params.put("type", String.valueOf(type));
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));
        sender.sendRequest(1, ApiUrls2.RANK_ITEMS, params, Items.class, new ResponseCallback2<Items>(this) {
            @Override
            public void onSuccess(Items result) {
                if (result.items != null) {
                    items.addAll(result.items);
                }
                callback.onResult(0, boardId);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                callback.onResult(errorCode, errorMsg);
            }
        });
    }

    /**
     * Drops the answers still to come.
     */
    public void cancel() {
        sender.cancel();
    }

    private static class Boards extends BaseModel {
        private List<RankIndex> boards;
    }

    private static class Items extends BaseModel {
        private List<RankItem> items;
    }
}
