/*
 * Collects a new student's name and birth year-month, then creates the student in two chained
 * requests. The birth field cannot be typed into. Touching it opens a year/month picker panel.
 * Confirming the picker writes the clamped choice into the field. The OK button is enabled only
 * while both fields hold text. Pressing OK calls presenter.createStudent, and on result 0 its data
 * goes to createStudent(token). That registration step then opens StudentJoinClassActivity and
 * closes this screen.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.customerview.PickerView;
import android.text.TextUtils;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StudentCreateInfoActivity extends ExitManyActivity {
    /**
     * okButton is enabled or disabled only by inputWatcher. setSelected(false) below does not
     * change that.
     */
    public TextView selectOkButton;
    public TextView okButton;
    /**
     * Sent as xt_intent_join_class_from_where. StudentJoinClassActivity reads 1 as FROM_REGISTER,
     * so its Skip saves the student and opens the main screen instead of just closing.
     */
    private static final int DEFAULT_FLAG = 1;
    private EditText birthEdit;
    private EditText nameEdit;
    private PickerView monthPicker;
    private PickerView yearPicker;
    private TextView privacyPolicyText;
    private RelativeLayout pickerLayout;
    private List<String> years;
    private List<String> months;
    /**
     * These hold the last values reported by the pickers, taken from the years/months lists. They
     * feed both the birth field text and the create request.
     */
    private String selectedYear;
    private String selectedMonth;
    private XtActionBar actionBar7;
    private AccountManager accountManager;
    private TeacherRequest presenter;
    private LessonDetail student;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_create_info);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity touches arrive here only when no view consumed them. A press above the picker
        // panel's top edge closes the panel, and the event then goes on to the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 关闭日期选择器
                if (pickerLayout.getVisibility() == View.VISIBLE && event.getY() < pickerLayout.getY()) {
                    pickerLayout.setVisibility(View.GONE);
                }
            default: break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void findViews() {
        privacyPolicyText = (TextView) findViewById(R.id.tv_privacypolicy);
        monthPicker = (PickerView) findViewById(R.id.monthpicker);
        yearPicker = (PickerView) findViewById(R.id.yearpicker);
        birthEdit = (EditText) findViewById(R.id.student_info_brith_or_name);
        nameEdit = (EditText) findViewById(R.id.student_info_name_or_class);
        pickerLayout = (RelativeLayout) findViewById(R.id.rl_pickerview);
        selectOkButton = (TextView) findViewById(R.id.student_select_ok);
        okButton = (TextView) findViewById(R.id.student_info_ok);
        actionBar7 = (XtActionBar) findViewById(R.id.xt_action_bar);
    }

    @Override
    protected void setupViews() {
        accountManager = new AccountManager(getApplicationContext());
        presenter = new TeacherRequest(getApplicationContext(), this);
        student = new LessonDetail();
        actionBar7.getTitleView().setText(getResources().getString(R.string.xt_personal_infomation));
        actionBar7.getTitleView().setTextColor(getResources().getColor(R.color.xt_topbar_search_city_text_color));
        years = new ArrayList<String>();
        privacyPolicyText.setVisibility(View.VISIBLE);
        months = new ArrayList<String>();
        // These defaults are used until a picker reports a selection. 07 is an int literal, so
        // selectedMonth becomes "7", not "07".
        selectedYear = "" + 1998;
        selectedMonth = "" + 07;
        ActionClickListener actionClickListener = new ActionClickListener();
        privacyPolicyText.setOnClickListener(actionClickListener);
        
        
        yearPicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedYear = text;
            }
        });
        monthPicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedMonth = text;
            }
        });
        // The years run from 1980 through 2016, since the upper bound is exclusive. The months run
        // from 1 through 12, unpadded, so a month string is "1" to "12".
        for (int i = 1980; i < 2017; i++) {
            years.add("" + i);
        }
        for (int i = 1; i < 13; i++) {
            months.add("" + i);
        }
        // Both fields share one watcher, so editing either one re-checks the OK button.
        nameEdit.addTextChangedListener(inputWatcher);
        birthEdit.addTextChangedListener(inputWatcher);
        birthEdit.setCursorVisible(false);

        okButton.setSelected(false);
        selectOkButton.setOnClickListener(actionClickListener);
        birthEdit.setOnTouchListener(new PickerTouchListener());
        // TYPE_NULL and the hidden cursor make the birth field picker-fed. Its text is set by the
        // selectOkButton branch of ActionClickListener.
        birthEdit.setInputType(InputType.TYPE_NULL);
        nameEdit.setOnTouchListener(new PickerTouchListener());
        okButton.setOnClickListener(actionClickListener);
        // The name passes through LengthLimitFilter with 8. The value that is sent is further
        // passed through StringUtils.normalizeName.
        nameEdit.setFilters(new InputFilter[] {
            new LengthLimitFilter(8, getApplicationContext())
        });
        yearPicker.setData(years);
        monthPicker.setData(months);
    }

    /**
     * This is the second step after presenter.createStudent succeeds, and token is that call's
     * result data. It registers with role "s" and the current user's id. On result 0 it opens
     * StudentJoinClassActivity with DEFAULT_FLAG and finishes, so Back does not return here.
     * synchronized serializes calls on this activity's monitor.
     */
    private synchronized void createStudent(String token) {
        presenter.requestRegistrationForStudent(new UserInfoStore(getApplicationContext()), "s", accountManager.getUser().getUserId() + "", token, new RequestCallback() {
            @Override
            public void onResult(int resultCode, String data) {
                if (resultCode == 0) {
                    Intent intent = new Intent(StudentCreateInfoActivity.this, StudentJoinClassActivity.class);
                    intent.putExtra("xt_intent_join_class_from_where", DEFAULT_FLAG);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 文本编辑框输入监听
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        // OK is enabled only when the birth field has non-blank text and the name is non-empty
        // after StringUtils.normalizeName. A change in either field re-checks both.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(birthEdit.getText().toString().trim())
                    && !TextUtils.isEmpty(StringUtils.normalizeName(nameEdit.getText().toString()))) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 隐藏虚拟键盘
     *
     * @param v view
     */
    @Override
    public void hideInput(View v) {
        // The keyboard is hidden only when the window has a decor view. The window token comes
        // from the passed view, which here is the touched birth field.
        final View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * One listener serves the privacy link, OK and the picker confirm, dispatched by view id. Each
     * branch plays the click sound first.
     */
    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.tv_privacypolicy:
                    DeviceUtils.playClickSound(getApplicationContext());
                    Intent intent = new Intent(StudentCreateInfoActivity.this, PrivacyPolicyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.student_info_ok:
                    DeviceUtils.playClickSound(getApplicationContext());
                    // Creates the student with "-1", the user id, the normalized name and the
                    // birth date as year-month. The month is zero-padded below 10, so "7" gives
                    // "1998-07" and "11" gives "1998-11". On result 0 the returned data becomes
                    // createStudent's token.
                    presenter.createStudent(
                            student,
                            "-1",
                            accountManager.getUser().getUserId()
                                    + "",
                            StringUtils.normalizeName(nameEdit
                                    .getText().toString()),
                            selectedYear
                                    + "-"
                                    + (Integer.parseInt(selectedMonth) >= 10 ? "" + Integer.parseInt(selectedMonth)
                                            : "0" + Integer.parseInt(selectedMonth)),
                            new RequestCallback() {
                                @Override
                                public void onResult(int resultCode, String data) {
                                    if (resultCode == 0) {
                                        createStudent(data);
                                    }
                                }
                            });
                    break;
                case R.id.student_select_ok:
                    DeviceUtils.playClickSound(getApplicationContext());
                    // Clamps the pick to the current date. A year past the current one becomes the
                    // current year. Only when the picked year equals the current year is a later
                    // month cut down, so month 9 with a current month of 5 becomes "5".
                    Calendar c = Calendar.getInstance(Locale.CHINA);
                    int month = c.get(Calendar.MONTH) + 1;
                    int year = c.get(Calendar.YEAR);
                    if (Integer.parseInt(selectedYear) > year) {
                        selectedYear = "" + year;
                    } else if (Integer.parseInt(selectedYear) == year && Integer.parseInt(selectedMonth) > month) {
                        selectedMonth = "" + month;
                    }
                    // The date is shown unpadded as year.month, for example "1998.7", while the
                    // request pads the month. Setting the text fires inputWatcher, which may
                    // enable OK.
                    birthEdit.setText(selectedYear + "." + selectedMonth);
                    pickerLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Touching the birth field opens the picker and hides the keyboard, and touching the name
     * field closes the picker. Returning false lets the EditText still handle the touch itself.
     */
    class PickerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.student_info_brith_or_name:
                    pickerLayout.setVisibility(View.VISIBLE);
                    hideInput(v);
                    break;
                case R.id.student_info_name_or_class:
                    pickerLayout.setVisibility(View.GONE);
                    break;
            }
            return false;
        }

    }

    @Override
    protected String getPageName() {
        return "学生-个人信息页";
    }
}
