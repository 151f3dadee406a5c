/*
 * Checks the store's VIP tab for a signed-in user and for a guest. It also checks that a sign-in
 * broadcast sent after the store is destroyed is handled without an exception. Store.signIn saves
 * user 1 named 小明 locally before the screen opens; Store.open then starts the backend and taps the
 * VIP tab. In the signed-in list, a user row comes first, then section titles and book rows, all
 * read by child position once laid out.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.activity.VipReadActivity;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.test.Store;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class BookStoreVipFragmentTest {

    @Test
    public void signedInUserSeesHisVipStateAndTheVipBooks() throws Exception {
        Store.signIn();
        BookStoreMainActivity activity = Store.open(R.id.store_tab_vip);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The user, then two sections of one VIP book each.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5 && list.getChildCount() > 2, 10);

        View user = list.getChildAt(0);
        assertEquals("小明", ((TextView) user.findViewById(R.id.usernameView)).getText().toString());
        assertEquals("会员身份:普通用户", ((TextView) user.findViewById(R.id.vipTypeView)).getText().toString());
        // For a user who is not VIP, the deadline view stays invisible rather than gone.
        assertEquals(View.INVISIBLE, user.findViewById(R.id.deadlineView).getVisibility());
        // The unselected charge button matches the non-VIP text checked above.
        assertFalse(user.findViewById(R.id.chargeBtn).isSelected());
        user.findViewById(R.id.chargeBtn).performClick();
        // Tapping charge only queues the VIP screen's intent.
        assertEquals(VipReadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Child 1 is a section title, and child 2 is the first book under it.
        assertEquals("VIP精选", ((TextView) list.getChildAt(1).findViewById(R.id.titleView)).getText().toString());
        assertEquals("月亮船", ((TextView) list.getChildAt(2).findViewById(R.id.titleView)).getText().toString());
        // The cover's click area starts the book screen with its id in the book_id extra.
        list.getChildAt(2).findViewById(R.id.coverClickView).performClick();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(103, book.getIntExtra("book_id", 0));
    }

    @Test
    public void guestSeesTheEmptyState() throws Exception {
        // No user is saved in this test, so the tab is expected to end on its empty view.
        BookStoreMainActivity activity = Store.open(R.id.store_tab_vip);
        final View empty = activity.findViewById(R.id.status_empty_view);
        Backend.waitFor(() -> empty.getVisibility() == View.VISIBLE, 10);
    }

    @Test
    public void signInAfterTheStoreIsClosedDoesNotCrash() throws Exception {
        // The backend is started here because the store is built directly, not through Store.open.
        Backend.start();
        ActivityController<BookStoreMainActivity> store = Robolectric.buildActivity(BookStoreMainActivity.class).setup();
        store.get().findViewById(R.id.store_tab_vip).performClick();
        // The full teardown runs before the broadcast, so any receiver still registered would act
        // on a destroyed screen.
        store.pause().stop().destroy();
        // The sign-in success action is sent through the app-wide local broadcast manager.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.neusoft.neuchild.signin.success"));
        // Idling the looper delivers the broadcast. The test passes if nothing throws.
        idleMainLooper();
    }
}
