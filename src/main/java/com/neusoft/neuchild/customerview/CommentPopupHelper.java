package com.neusoft.neuchild.customerview;

/**
 * Ties the comment popup to the page that opened it.
 */
public class CommentPopupHelper {

    /**
     * Hears that the comments may have changed, so the page reloads them.
     */
    public interface CommentPopupListener {
        void onRefresh();
    }
}
