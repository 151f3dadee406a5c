/*
 * Shows the privacy policy page from ApiUrls.privacyUrl in a WebView below its own action bar,
 * with JavaScript enabled and links followed inside the same view.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.network.ApiUrls;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class PrivacyPolicyActivity extends BaseActivity {

  private WebView policyView;
  private XtActionBar policyActionBar;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The base title bar is hidden because the layout supplies its own action bar.
    setTitleBarShown(false);
    setContentView(R.layout.activity_privacy_policy);
  }

  @Override
  protected void findViews() {
    policyView = (WebView) findViewById(R.id.wv_privacy);
    policyActionBar = (XtActionBar) findViewById(R.id.actionbar_privacy);
  }

  @Override
  protected void setupViews() {
    policyActionBar.getTitleView().setText(getResources().getString(R.string.xt_privacy_policy));
    policyActionBar.getTitleView().setTextColor(getResources().getColor(R.color.xt_topbar_search_city_text_color));
    // Any exception while loading or configuring the WebView is caught and ignored, leaving the
    // screen without the page.
    try {
      policyView.loadUrl(ApiUrls.privacyUrl);
      policyView.getSettings().setJavaScriptEnabled(true);
      policyView.setWebViewClient(new PolicyWebViewClient());
    }catch (Exception e){

    }
  }

  @Override
  protected String getPageName() {
    return null;
  }

  private class PolicyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Links are loaded into this same WebView, and returning true stops the system from handling
      // the URL itself.
      view.loadUrl(url);
      return true;
    }

  }

}
