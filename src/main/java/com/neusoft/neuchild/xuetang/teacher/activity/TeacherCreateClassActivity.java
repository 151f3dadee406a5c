/*
 * Lets a teacher pick a class number and a grade number with two PickerViews, then either creates
 * the class at once or moves on to the personal info step. setupViews reads the school Credential
 * and a registration flag from the intent. Only registered teachers load the stored BookInfo,
 * which createClass and onClassCreated depend on. Picker listeners keep selectedClassNum and
 * selectedGrade current. On a zero result code, the returned id and the picks go into a Course
 * that is passed to CreateClassSucceedActivity.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.neuchild.customerview.PickerView;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.Credential;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师选择班级
 */
public class TeacherCreateClassActivity extends ExitManyActivity {

    private XtActionBar actionBar12;
    private PickerView classPicker;
    private PickerView gradePicker;
    private Button nextButton;
    private List<String> classList, gradeList;
    private String schoolName, newClassId;
    private Credential schoolInfo;
    private BookInfo teacherInfo;
    private UserInfoStore teacherInfoManager;
    private TeacherRequest classRequest;
    /**
     * The "1" defaults match setSelected("1") in bindPickerData, so a picker the user never
     * touches still yields 1.
     */
    private String selectedClassNum = "1", selectedGrade = "1";
    private boolean isRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_create_class);
    }

    @Override
    protected void findViews() {
        actionBar12 = (XtActionBar) findViewById(R.id.actionbar_teacher_createclass);
        nextButton = (Button) findViewById(R.id.btn_create_class);
        gradePicker = (PickerView) findViewById(R.id.pv_grade);
        classPicker = (PickerView) findViewById(R.id.pv_class);
    }

    @Override
    protected void setupViews() {
        actionBar12.getTitleView().setText(getResources().getString(R.string.xt_select_class));
        actionBar12.getTitleView().setTextColor(getResources().getColor(R.color.xt_topbar_search_city_text_color));
        classRequest = new TeacherRequest(getApplicationContext(), this);
        Intent intent = getIntent();
        schoolInfo = (Credential) intent.getSerializableExtra("xt_intent_sch_info");
        // The Credential's username serves as the school name sent to createClass; its password
        // later becomes the Course title.
        schoolName = schoolInfo.getUsername();
        isRegistered = intent.getBooleanExtra("xt_teacher_is_register", false);
        // For unregistered teachers, teacherInfo and teacherInfoManager stay null; the next button
        // then never reaches createClass.
        if (isRegistered) {
            teacherInfoManager = new UserInfoStore(getApplicationContext());
            teacherInfo = teacherInfoManager.loadBookInfo();
        }

        fillPickerLists();
        bindPickerData();
        bindNextButton();
        bindPickers();
    }

    /* ============ Private helpers =========== */

    private void bindPickers() {
        classPicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedClassNum = text;
            }
        });

        gradePicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedGrade = text;

            }
        });

    }

    private void bindNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Registered teachers create the class here. Others carry the picks and the
                // Credential to the personal info screen, which creates the class itself.
                if (isRegistered) {
                    createClass();
                } else {
                    Intent intent = new Intent(TeacherCreateClassActivity.this, TeacherCreatePersonalInfoActivity.class);
                    intent.putExtra("xt_intent_class_num", selectedClassNum);
                    intent.putExtra("xt_intent_grade_num", selectedGrade);
                    intent.putExtra("xt_intent_sch_info", schoolInfo);
                    startActivity(intent);
                }
            }
        });
    }

    private void fillPickerLists() {
        classList = new ArrayList<String>();
        gradeList = new ArrayList<String>();

        // For i from 1 to 29, classList gets "1" through "9" and gradeList gets "1" through "29".
        for (int i = 1; i < 30; i++) {
            if (i < 10) {
                classList.add("" + i);
            }

            gradeList.add("" + i);
        }
    }

    private void createClass() {
        // Sends the stored chapter count and subtitle with the picks parsed to int; a non-zero
        // result code leaves the screen unchanged.
        classRequest.createClass(schoolName, teacherInfo.getChapterCount(), teacherInfo.getSubtitle(), null,
                Integer.parseInt(selectedClassNum), Integer.parseInt(selectedGrade), new ApiCallback.RequestCallback() {

                    @Override
                    public void onResult(int code, String result) {
                        if (code == 0) {
                            newClassId = result;
                            onClassCreated();
                        }
                    }
                });
    }

    private void onClassCreated() {
        // The school name is parsed as an int and stored as the year, so it must be numeric or
        // parseInt throws.
        teacherInfo.setYear(Integer.parseInt(schoolName));
        teacherInfoManager.saveBookInfo(teacherInfo);
        Intent intent = new Intent(this, CreateClassSucceedActivity.class);
        Course classInfo = new Course();
        // The note holds the id returned by createClass; the course number takes the class pick
        // and the class id takes the grade pick.
        classInfo.setNote(newClassId);
        classInfo.setCourseNo(Integer.parseInt(selectedClassNum));
        classInfo.setClassId(Integer.parseInt(selectedGrade));
        classInfo.setTitle(schoolInfo.getPassword());
        intent.putExtra("xt_intent_class_info", classInfo);
        startActivity(intent);
    }

    private void bindPickerData() {
        // The grade picker shows classList ("1" to "9") and the class picker shows gradeList ("1"
        // to "29"), so each selection variable receives values from those ranges.
        gradePicker.setData(classList);
        classPicker.setData(gradeList);
        gradePicker.setSelected("1");
        classPicker.setSelected("1");
    }

    @Override
    protected String getPageName() {
        return "班级列表页";
    }
}
