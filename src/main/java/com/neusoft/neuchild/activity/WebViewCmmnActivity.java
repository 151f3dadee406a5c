package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * A web page under a title bar (extras "title" and "url"; a url without a host is the server's).
 */
public class WebViewCmmnActivity extends BaseActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setTitle(getPageTitle());
        String url = getPageUrl();
        if (url != null) {
            webView.loadUrl(RequestSender.toUrl(url));
        }
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
