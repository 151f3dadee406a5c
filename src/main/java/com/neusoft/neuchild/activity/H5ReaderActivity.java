package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Reading a book's online (HTML) edition, which the server offers to VIP users.
 */
public class H5ReaderActivity extends BaseActivity {

    /**
     * Opens the online edition at the address (a server path or a full address).
     */
    public static void open(Activity activity, String html) {
        Intent intent = new Intent(activity, H5ReaderActivity.class);
        intent.putExtra("url", html);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_reader);
        setTitle(R.string.h5_reader_title);
        WebView webView = (WebView) findViewById(R.id.h5ReaderWebView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(RequestSender.toUrl(getIntent().getStringExtra("url")));
    }

    @Override
    protected String getPageName() {
        return "在线阅读页面";
    }
}
