/*
 * Collects an unregistered teacher's name, then creates the chosen class and registers the
 * teacher. setupViews reads the current user id, the school Credential and the class and grade
 * strings forwarded by TeacherCreateClassActivity. The finish button stays disabled until the name
 * field has text. Finishing calls createClass; on a zero code the returned id is kept and
 * requestRegistration runs for the same user id. Only when that call also returns zero does a
 * Course built from the id and the picks go to CreateClassSucceedActivity.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.Credential;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * 输入老师个人信息
 */
public class TeacherCreatePersonalInfoActivity extends ExitManyActivity {

    private XtActionBar actionBar13;
    private EditText nameEdit;
    private Button finishButton;
    private UserInfoStore teacherInfoManager;
    private TeacherRequest classRequest;
    private BookInfo teacherInfo;
    /**
     * returnedId is set in the createClass callback and read in the registration callback, which
     * runs only after that point.
     */
    private String inputName, returnedId, schoolName;
    private Credential schoolInfo;
    private String classNum, gradeNum;
    private AccountManager accountManager;
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_create_personal_info);
    }

    @Override
    protected void findViews() {
        nameEdit = (EditText) findViewById(R.id.et_teacher_name);
        finishButton = (Button) findViewById(R.id.btn_input_info_finish);
        actionBar13 = (XtActionBar) findViewById(R.id.actionbar_teacher_create_info);
    }

    @Override
    protected void setupViews() {
        teacherInfoManager = new UserInfoStore(getApplicationContext());
        accountManager = new AccountManager(getApplicationContext());
        teacherInfo = new BookInfo();
        classRequest = new TeacherRequest(getApplicationContext(), this);
        // The same user id is used both as the class creator and for registration.
        userId = accountManager.getCurrentUser().getUserId();
        finishButton.setEnabled(false);
        bindNameWatcher();
        bindFinishClick();
        actionBar13.getTitleView().setText(getResources().getString(R.string.xt_personal_infomation));
        actionBar13.getTitleView().setTextColor(getResources().getColor(R.color.xt_topbar_search_city_text_color));
        Intent intent = getIntent();
        schoolInfo = (Credential) intent.getSerializableExtra("xt_intent_sch_info");
        schoolName = schoolInfo.getUsername();
        // These arrive as strings such as "1" and are parsed to int only when sent or placed into
        // the Course.
        classNum = intent.getStringExtra("xt_intent_class_num");
        gradeNum = intent.getStringExtra("xt_intent_grade_num");
    }

    /* ============ Private helpers =========== */

    private void bindFinishClick() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPersonalInfo();
            }
        });
    }

    private void bindNameWatcher() {
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // inputName changes only while the text is non-empty; clearing the field disables
                // the button but keeps the last value.
                if (s != null && s.toString().length() > 0) {
                    inputName = s.toString();
                    finishButton.setEnabled(true);
                } else {
                    finishButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void submitPersonalInfo() {
        // A missing class or grade extra makes parseInt throw here.
        classRequest.createClass(schoolName, userId, inputName, null, Integer.parseInt(classNum),
                Integer.parseInt(gradeNum), new ApiCallback.RequestCallback() {

                    @Override
                    public void onResult(int code, String result) {
                        if (code == 0) {
                            returnedId = result;
                            onInfoSubmitted();
                        }
                    }
                });
    }

    private void onInfoSubmitted() {
        createClassRemote();
    }

    private void createClassRemote() {
        // The user id becomes a string through concatenation; the store is passed so the request
        // can use it.
        classRequest.requestRegistration(teacherInfoManager, "t", userId + "", new ApiCallback.RequestCallback() {

            @Override
            public void onResult(int code, String result) {
                if (code == 0) {
                    // The Course gets the same fields as in TeacherCreateClassActivity: the note
                    // is the returned id, the course number is the class pick, the class id is the
                    // grade pick and the title is the Credential's password.
                    Course classInfo = new Course();
                    Intent intent = new Intent(TeacherCreatePersonalInfoActivity.this, CreateClassSucceedActivity.class);
                    classInfo.setNote(returnedId);
                    classInfo.setCourseNo(Integer.parseInt(classNum));
                    classInfo.setClassId(Integer.parseInt(gradeNum));
                    classInfo.setTitle(schoolInfo.getPassword());
                    intent.putExtra("xt_intent_class_info", classInfo);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return "教师-个人信息页";
    }
}
