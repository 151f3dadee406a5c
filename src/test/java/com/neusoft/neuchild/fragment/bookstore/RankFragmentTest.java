/*
 * Checks the ranking tab: the list of boards, each board's entries, opening a book or a series,
 * what a guest sees, the loader's paging, and an empty cached board list. Store.open drives the
 * store screen. The boards list and the entries grid are polled together because both fill from
 * the server. One test calls RankLoader directly with a bare activity and fragment; its callback
 * stores the message it reports. Another test seeds the board-list cache with an empty list before
 * the screen opens.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.activity.SeriesDetailActivity;
import com.neusoft.neuchild.data.RankItem;
import com.neusoft.neuchild.data.RankIndex;
import com.neusoft.neuchild.net.RankLoader;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.test.Store;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

    @Test
    public void boardsListTheirEntriesByRankAndOpenThem() throws Exception {
        Store.signIn();
        BookStoreMainActivity activity = Store.open(R.id.store_tab_rank);
        final ListView boards = activity.findViewById(R.id.rankIndexListView);
        final GridView grid = activity.findViewById(R.id.rankRankGridView);
        // The three boards and the first board's four entries must all be in before anything is
        // read.
        Backend.waitFor(() -> boards.getChildCount() == 3 && grid.getAdapter().getCount() == 4, 10);

        // The reading board: most read first.
        assertEquals("小熊过河", ((RankItem) grid.getAdapter().getItem(0)).getName());
        assertEquals("星星不睡觉", ((RankItem) grid.getAdapter().getItem(3)).getName());
        // Tapping position 1 opens the second-ranked entry, whose book id 102 is passed as
        // book_id.
        grid.performItemClick(null, 1, 1);
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(102, book.getIntExtra("book_id", 0));

        // The series board ranks series by their books' readings.
        boards.getChildAt(2).performClick();
        // The grid is refilled with the series board's two entries.
        Backend.waitFor(() -> grid.getAdapter().getCount() == 2, 10);
        assertEquals("小熊成长绘本", ((RankItem) grid.getAdapter().getItem(0)).getName());
        grid.performItemClick(null, 0, 0);
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), series.getComponent().getClassName());
        // The series id of the entry is passed as "seriesid".
        assertEquals(1, series.getIntExtra("seriesid", 0));
    }

    @Test
    public void guestSeesTheBoardsEntriesAndNoLoadingDialogLeftOpen() throws Exception {
        BookStoreMainActivity activity = Store.open(R.id.store_tab_rank);
        final GridView grid = activity.findViewById(R.id.rankRankGridView);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 4, 10);
        assertEquals("小熊过河", ((RankItem) grid.getAdapter().getItem(0)).getName());
        // Passes if no dialog was ever shown or if the latest one has been closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPageStartsAtItsOffsetAndNamesItsBoard() throws Exception {
        Backend.start();
        // A bare Activity and a new Fragment are the only context the loader is given here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<RankItem> items = new ArrayList<>();
        final String[] board = new String[1];
        // The message is captured in a one-element array so the lambda can write it. Items are
        // read only after this callback, so the loader must have filled the list by then.
        new RankLoader(activity, new Fragment()).loadItems(items, 1, "2", 2, 2, 2, (code, message) -> board[0] = message);
        Backend.waitFor(() -> board[0] != null, 10);
        // The message reported back equals the board id that was passed in.
        assertEquals("2", board[0]);
        // The third and fourth most kept books.
        assertEquals(2, items.size());
        assertEquals("月亮船", items.get(0).getName());
        assertEquals(4, items.get(1).getFavoritesCount());
    }

    @Test
    public void anEmptyCachedBoardListStillShowsTheStoresBoards() throws Exception {
        // Seeds the board-list cache with an empty list before the screen reads it. The screen
        // must still show the boards from the server.
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).put("rank_cache_key_index", new ArrayList<RankIndex>());
        BookStoreMainActivity activity = Store.open(R.id.store_tab_rank);
        final ListView boards = activity.findViewById(R.id.rankIndexListView);
        final GridView grid = activity.findViewById(R.id.rankRankGridView);
        // The same three boards and four entries are expected as without a cache.
        Backend.waitFor(() -> boards.getChildCount() == 3 && grid.getAdapter().getCount() == 4, 10);
        assertEquals("小熊过河", ((RankItem) grid.getAdapter().getItem(0)).getName());
    }
}
