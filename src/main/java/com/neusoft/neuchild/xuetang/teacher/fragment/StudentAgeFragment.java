/*
 * Edits a student's birth year and month with two picker wheels and saves the change to the
 * server. The stored value lives in the cached LessonDetail as a "year-month" string read through
 * getSchoolName; reloadStudentInfo splits it into originalYear and originalMonth, and
 * restoreSelection puts the wheels back on those values. The OK button stays disabled until the
 * picked pair differs from the stored one, and on tap the date is capped at the current year and
 * month before TeacherRequest.updateStudentField sends it. A local broadcast receiver, active
 * between onResume and onPause, reloads the wheels when another screen changes the student. A
 * successful save finishes the activity on phones or broadcasts the new year on tablets.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.customerview.PickerView;
import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 学生个人信息，出生年月部分
 */
public class StudentAgeFragment extends SplitFragment {

    /**
     * The fragment's own action bar, hidden on tablets where the host's action bar is used
     * instead.
     */
    private XtActionBar actionBar15;
    private PickerView yearPicker;
    private PickerView monthPicker;
    private TextView okButton;
    private TeacherRequest requester;
    private UserInfoStore roleStore;
    /**
     * Year and month parts of the stored birth date, kept as the strings found in LessonDetail;
     * updateOkButton compares the picks against them.
     */
    private String originalYear;
    private String originalMonth;
    private AgeChangeReceiver receiver;
    private LocalBroadcastManager broadcastManager;


    private LessonDetail studentInfo;
    private List<String> years;
    private List<String> months;
    /**
     * Current picker values, reset to the originals by restoreSelection and updated by the select
     * listeners.
     */
    private String selectedYear;
    private String selectedMonth;
    private AgeClickListener clickListener;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_changeage, container, false);
    }

    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xt_action_change_student");
        // Relies on setupViews having already created receiver and broadcastManager; the receiver
        // is removed again in onPause.
        broadcastManager.registerReceiver(receiver, intentFilter);
        super.onResume();
    }

    @Override
    protected void bindViews(View contentView) {
        yearPicker = (PickerView) contentView.findViewById(R.id.yearpicker);
        monthPicker = (PickerView) contentView.findViewById(R.id.monthpicker);
        okButton = (TextView) contentView.findViewById(R.id.student_info_ok);
    }

    @Override
    public void onPause() {
        broadcastManager.unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void setupViews(View contentView) {
        receiver = new AgeChangeReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        actionBar15 = (XtActionBar) contentView.findViewById(R.id.xtactionbar);
        if (DeviceUtils.isTablet(getActivity())) {//ipad状态
            actionBar15.setVisibility(View.GONE);
            getActionBar().setLeftButton(0, "关闭");
            getActionBar().setTitle("我的");
        } else {
            ActionBarUtils.applyDefaultStyle(actionBar15);
            actionBar15.setTitle("出生年月");
        }
        reloadStudentInfo();
        requester = new TeacherRequest(getActivity(), this);

        years = new ArrayList<String>();
        months = new ArrayList<String>();
        // Offers the years 1980 through 2016, 37 entries; a stored year outside this range leaves
        // the year wheel unselected by restoreSelection.
        for (int i = 1980; i < 2017; i++) {
            years.add(i + "");
        }
        for (int i = 1; i < 13; i++) {
            months.add(i + "");
        }

        clickListener = new AgeClickListener();
        yearPicker.setData(years);
        monthPicker.setData(months);
        restoreSelection();

        okButton.setOnClickListener(clickListener);
        // Disabled at start because the wheels show the stored date until the user moves one.
        okButton.setEnabled(false);
        yearPicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {

            @Override
            public void onSelect(String text) {
                selectedYear = text;
                updateOkButton(selectedMonth, selectedYear);
            }
        });
        monthPicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {

            @Override
            public void onSelect(String text) {
                selectedMonth = text;
                updateOkButton(selectedMonth, selectedYear);
            }
        });
    }

    /**
     * Matches by numeric value so a stored month such as "03" still selects the "3" entry; also
     * resets the picked values so the OK button logic starts from the stored date.
     */
    public void restoreSelection() {
        selectedYear = originalYear;
        selectedMonth = originalMonth;

        for (int i = 0; i < years.size(); i++) {
            if (Integer.parseInt(years.get(i)) == Integer.parseInt(originalYear)) {
                yearPicker.setSelected(i);
            }
        }
        for (int i = 0; i < months.size(); i++) {
            if (Integer.parseInt(months.get(i)) == Integer.parseInt(originalMonth)) {
                monthPicker.setSelected(i);
            }
        }
    }

    private void updateOkButton(String selectedMonth, String selectedYear) {
        // The stored month is normalised through parseInt while the year is compared as a string,
        // e.g. a stored "2010-03" with picks "3" and "2010" counts as unchanged and keeps OK
        // disabled.
        if (selectedMonth.equals(Integer.parseInt(originalMonth) + "") && selectedYear.equals(originalYear)) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    //重新加载学生信息
    private void reloadStudentInfo() {
        roleStore = new UserInfoStore(getActivity());
        studentInfo = roleStore.loadLessonDetail();
        parseBirthDate();
    }

    //解析出年月
    private void parseBirthDate() {
        // Requires at least one dash; "2010-03" splits into year "2010" and month "03".
        String[] dates = studentInfo.getSchoolName().split("-");
        originalYear = dates[0];
        originalMonth = dates[1];
    }

    class AgeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.xttopbarBackImageButton:
                    DeviceUtils.hideKeyboard(getActivity());
                    getActivity().finish();
                    break;
                case R.id.student_info_ok:
                    DeviceUtils.hideKeyboard(getActivity());
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    int crtMonth = 1 + calendar.get(Calendar.MONTH);
                    int crtYear = calendar.get(Calendar.YEAR);
                    // Caps dates in the future, e.g. in March of the current year a picked month
                    // of 7 becomes 3; a later year is replaced by the current year while the
                    // picked month is kept.
                    if (Integer.parseInt(selectedYear) > crtYear) {
                        selectedYear = crtYear + "";
                    } else if (Integer.parseInt(selectedYear) == crtYear) {
                        if (Integer.parseInt(selectedMonth) > crtMonth) {
                            selectedMonth = crtMonth + "";
                        }
                    }
                    try {
                        // Disabled while the request runs so a second tap cannot send the update
                        // twice; it is re-enabled on failure.
                        okButton.setEnabled(false);
                        requester.updateStudentField(
                                studentInfo.getSubjectId(),
                                "",
                                selectedYear + "-" + selectedMonth, -1, new RequestCallback() {

                                    @Override
                                    public void onResult(int resultCode, String message) {
                                        if (resultCode == 0) {
                                            ToastUtils.show(getActivity(), getResources().getString(R.string.xt_change_success), Toast.LENGTH_SHORT);
                                            // The local copy is updated and saved before
                                            // reloading, so originalYear and originalMonth
                                            // afterwards match what was just sent.
                                            studentInfo.setSchoolName(selectedYear + "-" + selectedMonth);
                                            roleStore.saveLessonDetail(studentInfo);

                                            reloadStudentInfo();
                                            if (DeviceUtils.isTablet(getActivity())) {
                                                Intent intent = new Intent();
                                                intent.setAction("xt_action_student_change_info");
                                                // Only the year travels in the broadcast.
                                                intent.putExtra("xt_intent_age", selectedYear);
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            } else {
                                                getActivity().finish();
                                            }
                                        } else {
                                            okButton.setEnabled(true);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        okButton.setEnabled(true);
                        ToastUtils.show(getActivity(), getResources().getString(R.string.xt_update_fail), Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    //学生信息修改后的广播接收
    class AgeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            // The reload re-reads the cache, so the wheels follow whatever the sender saved.
            reloadStudentInfo();
            restoreSelection();
            yearPicker.invalidate();
            monthPicker.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests still pending on this requester before the fragment goes away.
        requester.cancel();
        super.onDestroy();
    }
}
