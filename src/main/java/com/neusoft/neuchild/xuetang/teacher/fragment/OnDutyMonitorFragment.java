/*
 * Shows and changes the on-duty monitor settings for one class term: a switch that turns duty on
 * or off, two end-time options of which one is checked, and the current monitor's name. The state
 * lives in the cache under "mTime" (0 off, 1 the seven option, 2 the eleven option). bindViews
 * draws the cached state at once, then setupViews asks the server and redraws from its reply.
 * Clicks send updateDutyEndTime and change cache, flag and views only on code 0, while
 * loadMonitorInfo refreshes the student list on resume and on each change-monitor broadcast.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.DeleteStudentActivity;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.ArrayList;

/**
 * 值日班长设置fragment
 */
public class OnDutyMonitorFragment extends SplitFragment {


    /**
     * One listener is shared by all four clickable views; the switch on the view id picks the
     * action.
     */
    private MonitorClickListener clickListener;
    private TextView monitorNameText, unregisterText;
    /**
     * Bundle reused for navigation: loadMonitorInfo stores the fetched groups in it under
     * "xt_intent_student_list", and openStudentDetail overwrites that key with studentList just
     * before passing the bundle on.
     */
    private Bundle args;

    private TextView timeElevenText, timeNightText;
    private TextView timeSevenText, timeMorningText;
    private ImageView changeStateImage, timeElevenImage, timeSevenImage;
    private LinearLayout stateElevenLayout, changeMonitorLayout;
    /**
     * Created in setupViews and cancelled in onDestroy; every server call in this fragment goes
     * through it.
     */
    private TeacherRequest dutyRequest;
    /**
     * Registered in setupViews and unregistered in onDestroyView, so it only receives while the
     * view exists; each broadcast starts a fresh student-list load.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 局部刷新
            loadMonitorInfo();
        }

    };
    /**
     * Read from the fragment arguments in setupViews; its term id keys every request made here.
     */
    private Course studentList;
    private LinearLayout stateSevenLayout;
    /**
     * Holds "mTime" so a reopened screen shows the last known state before the server answers.
     */
    private CacheManager prefs;
    /**
     * Mirrors the switch: true for states 1 and 2, false for state 0; the switch click reads it to
     * choose between sending 0 (turn off) and 7 (turn on).
     */
    private boolean onDuty;
    /**
     * Passed unchanged as the role argument of requestDutyEndTime.
     */
    private String role;
    /**
     * Latest accepted student-list result; stays null until a load succeeds, which the
     * change-monitor click checks before navigating.
     */
    private ArrayList<ChapterInfo> studentGroups;
    /**
     * The list handed to the most recent loadMonitorInfo request; a callback holding any other
     * list belongs to an older request and is ignored.
     */
    private ArrayList<ChapterInfo> pendingGroups;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // On tablets the root background is set to transparent; phones keep the layout's own
        // background.
        View view = inflater.inflate(R.layout.xt_fragment_teacher_monitor_onduty, container, false);
        if (DeviceUtils.isTablet(getActivity())) {
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        return view;
    }

    @Override
    public void bindViews(View view) {
        changeMonitorLayout = (LinearLayout) view.findViewById(R.id.ll_change_monitor);
        stateElevenLayout = (LinearLayout) view.findViewById(R.id.ll_state_eleven);
        stateSevenLayout = (LinearLayout) view.findViewById(R.id.ll_state_seven);
        changeStateImage = (ImageView) view.findViewById(R.id.img_change_state);
        unregisterText = (TextView) view.findViewById(R.id.tv_unregister);
        monitorNameText = (TextView) view.findViewById(R.id.tv_monitor_name);

        timeElevenImage = (ImageView) view.findViewById(R.id.img_time_eleven);
        timeSevenImage = (ImageView) view.findViewById(R.id.img_time_seven);

        timeElevenText = (TextView) view.findViewById(R.id.tv_time_eleven);
        timeNightText = (TextView) view.findViewById(R.id.tv_time_night);
        timeSevenText = (TextView) view.findViewById(R.id.tv_time_seven);
        timeMorningText = (TextView) view.findViewById(R.id.tv_time_morning);

        // The cached state is drawn before any network reply so the screen shows the last known
        // state at once. The cast needs an Integer stored under the key, which the 0, 1 and 2
        // written in this class satisfy; any other value leaves the views as inflated.
        prefs = CacheManager.getInstance(getActivity());
        if (prefs.get("mTime") != null) {
            switch ((Integer) prefs.get("mTime")) {
                // State 0: both time rows hidden and the unregister text shown.
                case 0: {
                    changeStateImage
                            .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                    stateElevenLayout.setVisibility(View.GONE);
                    unregisterText.setVisibility(View.VISIBLE);
                    stateSevenLayout.setVisibility(View.GONE);
                    onDuty = false;
                    break;
                }
                // State 1: the seven option's image is checked and the eleven one unchecked; the
                // two rows' text colours use the same pairing in every place state 1 is drawn.
                case 1: {
                    changeStateImage
                            .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                    stateElevenLayout.setVisibility(View.VISIBLE);
                    unregisterText.setVisibility(View.INVISIBLE);
                    stateSevenLayout.setVisibility(View.VISIBLE);

                    timeElevenImage
                            .setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                    timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);

                    timeElevenText.setTextColor(getResources().getColor(
                            R.color.xt_log_off_monitor_time_check));
                    timeNightText.setTextColor(getResources().getColor(
                            R.color.xt_log_off_monitor_time_check));
                    timeSevenText.setTextColor(getResources().getColor(
                            R.color.xt_log_off_monitor_time_uncheck));
                    timeMorningText.setTextColor(getResources().getColor(
                            R.color.xt_log_off_monitor_time_uncheck));
                    onDuty = true;
                    break;
                }
                // State 2 mirrors state 1 with the two rows' images and text colours swapped.
                case 2: {
                    changeStateImage
                            .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                    stateElevenLayout.setVisibility(View.VISIBLE);
                    timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                    timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);

                    timeElevenText.setTextColor(getResources().getColor(
                            R.color.xt_log_off_monitor_time_uncheck));
                    timeNightText.setTextColor(getResources().getColor(
                            R.color.xt_log_off_monitor_time_uncheck));
                    timeSevenText.setTextColor(getResources().getColor(
                            R.color.xt_log_off_monitor_time_check));
                    timeMorningText.setTextColor(getResources().getColor(
                            R.color.xt_log_off_monitor_time_check));
                    unregisterText.setVisibility(View.INVISIBLE);
                    stateSevenLayout.setVisibility(View.VISIBLE);
                    onDuty = true;
                    break;
                }
            }

        }

    }

    @Override
    public void onResume() {
        // Reloads the monitor on every resume; relies on dutyRequest, studentList and args having
        // been set by setupViews.
        loadMonitorInfo();
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in setupViews so no broadcast reaches a fragment whose
        // views are gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }


    @Override
    public void setupViews(View view) {
        // Created before loadMonitorInfo and openStudentDetail, which both write into it.
        args = new Bundle();
        dutyRequest = new TeacherRequest(getActivity(), this);
        // Registered only after dutyRequest exists, because the receiver calls loadMonitorInfo,
        // which uses it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                refreshReceiver, new IntentFilter("xt_local_broadcast_action_change_monitor"));
        // If this argument is missing, studentList is null and each getTermId call throws inside
        // its try block, so no request is sent.
        studentList = (Course) getArguments().getSerializable("xt_intent_student_list");
        if (DeviceUtils.isTablet(getActivity()) && getActionBar() != null) {
            getActionBar().setTitle(getResources().getString(R.string.xt_monitor_onduty));
        }
        try {
            // The server's end time decides the state; its reply replaces whatever bindViews drew
            // from the cache.
            dutyRequest.requestDutyEndTime(role, studentList.getTermId(), new RequestCallback() {
                @Override
                public void onResult(int code, String data) {
                    // Any nonzero code leaves the cached state on screen unchanged.
                    if (code == 0) {

                    if (data != null && !data.equals("")) {
                        // Takes the characters at indexes 11 and 12, so the reply needs at least
                        // 13 characters. "07" gives state 1, "23" gives state 2 and any other pair
                        // gives state 0; for example a reply whose twelfth and thirteenth
                        // characters are "23" stores 2 and checks the eleven option.
                        String str = data.substring(11, 13);
                        if (str.equals("07")) {
                            prefs.put("mTime", 1);
                            changeStateImage
                                    .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                            stateElevenLayout.setVisibility(View.VISIBLE);
                            unregisterText.setVisibility(View.INVISIBLE);

                            stateSevenLayout.setVisibility(View.VISIBLE);
                            timeElevenImage
                                    .setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                            timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);

                            timeElevenText.setTextColor(getResources().getColor(
                                    R.color.xt_log_off_monitor_time_check));
                            timeNightText.setTextColor(getResources().getColor(
                                    R.color.xt_log_off_monitor_time_check));
                            timeSevenText.setTextColor(getResources().getColor(
                                    R.color.xt_log_off_monitor_time_uncheck));
                            timeMorningText.setTextColor(getResources().getColor(
                                    R.color.xt_log_off_monitor_time_uncheck));

                            onDuty = true;
                        } else if (str.equals("23")) {
                            prefs.put("mTime", 2);
                            changeStateImage
                                    .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                            stateElevenLayout.setVisibility(View.VISIBLE);
                            timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                            timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);

                            timeElevenText.setTextColor(getResources().getColor(
                                    R.color.xt_log_off_monitor_time_uncheck));
                            timeNightText.setTextColor(getResources().getColor(
                                    R.color.xt_log_off_monitor_time_uncheck));
                            timeSevenText.setTextColor(getResources().getColor(
                                    R.color.xt_log_off_monitor_time_check));
                            timeMorningText.setTextColor(getResources().getColor(
                                    R.color.xt_log_off_monitor_time_check));

                            unregisterText.setVisibility(View.INVISIBLE);
                            stateSevenLayout.setVisibility(View.VISIBLE);
                            onDuty = true;
                        } else {

                            prefs.put("mTime", 0);
                            changeStateImage
                                    .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                            stateElevenLayout.setVisibility(View.GONE);
                            unregisterText.setVisibility(View.VISIBLE);
                            stateSevenLayout.setVisibility(View.GONE);
                            onDuty = false;
                        }
                    } else {
                        // A null or empty reply is treated like an unrecognised one: duty off,
                        // state 0.
                        prefs.put("mTime", 0);
                        changeStateImage
                                .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                        stateElevenLayout.setVisibility(View.GONE);
                        unregisterText.setVisibility(View.VISIBLE);
                        stateSevenLayout.setVisibility(View.GONE);
                        onDuty = false;
                    }
                }}
            });
        } catch (Exception e) {
        }
        // Listeners are attached once the request is sent, not when it answers, so a click can
        // arrive while the cached state is still on screen.
        clickListener = new MonitorClickListener();
        stateSevenLayout.setOnClickListener(clickListener);
        stateElevenLayout.setOnClickListener(clickListener);
        changeMonitorLayout.setOnClickListener(clickListener);
        changeStateImage.setOnClickListener(clickListener);
    }

    /**
     * 打开某班某科目下的学生列表页
     */
    private void openStudentDetail(int tag) {
        // Puts studentList back under the shared key, replacing the groups that loadMonitorInfo
        // stored there.
        args.putSerializable("xt_intent_student_list", studentList);

        // Tablet: the tag goes into args and the split container shows StudentListFragment. Phone:
        // args travels nested as an extra under the same key, with the tag and fragment name as
        // separate extras, to DeleteStudentActivity. The only caller here passes 2.
        if (DeviceUtils.isTablet(getActivity())) {
            args.putInt("xt_intent_student_list_from_which", tag);
            getCallback().showFragment(StudentListFragment.class.getName(), args);
        } else {
            Intent intent = new Intent(getActivity(), DeleteStudentActivity.class);
            intent.putExtra("xt_intent_student_list_from_which", tag);
            intent.putExtra("xt_intent_student_list", args);
            intent.putExtra("fragment_name", StudentListFragment.class.getName());
            startActivity(intent);
        }

    }

    /**
     * 值日班长详情按钮监听
     */
    class MonitorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 切换学生按钮
                case R.id.ll_change_monitor: {
                    DeviceUtils.hideKeyboard(getActivity());
                    // Navigation needs at least one group whose first entry has lessons; null is
                    // checked first so the later calls cannot throw, and otherwise a toast
                    // explains that no student is available.
                    if (studentGroups == null || studentGroups.size() == 0
                            || studentGroups.isEmpty()
                            || studentGroups.get(0).getLessons().size() == 0) {
                        ToastUtils.show(
                                getActivity(),
                                getResources().getString(R.string.xt_not_available_student),
                                Toast.LENGTH_SHORT);

                    } else {
                        openStudentDetail(2);
                    }

                    break;
                }
                case R.id.img_change_state: {
                    DeviceUtils.hideKeyboard(getActivity());
                    try {
                        // onDuty picks the direction: on sends 0 and hides both rows; off sends 7
                        // and draws state 1. Views change only on code 0, so a failed request
                        // leaves the switch as it was.
                        if (onDuty) {
                            dutyRequest.updateDutyEndTime(studentList.getTermId(), 0,
                                    new RequestCallback() {
                                        @Override
                                        public void onResult(int code, String data) {
                                            if (code == 0) {

                                                prefs.put("mTime", 0);
                                                changeStateImage
                                                        .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                                                stateElevenLayout.setVisibility(View.GONE);
                                                stateSevenLayout.setVisibility(View.GONE);
                                                unregisterText.setVisibility(View.VISIBLE);
                                                onDuty = false;
                                            }
                                        }
                                    });
                        } else {
                            dutyRequest.updateDutyEndTime(studentList.getTermId(), 7,
                                    new RequestCallback() {
                                        @Override
                                        public void onResult(int code, String data) {
                                            if (code == 0) {
                                                prefs.put("mTime", 1);
                                                onDuty = true;
                                                unregisterText.setVisibility(View.GONE);
                                                stateElevenLayout.setVisibility(View.VISIBLE);

                                                stateSevenLayout.setVisibility(View.VISIBLE);
                                                changeStateImage
                                                        .setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);

                                                timeElevenImage
                                                        .setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                                timeSevenImage
                                                        .setImageResource(R.drawable.xt_img_teacher_choose_check);
                                                timeElevenText
                                                        .setTextColor(getResources()
                                                                .getColor(
                                                                        R.color.xt_log_off_monitor_time_check));
                                                timeNightText
                                                        .setTextColor(getResources()
                                                                .getColor(
                                                                        R.color.xt_log_off_monitor_time_check));
                                                timeSevenText
                                                        .setTextColor(getResources()
                                                                .getColor(
                                                                        R.color.xt_log_off_monitor_time_uncheck));
                                                timeMorningText
                                                        .setTextColor(getResources()
                                                                .getColor(
                                                                        R.color.xt_log_off_monitor_time_uncheck));
                                            }
                                        }
                                    });
                        }

                    } catch (Exception e) {
                    }
                    break;
                }

                // Sends 7 and on success stores state 1 and redraws only the two options; switch
                // image, onDuty and row visibility are left as they are.
                case R.id.ll_state_seven:
                    DeviceUtils.hideKeyboard(getActivity());
                    try {
                        dutyRequest.updateDutyEndTime(studentList.getTermId(), 7,
                                new RequestCallback() {

                                    @Override
                                    public void onResult(int code, String data) {
                                        if (code == 0) {
                                            prefs.put("mTime", 1);
                                            timeElevenImage
                                                    .setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                            timeSevenImage
                                                    .setImageResource(R.drawable.xt_img_teacher_choose_check);
                                            timeElevenText
                                                    .setTextColor(getResources().getColor(
                                                            R.color.xt_log_off_monitor_time_check));
                                            timeNightText
                                                    .setTextColor(getResources().getColor(
                                                            R.color.xt_log_off_monitor_time_check));
                                            timeSevenText.setTextColor(getResources().getColor(
                                                    R.color.xt_log_off_monitor_time_uncheck));
                                            timeMorningText.setTextColor(getResources().getColor(
                                                    R.color.xt_log_off_monitor_time_uncheck));
                                        }
                                    }
                                });

                    } catch (Exception e) {
                    }
                    break;
                // Sends 11 and on success stores state 2; setupViews recognises this state from a
                // "23" in the server's end time.
                case R.id.ll_state_eleven:
                    DeviceUtils.hideKeyboard(getActivity());
                    try {
                        dutyRequest.updateDutyEndTime(studentList.getTermId(), 11,
                                new RequestCallback() {

                                    @Override
                                    public void onResult(int code, String data) {
                                        if (code == 0) {
                                            prefs.put("mTime", 2);
                                            timeElevenImage
                                                    .setImageResource(R.drawable.xt_img_teacher_choose_check);
                                            timeSevenImage
                                                    .setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                            timeElevenText
                                                    .setTextColor(getResources().getColor(
                                                            R.color.xt_log_off_monitor_time_uncheck));
                                            timeNightText
                                                    .setTextColor(getResources().getColor(
                                                            R.color.xt_log_off_monitor_time_uncheck));
                                            timeSevenText.setTextColor(getResources().getColor(
                                                    R.color.xt_log_off_monitor_time_check));
                                            timeMorningText.setTextColor(getResources().getColor(
                                                    R.color.xt_log_off_monitor_time_check));
                                        }
                                    }
                                });

                    } catch (Exception e) {
                    }
                    break;

            }
        }
    }


    @Override
    public void onDestroy() {
        // Stops pending requests when the fragment is destroyed, after onDestroyView has already
        // unregistered the receiver.
        dutyRequest.cancel();
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        // No title from here; on tablets setupViews sets the action bar title directly.
        return null;
    }

    /**
     * 加载班长信息
     */
    private void loadMonitorInfo() {
        // A new list for each call; the callback compares identity with pendingGroups to find out
        // whether it is still the newest request.
        final ArrayList<ChapterInfo> groups = new ArrayList<ChapterInfo>();
        pendingGroups = groups;
        try {
            dutyRequest.requestStudentList("s", studentList.getTermId(), 0,
                    groups, new RequestCallback() {
                        @Override
                        public void onResult(int code, String data) {
                            // Identity (==), not equals: if onResume and a broadcast both start
                            // loads, the earlier callback finds pendingGroups replaced and does
                            // nothing.
                            if (code == 0 && groups == pendingGroups) {
                                studentGroups = groups;
                                args.putSerializable("xt_intent_student_list", studentGroups);
                                // Starts from the not-available text, then shows the getImageUrl
                                // value of the first lesson in the first group with a nonzero
                                // rating. With ratings 0, 0, 3 the third lesson's value is shown;
                                // with all zero the default text stays.
                                monitorNameText.setText(getResources().getString(
                                        R.string.xt_not_available));
                                // The isEmpty test comes first so get(0) is never called on an
                                // empty list.
                                for (int i = 0; !studentGroups.isEmpty()
                                        && i < studentGroups.get(0).getLessons().size(); i++) {
                                    if (studentGroups.get(0).getLessons().get(i).getRating() != 0) {
                                        monitorNameText.setText(studentGroups.get(0).getLessons()
                                                .get(i).getImageUrl());
                                        break;
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
        }

    }

}
