/*
 * Tests of the book page's buy, trial, open and resume rules. Each one starts the test Backend and
 * opens a book page through BookDetailActivityTest.open. The private "book" field is read by
 * reflection when a test must call BookOpener or edit the stored book directly. WeChat payment is
 * a canned answer set through WXAPIFactory.setPayAnswer. Because tearDown puts it back to
 * user-cancel, a test that sets success leaves no trace for the next one. Download state is read
 * from and written to BookDatabase's download queue rows.
 */
package com.neusoft.neuchild.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.utils.BookOpener;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchase, trial and licence rules the book page rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        // This restores the cancel answer after every test, whether or not the test changed it.
        WXAPIFactory.setPayAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
    }

    @Test
    public void paymentTheServerNeverReceivedDoesNotBuyTheBook() throws Exception {
        // WeChat reports success here, so any "not paid" result must come from the server's own
        // record.
        WXAPIFactory.setPayAnswer(BaseResp.ErrCode.ERR_OK);
        BookDetailActivity activity = BookDetailActivityTest.open(61, 102);
        // Tapping buy shows a confirmation dialog, and its positive button goes on to payment.
        activity.findViewById(R.id.btn_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookDetailActivityTest.payInWeChat(activity);

        // The cast to android.app.AlertDialog lets the shadow read the dialog's message. The test
        // waits until a showing dialog says "未支付".
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && "未支付".equals(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()), 10);
        assertEquals("购买", ((TextView) activity.findViewById(R.id.btn_download)).getText().toString());
        // A failed purchase must not create a download queue row for book 102.
        assertNull(new BookDatabase(activity).getDownloadQueue(102));
    }

    @Test
    public void unboughtBookIsNeitherServedNorOpenedInFull() throws Exception {
        BookDetailActivity activity = BookDetailActivityTest.open(62, 102);
        final BookDatabase database = new BookDatabase(activity);
        DownloadManager manager = ((MainApplication) activity.getApplication()).getDownloadManager();
        // This calls BookOpener.download directly, with the page's own Book object, instead of
        // going through the page's buttons.
        BookOpener.download(pageBook(activity), database, activity, manager);
        // The test polls the queue row until its state reaches 3.
        Backend.waitFor(() -> database.getDownloadQueue(102).getState() == 3, 10);

        // Even a file on the device is not opened in full while the book is not bought.
        DownloadQueue queue = database.getDownloadQueue(102);
        // The row is forced to state 5 and saved, so openBook reads the changed row from the
        // database.
        queue.setState(5);
        database.updateDownloadQueue(queue);
        BookOpener.openBook(activity, database.getBook(102), database, new AccountManager(activity).getUser());
        assertEquals("购买后才能阅读全书", ShadowToast.getTextOfLatestToast());
        // Nothing is started: the toast is the only result of trying to open the book.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Reads BookDetailActivity's private "book" field. If the field is renamed, getDeclaredField
     * throws NoSuchFieldException.
     */
    private static Book pageBook(BookDetailActivity activity) throws Exception {
        Field field = BookDetailActivity.class.getDeclaredField("book");
        field.setAccessible(true);
        return (Book) field.get(activity);
    }

    @Test
    public void trialOfPaidBookDownloadsAndOpensAsTrial() throws Exception {
        BookDetailActivity activity = BookDetailActivityTest.open(63, 102);
        final TextView tryButton = activity.findViewById(R.id.btn_try);
        assertEquals("试读", tryButton.getText().toString());
        tryButton.performClick();
        // After the trial download ends, the trial button's text changes to "打开". The second tap
        // then opens the reader.
        Backend.waitFor(() -> "打开".contentEquals(tryButton.getText()), 10);
        tryButton.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        // The reader is told it is a trial, and the main button still offers to buy.
        assertTrue(reader.getBooleanExtra("trial", false));
        assertEquals("购买", ((TextView) activity.findViewById(R.id.btn_download)).getText().toString());
    }

    @Test
    public void pausedDownloadResumesToTheWholeFile() throws Exception {
        BookDetailActivity activity = BookDetailActivityTest.open(64, 101);
        final BookDatabase database = new BookDatabase(activity);
        Book book = pageBook(activity);
        // The book's local path is pointed under AppConfig.ROOT_PATH and saved, so
        // getFilePathLocal resolves to a file this test controls.
        book.setFilePathByType(Book.TYPE_BOOK, AppConfig.ROOT_PATH + "books/101/");
        database.updateBook(book);
        File file = new File(book.getFilePathLocal());
        file.getParentFile().mkdirs();
        try (FileOutputStream part = new FileOutputStream(file.getPath() + ".part")) {
            part.write(new byte[1000]);
        }
        // A queue row in state 2 for the book file goes with the partial file.
        database.updateDownloadQueue(new DownloadQueue(101, Book.TYPE_BOOK, 2));
        // The broadcast makes the page reload its state. Idling the main looper runs the receiver
        // before the button text is read.
        activity.sendBroadcast(new Intent("refresh_vip_book_state"));
        shadowOf(Looper.getMainLooper()).idle();
        final TextView button = activity.findViewById(R.id.btn_download);
        assertEquals("继续", button.getText().toString());

        button.performClick();
        // A dialog may or may not appear after the tap, so it is confirmed only if one is showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Backend.waitFor(() -> "打开".contentEquals(button.getText()), 10);
        // The finished file must be exactly as long as the backend's epub. A resume that added the
        // whole file after the 1000 partial bytes would be 1000 bytes too long.
        assertEquals(new File("stubs/backend/files/book_101.epub").length(), file.length());
    }
}
