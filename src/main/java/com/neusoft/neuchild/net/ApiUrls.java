package com.neusoft.neuchild.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Form parameters of the book store's server calls.
 */
public class ApiUrls {

    public static Map<String, String> buildSunlightParams(int userId, int sunlightId, int number) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("sunlight_id", String.valueOf(sunlightId));
        params.put("number", String.valueOf(number));
        return params;
    }

    public static Map<String, String> userParams(int userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        return params;
    }

    public static Map<String, String> signInParams(String name, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("password", password);
        return params;
    }

    /**
     * The banner ads of one place in the store ("5" is the store home).
     */
    public static Map<String, String> adParams(String position) {
        Map<String, String> params = new HashMap<>();
        params.put("position", position);
        return params;
    }

    /**
     * favorite true adds the book to the user's favourites, false removes it.
     */
    public static Map<String, String> buildFavoriteParams(int userId, int bookId, boolean favorite) {
        Map<String, String> params = userParams(userId);
        params.put("book_id", String.valueOf(bookId));
        params.put("favorite", favorite ? "1" : "0");
        return params;
    }

    public static String getVipStatusUrl(int userId) {
        return ApiUrls2.VIP_STATUS + "/user_id/" + userId;
    }
}
