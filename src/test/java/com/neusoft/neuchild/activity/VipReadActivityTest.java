/*
 * Follows the path from a book's detail screen to the VIP purchase screen, then through a payment
 * that does not complete. It taps the open-VIP button on the book screen and builds the started
 * VipReadActivity from the captured intent. It waits for the amount to load from the backend,
 * picks the 365-day plan and pays. After the unfinished payment, it checks the toast, the state
 * text and that the stored user is still not VIP.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.neusoft.neuchild.data.VipCategoryList;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipReadActivityTest {

    @Before
    public void setUp() throws Exception {
        // Backend.start launches the shared server once per run, and later calls reuse it.
        Backend.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void vipScreenShowsPlansAndPayingLeavesUserNonVip() throws Exception {
        BookDetailActivity book = BookDetailActivityTest.open(51, 103);
        book.findViewById(R.id.tv_open_vip).performClick();
        // Only the intent is recorded and the target is not launched, so the VIP screen is built
        // by hand from it below.
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(VipReadActivity.class.getName(), next.getComponent().getClassName());

        final VipReadActivity vip = Robolectric.buildActivity(VipReadActivity.class, next).setup().get();
        final RecyclerView list = vip.findViewById(R.id.vipRecyclerView);
        final TextView amount = vip.findViewById(R.id.vipPayAmountView);
        // The amount stays empty until the plans arrive, so the first total read here is the one
        // shown before any plan is tapped.
        Backend.waitFor(() -> amount.getText().length() > 0, 10);
        assertEquals("应付：¥68.00", amount.getText().toString());
        List<?> items = ((com.neusoft.neuchild.widget.recycler.delegate.BaseMultiTypeAdapter<?>) list.getAdapter()).getItems();
        int plans = 0;
        int yearPlan = -1;
        // The list mixes item types, so only plan rows are counted. The index of the 365-day plan
        // is remembered; if there were none, yearPlan would stay -1 and the wait below would time
        // out.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VipCategoryList.VipCategory) {
                plans++;
                yearPlan = ((VipCategoryList.VipCategory) items.get(i)).getDays() == 365 ? i : yearPlan;
            }
        }
        assertEquals(3, plans);
        list.scrollToPosition(yearPlan);
        // The lambda needs an effectively final copy of the index.
        final int position = yearPlan;
        // A row gets a view holder only after the scroll is laid out, and that needs the main
        // looper to run inside waitFor.
        Backend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 10);
        // Tapping the row's content layout selects the plan. The total is read on the next line
        // without waiting, so it must update at once.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.contentLayout).performClick();
        assertEquals("应付：¥198.00", amount.getText().toString());

        vip.findViewById(R.id.vipPayButton).performClick();
        // The payment step uses the helper shared with the book detail test, and the toast then
        // reports it as unfinished.
        BookDetailActivityTest.payInWeChat(vip);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        final TextView state = vip.findViewById(R.id.vipStateView);
        // The state text is refreshed asynchronously, so it is polled instead of read once.
        Backend.waitFor(() -> "您还不是VIP会员".contentEquals(state.getText()), 10);
        // Reads the user saved on the device, which the failed payment must not have marked as
        // VIP.
        assertFalse(new AccountManager(vip).getUser().isVip());
    }
}
