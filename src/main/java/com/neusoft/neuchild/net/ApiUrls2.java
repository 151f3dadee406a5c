package com.neusoft.neuchild.net;

/**
 * Paths of the book store's server calls. A path is joined to the base URL by RequestSender; the
 * base URL is a setting (system property "neuchild.baseUrl") that points at the server.
 */
public class ApiUrls2 {
    public static final String SHARE_APP_INFO = "app/getShareInfo";
    public static final String VERSION_INFO = "app/getVersion";
    public static final String FLASH_SCREEN = "app/getFlashScreen";
    public static final String USER_BOOKS = "book/getUserBooks";
    public static final String ADD_SUNLIGHT = "user/addSunlight";
    public static final String BOOK_DATA = "book/getBookData";
    public static final String BOOK_REVIEWS = "book/getReviews";
    public static final String SEND_COMMENT = "book/sendComment";
    public static final String FAVORITE_PATH = "book/favorite";
    public static final String READ_STATE = "book/getReadState";
    public static final String PURCHASE = "book/purchase";
    public static final String SERIES_DETAIL = "series/getDetail";
    public static final String SERIES_INFO = "series/getInfo";
    public static final String SERIES_PURCHASE = "series/purchase";
    public static final String VIP_CATEGORIES = "vip/getCategories";
    public static final String PAY_ORDER = "pay/createOrder";
    public static final String VIP_STATUS = "vip/getStatus";
    /**
     * A full address (posted to directly by the school module's UploadHelper): the user's avatar,
     * password and headdress.
     */
    public static final String updateUserInfoUrl = getBaseUrl() + "/user/updateUserInfo";

    /**
     * The server address, without a trailing slash.
     */
    public static String getBaseUrl() {
        return System.getProperty("neuchild.baseUrl", "http://localhost:18090");
    }
}
