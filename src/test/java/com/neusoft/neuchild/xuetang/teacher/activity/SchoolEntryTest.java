/*
 * Drives the school module's onboarding through real activity screens under Robolectric, with
 * Backend.start run before each test. signInAs takes a guest from the main screen's school entry
 * through the role prompt and sign-in, then hands the sign-in result back to the role page. The
 * teacher and student tests go on from there through their setup screens and end by checking the
 * main screen's tabs with assertTabs. Other tests prepare state straight over HTTP with get and
 * signInOnServer, or store a user in AccountManager so the app starts already signed in. Names
 * carry System.nanoTime(), so each run makes users the server has not seen.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.activity.SignInActivity;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.test.Backend;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.neusoft.neuchild.test.School.next;
import static com.neusoft.neuchild.test.School.pick;
import static com.neusoft.neuchild.test.School.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The school module's entry from the main screen: sign-in, the role, teacher and student
 * onboarding, the two main screens, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolEntryTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so its
     * views are laid out and clickable when it is returned.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * From the main screen's entry to the school page, then the role tapped as a guest: the prompt
     * leads to sign-in, whose result goes back to the role page.
     */
    private static DiscoveryActivity signInAs(int roleId, String name) throws Exception {
        BookStoreMainActivity main = open(BookStoreMainActivity.class,
                new Intent().putExtra("isFirstStart", true));
        main.findViewById(R.id.discovery_entry).performClick();
        DiscoveryActivity discovery = next(main, DiscoveryActivity.class);
        discovery.findViewById(roleId).performClick();
        // With no user stored, tapping a role shows this prompt; its positive button starts
        // sign-in for a result.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Peeking leaves the request queued, so next() can still take the sign-in screen from it;
        // the intent is kept so receiveResult below can match the request code.
        Intent request = shadowOf(discovery).peekNextStartedActivityForResult().intent;
        SignInActivity signIn = next(discovery, SignInActivity.class);
        type(signIn, R.id.sign_in_name, name);
        type(signIn, R.id.sign_in_password, "secret");
        // The book pages hear of the sign-in through this local broadcast.
        boolean[] told = new boolean[1];
        LocalBroadcastManager.getInstance(signIn).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("com.neusoft.neuchild.signin.success"));
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The server's answer comes later than the click, so the test waits for the screen to
        // finish before checking the broadcast, the result code and the stored user.
        Backend.waitFor(signIn::isFinishing, 10);
        assertTrue(told[0]);
        assertEquals(SignInActivity.RESULT_SIGNED_IN, shadowOf(signIn).getResultCode());
        // A stored id above zero means the signed-in user was saved; with nothing saved the id
        // reads -1, as the wrong-password test checks.
        assertTrue(new AccountManager(signIn).getUser().getUserId() > 0);
        // Robolectric does not route a finished activity's result back by itself, so it is
        // delivered by hand with the kept request; the role page then starts the role's next
        // screen, which callers take with next().
        shadowOf(discovery).receiveResult(request, shadowOf(signIn).getResultCode(), null);
        return discovery;
    }

    /**
     * The main screen opens on its first tab; each tab shows its own fragment.
     */
    private static void assertTabs(Activity activity, String... tags) throws Exception {
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        // tags[0] must be the tab the screen opens on; the rest may come in any order.
        assertEquals(tags[0], tabs.getCurrentTabTag());
        for (String tag : tags) {
            tabs.setCurrentTabByTag(tag);
            // A tab's fragment is added after the switch, so the lookup is polled until the
            // fragment exists and is added.
            Backend.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                    && activity.getFragmentManager().findFragmentByTag(tag).isAdded(), 10);
        }
    }

    @Test
    public void newTeacherPicksCityAndSchoolCreatesClassAndSeesItsCode() throws Exception {
        // A fresh name gives a new user with no class, so the teacher onboarding starts instead of
        // the teacher main screen.
        DiscoveryActivity discovery = signInAs(R.id.xtselectroleTeacherImageView, "王老师" + System.nanoTime());
        // This host has no position fix, so the teacher picks the city.
        SearchCityActivity cities = next(discovery, SearchCityActivity.class);
        pick(cities, R.id.xtsearchcityListView, "沈阳市");
        SwitchSchoolActivity schools = next(cities, SwitchSchoolActivity.class);
        // The chosen city is carried into the school screen's heading.
        assertEquals("沈阳市", ((TextView) schools.findViewById(R.id.xtswitchschoolCityTextView)).getText().toString());
        type(schools, R.id.xtswitchschoolSearchEditText, "和平");
        pick(schools, R.id.xtswitchschoolListView, "沈阳市和平区第一小学");
        TeacherCreateClassActivity createClass = next(schools, TeacherCreateClassActivity.class);
        createClass.findViewById(R.id.btn_create_class).performClick();
        TeacherCreatePersonalInfoActivity info = next(createClass, TeacherCreatePersonalInfoActivity.class);
        type(info, R.id.et_teacher_name, "王芳");
        info.findViewById(R.id.btn_input_info_finish).performClick();
        CreateClassSucceedActivity succeed = next(info, CreateClassSucceedActivity.class);
        // The new class travels in the intent as a Course; its note is the class code the screen
        // shows, and it must not be empty.
        Course course = (Course) succeed.getIntent().getSerializableExtra("xt_intent_class_info");
        String code = ((TextView) succeed.findViewById(R.id.tv_succeed_create)).getText().toString();
        assertEquals(course.getNote(), code);
        assertFalse(code.isEmpty());
        succeed.findViewById(R.id.go_in_xuetang).performClick();
        assertTabs(next(succeed, TeacherMainActivity.class), "每天", "班级", "我的");
    }

    @Test
    public void returningTeacherGoesStraightToTeacherMain() throws Exception {
        // The user and a class at school 4, grade 3, class 2 are made on the server first, then
        // saved locally, so the app needs neither sign-in nor onboarding.
        User user = signInOnServer("李老师" + System.nanoTime());
        get("nezhaschool/setUpClass/user_id/" + user.getUserId() + "/name/" + "li" + "/sch_id/4/class/2/grade/3");
        new AccountManager(RuntimeEnvironment.getApplication()).saveUser(user);
        DiscoveryActivity discovery = open(DiscoveryActivity.class, new Intent());
        discovery.findViewById(R.id.xtselectroleTeacherImageView).performClick();
        // Because the saved user already has a class, the teacher role leads straight to the
        // teacher main screen.
        TeacherMainActivity teacherMain = next(discovery, TeacherMainActivity.class);
        assertTabs(teacherMain, "每天", "班级", "我的");
        // The bar's message button opens the teacher's messages.
        ((XtActionBar) teacherMain.findViewById(R.id.xtactionbar)).getRightButton().performClick();
        next(teacherMain, TeacherMessageListActivity.class);
    }

    @Test
    public void newStudentEntersNameAndBirthAndJoinsClassByCode() throws Exception {
        User teacher = signInOnServer("赵老师" + System.nanoTime());
        // The teacher's class at school 1 gives the code the student joins with below.
        String answer = get("nezhaschool/setUpClass/user_id/" + teacher.getUserId() + "/name/zhao/sch_id/1/class/5/grade/2");
        // Takes the class_code value from the raw answer, quoted or not, keeping letters and
        // digits: {"class_code":"A1B2",...} gives A1B2. With no match, replaceAll leaves the whole
        // answer unchanged.
        String code = answer.replaceAll(".*\"class_code\":\"?([0-9A-Za-z]+).*", "$1");

        DiscoveryActivity discovery = signInAs(R.id.xtselectroleStudentImageView, "小红妈妈" + System.nanoTime());
        StudentCreateInfoActivity info = next(discovery, StudentCreateInfoActivity.class);
        type(info, R.id.student_info_name_or_class, "小红");
        info.findViewById(R.id.student_select_ok).performClick();
        // Confirming the picker without changing it fills the birth field with 1998.7, and the OK
        // button is then enabled.
        assertEquals("1998.7", ((TextView) info.findViewById(R.id.student_info_brith_or_name)).getText().toString());
        assertTrue(info.findViewById(R.id.student_info_ok).isEnabled());
        info.findViewById(R.id.student_info_ok).performClick();
        StudentJoinClassActivity join = next(info, StudentJoinClassActivity.class);

        // A wrong code is refused: the screen stays.
        type(join, R.id.et_input_invite_num, "000000");
        join.findViewById(R.id.tv_next_step).performClick();
        // A refusal starts no screen, so there is nothing to wait for; the condition turns true
        // only once two seconds have passed, within the bound of 5, and only then is the absence
        // of a started screen checked.
        long end = System.currentTimeMillis() + 2000;
        Backend.waitFor(() -> System.currentTimeMillis() > end, 5);
        assertNull(shadowOf(join).peekNextStartedActivity());

        type(join, R.id.et_input_invite_num, code);
        join.findViewById(R.id.tv_next_step).performClick();
        StudentJoinClassConfirmActivity confirm = next(join, StudentJoinClassConfirmActivity.class);
        // The school named here is the one behind sch_id 1 in the setUpClass call above.
        assertEquals("您将加入沈阳市实验小学", ((TextView) confirm.findViewById(R.id.tv_which_school)).getText().toString());
        confirm.findViewById(R.id.btn_join_success).performClick();
        assertTabs(next(confirm, StudentMainActivity.class), "学习", "班级", "消息", "我的");
    }

    @Test
    public void signInRefusesAWrongPassword() throws Exception {
        String name = "周" + System.nanoTime();
        signInOnServer(name);
        // Opened directly with an open_from extra, not through the role page.
        SignInActivity signIn = open(SignInActivity.class, new Intent().putExtra("open_from", "学堂页面"));
        type(signIn, R.id.sign_in_name, name);
        type(signIn, R.id.sign_in_password, "wrong");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // Any toast ends the wait; its text, the screen staying open and an id of -1, meaning no
        // user saved, are then checked.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertEquals(-1, new AccountManager(signIn).getUser().getUserId());
    }

    private static String get(String path) throws Exception {
        // The path is joined to the base URL with a slash; try-with-resources closes the stream.
        try (InputStream in = new URL(ApiUrls2.getBaseUrl() + "/" + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Signs a user up through the sign-in route, as a returning user would have earlier.
     */
    private static User signInOnServer(String name) throws Exception {
        // The name is URL-encoded because it holds Chinese characters; the password is the same
        // "secret" that signInAs types, and the answer is read into a User with the app's own
        // Gson.
        String json = get(ApiUrls2.SIGN_IN + "?name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&password=secret");
        return com.neusoft.neuchild.net.RequestSender.getGson().fromJson(json, User.class);
    }
}
