/*
 * Tests the bookshelf screen with a real downloaded book. openShelf starts the Backend, downloads
 * free book 104 as the given user through BookDetailActivityTest.open, opens the store's home tab
 * with Store.open, and builds BookShelfAndCloudActivity from the intent that the shelf entry
 * starts. The tests then check the shelf cell, opening the reader, the VIP banner, deleting from
 * the edit menu, and the series view. In the series view, the result of SeriesDialogActivity is
 * fed back to the shelf. Each test uses its own user id.
 */
package com.neusoft.neuchild.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.test.Store;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfAndCloudActivityTest {

    /** Downloads free book 104 on its page, then opens the shelf from the store's main screen. */
    private static BookShelfAndCloudActivity openShelf(int userId) throws Exception {
        // The class has no @Before, so each test starts the Backend here.
        Backend.start();
        final BookDetailActivity detail = BookDetailActivityTest.open(userId, 104);
        final TextView button = detail.findViewById(R.id.btn_download);
        button.performClick();
        // Waiting for the label means the book file is on disk before the shelf reads its list.
        Backend.waitFor(() -> "打开".contentEquals(button.getText()), 10);
        BookStoreMainActivity main = Store.open(R.id.store_tab_home);
        main.findViewById(R.id.bookshelf_entry).performClick();
        // Building the shelf from the intent the entry click started gives it exactly the extras
        // the app sends.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BookShelfAndCloudActivity.class, intent).setup().get();
    }

    @Test
    public void downloadedBookShowsOpensAndNonVipBannerLeadsToVip() throws Exception {
        BookShelfAndCloudActivity shelf = openShelf(41);
        GridView grid = shelf.findViewById(R.id.gridview_shelf);
        // Only book 104 was downloaded, so the shelf holds exactly one cell.
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("星星不睡觉", ((TextView) cell.findViewById(R.id.tv_book_name)).getText().toString());
        assertEquals(View.VISIBLE, shelf.editButton.getVisibility());
        assertEquals("书架", ((TextView) shelf.findViewById(R.id.title_text)).getText().toString());

        // Clicking the cover must start a VIEW intent carrying book_id 104 and a path to an
        // existing file.
        cell.findViewById(R.id.iv_book_photo).performClick();
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reader.getAction());
        assertEquals(104, reader.getIntExtra("book_id", 0));
        assertTrue(new File(reader.getData().getPath()).isFile());

        // A user who never was a VIP sees the banner; it leads to the VIP page.
        View banner = shelf.findViewById(R.id.rl_vip_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(shelf.getString(R.string.vip_not_open), ((TextView) shelf.findViewById(R.id.vip_text)).getText().toString());
        banner.performClick();
        assertEquals(VipReadActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedBookLeavesShelfWithItsFile() throws Exception {
        BookShelfAndCloudActivity shelf = openShelf(42);
        BookDatabase database = new BookDatabase(RuntimeEnvironment.getApplication());
        // The file path is read from the database before deleting, so the file's absence can be
        // checked afterwards.
        File file = new File(database.getBook(104).getFilePathLocal());
        assertTrue(file.isFile());

        // Menu, 删除书籍, then the book's delete button and 确定.
        shelf.editButton.performClick();
        // The edit button opens a popup; the popup's own delete_area is clicked, and then the
        // shelf's delete_area, a different view with the same id, must show.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_area).performClick();
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.delete_area).getVisibility());
        final GridView grid = shelf.findViewById(R.id.gridview_shelf);
        // A cell built fresh from the adapter shows its delete button, so the adapter itself is in
        // delete mode.
        View delete = grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete_book);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(shelf.getString(R.string.del_sure), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        // Deletion finishes asynchronously; once the grid is empty, the file, the database row and
        // the download queue entry must all be gone and the empty image shown.
        Backend.waitFor(() -> grid.getAdapter().getCount() == 0, 5);

        assertFalse(file.exists());
        assertNull(database.getBook(104));
        assertNull(database.getDownloadQueue(104));
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.imagev_empty).getVisibility());
    }

    @Test
    public void seriesViewOpensSeriesBooksWhoseDeletionReloadsShelf() throws Exception {
        BookShelfAndCloudActivity shelf = openShelf(43);
        shelf.editButton.performClick();
        View showSeries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.show_series_area);
        // Sends a down and then an up touch event rather than performClick, so code that reacts to
        // touches on this entry sees a whole press.
        showSeries.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        showSeries.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        GridView series = shelf.findViewById(R.id.gridview_shelf_series);
        assertEquals(View.VISIBLE, series.getVisibility());
        View cell = series.getAdapter().getView(0, null, series);
        assertEquals("月亮故事集", ((TextView) cell.findViewById(R.id.tv_series_name)).getText().toString());
        assertEquals("1本", ((TextView) cell.findViewById(R.id.tv_series_count)).getText().toString());

        // Clicking the series cell starts the series dialog; the dialog is built from that intent.
        series.performItemClick(cell, 0, 2);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        SeriesDialogActivity dialog = Robolectric.buildActivity(SeriesDialogActivity.class, intent).setup().get();
        GridView books = dialog.findViewById(R.id.gridview_series_books);
        assertEquals(1, books.getAdapter().getCount());
        // Not opened in delete mode: no delete button, and nothing deleted.
        View book = books.getAdapter().getView(0, null, books);
        assertEquals(View.GONE, book.findViewById(R.id.iv_delete_book).getVisibility());

        dialog.finish();
        Intent result = shadowOf(dialog).getResultIntent();
        // Passing true as the default means a missing extra would fail this check; only an
        // explicit false passes.
        assertFalse(result.getBooleanExtra("hasDeleteBook", true));

        // In delete mode the book is deleted there; the shelf hears it and empties.
        SeriesDialogActivity deleting = Robolectric.buildActivity(SeriesDialogActivity.class,
                intent.putExtra("isDeleteMode", true)).setup().get();
        GridView deletingBooks = deleting.findViewById(R.id.gridview_series_books);
        deletingBooks.getAdapter().getView(0, null, deletingBooks).findViewById(R.id.iv_delete_book).performClick();
        // Deleting the series' only book finishes the dialog at once.
        assertTrue(deleting.isFinishing());
        // Handing the dialog's result to the shelf makes it reload. Both the book grid and the
        // series grid must end empty.
        shadowOf(shelf).receiveResult(intent, android.app.Activity.RESULT_OK, shadowOf(deleting).getResultIntent());
        GridView grid = shelf.findViewById(R.id.gridview_shelf);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 0, 5);
        assertEquals(0, series.getAdapter().getCount());
    }
}
