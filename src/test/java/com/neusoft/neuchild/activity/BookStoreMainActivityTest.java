/*
 * Robolectric tests of the store's home tab, run against the test Backend. Each test opens the
 * store and waits until the list's adapter is a HeaderViewListAdapter holding one header before it
 * reads any rows. Taps are checked through the intents they start:
 * shadowOf(activity).getNextStartedActivity() returns the next queued intent. Some of those
 * intents are then used to build the screens they point to. The last test switches tabs, recreates
 * the store, and counts the visible pages.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.test.Store;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreMainActivityTest {

    @Test
    public void storeHomeShowsProgramsAndBannerAndOpensTheirPages() throws Exception {
        Store.signIn();
        BookStoreMainActivity activity = Store.open(R.id.store_tab_home);
        assertTrue(((RadioButton) activity.findViewById(R.id.store_tab_home)).isChecked());
        final ListView list = activity.findViewById(R.id.bsaListView);
        // Row positions only settle once the banner header is added, so the test waits until the
        // wrapped adapter has exactly one header. The 10 is the limit handed to Backend.waitFor.
        Backend.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() == 1, 10);

        // Two programs, then the entry of the past programs.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The wrapped adapter's count leaves out the header: 2 programs + 1 past-programs entry =
        // 3.
        assertEquals(3, adapter.getWrappedAdapter().getCount());
        // Position 0 of the header adapter is the banner, so position 1 is the first program. The
        // row is a ViewGroup whose first child is the program cell.
        ViewGroup row = (ViewGroup) adapter.getView(1, null, list);
        assertEquals("睡前好故事", ((TextView) row.getChildAt(0).findViewById(R.id.program_title)).getText().toString());
        row.getChildAt(0).performClick();
        // The click queues an intent on the shadow, and getNextStartedActivity takes it off the
        // queue. Its "recommend" extra, 1 here, is the program id the detail screen loads.
        Intent recommend = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendDetailActivity.class.getName(), recommend.getComponent().getClassName());
        assertEquals(1, recommend.getIntExtra("recommend", 0));

        // The banner starts on the first ad, the spring campaign.
        ViewPager banner = adapter.getView(0, null, list).findViewById(R.id.cover_flow);
        // instantiateItem builds the view for the banner's current page, which is the first ad, so
        // it can be clicked without laying out the pager.
        View page = (View) banner.getAdapter().instantiateItem(banner, banner.getCurrentItem());
        page.performClick();
        Intent campaign = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketingActivity.class.getName(), campaign.getComponent().getClassName());
        // The campaign URL is passed on as a path with query, not as a full address.
        assertEquals("/files/web/spring.html?from=store&user=1", campaign.getStringExtra("market_url"));
        assertEquals("春季读书节", campaign.getStringExtra("market_top_title"));

        // The program's list shows the recommended books.
        RecommendDetailActivity detail = Robolectric.buildActivity(RecommendDetailActivity.class, recommend).setup().get();
        final GridView grid = detail.findViewById(R.id.book_grid);
        // The grid fills only after the list's books are loaded, so the test waits for 2 items
        // instead of reading the count at once.
        Backend.waitFor(() -> grid.getAdapter().getCount() == 2, 10);
        assertEquals("睡前好故事", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void pastProgramsOpenFromTheirEntry() throws Exception {
        // Unlike the first test, this one opens the store without signing in first.
        BookStoreMainActivity activity = Store.open(R.id.store_tab_home);
        final ListView list = activity.findViewById(R.id.bsaListView);
        // The banner header and the programs arrive in either order; the entry sits after both.
        Backend.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() == 1, 10);
        // This reads the header adapter, not the wrapped one: the header is 0, the two programs
        // are 1 and 2, so the past-programs entry is 3.
        ViewGroup entry = (ViewGroup) list.getAdapter().getView(3, null, list);
        assertEquals("往期精彩", ((TextView) entry.getChildAt(0).findViewById(R.id.program_title)).getText().toString());
        entry.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent the entry's click queued is used to start the past-programs screen.
        ActivityController<PreviousProgramActivity> previous = Robolectric.buildActivity(PreviousProgramActivity.class, intent).setup();
        // Turned, the screen still lists the programs it was handed.
        previous.recreate();
        ListView previousList = previous.get().findViewById(R.id.appListView);
        ViewGroup first = (ViewGroup) previousList.getAdapter().getView(0, null, previousList);
        assertEquals("寒假书单", ((TextView) first.getChildAt(0).findViewById(R.id.program_title)).getText().toString());
    }

    @Test
    public void recreatedStoreShowsOnePage() throws Exception {
        Backend.start();
        // No intent is given, so the store opens on whatever tab it picks by default.
        ActivityController<BookStoreMainActivity> store = Robolectric.buildActivity(BookStoreMainActivity.class).setup();
        // Moving to the rank tab before recreating makes the restored tab differ from the default
        // one.
        store.get().findViewById(R.id.store_tab_rank).performClick();
        store.recreate();
        ViewGroup content = store.get().findViewById(R.id.store_tab_content);
        int shown = 0;
        // Adds 1 for each visible child of the tab content. If the restored rank page and a
        // default page were both shown, shown would be 2 and the assert would fail.
        for (int i = 0; i < content.getChildCount(); i++) {
            shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
    }
}
