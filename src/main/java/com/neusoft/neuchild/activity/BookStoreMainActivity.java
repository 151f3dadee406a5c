package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The main screen the start page opens (extra "isFirstStart"); it hosts the store.
 */
public class BookStoreMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store_main);
        // The school module's entry.
        findViewById(R.id.discovery_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BookStoreMainActivity.this, DiscoveryActivity.class));
            }
        });
    }

    @Override
    protected String getPageName() {
        return "书城";
    }
}
