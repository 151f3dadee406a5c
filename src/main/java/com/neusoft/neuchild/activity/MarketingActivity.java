package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * A campaign page, opened from a store banner or, as neuchild://neuchild.app/market, from the
 * splash image. Extras: "market_top_title" (shown on top), "market_url", "market_title" and
 * "market_intro" (what a share says), "market_flag" (whether it may be shared; yes when absent) and
 * "market_from" ("splash" when the splash screen, now closed, opened it: closing the page then
 * goes on to the main screen).
 */
public class MarketingActivity extends WebViewCmmnActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View shareButton = findViewById(R.id.market_share);
        shareButton.setVisibility(getIntent().getBooleanExtra("market_flag", true) ? View.VISIBLE : View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("market_title"));
                share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("market_intro") + " "
                        + RequestSender.toUrl(getPageUrl()));
                startActivity(Intent.createChooser(share, getIntent().getStringExtra("market_title")));
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return getIntent().getStringExtra("market_top_title");
    }

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("market_url");
    }

    @Override
    public void finish() {
        if ("splash".equals(getIntent().getStringExtra("market_from"))) {
            Intent intent = new Intent(this, BookStoreMainActivity.class);
            intent.putExtra("isFirstStart", getIntent().getBooleanExtra("isFirstStart", false));
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected String getPageName() {
        return "活动页";
    }
}
