/*
 * Confirms joining the class found by invite code. It shows the Course from xt_intent_class_info:
 * its title inside the join message and its label on the confirm button. Pressing the button logs
 * an analytics event and sends the invite code with the stored student's subject id to
 * joinClassByClassCodeUrl through RequestSender. On success it registers again with role "s", and
 * on result 0 it opens StudentMainActivity.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.ApiUrls;
import com.neusoft.neuchild.xuetang.teacher.network.RequestParams;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.Map;

/**
 * @类描述：确认加入班级
 */
public class StudentJoinClassConfirmActivity extends ExitManyActivity {

    private Button confirmButton;
    private TextView schoolNameText;
    private XtActionBar actionBar9;
    private UserInfoStore accountStore;
    private Course classInfo;
    private RequestSender presenter;
    private LessonDetail student;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_join_class_confirm);
    }

    @Override
    protected void findViews() {
        confirmButton = (Button) findViewById(R.id.btn_join_success);
        actionBar9 = (XtActionBar) findViewById(R.id.xt_actionbar_join_class);
        schoolNameText = (TextView) findViewById(R.id.tv_which_school);
    }

    @Override
    protected void setupViews() {
        presenter = new RequestSender(getApplicationContext(), this);
        actionBar9.getTitleView().setText(getResources().getString(R.string.xt_join_class));
        actionBar9
                .getTitleView()
                .setTextColor(getResources().getColor(R.color.xt_topbar_search_city_text_color));
        // Without xt_intent_class_info, the school text and the button keep their layout values.
        classInfo = (Course) getIntent().getSerializableExtra("xt_intent_class_info");
        if (classInfo != null) {
            schoolNameText.setText(getResources()
                    .getString(R.string.xt_you_will_join_class, classInfo.getTitle()));
            confirmButton.setText(classInfo.getLabel());
        }
        accountStore = new UserInfoStore(getApplicationContext());
        // The student is loaded in setupViews, so it exists before any button press uses its
        // subject id.
        student = accountStore.loadLessonDetail();
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                joinClass();
            }
        });
    }

    /**
     * 加入班级动作
     */
    private void joinClass() {
        // The event is logged on every press, before the request, whether or not joining succeeds.
        AnalyticsUtils.onEvent(getApplicationContext(), "班级码加入班级页", "【加入】点击");
        String studentCode = getIntent().getStringExtra("xt_intent_invite_code");
        // The parameters are the invite code passed from StudentJoinClassActivity and the stored
        // student's getSubjectId as a string.
        Map<String, String> params = RequestParams.getInstance().classStudentParams(studentCode, student.getSubjectId() + "");
        presenter.sendRequest(1, ApiUrls.joinClassByClassCodeUrl, params,
                Model.class, new ResponseCallback2<Model>(StudentJoinClassConfirmActivity.this) {
                    @Override
                    public void onSuccess(Model model) {
                        // The base ResponseCallback2 handling runs before the flow continues. Only
                        // a successful response reaches onJoinSuccess.
                        super.onSuccess(model);
                        onJoinSuccess();
                    }
                });
    }

    /**
     * Registers through a new TeacherRequest using fresh UserInfoStore and AccountManager
     * instances, not this activity's fields. Only result 0 applies the transparent status bar and
     * opens StudentMainActivity.
     */
    private void onJoinSuccess() {
        UserInfoStore store = new UserInfoStore(this);
        User user = new AccountManager(this).getUser();
        new TeacherRequest(this, this).requestRegistration(store, "s", user.getUserId() + "",
                new RequestCallback() {
                    @Override
                    public void onResult(int resultCode, String data) {
                        if (0 == resultCode) {
                            applyTransparentStatusBar();
                            startActivity(new Intent(StudentJoinClassConfirmActivity.this, StudentMainActivity.class));
                        }
                    }
                });
    }

    @Override
    protected String getPageName() {
        return "确认加入班级页";
    }
}
