/*
 * Tests of the launch screen against the test Backend. The "FirstLaunching5.0.0" flag in the
 * "SettingGuide" preferences decides between the guide and the splash. Its default is true, so a
 * fresh install sees the three-page guide, while markGuideSeen skips it. Robolectric records
 * started services without running them, so the tests build FlashScreenService and UpdateService
 * themselves and wait for their results. A second launch then picks up the splash image stored
 * under today's date. Other tests check the countdown timer across a pause, the update prompt and
 * download, and the book sync and share text on a signed-in launch.
 */
package com.neusoft.neuchild.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.downloadmanager.FlashScreenService;
import com.neusoft.neuchild.net.UpdateService;
import com.neusoft.neuchild.storage.BookDatabase;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * A MAIN/LAUNCHER intent, as from the home screen. setup() runs the activity through create,
     * start and resume.
     */
    private StartPageActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<StartPageActivity> controller =
                Robolectric.buildActivity(StartPageActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void firstLaunchShowsGuideAndDoneOpensMainScreen() throws Exception {
        final StartPageActivity activity = launch();
        final View guide = activity.findViewById(R.id.aspWhatIsNewLayout);
        // The guide shows only after start-up work ends, so the test waits for it. Nothing may
        // have been started while the guide is up.
        Backend.waitFor(() -> guide.getVisibility() == View.VISIBLE, 10);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ViewPager pager = activity.findViewById(R.id.liwinViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        View done = activity.findViewById(R.id.liwinDoneBtn);
        // The done button stays hidden until the last of the 3 pages, index 2.
        assertEquals(View.GONE, done.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookStoreMainActivity.class.getName(), next.getComponent().getClassName());
        // The default true makes a missing key fail too: only a stored false passes.
        assertFalse(activity.getSharedPreferences("SettingGuide", Context.MODE_PRIVATE)
                .getBoolean("FirstLaunching5.0.0", true));
    }

    @Test
    public void downloadedSplashImageIsShownWithSkipButton() throws Exception {
        markGuideSeen();
        StartPageActivity first = launch();
        // The first launch asks for the splash service, and the test runs that service itself with
        // startCommand.
        Intent service = shadowOf(first).getNextStartedService();
        assertEquals(FlashScreenService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(FlashScreenService.class, service).create().startCommand(0, 1);
        // Today as "yyyy-MM-dd" in the default locale is the key the service's image is looked up
        // by.
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        Backend.waitFor(() -> new BookDatabase(first).getScreenByDate(today) != null, 10);

        // The second launch finds today's stored image, so it shows the skip button instead of the
        // logo.
        final StartPageActivity activity = launch();
        final Button skip = activity.findViewById(R.id.splashSkipBtn);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splashLogoLayout).getVisibility());
        skip.performClick();
        // Skipping finishes the splash, which is then expected to have started the store.
        Backend.waitFor(activity::isFinishing, 5);
        assertEquals(BookStoreMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * After a pause the countdown starts again from where it was; the timer running before the
     * pause is stopped, so it does not keep ticking next to the new one.
     */
    @Test
    public void splashPausedAndResumedStopsTheEarlierCountdown() throws Exception {
        markGuideSeen();
        StartPageActivity first = launch();
        Robolectric.buildService(FlashScreenService.class, shadowOf(first).getNextStartedService()).create().startCommand(0, 1);
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        Backend.waitFor(() -> new BookDatabase(first).getScreenByDate(today) != null, 10);

        ActivityController<StartPageActivity> splash = Robolectric.buildActivity(StartPageActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        final Button skip = splash.get().findViewById(R.id.splashSkipBtn);
        // Text such as "跳过 3" shows the countdown is running before the pause.
        Backend.waitFor(() -> skip.getText().toString().matches("跳过 [1-5]"), 5);
        // Reads the private "timer" field before the pause, since the resume may replace it.
        Timer before = ReflectionHelpers.getField(splash.get(), "timer");
        splash.pause().resume();
        // A cancelled timer takes no more tasks.
        assertThrows(IllegalStateException.class, () -> before.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void newerServerVersionPromptsAndUpdateDownloadsThePackage() throws Exception {
        final StartPageActivity activity = launch();
        // The backend reports version "10.0.0", so a launch shows the update prompt.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("10.0.0", ((TextView) prompt.findViewById(R.id.update_app_new_version)).getText().toString());
        // Each getNextStartedService call removes one queued service, so the empty loop drains the
        // queue. The first service queued after the button tap is then the update's.
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) {
            // The splash image's service, started before the prompt.
        }
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posts before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent update = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        // The test waits for a new dialog to replace the prompt. Its positive button must say
        // "安装", and "update.apk" under ROOT_PATH must hold data.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != prompt, 10);
        assertEquals("安装", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(new File(AppConfig.ROOT_PATH + "update.apk").length() > 0);
    }

    private void markGuideSeen() {
        // commit() writes at once, so the launch that follows reads false.
        RuntimeEnvironment.getApplication().getSharedPreferences("SettingGuide", Context.MODE_PRIVATE)
                .edit().putBoolean("FirstLaunching5.0.0", false).commit();
    }

    @Test
    public void laterLaunchSyncsBooksOpensMainScreenAfterCountdownAndStoresShareText() throws Exception {
        markGuideSeen();
        Store.signIn();
        final StartPageActivity activity = launch();
        // A signed-in launch syncs books into BookDatabase. Book 101 appearing shows the sync ran.
        Backend.waitFor(() -> new BookDatabase(activity).getBook(101) != null, 10);
        // With the guide seen and no splash image stored, the launch finishes on its own once the
        // countdown ends.
        Backend.waitFor(activity::isFinishing, 10);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookStoreMainActivity.class.getName(), next.getComponent().getClassName());
        final android.content.SharedPreferences share =
                activity.getSharedPreferences("AppShareInfo", Context.MODE_PRIVATE);
        // The share text is stored apart from the screen change, so the test waits for the key
        // before reading it.
        Backend.waitFor(() -> share.contains("appShareText"), 10);
        assertEquals("和孩子一起读绘本", share.getString("appShareText", null));
    }
}
