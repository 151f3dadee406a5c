/*
 * Checks the store's category tab: the category grid for the default age, narrowing the grid by
 * age, and opening a category's books. Each test opens the store on the sort tab through
 * Store.open, which starts the backend. The grid's adapter count is then polled while the main
 * looper runs. Tapping a category only records the intent, so the detail screen is built from it.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.Intent;
import android.widget.GridView;

import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.activity.SortDetailActivity;
import com.neusoft.neuchild.data.SortInfo;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.test.Store;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreSortFragmentTest {

    @Test
    public void anAgeShowsItsCategoriesAndACategoryItsBooks() throws Exception {
        BookStoreMainActivity activity = Store.open(R.id.store_tab_sort);
        final GridView grid = activity.findViewById(R.id.gridview_sort);
        // Every category, after the "all" entry.
        Backend.waitFor(() -> grid.getAdapter().getCount() == 4, 10);
        assertEquals("全部", ((SortInfo) grid.getAdapter().getItem(0)).getName());

        // Only the bedtime stories have books for 6 to 9 years.
        activity.findViewById(R.id.radio_6_9).performClick();
        // The grid is refilled from the server for the chosen age, so its count is polled.
        Backend.waitFor(() -> grid.getAdapter().getCount() == 1, 10);
        // With a null view, this taps position 0, the only entry left; no "全部" entry remains for
        // this age.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SortDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The 6 to 9 button is sent to the detail screen as age 2.
        assertEquals(2, intent.getIntExtra("age", 0));
        assertEquals("睡前故事", intent.getStringExtra("title"));

        SortDetailActivity detail = Robolectric.buildActivity(SortDetailActivity.class, intent).setup().get();
        final GridView books = detail.findViewById(R.id.book_grid);
        // The detail screen loads the category's books for that age, and two are expected.
        Backend.waitFor(() -> books.getAdapter().getCount() == 2, 10);
    }

    @Test
    public void anAgeWithoutBooksShowsNoCategory() throws Exception {
        BookStoreMainActivity activity = Store.open(R.id.store_tab_sort);
        final GridView grid = activity.findViewById(R.id.gridview_sort);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 4, 10);
        activity.findViewById(R.id.radio_9_12).performClick();
        // An age with no books empties the grid completely, including the "全部" entry.
        Backend.waitFor(() -> grid.getAdapter().getCount() == 0, 10);
    }
}
