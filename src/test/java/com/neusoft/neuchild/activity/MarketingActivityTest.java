/*
 * Tests of pages opened by link or extras. The first builds the splash's deep-link intent, checks
 * that the package manager resolves it to MarketingActivity, and then checks the web page, title
 * and share button. Finishing that page must start the store and pass on the "isFirstStart" flag.
 * The second opens a recommendation id the backend does not know and expects the server's message
 * as a toast over an empty grid.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.test.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.neusoft.neuchild.xuetang.teacher.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketingActivityTest {

    @Test
    public void theSplashLinkOpensTheCampaignPageWhichThenGoesOnToTheStore() throws Exception {
        // As the splash image opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("neuchild://neuchild.app/market"))
                .putExtra("isFirstStart", true)
                .putExtra("market_url", "/files/web/spring.html?from=splash&user=1")
                .putExtra("market_top_title", "春季读书节")
                .putExtra("market_from", "splash");
        // resolveActivity matches the intent against the manifest's filters, so this checks that
        // the neuchild scheme and path are routed to MarketingActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(MarketingActivity.class.getName(), target.activityInfo.name);

        MarketingActivity activity = Robolectric.buildActivity(MarketingActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.web_view);
        // The "market_url" extra is a path, and the page loads it after ApiUrls2.getBaseUrl().
        assertEquals(ApiUrls2.getBaseUrl() + "/files/web/spring.html?from=splash&user=1", shadowOf(page).getLastLoadedUrl());
        assertEquals("春季读书节", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.market_share).getVisibility());

        // Finishing the campaign page must itself start the store. The "isFirstStart" value true
        // must reach it, since the default read below is false.
        activity.finish();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookStoreMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("isFirstStart", false));
    }

    @Test
    public void anUnknownListShowsTheServersMessageAndNoBooks() throws Exception {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendDetailActivity.class)
                .putExtra("recommend", 99).putExtra("recommendName", "已下架");
        RecommendDetailActivity activity = Robolectric.buildActivity(RecommendDetailActivity.class, intent).setup().get();
        // The toast shows only after the server answers, so the test waits for any toast before
        // comparing its text.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10);
        assertEquals("没有这个推荐", ShadowToast.getTextOfLatestToast());
        // The grid still has an adapter, but with zero books.
        assertEquals(0, ((GridView) activity.findViewById(R.id.book_grid)).getAdapter().getCount());
    }
}
