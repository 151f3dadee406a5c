/*
 * Robolectric tests of the teacher's class and homework screens, driven against the test backend.
 * Each test seeds the server through server(...) calls, enters the school page as a numbered user,
 * clicks through the screens and asserts on views or on the intent that starts the next screen.
 * classWithHandIn builds the shared fixture: one class, two students and one homework that the
 * first student has handed in. submissionStatus and classSettings walk from the main screen to a
 * deeper screen and wait for its content. Screens fill asynchronously, so every read of loaded
 * data sits behind Backend.waitFor.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.view.ViewPager;
import android.support.v13.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.neusoft.neuchild.test.School.enc;
import static com.neusoft.neuchild.test.School.enter;
import static com.neusoft.neuchild.test.School.login;
import static com.neusoft.neuchild.test.School.next;
import static com.neusoft.neuchild.test.School.pick;
import static com.neusoft.neuchild.test.School.server;
import static com.neusoft.neuchild.test.School.turn;
import static com.neusoft.neuchild.test.School.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A teacher's class and homework jobs from the school page: hand-in messages, the hand-in state
 * of a homework and a handed-in recording, the class circle's count, the all-students list,
 * giving a class away or dismissing it; and the action bar's text button, which both roles use.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherClassJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's server and login calls reach a started backend.
        Backend.start();
    }

    @Test
    public void handInMessageShowsNewUntilTheTeacherReadsIt() throws Exception {
        // The fixture's single hand-in is what gives the teacher's message list the one row that
        // firstRow waits for.
        classWithHandIn(7801);
        TeacherMainActivity main = enter(7801, R.id.xtselectroleTeacherImageView, TeacherMainActivity.class);
        ((XtActionBar) main.findViewById(R.id.xtactionbar)).getRightButton().performClick();
        // The right button of the main screen's action bar is the way into the message list.
        TeacherMessageListActivity messages = next(main, TeacherMessageListActivity.class);
        View row = firstRow(messages, R.id.xtteachermessageListView);
        View marker = row.findViewById(R.id.xtcellteachermessageNewImgView);
        // Before the message is opened, its row shows the new marker.
        assertEquals(View.VISIBLE, marker.getVisibility());
        ((ListView) messages.findViewById(R.id.xtteachermessageListView)).performItemClick(row, 0, 0);
        // Opening the detail screen is what should mark the message as read.
        next(messages, TeacherMessageDetailActivity.class);
        // The marker is expected to become INVISIBLE, not GONE, which is the value checked again
        // after the redraw and on the reopened list.
        Backend.waitFor(() -> marker.getVisibility() == View.INVISIBLE, 10);
        // Read in the list's data too: a redraw keeps it hidden.
        ListView list = messages.findViewById(R.id.xtteachermessageListView);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // notifyDataSetChanged only requests a layout, so this waits until the list has laid out
        // again before firstRow reads the rebound row.
        Backend.waitFor(() -> !list.isLayoutRequested(), 5);
        assertEquals(View.INVISIBLE, firstRow(messages, R.id.xtteachermessageListView)
                .findViewById(R.id.xtcellteachermessageNewImgView).getVisibility());
        // Read on the server too: the list opened again shows no marker.
        TeacherMessageListActivity again = Robolectric.setupActivity(TeacherMessageListActivity.class);
        // A fresh list screen fetches the messages again, so a hidden marker here shows the read
        // state came back from the server.
        assertEquals(View.INVISIBLE, firstRow(again, R.id.xtteachermessageListView)
                .findViewById(R.id.xtcellteachermessageNewImgView).getVisibility());
    }

    @Test
    public void homeworkShowsWhoHandedInAndOpensTheHandIn() throws Exception {
        // handedIn is the first student's id, which the response screen must receive.
        int handedIn = classWithHandIn(7811);
        SubmissionStatusActivity status = submissionStatus(7811);
        ListView list = status.findViewById(R.id.xthomeworksubmissionstatusListView);
        ListAdapter rows = list.getAdapter();
        // Row 0 is the homework's title header, not a student.
        assertEquals("背诵古诗", text(rows.getView(0, null, list), R.id.xthomeworkdetailContentTitleTxtView));
        List<String> names = new ArrayList<>();
        // Rows 1 to 4 alternate group headers and students: handed-in header, the student who
        // handed in, not-handed-in header, the other student. With the title row that makes the
        // five rows submissionStatus waits for.
        for (int i = 1; i < 5; i++) {
            names.add(text(rows.getView(i, null, list), R.id.xtcellhomeworkdetailstudentlistNameTxtView));
        }
        assertEquals(Arrays.asList("已提交（1人）", "小红", "未提交（1人）", "小明"), names);
        // Row 2 is the student who handed in. Its view button opens the response screen, and the
        // -1 default makes the assert fail if the student id extra is missing.
        rows.getView(2, null, list).findViewById(R.id.xtcellhomeworkdetailstudentlistViewImgBtn).performClick();
        HomeworkResponseActivity response = next(status, HomeworkResponseActivity.class);
        assertEquals(handedIn, response.getIntent().getIntExtra("xt_intent_student_id", -1));
    }

    @Test
    public void handInViewSurvivesItsListBeingRedrawn() throws Exception {
        classWithHandIn(7861);
        SubmissionStatusActivity status = submissionStatus(7861);
        ListView students = status.findViewById(R.id.xthomeworksubmissionstatusListView);
        // Same route as above: row 2 is the handed-in student, whose view button opens the
        // response screen.
        students.getAdapter().getView(2, null, students).findViewById(R.id.xtcellhomeworkdetailstudentlistViewImgBtn).performClick();
        RecyclerView list = next(status, HomeworkResponseActivity.class).findViewById(R.id.xthomeworkresponseRecyclerView);
        // The response list has two children. Child 1 holds the text the first student handed in
        // within classWithHandIn.
        Backend.waitFor(() -> list.getChildCount() == 2, 10);
        list.getAdapter().notifyDataSetChanged();
        // After the forced rebind, this waits for the layout so the assert checks a rebound row
        // rather than the first binding.
        Backend.waitFor(() -> !list.isLayoutRequested(), 5);
        assertEquals("已背会", text(list.getChildAt(1), R.id.xtcellhomeworkcontentEditTxt));
    }

    @Test
    public void handInScreenTurnedBeforeTheHomeworkLoadsLeavesNoWorkBehind() throws Exception {
        classWithHandIn(7891);
        TeacherMainActivity main = enter(7891, R.id.xtselectroleTeacherImageView, TeacherMainActivity.class);
        ListView homeworks = main.findViewById(R.id.xteverydayListView);
        homeworks.performItemClick(firstRow(main, R.id.xteverydayListView), 0, 0);
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda store the started intent, since a lambda may only
        // capture effectively final locals.
        Backend.waitFor(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null, 10);
        // The screen is built as a controller from the captured intent instead of through next,
        // because turn takes the controller.
        ActivityController<SubmissionStatusActivity> status = Robolectric.buildActivity(SubmissionStatusActivity.class, intent[0]).setup();
        // Turned without running the main looper, so the first page's answer comes after that page
        // has gone; it must not keep the main thread busy. A task at a time, as running the looper
        // until it is idle would then not return.
        SubmissionStatusActivity again = turn(status);
        // The sleep gives the first page's server answer time to arrive after that page is gone.
        Thread.sleep(1000);
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // At most 1000 tasks are run, one per pass. If something kept posting work, the loop ends
        // with the queue still busy and the assertion below fails instead of the test hanging.
        for (int i = 0; i < 1000 && !queue.isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(queue.isIdle());
        // The turned screen must still load its own list of five rows.
        Backend.waitFor(() -> ((ListView) again.findViewById(R.id.xthomeworksubmissionstatusListView)).getCount() == 5, 10);
    }

    @Test
    public void allStudentsListFollowsTheTeachersClassesWhenShownAgain() throws Exception {
        // User 7895 starts with one class, so the all-students pager starts with one page.
        server("nezhaschool/setUpClass/user_id/7895/name/" + enc("李明") + "/sch_id/5/class/9/grade/6", null);
        TeacherMainActivity main = enter(7895, R.id.xtselectroleTeacherImageView, TeacherMainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Backend.waitFor(() -> main.findViewById(R.id.tv_show_all_student) != null, 5);
        main.findViewById(R.id.tv_show_all_student).performClick();
        ActivityController<AllStudentListActivity> all = Robolectric.buildActivity(AllStudentListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ViewPager pager = all.get().findViewById(R.id.xthomeworkdetailtabpagerViewPager);
        Backend.waitFor(() -> pager.getAdapter().getCount() == 1, 10);
        // A second class is set up on the server while the screen is open. Its code is kept so
        // that its id can be looked up for the dismissal below.
        String code = server("nezhaschool/setUpClass/user_id/7895/name/" + enc("李明") + "/sch_id/5/class/10/grade/6", null)
                .getAsJsonObject("result").get("class_code").getAsString();
        // Pausing and resuming shows the screen again, which should pick up the new class: two
        // pages.
        all.pause().resume();
        Backend.waitFor(() -> pager.getAdapter().getCount() == 2, 10);
        String classId = server("nezhaschoolth/getClassInfoByCode/class_code/" + code, null)
                .getAsJsonObject("class_info").get("class_id").getAsString();
        // The second class is dismissed with the teacher's id from login. After the next resume,
        // the pager goes back to one page.
        server("nezhaschool/dismissClass/class_id/" + classId + "/teacher_id/" + login("t", 7895).get("teacher_id").getAsString(), null);
        all.pause().resume();
        Backend.waitFor(() -> pager.getAdapter().getCount() == 1, 10);
    }

    @Test
    public void handedInRecordingPlayedPausedAndPlayedWhileLoadingStartsOnceLoaded() throws Exception {
        String url = "/files/tapes/7897.amr";
        // Registers the media for the full URL built by RequestSender.toUrl, with a 3000 ms
        // duration and a 500 ms preparation delay as ShadowMediaPlayer.MediaInfo takes them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RequestSender.toUrl(url)), new ShadowMediaPlayer.MediaInfo(3000, 500));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingInfoActivity.class)
                .putExtra("xt_intent_title", "小红的朗读").putExtra("xt_intent_record_url", url);
        // Started directly with the title and record URL extras, without going through the school
        // page.
        RecordingInfoActivity info = Robolectric.buildActivity(RecordingInfoActivity.class, intent).setup().get();
        View play = info.findViewById(R.id.xtrecordinginfoPlayImageButton);
        // Play, pause and play again are all clicked before the 500 ms preparation delay has
        // passed.
        play.performClick();
        play.performClick();
        play.performClick();
        // Idling the main looper for one second runs past the preparation delay, so a seek bar
        // above zero shows the last play started once the recording was loaded.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((SeekBar) info.findViewById(R.id.xtrecordinginfoSeekBar)).getProgress() > 0);
    }

    @Test
    public void needToHandInNoticeSurvivesTheScreenBeingRecreated() throws Exception {
        classWithHandIn(7871);
        TeacherMainActivity main = enter(7871, R.id.xtselectroleTeacherImageView, TeacherMainActivity.class);
        // The everyday tab's commit button opens the assign-homework screen, built here as a
        // controller so that it can be recreated.
        main.findViewById(R.id.xteverydayCommitImgBtn).performClick();
        ActivityController<AssignHomeworkActivity> assign = Robolectric.buildActivity(AssignHomeworkActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Checking the need-commit box is what brings up the notice.
        assign.get().findViewById(R.id.xtassignhomeworkNeedCommitCheckBox).performClick();
        // The notice is the screen's one dialog fragment (tag "").
        Backend.waitFor(() -> ((DialogFragment) assign.get().getFragmentManager().findFragmentByTag("")).getDialog().isShowing(), 5);
        // After recreate, assign.get() returns the new instance, so the wait below checks the
        // dialog of the restored fragment.
        assign.recreate();
        Backend.waitFor(() -> ((DialogFragment) assign.get().getFragmentManager().findFragmentByTag("")).getDialog().isShowing(), 5);
    }

    @Test
    public void classTabShowsTheCountOfClassCircleNews() throws Exception {
        // student is the first student's id from the fixture, used below as the one who likes the
        // teacher's post.
        int student = classWithHandIn(7821);
        // The teacher posts a class moment under the teacher id from login; its community_id is
        // the target of the like.
        String moment = server("nezhaschooliteration/information", "identity=1&type=0&content=" + enc("春游")
                + "&user_id=" + login("t", 7821).get("teacher_id").getAsString()).get("community_id").getAsString();
        // The student's like, sent with identity=2, is the one news item the badge should count.
        server("nezhaschooliteration/clickPraiseNew", "type=r&identity=2&target_id=" + moment + "&user_id=" + student);
        TeacherMainActivity main = enter(7821, R.id.xtselectroleTeacherImageView, TeacherMainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1's views exist only once that tab has been shown, hence the wait for badgeVieiw.
        Backend.waitFor(() -> main.findViewById(R.id.badgeVieiw) != null, 5);
        // The count text is the sibling at index 1 in the parent of badgeVieiw.
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.badgeVieiw).getParent()).getChildAt(1);
        // "1" comes from the single like above.
        Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()), 10);
        // A width above zero shows the badge was laid out, not only made visible.
        Backend.waitFor(() -> badge.getWidth() > 0, 5);
    }

    @Test
    @Config(qualifiers = "large")
    public void teacherOnAPadDeletesTwoCheckedStudents() throws Exception {
        classWithHandIn(7881);
        TeacherMainActivity main = enter(7881, R.id.xtselectroleTeacherImageView, TeacherMainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Backend.waitFor(() -> main.findViewById(R.id.ll_class_thing) != null, 5);
        main.findViewById(R.id.ll_class_thing).performClick();
        // "2人" is the fixture's two students.
        Backend.waitFor(() -> "2人".equals(text(main.getWindow().getDecorView(), R.id.tv_num_of_student)), 10);
        main.findViewById(R.id.ll_delete_student).performClick();
        Backend.waitFor(() -> ((ListView) main.findViewById(R.id.lv_allStudent)).getCount() == 2, 10);
        ListView list = main.findViewById(R.id.lv_allStudent);
        // performItemClick with a null view goes through the list's item click handling, checking
        // positions 0 and 1, that is, both students.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        ((XtActionBar) main.findViewById(R.id.xtactionbar)).getRightButton().performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, both rows must go and the count text must drop to "0人".
        Backend.waitFor(() -> list.getCount() == 0, 10);
        Backend.waitFor(() -> "0人".equals(text(main.getWindow().getDecorView(), R.id.tv_num_of_student)), 10);
    }

    @Test
    public void teacherGivesTheClassToTheTeacherOfThePhoneNumber() throws Exception {
        // The teacher has exactly one class, so giving it away leaves none.
        server("nezhaschool/setUpClass/user_id/7831/name/" + enc("李明") + "/sch_id/5/class/9/grade/6", null);
        Activity settings = classSettings(enter(7831, R.id.xtselectroleTeacherImageView, TeacherMainActivity.class));
        settings.findViewById(R.id.ll_transfer_class).performClick();
        TeacherTransferClassActivity transfer = next(settings, TeacherTransferClassActivity.class);
        // The number is typed twice with the same value, as the transfer form has a confirm field.
        type(transfer, R.id.ev_phone_number, "13800000001");
        type(transfer, R.id.ev_phone_number_again, "13800000001");
        transfer.findViewById(R.id.tv_sure).performClick();
        // The last class given away: back to the school page.
        next(transfer, DiscoveryActivity.class);
    }

    @Test
    public void teacherWhoDismissedTheLastClassPicksASchoolForANewOne() throws Exception {
        // One class only, so dismissing it leaves the teacher with no class.
        server("nezhaschool/setUpClass/user_id/7841/name/" + enc("李明") + "/sch_id/5/class/9/grade/6", null);
        Activity settings = classSettings(enter(7841, R.id.xtselectroleTeacherImageView, TeacherMainActivity.class));
        settings.findViewById(R.id.ll_logoff_class).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no class left, the teacher lands back on the school page.
        DiscoveryActivity discovery = next(settings, DiscoveryActivity.class);
        // Picking the teacher role again now leads to the city search, the start of choosing a
        // school for a new class.
        discovery.findViewById(R.id.xtselectroleTeacherImageView).performClick();
        SearchCityActivity cities = next(discovery, SearchCityActivity.class);
        pick(cities, R.id.xtsearchcityListView, "大连市");
        SwitchSchoolActivity schools = next(cities, SwitchSchoolActivity.class);
        type(schools, R.id.xtswitchschoolSearchEditText, "中山");
        pick(schools, R.id.xtswitchschoolListView, "大连市中山区实验小学");
        TeacherCreateClassActivity createClass = next(schools, TeacherCreateClassActivity.class);
        // The class is created at the school picked above, ending on the success screen.
        createClass.findViewById(R.id.btn_create_class).performClick();
        next(createClass, CreateClassSucceedActivity.class);
    }

    @Test
    public void actionBarTextButtonStaysAtTheRightEdge() throws Exception {
        // Student-role user 7851 has no class, so entering leads to the student info screen.
        StudentCreateInfoActivity info = enter(7851, R.id.xtselectroleStudentImageView, StudentCreateInfoActivity.class);
        type(info, R.id.student_info_name_or_class, "小红");
        info.findViewById(R.id.student_select_ok).performClick();
        // Confirming the selection and then the info leads to the join-class screen, whose action
        // bar has the text button.
        info.findViewById(R.id.student_info_ok).performClick();
        StudentJoinClassActivity join = next(info, StudentJoinClassActivity.class);
        XtActionBar bar = join.findViewById(R.id.actionbar_join_class);
        TextView skip = bar.getRightText();
        // Waits for layout so that widths and right edges are real values.
        Backend.waitFor(() -> bar.getWidth() > 0, 5);
        assertEquals("跳过", skip.getText().toString());
        // getRight is in the parent's coordinates, so equality with the bar's width means the text
        // ends exactly at the bar's right edge.
        assertEquals(bar.getWidth(), skip.getRight());
    }

    /**
     * A class of the teacher user with 小红 and 小明, and a homework 小红 has handed in; returns
     * 小红's student id.
     */
    private static int classWithHandIn(int teacherUser) throws Exception {
        // School 5, grade 6, class 9 for the teacher user; the class_code is read from the result
        // object.
        String code = server("nezhaschool/setUpClass/user_id/" + teacherUser + "/name/" + enc("李明")
                + "/sch_id/5/class/9/grade/6", null).getAsJsonObject("result").get("class_code").getAsString();
        // The class code is turned into the class id that setUpStudent needs.
        String classId = server("nezhaschoolth/getClassInfoByCode/class_code/" + code, null)
                .getAsJsonObject("class_info").get("class_id").getAsString();
        int[] students = new int[2];
        String[] names = {"小红", "小明"};
        // The students' parent users are the two numbers after the teacher user, e.g. 7801 gives
        // 7802 and 7803.
        for (int i = 0; i < 2; i++) {
            students[i] = server("nezhaschool/setUpStudent/class_id/" + classId + "/user_id/" + (teacherUser + 1 + i)
                    + "/name/" + enc(names[i]) + "/birthday/2015-3", null).get("student_id").getAsInt();
        }
        // The homework is published with online_submission=1 under the teacher id that login
        // returns.
        String homework = server("nezhaschool/homework", "teacher_id=" + login("t", teacherUser).get("teacher_id").getAsString() + "&title="
                + enc("背诵古诗") + "&online_submission=1").get("homework_id").getAsString();
        // Only the first student uploads, so the other one stays in the not-handed-in group.
        server("nezhaschool/uploadWorks", "homework_id=" + homework + "&student_id=" + students[0] + "&text=" + enc("已背会"));
        return students[0];
    }

    /**
     * The teacher's first homework from the 每天 tab; returns its hand-in screen once the list is
     * filled.
     */
    private static SubmissionStatusActivity submissionStatus(int teacherUser) throws Exception {
        TeacherMainActivity main = enter(teacherUser, R.id.xtselectroleTeacherImageView, TeacherMainActivity.class);
        ListView homeworks = main.findViewById(R.id.xteverydayListView);
        // firstRow requires the everyday list to have exactly one homework row.
        homeworks.performItemClick(firstRow(main, R.id.xteverydayListView), 0, 0);
        SubmissionStatusActivity status = next(main, SubmissionStatusActivity.class);
        // The list is on the class's page, which the screen makes once the homework is loaded.
        Backend.waitFor(() -> ((ListView) status.findViewById(R.id.xthomeworksubmissionstatusListView)).getCount() == 5, 10);
        return status;
    }

    /**
     * The class tab's 班级设置 entry; returns the settings screen once its page is filled.
     */
    private static Activity classSettings(TeacherMainActivity main) throws Exception {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 is the class tab, whose fragment creates the settings entry only after it is
        // shown.
        Backend.waitFor(() -> main.findViewById(R.id.ll_class_setting) != null, 5);
        main.findViewById(R.id.ll_class_setting).performClick();
        TeacherClassSettingActivity settings = next(main, TeacherClassSettingActivity.class);
        // The transfer entry appearing is taken as the sign that the settings page has been
        // filled.
        Backend.waitFor(() -> settings.findViewById(R.id.ll_transfer_class) != null, 10);
        return settings;
    }

    /**
     * Waits until the list has exactly one child and returns it, so a list that lays out more rows
     * never satisfies the wait.
     */
    private static View firstRow(Activity activity, int listId) throws Exception {
        ListView list = activity.findViewById(listId);
        Backend.waitFor(() -> list.getChildCount() == 1, 10);
        return list.getChildAt(0);
    }

    private static String text(View root, int id) {
        // Throws NullPointerException when the id is not under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
