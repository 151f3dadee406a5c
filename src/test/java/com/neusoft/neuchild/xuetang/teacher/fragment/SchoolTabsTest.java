/*
 * Robolectric tests that enter the school page as a teacher or as a student and check that each
 * main-screen tab shows data seeded on the server. Each test first builds the server state through
 * server(...) and login calls, then enters the page and switches FragmentTabHost tabs. A tab's
 * views exist only after it is shown, so every read waits for them. The local text helper returns
 * null for a missing view, so these waits can poll before the view exists.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v13.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentMainActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.TeacherMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.neusoft.neuchild.test.School.enc;
import static com.neusoft.neuchild.test.School.enter;
import static com.neusoft.neuchild.test.School.login;
import static com.neusoft.neuchild.test.School.server;
import static org.junit.Assert.assertEquals;

/**
 * The school module's tabs as the school page opens them: a signed-in user picks teacher or
 * student and gets the tabs filled from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolTabsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the server calls below reach a started backend.
        Backend.start();
    }

    @Test
    public void teacherTabsShowHomeworkOfTheClassAndTheTeacher() throws Exception {
        // Teacher user 7501 gets a class at school 1, grade 3, class 2, which later reads as
        // "三年级2班".
        server("nezhaschool/setUpClass/user_id/7501/name/" + enc("李明") + "/sch_id/1/class/2/grade/3", null);
        TeacherMainActivity main = enter(7501, R.id.xtselectroleTeacherImageView, TeacherMainActivity.class);
        // With no homework yet, the everyday tab shows its empty image.
        Backend.waitFor(() -> main.findViewById(R.id.xteverydayEmptyImgView).getVisibility() == View.VISIBLE, 10);
        View empty = main.findViewById(R.id.xteverydayEmptyImgView);

        String teacherId = login("t", 7501).get("teacher_id").getAsString();
        // The homework is added on the server after the tab has loaded. The local broadcast is
        // what the test uses to get the tab to reload.
        server("nezhaschool/homework", "teacher_id=" + teacherId + "&title=" + enc("背诵古诗") + "&online_submission=1");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("xt_broadcast_local_everyday_update"));
        ListView list = main.findViewById(R.id.xteverydayListView);
        Backend.waitFor(() -> list.getChildCount() == 1, 10);
        assertEquals("背诵古诗", text(list.getChildAt(0), R.id.xtcelleverydayTitleTxtView));
        assertEquals("三年级2班", text(list.getChildAt(0), R.id.xtcelleverydayclassClassTxtView));
        // Once a row is shown, the empty image is GONE, not only hidden.
        assertEquals(View.GONE, empty.getVisibility());

        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // Each tab's fragment views exist only after switching to it, hence the waits for non-null
        // views.
        Backend.waitFor(() -> main.findViewById(R.id.tv_show_all_student) != null, 5);
        tabs.setCurrentTab(2);
        Backend.waitFor(() -> main.findViewById(R.id.tv_teacher_name) != null, 5);
        assertEquals("李明", text(main.getWindow().getDecorView(), R.id.tv_teacher_name));
    }

    @Test
    public void studentTabsShowTheClassItsMonitorAndTheHomeworkMessage() throws Exception {
        // A teacher's class at school 2, grade 1, class 1, which reads as "一年级1班" on the student's
        // page.
        String code = server("nezhaschool/setUpClass/user_id/7503/name/" + enc("张华") + "/sch_id/2/class/1/grade/1", null)
                .getAsJsonObject("result").get("class_code").getAsString();
        String classId = server("nezhaschoolth/getClassInfoByCode/class_code/" + code, null)
                .getAsJsonObject("class_info").get("class_id").getAsString();
        String studentId = server("nezhaschool/setUpStudent/class_id/" + classId + "/user_id/7504/name/"
                + enc("小红") + "/birthday/2015-3", null).get("student_id").getAsString();
        String teacherId = login("t", 7503).get("teacher_id").getAsString();
        // The student is made monitor, which tab 1 shows by name.
        server("nezhaschool/setMonitor/student_id/" + studentId + "/class_id/" + classId + "/teacher_id/" + teacherId, null);
        server("nezhaschool/homework", "teacher_id=" + teacherId + "&title=" + enc("背诵古诗") + "&online_submission=1");

        // The parent user 7504 enters with the student role.
        StudentMainActivity main = enter(7504, R.id.xtselectroleStudentImageView, StudentMainActivity.class);
        View home = main.getWindow().getDecorView();
        // Comparing from the literal side lets the wait run while text still returns null.
        Backend.waitFor(() -> "小红".equals(text(home, R.id.xtxuetangNameTextView)), 5);
        assertEquals("一年级1班", text(home, R.id.xtxuetangClassTextView));

        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        Backend.waitFor(() -> "小红".equals(text(home, R.id.tv_student_monitor)), 10);
        tabs.setCurrentTab(2);
        Backend.waitFor(() -> main.findViewById(R.id.xtstudentmessageListView) != null, 5);
        ListView messages = main.findViewById(R.id.xtstudentmessageListView);
        // The homework published above reaches the student's message tab as one row.
        Backend.waitFor(() -> messages.getChildCount() == 1, 10);
        assertEquals("背诵古诗", text(messages.getChildAt(0), R.id.xtcellstudentmessageTxtView));
        tabs.setCurrentTab(3);
        Backend.waitFor(() -> main.findViewById(R.id.tv_student_name_show) != null, 5);
        assertEquals("小红", text(home, R.id.tv_student_name_show));
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returning null instead of throwing lets the callers poll until a tab's view exists.
        return view == null ? null : view.getText().toString();
    }
}
