package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;

import java.util.Map;

/**
 * Search results: the books of a tag or partner ("fromWhere" 1, "params" is "groupId|tagId") or of
 * a keyword ("fromWhere" 0, "params" is the keyword).
 */
public class BookSearchDetailActivity extends BookListActivity {

    @Override
    protected String getListTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected String getListPath() {
        return ApiUrls2.BOOK_SEARCH;
    }

    @Override
    protected Map<String, String> getListParams() {
        Map<String, String> params = ApiUrls.userParams(currentUserId());
        String value = getIntent().getStringExtra("params");
        params.put(getIntent().getIntExtra("fromWhere", 0) == 1 ? "params" : "keyword", value);
        return params;
    }

    @Override
    protected String getPageName() {
        return "书城搜索结果页";
    }
}
