/*
 * Tests of the series page. A book page's series view opens it with a "seriesid", and it lists
 * five adapter items whose book rows open book pages. For a series the server does not know, the
 * page keeps a placeholder row whose VIP button still works. The last test reads DownloadManager's
 * private "listeners" list before and after opening, resuming and destroying a book page and a
 * series page, and expects its size to be back where it started.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.test.Store;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeriesDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void seriesPageListsItsBooksAndOpensOne() throws Exception {
        final BookDetailActivity book = BookDetailActivityTest.open(41, 102);
        book.findViewById(R.id.seriesView).performClick();
        final Intent[] next = new Intent[1];
        // Locals a lambda uses must be effectively final, so the started intent is stored in a
        // one-slot array. The test polls until the tap has started an activity.
        Backend.waitFor(() -> (next[0] = shadowOf(book).getNextStartedActivity()) != null, 10);
        assertEquals(1, next[0].getIntExtra("seriesid", 0));

        SeriesDetailActivity series = Robolectric.buildActivity(SeriesDetailActivity.class, next[0]).setup().get();
        final RecyclerView list = series.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for positions that are not yet laid out.
        // So the test also waits for position 4 to have a holder, not just for the count.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(4) != null, 10);
        // Position 0 carries the series name. The books sit at positions 3 and 4.
        assertEquals("小熊成长绘本", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.nameView)).getText().toString());
        View first = list.findViewHolderForAdapterPosition(3).itemView;
        View second = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("小熊过河", ((TextView) first.findViewById(R.id.nameView)).getText().toString());
        assertEquals("免费", ((TextView) first.findViewById(R.id.actionButton)).getText().toString());
        // The paid book's action button shows its price as text, such as "¥6.00", where the free
        // one shows "免费".
        assertEquals("¥6.00", ((TextView) second.findViewById(R.id.actionButton)).getText().toString());

        // Tapping a row's click area opens the book page for that book (101), with "CALLER"
        // marking where it came from.
        first.findViewById(R.id.clickArea).performClick();
        Intent opened = shadowOf(series).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("book_id", 0));
        assertEquals("SeriesDetailPopup", opened.getStringExtra("CALLER"));
    }

    @Test
    public void vipTapBeforeTheSeriesLoadsOpensTheVipPage() throws Exception {
        // The user is signed in before the VIP tap.
        Store.signIn();
        // A series the server does not know: the page keeps its placeholder row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class)
                .putExtra("seriesid", 999).putExtra("seriesname", "未知系列");
        SeriesDetailActivity series = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
        final RecyclerView list = series.findViewById(R.id.recyclerView);
        // The placeholder row is at position 0, and the test waits for it to be laid out before
        // tapping its VIP button.
        Backend.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 10);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vipButton).performClick();
        assertEquals(VipReadActivity.class.getName(), shadowOf(series).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedBookAndSeriesPagesStopHearingDownloads() throws Exception {
        // getField returns the manager's list itself, so reading size() at the end sees every add
        // and remove made in between.
        List<?> listeners = ReflectionHelpers.getField(
                ((MainApplication) RuntimeEnvironment.getApplication()).getDownloadManager(), "listeners");
        int before = listeners.size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book_id", 102);
        ActivityController<BookDetailActivity> book = Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
        intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class)
                .putExtra("seriesid", 1).putExtra("seriesname", "小熊成长绘本");
        ActivityController<SeriesDetailActivity> series = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup();
        RecyclerView list = series.get().findViewById(R.id.recyclerView);
        // The series page is only paused and resumed after its five items are in.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 5, 10);
        // Each return to the series page hands its book cells to the downloads again.
        series.pause().resume();
        // Idling the main looper runs any work posted by the resume before the pages are torn
        // down.
        shadowOf(Looper.getMainLooper()).idle();
        series.pause().stop().destroy();
        book.pause().stop().destroy();
        // After both pages are destroyed, none of their listeners may remain, however many times
        // the series page was resumed.
        assertEquals(before, listeners.size());
    }
}
