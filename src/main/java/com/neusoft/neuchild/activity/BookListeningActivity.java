package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;

import java.util.Map;

/**
 * The books of a series to listen to (extras "series_id" and "title"), from the listening group of
 * the category search.
 */
public class BookListeningActivity extends BookListActivity {

    @Override
    protected String getListTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected String getListPath() {
        return ApiUrls2.LISTENING_BOOKS;
    }

    @Override
    protected Map<String, String> getListParams() {
        Map<String, String> params = ApiUrls.userParams(currentUserId());
        params.put("series_id", getIntent().getStringExtra("series_id"));
        return params;
    }

    @Override
    protected String getPageName() {
        return "听书页";
    }
}
