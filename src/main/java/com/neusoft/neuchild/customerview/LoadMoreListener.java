package com.neusoft.neuchild.customerview;

/**
 * Told when a list is scrolled to its end.
 */
public interface LoadMoreListener {

    void onLoadMore();
}
