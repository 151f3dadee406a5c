package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TabHost;

import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.test.Store;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    /** Taps the bar's indicator of the tab, past the listener's half-second guard. */
    private static void tap(TaskActivity tasks, String tag) {
        SystemClock.sleep(600);
        tasks.findViewById(R.id.realtabs).findViewWithTag(tag).performClick();
    }

    /** Waits for the tab's page and checks that the bar shows the tab's background. */
    private static void assertShown(TaskActivity tasks, String tag, int background) throws Exception {
        assertEquals(tag, ((TabHost) tasks.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        Backend.waitFor(() -> tasks.getFragmentManager().findFragmentByTag(tag).isAdded(), 5);
        assertEquals(background, shadowOf(tasks.findViewById(R.id.realtabs).getBackground()).getCreatedFromResId());
    }

    /**
     * A guest (no user signed in) opens the task centre from the main screen on the "新手" tab; any
     * other tab asks for sign-in, which comes back to that tab. Signed in, tabs switch freely.
     */
    @Test
    public void guestSignsInForTappedTabThenSwitchesFreely() throws Exception {
        BookStoreMainActivity main = Store.open(R.id.store_tab_home);
        main.findViewById(R.id.task_entry).performClick();
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertShown(tasks, "新手", R.drawable.bg_task_tab_newbie);

        tap(tasks, "每日");
        ShadowActivity.IntentForResult request = shadowOf(tasks).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(16, request.requestCode);
        assertEquals("任务页面", request.intent.getStringExtra("open_from"));
        assertEquals("新手", ((TabHost) tasks.findViewById(android.R.id.tabhost)).getCurrentTabTag());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_name)).setText("任务7600");
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText("secret");
        signIn.findViewById(R.id.sign_in_button).performClick();
        Backend.waitFor(signIn::isFinishing, 10);
        shadowOf(tasks).receiveResult(request.intent, shadowOf(signIn).getResultCode(), null);
        assertShown(tasks, "每日", R.drawable.bg_task_tab_daily);

        tap(tasks, "成就");
        assertShown(tasks, "成就", R.drawable.bg_task_tab_achievement);
        tap(tasks, "签到");
        assertShown(tasks, "签到", R.drawable.bg_task_tab_sign);
    }
}
