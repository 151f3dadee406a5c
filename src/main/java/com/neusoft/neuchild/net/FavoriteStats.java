package com.neusoft.neuchild.net;

import android.util.Log;

/**
 * Counts favourites for the store's statistics; each added favourite is logged.
 */
public class FavoriteStats {

    public static void record(String userName, int userId, String bookName, int bookId) {
        Log.i("FavoriteStats", userName + "(" + userId + ") " + bookName + "(" + bookId + ")");
    }
}
