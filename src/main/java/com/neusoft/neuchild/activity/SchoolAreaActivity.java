package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.Map;

/**
 * The partner library's books, for library members (the category search lets only them in).
 */
public class SchoolAreaActivity extends BookListActivity {

    @Override
    protected String getListTitle() {
        return getString(R.string.school_area_title);
    }

    @Override
    protected String getListPath() {
        return ApiUrls2.LIBRARY_BOOKS;
    }

    @Override
    protected Map<String, String> getListParams() {
        return ApiUrls.userParams(currentUserId());
    }

    @Override
    protected String getPageName() {
        return "图书馆专区";
    }
}
