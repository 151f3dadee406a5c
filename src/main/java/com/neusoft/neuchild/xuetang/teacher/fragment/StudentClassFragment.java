/*
 * Builds a student's class menu with rows for my class, class moments, duty monitor, student
 * number and quitting the class. setupViews registers a local broadcast receiver, loads the stored
 * student detail, and requests the class list into classList. When that request succeeds, the list
 * is stored in the shared bundle and intent, and the first class's lessons are scanned to fill
 * monitorId and the monitor text. Row clicks on a tablet swap the detail pane through
 * getCallback().replaceFragment and move the selected background and arrow; on a phone they start
 * activities. presenter is cancelled in onPause and onDestroy, and the receiver is unregistered in
 * onDestroy.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.AssignHomeworkActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.ClassMomentActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentChangeNumActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentClassActivity;
import com.neusoft.neuchild.xuetang.teacher.activity.StudentMainActivity;
import com.neusoft.neuchild.xuetang.teacher.common.Finishable;
import com.neusoft.neuchild.xuetang.teacher.common.Refreshable;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.Ranking;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.BadgeView;

import java.util.ArrayList;

/**
 * Menu fragment for the student role; the tablet layout pairs it with a detail pane, while the
 * phone layout opens a separate activity for each row.
 */
public class StudentClassFragment extends SplitFragment {
    /** 值日班长确认Dialog */
    private Dialog confirmDialog;
    /** 我的班级 */
    private LinearLayout myClassLayout;
    /** 班级圈 */
    private LinearLayout momentLayout;
    /** 值日班长 */
    private LinearLayout monitorLayout;
    /** 退出班级 */
    private LinearLayout quitLayout;
    /** 值日班长昵称 */
    private TextView monitorText;
    /** 更改学号 */
    private LinearLayout changeNumLayout;
    /** 我的学号 */
    private TextView studentNumText;
    /** 班级相关请求 */
    private TeacherRequest presenter;
    /**
     * Stored detail of the signed-in student, set by loadUserInfo. Its summary is shown as the
     * student number, its section number goes with every class request, and its subject id is
     * compared with monitorId and sent in the leave and duty-monitor requests.
     */
    private LessonDetail currentStudent;
    /**
     * Created once in setupViews and reused for every phone navigation; setClass retargets it each
     * time, so extras put on it earlier stay with it.
     */
    private Intent intent;
    /**
     * Shared argument holder; after a successful load it carries the class list under
     * "xt_intent_student_list", and the moment click adds the role type.
     */
    private Bundle bundle;
    /** 存储班级信息 */
    private ArrayList<ChapterInfo> classList;
    /** 刷新Fragment接口 */
    private Refreshable listener;

    /**
     * Set only on tablets, by looking up the detail fragment by its class-name tag after the class
     * list arrives.
     */
    private Fragment fragment;

    /**
     * Replaced with a new store on every loadUserInfo call.
     */
    private UserInfoStore userInfoStore;
    /** 记录当前值日班长信息 */
    private int monitorId;
    private Ranking dataManager;
    /**
     * On tablets the arrow of the selected row is hidden and the others are shown.
     */
    private ImageView myClassArrow, changeNumArrow, momentArrow;
    /**
     * View the unread badge is attached to, next to the class moment row.
     */
    private View badgeAnchor;
    private BadgeView badgeView;
    /**
     * Set only when the host activity implements Finishable; otherwise it stays null and exitClass
     * skips it.
     */
    private Finishable sessionCallback;

    private LocalBroadcastManager broadcastManager;
    private ClassChangeReceiver receiver;

    /**
     * Picks up the host's optional callbacks by type check, so a host that implements neither
     * interface leaves both fields null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Refreshable) {
            listener = (Refreshable) activity;
        }
        if (activity instanceof Finishable) {
            sessionCallback = (Finishable) activity;
        }
    }

    /**
     * attachToRoot is false, so the container only supplies layout parameters and the caller
     * decides where the view goes.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_class, container, false);
    }

    @Override
    public void bindViews(View contentView) {
        //下方选项界面的五个控件
        quitLayout = (LinearLayout) contentView.findViewById(R.id.xt_class_student_quit);
        myClassLayout = (LinearLayout) contentView.findViewById(R.id.xt_class_student_myclass);
        momentLayout = (LinearLayout) contentView.findViewById(R.id.xt_class_student_moment);
        monitorLayout = (LinearLayout) contentView.findViewById(R.id.xt_class_student_monitor);
        changeNumLayout = (LinearLayout) contentView.findViewById(R.id.xt_class_change_student_num);

        monitorText = (TextView) contentView.findViewById(R.id.tv_student_monitor);     //值日班长名字TV
        studentNumText = (TextView) contentView.findViewById(R.id.tv_student_num);      //学号 TV

        // Each arrow is searched for only inside its own row, not in the whole content view.
        myClassArrow = (ImageView) myClassLayout.findViewById(R.id.img_goto_myclass);
        changeNumArrow = (ImageView) changeNumLayout.findViewById(R.id.img_goto_change_student_num);
        momentArrow = (ImageView) momentLayout.findViewById(R.id.img_goto_moment);

        badgeAnchor = contentView.findViewById(R.id.badgeVieiw);//获取Badge的位置
    }

    @Override
    public void setupViews(View contentView) {
        // Registered here and unregistered in onDestroy; each "xt_action_change_student_num"
        // broadcast reloads the student number and, on tablets, the class list.
        receiver = new ClassChangeReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("xt_action_change_student_num");
        broadcastManager.registerReceiver(receiver, filter);
        // Tablets show a folded-paper selection state with my class preselected; phones only get a
        // plain click background on every row.
        if (DeviceUtils.isTablet(getActivity())) {      //设置默认的选中效果
            myClassLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
            momentLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            monitorLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            quitLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            changeNumLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
        } else {
            myClassLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            momentLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            monitorLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            quitLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            changeNumLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
        }

        //设置班级圈右侧的未读信息数控件
        badgeView = new BadgeView(getActivity());
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setTargetView(badgeAnchor);
        badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL);
        badgeView.setBadgeMargin(30, 0, 0, 0);

        //初始化Intent和Bundle
        bundle = new Bundle();
        intent = new Intent();
        // Field presenter used for the class list, leave and duty-monitor requests; onPause and
        // onDestroy cancel it.
        presenter = new TeacherRequest(getActivity(), this);
        dataManager = new Ranking();

        // 平板显示我的班级（学生端初始化内容显示）
        if (DeviceUtils.isTablet(getActivity())) {
            getCallback().replaceFragment(StudentClassFragment2.class.getName(), null);
            myClassLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);//默认选中我的班级
            myClassArrow.setVisibility(View.GONE);//隐藏（选中的项目控件）
        }

        // Must run before the class request, since the request reads currentStudent's section
        // number.
        loadUserInfo();

        // 设置点击事件
        ActionClickListener clickListener = new ActionClickListener();
        myClassLayout.setOnClickListener(clickListener);
        momentLayout.setOnClickListener(clickListener);
        monitorLayout.setOnClickListener(clickListener);
        changeNumLayout.setOnClickListener(clickListener);

        /** 初始化monitorText*/
        monitorText.setText(getResources().getString(R.string.xt_not_available));
        quitLayout.setOnClickListener(clickListener);

        // Passed to requestStudentList and read back in its callback, so the request fills this
        // same list object.
        classList = new ArrayList<ChapterInfo>();    //班级信息列表
        // If the request throws before returning, the catch closes the loading dialog, which would
        // otherwise stay on screen.
        try {
            // 显示请求进度框（转圈）
            DialogUtils.showLoading(getActivity());
            //网络请求 班级信息
            presenter.requestStudentList("s", currentStudent.getSectionNo(), 0, classList, new ApiCallback.RequestCallback() {
                @Override
                public void onResult(int status, String errMsg) {
                    // Closed for any status; only status 0 updates the screen.
                    DialogUtils.dismissLoading();
                    if (status == 0) {

                        //将班级信息列表存入Bundle
                        bundle.putSerializable("xt_intent_student_list", classList);
                        intent.putExtra("mListStudentInfo", bundle);
                        // Walks the first class's lessons and picks the first one whose rating is
                        // not 0 as the duty monitor. For ratings [0, 0, 3, 5], index 2 sets
                        // monitorId and the name, then the loop breaks. If no lesson matches, or
                        // the list is empty, the text keeps the placeholder.
                        int i = 0;
                        while (classList != null && !classList.isEmpty() && i < classList.get(0).getLessons().size()) {
                            monitorText.setText(getResources().getString(R.string.xt_not_available));
                            if (classList.get(0).getLessons().get(i).getRating() != 0) {
                                monitorId = classList.get(0).getLessons().get(i).getSubjectId();
                                monitorText.setText(classList.get(0).getLessons().get(i).getImageUrl());
                                break;
                            }
                            i++;
                        }

                        // The post defers the lookup to a later pass of the main looper, so the
                        // detail fragment added earlier by replaceFragment can be found by its
                        // tag.
                        if (DeviceUtils.isTablet(getActivity())) {
                            Handler handler = new Handler(); // 平板初始化两个Fragment
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment = getFragmentManager().findFragmentByTag(StudentClassFragment2.class.getName());
                                    ((StudentClassFragment2) fragment).setClasses(classList);
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only the loading dialog is cleaned up; the monitor text keeps its placeholder.
            DialogUtils.dismissLoading();
        }
    }

    /**
     * Maps an unread count to the badge. A count of 0 or below hides it, 1 to 99 shows the number,
     * and 100 or more shows "99+", so 150 displays "99+".
     */
    public void updateBadge(int count) {
        if (count < 1) {
            badgeView.setVisibility(View.INVISIBLE);
        } else if (count < 100) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(count);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount("99+");
        }
    }

    /**
     * Reloads the student detail from local storage and shows its summary as the student number,
     * falling back to the placeholder when the summary is null or empty. The receiver calls it
     * again, so the number updates after a change elsewhere.
     */
    private void loadUserInfo() {
        userInfoStore = new UserInfoStore(getActivity());
        currentStudent = userInfoStore.loadLessonDetail();
        if (currentStudent.getSummary() != null && currentStudent.getSummary().length() > 0) {
            studentNumText.setText(currentStudent.getSummary());
        } else {
            studentNumText.setText(getResources().getString(R.string.xt_not_available));
        }
    }

    @Override
    public void onPause() {
        // Pending class requests are dropped when the fragment leaves the foreground, so their
        // callbacks do not run against a paused screen; the loading they would close goes too.
        presenter.cancel();
        DialogUtils.dismissLoading();
        super.onPause();
    }

    /**
     * Runs after leaveClass has succeeded and the role has been saved. It sends a registration
     * request through a local presenter that shadows the field, so the field's cancel calls in
     * onPause and onDestroy do not cover this request.
     */
    private void exitClass() {
        UserInfoStore store = new UserInfoStore(getActivity());
        AccountManager manager = new AccountManager(getActivity());
        // The user id is turned into a string by concatenating it with an empty string.
        User mUser = manager.getCurrentUser();
        TeacherRequest presenter = new TeacherRequest(getActivity(), this);
        presenter.requestRegistration(store, "s", "" + mUser.getUserId(), new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int status, String errMsg) {
                // On success the host refreshes first, then the session callback is told the flow
                // has finished, if the host provided one.
                if (status == 0) {
                    listener.refresh();
                    if (sessionCallback != null) {
                        sessionCallback.onCompleted();
                    }
                }
            }
        });
    }

    /**
     * The same text is sent as the page name with each analytics event in the click listener.
     */
    @Override
    public String getTitle() {
        return "学生端班级模块首页";
    }

    /**
     * Pairs with setupViews: pending class requests are cancelled and the local receiver is
     * removed before the view goes away.
     */
    @Override
    public void onDestroy() {
        presenter.cancel();
        broadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Handles the student-number change broadcast. Tablets also reload the class list, because
     * their detail pane works from that list; every device reloads the stored student detail.
     */
    class ClassChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DeviceUtils.isTablet(getActivity())) {      //Update班级信息列表：classList
                refreshStudentList();
            }
            loadUserInfo();
        }
    }

    /**
     * Empties the shared classList and refills it in place with a new request, then repeats the
     * monitor scan from setupViews. Unlike setupViews, it shows no loading dialog and does not
     * post the list to the detail fragment again.
     */
    private void refreshStudentList() {
        // The list is cleared before the request, so code that reads it before the response sees
        // it empty.
        if (!classList.isEmpty()) {
            classList.clear();
        }

        presenter.requestStudentList("s", currentStudent.getSectionNo(), 0, classList, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int status, String errMsg) {
                if (status == 0) {
                    //将班级信息列表存入Bundle
                    bundle.putSerializable("xt_intent_student_list", classList);
                    intent.putExtra("mListStudentInfo", bundle);
                    int i = 0;
                    while (classList != null && !classList.isEmpty() && i < classList.get(0).getLessons().size()) {
                        monitorText.setText(getResources().getString(R.string.xt_not_available));
                        if (classList.get(0).getLessons().get(i).getRating() != 0) {
                            monitorId = classList.get(0).getLessons().get(i).getSubjectId();
                            monitorText.setText(classList.get(0).getLessons().get(i).getImageUrl());
                            break;
                        }
                        i++;
                    }
                }
            }
        });
    }

    //功能按钮及弹窗按钮的处理
    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Quit flow: after confirming, leaveClass is sent with the student's subject id
                // and section number. Only when it succeeds is the role saved as STUDENT with 0
                // and exitClass called.
                case R.id.xt_class_student_quit:
                    DeviceUtils.hideKeyboard(getActivity());
                    try {
                        DialogUtils.showConfirmDialog(getActivity(), "确定退出班级吗？\n退出后将无法看到与班级相关的信息！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.leaveClass("" + currentStudent.getSubjectId(), "" + currentStudent.getSectionNo(), new ApiCallback.RequestCallback() {
                                    @Override
                                    public void onResult(int status, String errMsg) {
                                        if (status == 0) {
                                            StringUtils.saveRole(getActivity(), Role.STUDENT, 0);
                                            exitClass();
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                // On tablets the detail pane gets the shared bundle, which holds the class list
                // once the first load has succeeded; on phones the shared intent carries it nested
                // under "mListStudentInfo".
                case R.id.xt_class_student_myclass:
                    DeviceUtils.hideKeyboard(getActivity());
                    ((StudentMainActivity) getActivity()).applyTransparentStatusBar();
                    AnalyticsUtils.onEvent(getActivity(), "学生端班级模块首页", "【我的班级】点击");
                    if (DeviceUtils.isTablet(getActivity())) {
                        myClassLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
                        momentLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
                        monitorLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
                        changeNumLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
                        myClassArrow.setVisibility(View.GONE);
                        changeNumArrow.setVisibility(View.VISIBLE);
                        momentArrow.setVisibility(View.VISIBLE);
                        getCallback().replaceFragment(StudentClassFragment2.class.getName(), bundle);
                    } else {
                        intent.setClass(getActivity(), StudentClassActivity.class);
                        startActivity(intent);
                    }
                    break;
                // The role type is put into the bundle before branching, so both the tablet
                // fragment and the phone activity receive it.
                case R.id.xt_class_student_moment:      //班级圈
                    ((StudentMainActivity) getActivity()).applyTransparentStatusBar();
                    DeviceUtils.hideKeyboard(getActivity());
                    AnalyticsUtils.onEvent(getActivity(), "学生端班级模块首页", "【班级圈】点击");
                    //传入角色类型
                    bundle.putSerializable("xt_intent_role_type", Role.STUDENT);
                    if (DeviceUtils.isTablet(getActivity())) {
                        myClassLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
                        momentLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
                        monitorLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
                        changeNumLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
                        myClassArrow.setVisibility(View.VISIBLE);
                        momentArrow.setVisibility(View.GONE);
                        changeNumArrow.setVisibility(View.VISIBLE);
                        getCallback().replaceFragment(ClassMomentFragment.class.getName(), bundle);
                    } else {
                        // The bundle's entries are also copied to the intent's top-level extras,
                        // next to the nested copy under "mListStudentInfo".
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), ClassMomentActivity.class);
                        startActivity(intent);
                        // 延时隐藏新信息数目标签
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                badgeView.setVisibility(View.GONE);
                            }
                        }, 500);
                    }
                    break;
                // Three outcomes. Placeholder text opens the "are you today's monitor" dialog. A
                // monitorId equal to the student's own subject id opens homework assignment. Any
                // other monitor only shows a toast.
                case R.id.xt_class_student_monitor:     //值日班长
                    AnalyticsUtils.onEvent(getActivity(), "学生端班级模块首页", "【值日班长】点击");
                    DeviceUtils.hideKeyboard(getActivity());
                    if (monitorText.getText().toString().equals("暂无")) {
                        //当没有班长时，弹窗提醒的Dialog
                        confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                        confirmDialog.setContentView(R.layout.dialog_reload);
                        Button btnSure = (Button) confirmDialog.findViewById(R.id.btn_sure);
                        btnSure.setOnClickListener(this);
                        Button btnCancel = (Button) confirmDialog.findViewById(R.id.btn_cancel);
                        TextView tvContent = (TextView) confirmDialog.findViewById(R.id.tv_content);
                        tvContent.setText("你是今天的值日班长吗？");
                        btnCancel.setOnClickListener(this);
                        btnSure.setText("我是");
                        btnCancel.setText("我不是");
                        confirmDialog.show();
                    } else {
                        // Assumes a prior successful load: classList must hold at least one class,
                        // and its book author must parse as an int, or parseInt throws.
                        if (monitorId == currentStudent.getSubjectId()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("xt_intent_teacher_id", Integer.parseInt(classList.get(0).getBook().getAuthor()));

                            // The value 2 is passed as the is-teacher extra when the monitor opens
                            // homework assignment.
                            bundle.putInt("xt_intent_is_teacher", 2);
                            //跳转页面：编写作业
                            if (DeviceUtils.isTablet(getActivity())) {
                                Intent intent = new Intent(getActivity(), AssignHomeworkActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), AssignHomeworkActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else {
                            ToastUtils.show(getActivity(), "已有值日班长，注销前仅允许老师手动修改", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case R.id.xt_class_change_student_num:      //更换学号
                    DeviceUtils.hideKeyboard(getActivity());
                    ((StudentMainActivity) getActivity()).applyTransparentStatusBar();
                    if (DeviceUtils.isTablet(getActivity())) {
                        myClassLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
                        momentLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
                        monitorLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
                        changeNumLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
                        myClassArrow.setVisibility(View.VISIBLE);
                        momentArrow.setVisibility(View.VISIBLE);
                        changeNumArrow.setVisibility(View.INVISIBLE);
                        getCallback().replaceFragment(ChangeStudentNumFragment.class.getName(), null);
                    } else {
                        intent.setClass(getActivity(), StudentChangeNumActivity.class);
                        startActivity(intent);
                    }
                    break;
                // Sends a duty-monitor update for this student. On status 0, monitorId and the
                // text are set locally without reloading, so the next monitor click goes straight
                // to homework assignment.
                case R.id.btn_sure:
                    //当班级中不存在值日班长时，点击确定按钮
                    DeviceUtils.hideKeyboard(getActivity());
                    confirmDialog.dismiss();
                    try {
                        // The catch swallows any exception thrown while the request is being sent,
                        // so the dialog is already gone and nothing else changes.
                        presenter.updateDutyMonitor("s", 0, currentStudent.getSubjectId(), currentStudent.getSectionNo(), new ApiCallback.RequestCallback() {
                            @Override
                            public void onResult(int status, String errMsg) {
                                if (status == 0) {
                                    monitorId = currentStudent.getSubjectId();
                                    monitorText.setText(currentStudent.getImageUrl());
                                    ToastUtils.show(getActivity(), "你已成为值日班长，再次点击管理班级", Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                // Only closes the dialog; no request is sent, so the monitor row stays empty.
                case R.id.btn_cancel:
                    //当班级中不存在值日班长时，点击取消按钮
                    AnalyticsUtils.onEvent(getActivity(), "学生端班级模块首页", "【退出班级】点击");
                    DeviceUtils.hideKeyboard(getActivity());
                    confirmDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
