/*
 * Drives BookDetailActivity under Robolectric against the Backend, which is started before each
 * test. open builds the activity from a book-id intent and waits until the title is filled. The
 * two-argument open first saves a user through AccountManager, so the page loads for that user.
 * The tests click the download/buy, favourite and review buttons, feed back reader and pay
 * results, and check labels, toasts, dialogs and started intents, often through a fresh activity
 * for the same user and book. Each test uses its own user id; open and payInWeChat are static so
 * other tests can reuse them.
 */
package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.wxapi.WXPayEntryActivity;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Signs a user in and opens a book's page as the store's lists do. */
    static BookDetailActivity open(int userId, int bookId) throws Exception {
        // Only the id and name are set. The name "读者" plus the id is what commentIsPostedAndListed
        // expects as the poster: user 35 becomes 读者35.
        User user = new User();
        user.setId(userId);
        user.setName("读者" + userId);
        new AccountManager(RuntimeEnvironment.getApplication()).saveUser(user);
        return open(bookId);
    }

    /** Opens a book's page for whoever is signed in, or for the guest. */
    static BookDetailActivity open(int bookId) throws Exception {
        // The extras are fixed for every test: is_vip_goods 0 and the source label "排行榜".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("book_id", bookId).putExtra("is_vip_goods", 0).putExtra("BOOK_DETAIL_FROM", "排行榜");
        final BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final TextView title = activity.findViewById(R.id.tv_title);
        // A non-empty title marks the book data as arrived; callers read the other fields only
        // after this.
        Backend.waitFor(() -> title.getText().length() > 0, 10);
        return activity;
    }

    @Test
    public void bookPageShowsDataAndComments() throws Exception {
        BookDetailActivity activity = open(31, 101);
        assertEquals("小熊过河", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("晨光少儿出版社", ((TextView) activity.findViewById(R.id.tv_publishername)).getText().toString());
        assertEquals("下载", ((TextView) activity.findViewById(R.id.btn_download)).getText().toString());
        final ListView comments = activity.findViewById(R.id.list_comment);
        // Comments fill their list separately from the title, so this is a second wait, for at
        // least two rows, before reading row 0.
        Backend.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() >= 2, 10);
        View first = comments.getAdapter().getView(0, null, comments);
        assertEquals("豆豆", ((TextView) first.findViewById(R.id.user_name)).getText().toString());
        assertEquals("画面很温暖。", ((TextView) first.findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void favouriteIsStoredOnServer() throws Exception {
        BookDetailActivity activity = open(32, 102);
        final View favorite = activity.findViewById(R.id.favoriteBtn);
        assertFalse(favorite.isSelected());
        favorite.performClick();
        // The favourite takes effect asynchronously. After the wait, a fresh page for the same
        // user and book must show it selected with the count "22".
        Backend.waitFor(favorite::isSelected, 10);

        BookDetailActivity again = open(32, 102);
        assertTrue(again.findViewById(R.id.favoriteBtn).isSelected());
        assertEquals("22", ((TextView) again.findViewById(R.id.favoriteCountView)).getText().toString());
    }

    @Test
    public void freeBookDownloadsShowsProgressAndOpens() throws Exception {
        final BookDetailActivity activity = open(33, 104);
        final TextView button = activity.findViewById(R.id.btn_download);
        // Collects every percent the download manager reports. The listener is added before the
        // click so that no report is missed.
        final List<Integer> progress = new ArrayList<>();
        ((MainApplication) activity.getApplication()).getDownloadManager().addListener(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(int bookId, int percent) {
                progress.add(percent);
            }

            @Override
            public void onStateChanged(int bookId, int state) {
            }

            @Override
            public void onFinished(int bookId) {
            }
        });
        button.performClick();
        // Right after the click the label may already be in any of the three states, so the check
        // accepts any of them; contains tests it against the space-joined string.
        assertTrue(button.getText().toString(), "等待中 下载中 打开".contains(button.getText()));
        Backend.waitFor(() -> "打开".contentEquals(button.getText()), 10);
        // More than one report, with 100 last, shows the download progressed in steps and
        // finished.
        assertTrue(progress.size() > 1);
        assertEquals(100, (int) progress.get(progress.size() - 1));

        button.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reader.getAction());
        // The reader intent's path points at the downloaded file; more than 10000 bytes shows it
        // has real content, not an empty file.
        assertTrue(new File(reader.getData().getPath()).length() > 10000);
    }

    @Test
    public void guestSeesBookPagesTakesFreeBooksAndIsAskedToSignInToBuy() throws Exception {
        // No user is saved in this test, so both pages load as the guest.
        BookDetailActivity paid = open(102);
        assertEquals("月亮的味道", ((TextView) paid.findViewById(R.id.tv_title)).getText().toString());
        TextView buy = paid.findViewById(R.id.btn_download);
        assertEquals("购买", buy.getText().toString());
        buy.performClick();
        // Buying as a guest only shows the toast. The free book below can still be downloaded
        // without signing in.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        final TextView download = open(104).findViewById(R.id.btn_download);
        download.performClick();
        Backend.waitFor(() -> "打开".contentEquals(download.getText()), 10);
    }

    @Test
    public void wholeBookReadGainsSunlightAndShowsTheMedalReached() throws Exception {
        BookDetailActivity activity = open(7701, 104);
        final TextView button = activity.findViewById(R.id.btn_download);
        button.performClick();
        Backend.waitFor(() -> "打开".contentEquals(button.getText()), 10);
        button.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();

        // Returning RESULT_OK from the reader, with no data, is what leads the page to report the
        // sunlight and start the medal screen. That screen is then built from the started intent
        // to check the medal name.
        shadowOf(activity).receiveResult(reader, Activity.RESULT_OK, null);
        final Intent[] medal = new Intent[1];
        // The assignment inside the lambda stores the started intent in a one-element array,
        // because a lambda can only capture effectively final locals.
        Backend.waitFor(() -> (medal[0] = shadowOf(activity).getNextStartedActivity()) != null, 10);
        assertEquals("获得10点日光", ShadowToast.getTextOfLatestToast());
        ShareReadingMedalActivity shown = Robolectric.buildActivity(ShareReadingMedalActivity.class, medal[0]).setup().get();
        assertEquals("获得勋章：阅读新星", ((TextView) shown.findViewById(R.id.medal_name)).getText().toString());
    }

    @Test
    public void paidBookPurchaseEndsUnpaidAndStaysLocked() throws Exception {
        BookDetailActivity activity = open(34, 102);
        TextView button = activity.findViewById(R.id.btn_download);
        assertEquals("购买", button.getText().toString());
        button.performClick();
        // The buy click shows an AlertDialog; its positive button starts the payment.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        payInWeChat(activity);

        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("购买", button.getText().toString());
        // A fresh page for the same user still shows "购买", so the unfinished payment recorded no
        // purchase.
        assertEquals("购买", ((TextView) open(34, 102).findViewById(R.id.btn_download)).getText().toString());
    }

    /** Plays WeChat's part: its answer arrives in the app's pay entry screen. */
    static void payInWeChat(Activity activity) throws Exception {
        final Intent[] answer = new Intent[1];
        // Waits for the app to start its pay entry screen, then builds WXPayEntryActivity from
        // that very intent, as the app would receive it.
        Backend.waitFor(() -> (answer[0] = shadowOf(activity).getNextStartedActivity()) != null, 10);
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
        // Idling the main looper runs the posted work, so the detail page's toast and button
        // update happen before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commentIsPostedAndListed() throws Exception {
        BookDetailActivity activity = open(35, 103);
        final ListView comments = activity.findViewById(R.id.list_comment);
        Backend.waitFor(() -> comments.getAdapter() != null, 10);
        activity.findViewById(R.id.reviewBtn).performClick();
        // The review button starts SendCommentActivity; the test builds that screen from the
        // started intent and types into it.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendCommentActivity.class.getName(), editor.getComponent().getClassName());

        SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, editor).setup().get();
        ((EditText) send.findViewById(R.id.commentEdit)).setText("每晚都读，孩子很喜欢");
        send.findViewById(R.id.commentSendBtn).performClick();
        Backend.waitFor(send::isFinishing, 10);
        // After the editor finishes, the list reloads; the new comment must be row 0, posted under
        // the saved user's name.
        Backend.waitFor(() -> comments.getAdapter().getCount() > 0 && "每晚都读，孩子很喜欢".contentEquals(
                ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment)).getText()), 10);
        assertEquals("读者35", ((TextView) comments.getAdapter().getView(0, null, comments)
                .findViewById(R.id.user_name)).getText().toString());
    }
}
