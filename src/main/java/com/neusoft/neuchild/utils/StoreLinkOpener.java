package com.neusoft.neuchild.utils;

import android.content.Context;
import android.content.Intent;

import com.neusoft.neuchild.activity.MarketingActivity;
import com.neusoft.neuchild.activity.RecommendDetailActivity;
import com.neusoft.neuchild.activity.WebViewCmmnActivity;
import com.neusoft.neuchild.data.StoreLink;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.storage.AccountManager;

/**
 * Opens what a banner picture or a program leads to: its recommended list (type 4 or 5), its
 * campaign page (6) or its web page (2). Other types open nothing.
 */
public class StoreLinkOpener {

    /**
     * @param fromInfo where the link was tapped, for the list's statistics
     */
    public static void open(Context context, StoreLink link, String fromInfo) {
        Intent intent;
        switch (link.getTypeCode()) {
            case 4:
            case 5:
                intent = new Intent(context, RecommendDetailActivity.class);
                intent.putExtra("recommend", link.getRecommendId());
                intent.putExtra("from_info", fromInfo + link.getTitle());
                intent.putExtra("recommendName", link.getTitle());
                break;
            case 6:
                // The campaign page gets the signed-in user's id, as the banner's own page does.
                User user = new AccountManager(context).getUser();
                intent = new Intent(context, MarketingActivity.class);
                intent.putExtra("market_title", link.getShareActiveTitle());
                intent.putExtra("market_intro", link.getShareActiveIntro());
                intent.putExtra("market_top_title", link.getActiveName());
                intent.putExtra("market_url", link.getExternalUrl() + (user != null ? "&user=" + user.getUserId() : ""));
                intent.putExtra("market_flag", link.getShareFlag());
                break;
            case 2:
                intent = new Intent(context, WebViewCmmnActivity.class);
                intent.putExtra("title", link.getDescription());
                intent.putExtra("url", link.getExternalUrl());
                break;
            default:
                return;
        }
        context.startActivity(intent);
    }
}
