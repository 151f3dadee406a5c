package com.neusoft.neuchild.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The main screen the start page opens (extra "isFirstStart"); it hosts the store.
 */
public class BookStoreMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store_main);
    }

    @Override
    protected String getPageName() {
        return "书城";
    }
}
