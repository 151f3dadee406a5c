/*
 * Runs student-side school flows under Robolectric, with Backend.start run before each test. Each
 * test first builds its data through School.server calls, such as a class with one student from
 * classWithStudent, homework, a removal, an upload or extra children, and only then enters the app
 * with School.enter, so the screens load that state. The tests then drive the student main screen,
 * often through messageList to reach the messages tab, and check either what the screens show or,
 * after a hand-in, what the server returns. Each test uses its own user ids, so their data never
 * mix.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v13.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.ConfirmationDialog;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static com.neusoft.neuchild.test.School.enc;
import static com.neusoft.neuchild.test.School.enter;
import static com.neusoft.neuchild.test.School.next;
import static com.neusoft.neuchild.test.School.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student's jobs from the school page: handing in a picture, the kinds of messages, a student
 * with no class, switching children and the privacy notice, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentJobsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void studentTakesAPictureSeesItsThumbnailAndHandsItIn() throws Exception {
        String[] ids = classWithStudent(7901, 7902, "2018-3");
        // With online_submission=0 the homework's message row is expected to show a to-do button.
        String homework = server("nezhaschool/homework", "teacher_id=" + ids[0] + "&title=" + enc("画春天")
                + "&online_submission=0").get("homework_id").getAsString();
        StudentMainActivity main = enter(7902, R.id.xtselectroleStudentImageView, StudentMainActivity.class);
        // The one row is the homework message just made.
        ListView messages = messageList(main, 1);
        View todo = messages.getChildAt(0).findViewById(R.id.xtcellstudentmessagelistToDoTxtView);
        assertEquals(View.VISIBLE, todo.getVisibility());
        todo.performClick();
        StudentHomeworkHandInActivity handIn = next(main, StudentHomeworkHandInActivity.class);
        // The hand-in content loads after the screen opens, so the grid is waited for before it is
        // read.
        Backend.waitFor(() -> handIn.findViewById(R.id.xtcellhomeworkcontentPhotoGridView) != null, 10);
        PhotoGridView grid = handIn.findViewById(R.id.xtcellhomeworkcontentPhotoGridView);
        Backend.waitFor(() -> grid.getChildCount() == 1, 5);
        grid.getChildAt(0).performClick();
        // The grid's single cell opens a menu; its first item starts the camera for a result with
        // EXTRA_OUTPUT set.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(handIn).peekNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No camera runs here, so a 4x4 PNG is written where the app asked the camera to save, and
        // RESULT_OK with no data is returned, as a camera that writes to EXTRA_OUTPUT does.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(handIn).receiveResult(camera, Activity.RESULT_OK, null);

        // After the result the grid has two cells, with the photo in the first; its thumbnail is
        // set later, so it is waited for too.
        Backend.waitFor(() -> grid.getChildCount() == 2, 5);
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.xtphotogridImageView);
        Backend.waitFor(() -> thumbnail.getDrawable() != null, 5);
        ((XtActionBar) handIn.findViewById(R.id.xtactionbar)).getRightText().performClick();
        Fragment[] confirm = new Fragment[1];
        // The dialog is added under the empty tag; the array lets the lambda keep the fragment it
        // found, and the wait ends only once that fragment is a ConfirmationDialog.
        Backend.waitFor(() -> (confirm[0] = handIn.getFragmentManager().findFragmentByTag("")) instanceof ConfirmationDialog, 5);
        confirm[0].getView().findViewById(R.id.xtalertdialogBtn2).performClick();
        Backend.waitFor(handIn::isFinishing, 10);
        // The server's record for this homework, student and class must hold exactly one picture.
        JsonObject handedIn = server("nezhaschool/homeworkInfo/homework_id/" + homework + "/student_id/" + ids[2]
                + "/class_id/" + ids[1], null).getAsJsonObject("homework_info").getAsJsonObject("submit_homework");
        assertEquals(1, handedIn.getAsJsonArray("pic").size());
    }

    @Test
    public void removedStudentReadsTheMessagesJoinsAgainAndGetsBooksOfTheAge() throws Exception {
        // Birthday in March, seven years before the current year, so the child's age does not
        // drift as years pass; the reading page then lists the server's two books for 4 to 8
        // years.
        String birthday = (Calendar.getInstance().get(Calendar.YEAR) - 7) + "-3";
        String[] ids = classWithStudent(7911, 7912, birthday);
        // Homework first, then removal, gives two messages; the list shows the removal in row 0
        // and the homework in row 1, as checked below.
        server("nezhaschool/homework", "teacher_id=" + ids[0] + "&title=" + enc("读童话") + "&online_submission=1");
        server("nezhaschool/removeStudents/class_id/" + ids[1] + "/student_id/" + ids[2], null);
        StudentMainActivity main = enter(7912, R.id.xtselectroleStudentImageView, StudentMainActivity.class);
        TextView classText = main.findViewById(R.id.xtxuetangClassTextView);
        // Once the class is gone the class text reads 暂无班级, and tapping it leads to the join
        // screen.
        Backend.waitFor(() -> "暂无班级".equals(classText.getText().toString()), 5);
        classText.performClick();
        next(main, StudentJoinClassActivity.class);

        ViewGroup cards = main.findViewById(R.id.xtxuetangViewPager);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // The reading card is found by its background drawable's resource id, not its
            // position; every card that matches is clicked.
            if (shadowOf(cards.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.xt_img_course_card_reading) {
                cards.getChildAt(i).performClick();
            }
        }
        ExpandRecommendActivity reading = next(main, ExpandRecommendActivity.class);
        GridView books = reading.findViewById(R.id.gv_recommend_defalut);
        Backend.waitFor(() -> books.getAdapter() != null, 10);
        // The books for 4 to 8 years of the server's data; those for 3 to 6 are left out.
        assertEquals(2, books.getAdapter().getCount());

        ListView messages = messageList(main, 2);
        messages.getChildAt(0).findViewById(R.id.xtcellstudentmessageRLayout).performClick();
        StudentMessageDetailActivity detail = next(main, StudentMessageDetailActivity.class);
        assertEquals("你已被移出班级", ((TextView) detail.findViewById(R.id.xtmessagedetailTitleTxtView)).getText().toString());
        messages.getChildAt(1).findViewById(R.id.xtcellstudentmessageRLayout).performClick();
        // getNextStartedActivity takes the intent off the queue; the homework row still opens the
        // hand-in screen, with xt_intent_message_from_teacher set to true.
        Intent readOnly = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentHomeworkHandInActivity.class.getName(), readOnly.getComponent().getClassName());
        assertTrue(readOnly.getBooleanExtra("xt_intent_message_from_teacher", false));
    }

    @Test
    public void studentOpensAHandedInHomeworkTheTeacherSentAsAMessage() throws Exception {
        String[] ids = classWithStudent(7941, 7942, "2018-3");
        String homework = server("nezhaschool/homework", "teacher_id=" + ids[0] + "&title=" + enc("读童话")
                + "&online_submission=1").get("homework_id").getAsString();
        // The student's handed-in text is stored on the server first, so the hand-in screen must
        // load and show it.
        server("nezhaschool/uploadWorks", "homework_id=" + homework + "&student_id=" + ids[2] + "&text=" + enc("读完了"));
        StudentMainActivity main = enter(7942, R.id.xtselectroleStudentImageView, StudentMainActivity.class);
        messageList(main, 1).getChildAt(0).findViewById(R.id.xtcellstudentmessageRLayout).performClick();
        StudentHomeworkHandInActivity handIn = next(main, StudentHomeworkHandInActivity.class);
        Backend.waitFor(() -> "读完了".equals(((TextView) handIn.findViewById(R.id.xtcellhomeworkcontentEditTxt)).getText().toString()), 10);
    }

    @Test
    public void parentSwitchesBetweenTwoChildren() throws Exception {
        // Both children belong to parent user 7921 and to no class; the first made, 小东, is shown
        // first.
        server("nezhaschool/setUpStudent/user_id/7921/name/" + enc("小东") + "/birthday/2017-5", null);
        server("nezhaschool/setUpStudent/user_id/7921/name/" + enc("小西") + "/birthday/2019-5", null);
        StudentMainActivity main = enter(7921, R.id.xtselectroleStudentImageView, StudentMainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Backend.waitFor(() -> main.findViewById(R.id.xt_me_change_student) != null, 5);
        TextView name = main.findViewById(R.id.tv_student_name_show);
        assertEquals("小东", name.getText().toString());
        main.findViewById(R.id.xt_me_change_student).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "小西".equals(name.getText().toString()), 10);
    }

    @Test
    public void newStudentReadsThePrivacyNoticeFromTheServer() throws Exception {
        // User 7931 has no student yet, so entering as a student lands on the create-info screen.
        StudentCreateInfoActivity info = enter(7931, R.id.xtselectroleStudentImageView, StudentCreateInfoActivity.class);
        info.findViewById(R.id.tv_privacypolicy).performClick();
        PrivacyPolicyActivity policy = next(info, PrivacyPolicyActivity.class);
        String url = shadowOf((WebView) policy.findViewById(R.id.wv_privacy)).getLastLoadedUrl();
        // The page comes from the base URL in the neuchild.baseUrl system property, and fetching
        // it again returns text containing 隐私.
        assertTrue(url.startsWith(System.getProperty("neuchild.baseUrl") + "/"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("隐私"));
        }
    }

    /**
     * A teacher's class with one student in it: {teacher id, class id, student id}.
     */
    private static String[] classWithStudent(int teacherUser, int parentUser, String birthday) throws Exception {
        // setUpClass answers with the new class's code, and the code is then looked up for the
        // class id.
        String code = server("nezhaschool/setUpClass/user_id/" + teacherUser + "/name/" + enc("王芳") + "/sch_id/1/class/3/grade/2", null)
                .getAsJsonObject("result").get("class_code").getAsString();
        String classId = server("nezhaschoolth/getClassInfoByCode/class_code/" + code, null)
                .getAsJsonObject("class_info").get("class_id").getAsString();
        String studentId = server("nezhaschool/setUpStudent/class_id/" + classId + "/user_id/" + parentUser + "/name/"
                + enc("小兰") + "/birthday/" + birthday, null).get("student_id").getAsString();
        // The homework route takes the teacher id, which is read from the login answer;
        // teacher_info is itself a JSON string, so it is parsed a second time.
        String info = server("nezhaschool/nzsLogin/type/t/user_id/" + teacherUser, null).get("teacher_info").getAsString();
        return new String[]{JsonParser.parseString(info).getAsJsonObject().get("teacher_id").getAsString(), classId, studentId};
    }

    /**
     * Opens the messages tab and waits for its rows.
     */
    private static ListView messageList(StudentMainActivity main, int rows) throws Exception {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab 2 is the messages tab; its list exists only after the tab's fragment is added.
        Backend.waitFor(() -> main.findViewById(R.id.xtstudentmessageListView) != null, 5);
        ListView messages = main.findViewById(R.id.xtstudentmessageListView);
        // The wait is for exactly rows rows, so a list that settles on another count never ends
        // it.
        Backend.waitFor(() -> messages.getChildCount() == rows, 10);
        return messages;
    }
}
