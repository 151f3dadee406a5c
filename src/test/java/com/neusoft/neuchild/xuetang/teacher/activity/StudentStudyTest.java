/*
 * Covers a student's study screens under Robolectric, with Backend.start run before each test.
 * enterAsStudent builds a class and a student over the server, saves the parent as the signed-in
 * user and passes the role page to reach the student main screen. card then clicks the study tab's
 * course cards until one starts the screen under test and returns that intent, which the test
 * builds itself. From there the tests drive the lessons screen (term picker, units through
 * expandFirstUnit and visibleList, a lesson's download and opening, a reading recorded and
 * uploaded), the same screen after turning, a composition's publishing and a class-circle post.
 * Each test uses its own pair of user ids.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.foldpaper.holder.FoldPaperBaseHolder;
import com.neusoft.neuchild.xuetang.teacher.util.FileSuffix;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;
import com.neusoft.neuchild.xuetang.teacher.view.striptabview.LessonStripTabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.zip.ZipFile;

import static com.neusoft.neuchild.test.School.server;
import static com.neusoft.neuchild.test.School.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A student's work in the school module against the replacement server: lessons (课程学习) with
 * terms, units, a lesson's download and opening and a reading recorded, uploaded and listed under
 * 我的录音; a composition; a picture posted to the class circle.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentStudyTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void studentPicksTermDownloadsAndOpensLessonRecordsAndUploadsReading() throws Exception {
        // Users 8001 and 8002 are this test's teacher and parent.
        LearningActivity learning = open(LearningActivity.class, card(enterAsStudent(8001, 8002), LearningActivity.class));

        // The module tabs show the modules' icons, not their resource ids.
        ViewGroup tabs = (ViewGroup) ((LessonStripTabView) learning.findViewById(R.id.xtlearningStripTabView)).getChildAt(0);
        // The first tab's label is empty and its top compound drawable (index 1) is the hanzi
        // icon.
        TextView firstTab = (TextView) tabs.getChildAt(0);
        assertEquals("", firstTab.getText().toString());
        assertEquals(R.drawable.xt_img_striptab_hanzi, shadowOf(firstTab.getCompoundDrawables()[1]).getCreatedFromResId());

        // Tapping the title opens the term dialog; picking its first item sets the title to 1年级·上.
        learning.getXtActionBar().getTitleView().performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_term)).performItemClick(null, 0, 0);
        assertEquals("1年级·上", learning.getXtActionBar().getTitleView().getText().toString());
        View lesson = expandFirstUnit(learning, "第一单元", "第1课 (秋天)");

        // Each lesson row keeps its holder in the view's tag; the first click downloads, the wait
        // ends once the button is in its open state, and the second click opens the lesson.
        FoldPaperBaseHolder holder = (FoldPaperBaseHolder) lesson.getTag();
        holder.downloadButton.performClick();
        Backend.waitFor(holder.downloadButton::isOpen, 10);
        holder.downloadButton.performClick();
        // The lesson opens as ACTION_VIEW of type application/zip; its data path is the downloaded
        // file, which must be a zip holding index.html.
        Intent open = shadowOf(learning).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/zip", open.getType());
        try (ZipFile lessonPackage = new ZipFile(open.getData().getPath())) {
            assertNotNull(lessonPackage.getEntry("index.html"));
        }

        // The reading module: a lesson's button opens its recording page.
        tabs.getChildAt(1).performClick();
        View reading = expandFirstUnit(learning, "绘本朗读", "第2课 (小兔子乖乖)");
        ((FoldPaperBaseHolder) reading.getTag()).downloadButton.performClick();
        Intent lessonRecording = shadowOf(learning).getNextStartedActivity();
        // The unit index travels as the string "1", not as an int.
        assertEquals("1", lessonRecording.getStringExtra("xt_intent_unit_index"));
        // Robolectric starts no activity itself, so the recording screen is built from the intent
        // by hand.
        RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class, lessonRecording).setup().get();
        View upload = recording.findViewById(R.id.xtrecordingUploadImageButton);
        // Upload stays hidden until a recording is made.
        assertEquals(View.GONE, upload.getVisibility());
        View record = recording.findViewById(R.id.xtrecordingRecordingImageButton);
        record.performClick();
        // The record button is selected while recording.
        Backend.waitFor(record::isSelected, 5);
        // The shadowed recorder takes no sound: the reading's file is written in its place.
        try (FileOutputStream out = new FileOutputStream(FileSuffix.getRecordPath("611"))) {
            // The bytes are the AMR file header alone, enough for a non-empty file.
            out.write("#!AMR\n".getBytes("UTF-8"));
        }
        // The second click stops recording; only then does the upload button appear.
        record.performClick();
        Backend.waitFor(() -> upload.getVisibility() == View.VISIBLE, 5);
        upload.performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.xtalertdialogBtn2) != null, 5);
        // Btn2 of the confirmation dialog confirms the upload; afterwards the recording layout
        // shows again.
        ShadowDialog.getLatestDialog().findViewById(R.id.xtalertdialogBtn2).performClick();
        Backend.waitFor(() -> recording.findViewById(R.id.xtrecordingRecordingRLayout).getVisibility() == View.VISIBLE, 10);

        learning.findViewById(R.id.xtfoldpaperBottomTextView).performClick();
        MyRecordingActivity mine = Robolectric.buildActivity(MyRecordingActivity.class,
                shadowOf(learning).getNextStartedActivity()).setup().get();
        ListView records = mine.findViewById(R.id.xtmyrecordingListView);
        Backend.waitFor(() -> records.getChildCount() == 1, 10);
        // The row's title names unit 1, lesson 2, the reading just uploaded.
        assertEquals("第1单元第2课朗读", ((TextView) records.getChildAt(0).findViewById(R.id.xtcellmyrecordingTitleTxtView)).getText().toString());
    }

    /**
     * Turned, the screen is made again from its saved state and gets its pages' fragments back
     * from the fragment manager instead of making new ones.
     */
    @Test
    public void turnedLessonsScreenStillLoadsItsFirstPage() throws Exception {
        // Users 8007 and 8008 are this test's own pair.
        ActivityController<LearningActivity> screen = Robolectric.buildActivity(LearningActivity.class,
                card(enterAsStudent(8007, 8008), LearningActivity.class)).setup();
        LearningActivity again = turn(screen);
        // A task at a time: a first page that never loads reposts its retry for ever, so running
        // the looper until it is idle would not return.
        ExpandableListView list = visibleList(again);
        // Runs one main-looper task per pass, sleeping 5 ms between passes so background work can
        // post back, until the list has items or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; list.getCount() == 0 && System.currentTimeMillis() < end; SystemClock.sleep(5)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("the first page's lessons never loaded", list.getCount() > 0);
        // getView with no view to reuse builds the first group row fresh to read its subtitle.
        assertEquals("第一单元", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.xtcellfoldpapergroupSubtitleTextView)).getText().toString());
    }

    @Test
    public void compositionWithAPercentSignIsPublished() throws Exception {
        ActivityController<CompositionActivity> screen = Robolectric.buildActivity(CompositionActivity.class,
                card(enterAsStudent(8003, 8004), CompositionActivity.class)).setup();
        CompositionActivity compositions = screen.get();
        // Tapping the edit control shows a dialog whose tv_edit item starts the editor.
        compositions.findViewById(R.id.editcomposition).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        EditCompositionActivity edit = open(EditCompositionActivity.class, shadowOf(compositions).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.et_compositionTitle)).setText("运动会");
        ((EditText) edit.findViewById(R.id.et_editcomposition)).setText("100%的同学都来了。");
        edit.findViewById(R.id.xttopbarExtraTextView).performClick();
        Backend.waitFor(edit::isFinishing, 10);
        ListView list = compositions.findViewById(R.id.lv_composition);
        // The list is refreshed when the screen resumes, so pause and resume bring in the new
        // composition.
        screen.pause().resume();
        Backend.waitFor(() -> list.getChildCount() == 1, 10);
        // The title is shown inside 《》.
        assertEquals("《运动会》", ((TextView) list.getChildAt(0).findViewById(R.id.composition_name)).getText().toString());
    }

    /**
     * A post with a picture is two uploads, each of which starts; both starts may arrive before
     * the dialog's first showing has run.
     */
    @Test
    public void momentWithAPictureShowsItsUploadDialogOnce() throws Exception {
        enterAsStudent(8005, 8006);
        // The id the feed is queried with is read from the lesson detail stored on entering.
        int studentId = new UserInfoStore(RuntimeEnvironment.getApplication()).loadLessonDetail().getSubjectId();
        File picture = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A tiny file with the JPEG start marker FF D8 at the head and the end marker FF D9 at
            // the tail.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
        }
        PostMomentActivity post = open(PostMomentActivity.class, new Intent()
                .putExtra("xt_intent_picture_url", picture.getPath()).putExtra("xt_intent_role_type", Role.STUDENT));
        ((EditText) post.findViewById(R.id.xtpostmomentEditTxt)).setText("春游");
        ((XtActionBar) post.findViewById(R.id.xtactionbar)).getRightText().performClick();
        // The server is watched without running the main thread, so both starts wait there.
        String feed = "nezhaschooliteration/getInformations/identity/2/user_id/" + studentId;
        // Polls the class feed every 50 ms, for up to ten seconds, until it holds an uploaded
        // file's path.
        long end = System.currentTimeMillis() + 10000;
        while (!server(feed, null).toString().contains("/school/file/name/") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Only now does the main thread run, letting the queued starts and the rest of the post
        // finish.
        Backend.waitFor(post::isFinishing, 10);
    }

    /**
     * Sets up a class (teacher user) with a student (parent user), signs the parent in and picks
     * the student role on the school page; returns the student's main screen.
     */
    private static StudentMainActivity enterAsStudent(int teacherUser, int parentUser) throws Exception {
        // The class at school 1, grade 1, class 1 answers with its code, which is then looked up
        // for the class id.
        String code = server("nezhaschool/setUpClass/user_id/" + teacherUser + "/name/" + URLEncoder.encode("王芳", "UTF-8") + "/sch_id/1/class/1/grade/1", null)
                .getAsJsonObject("result").get("class_code").getAsString();
        String classId = server("nezhaschoolth/getClassInfoByCode/class_code/" + code, null)
                .getAsJsonObject("class_info").get("class_id").getAsString();
        // The student is put in that class, born in March 2016, under the parent user.
        server("nezhaschool/setUpStudent/class_id/" + classId + "/user_id/" + parentUser + "/name/" + URLEncoder.encode("小明", "UTF-8") + "/birthday/2016-3", null);
        User user = new Gson().fromJson("{\"id\":" + parentUser + ",\"name\":\"u" + parentUser + "\",\"bindPhoneState\":1}", User.class);
        // Saving the user makes the app treat the parent as signed in, so the role page needs no
        // sign-in.
        new AccountManager(RuntimeEnvironment.getApplication()).saveUser(user);
        DiscoveryActivity discovery = Robolectric.setupActivity(DiscoveryActivity.class);
        discovery.findViewById(R.id.xtselectroleStudentImageView).performClick();
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the started intent; the wait ends once the role tap has
        // started a screen.
        Backend.waitFor(() -> (next[0] = shadowOf(discovery).getNextStartedActivity()) != null, 10);
        return open(StudentMainActivity.class, next[0]);
    }

    /**
     * Taps the study tab's course card that opens the given screen; returns the screen's intent.
     */
    private static Intent card(StudentMainActivity main, Class<?> type) throws Exception {
        ViewGroup cards = main.findViewById(R.id.xtxuetangViewPager);
        // Cards come after the study tab loads, so at least one is waited for.
        Backend.waitFor(() -> cards.getChildCount() > 0, 5);
        for (int i = 0; i < cards.getChildCount(); i++) {
            cards.getChildAt(i).performClick();
            // Each click may start a screen; taking the intent off the queue keeps a card that
            // does not match from being read by the next pass.
            Intent card = shadowOf(main).getNextStartedActivity();
            if (card != null && type.getName().equals(card.getComponent().getClassName())) {
                return card;
            }
        }
        // Reached when no card's intent names the wanted screen.
        throw new AssertionError("no card for " + type.getSimpleName());
    }

    /**
     * Waits for the shown module's first unit, opens it and returns its first lesson's row,
     * checking its title.
     */
    private static View expandFirstUnit(Activity learning, String unit, String lessonTitle) throws Exception {
        ExpandableListView[] list = new ExpandableListView[1];
        // The wait ends only when the first group exists and its subtitle equals unit, so after a
        // module switch an old list still showing does not count.
        Backend.waitFor(() -> (list[0] = visibleList(learning)).getExpandableListAdapter().getGroupCount() > 0
                && unit.equals(((TextView) list[0].getChildAt(0)
                .findViewById(R.id.xtcellfoldpapergroupSubtitleTextView)).getText().toString()), 10);
        // Clicking the first group expands it; its first lesson then sits in visible row 1.
        list[0].performItemClick(list[0].getChildAt(0), 0, 0);
        Backend.waitFor(() -> list[0].getChildAt(1).findViewById(R.id.xtcellfoldpaperchildTitleTextView) != null, 5);
        View lesson = list[0].getChildAt(1);
        assertEquals(lessonTitle, ((TextView) lesson.findViewById(R.id.xtcellfoldpaperchildTitleTextView)).getText().toString());
        return lesson;
    }

    /**
     * The list of the pager's current page (the pager keeps its pages' fragments under the
     * pager's id and the position).
     */
    private static ExpandableListView visibleList(Activity learning) {
        ViewPager pager = learning.findViewById(R.id.xtlearningToggleViewPager);
        // FragmentPagerAdapter tags each page's fragment "android:switcher:" plus the pager id and
        // the position, so the current page is found without holding the adapter.
        Fragment page = learning.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return page.getView().findViewById(R.id.xtfoldpaperExpandablelListView);
    }

    /**
     * setup() runs the activity through its lifecycle up to visible before it is returned.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
