package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;

import java.util.Map;

/**
 * The books of a recommended list, opened from a banner ad or a program (extras "recommend", the
 * list's id, and "recommendName").
 */
public class RecommendDetailActivity extends BookListActivity {

    @Override
    protected String getListTitle() {
        return getIntent().getStringExtra("recommendName");
    }

    @Override
    protected String getListPath() {
        return ApiUrls2.RECOMMEND_BOOKS;
    }

    @Override
    protected Map<String, String> getListParams() {
        Map<String, String> params = ApiUrls.userParams(currentUserId());
        params.put("recommend_id", String.valueOf(getIntent().getIntExtra("recommend", -1)));
        return params;
    }

    @Override
    protected String getPageName() {
        return "推荐详情页";
    }
}
