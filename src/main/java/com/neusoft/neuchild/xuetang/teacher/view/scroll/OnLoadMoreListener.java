package com.neusoft.neuchild.xuetang.teacher.view.scroll;

/**
 * Told when a list is scrolled to its end.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
