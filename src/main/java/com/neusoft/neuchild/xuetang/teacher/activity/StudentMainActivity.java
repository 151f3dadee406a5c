/*
 * Student home screen. setupViews builds four tabs in a FragmentTabHost and pins a badge to the
 * class tab's indicator. It styles the bar for pad or phone; on pads it also shows a back arrow
 * while a detail pane is open. applyTransparentStatusBar shows the stored news count, then asks
 * the server for a fresh one through presenter and stores it. The tabs call back through
 * Refreshable and Finishable. presenter is created in setupViews and cancelled in onDestroy.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Finishable;
import com.neusoft.neuchild.xuetang.teacher.common.Refreshable;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.Ranking;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.fragment.HomeFragment;
import com.neusoft.neuchild.xuetang.teacher.fragment.StudentClassFragment;
import com.neusoft.neuchild.xuetang.teacher.fragment.StudentMeFragment;
import com.neusoft.neuchild.xuetang.teacher.fragment.StudentMessageListFragment;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.BadgeView;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * 学生主界面
 * The student's home: tabs for learning, the class, messages and "me". The class tab carries the
 * count of class-circle news. On pads the tabs' details open in the pane beside them.
 */
public class StudentMainActivity extends AbsSplitActivity implements Refreshable, Finishable {

    /**
     * Each tag is the tab's key, its indicator text and the bar title shown when it is selected.
     */
    private String studyTag = "学习";
    private String classTag = "班级";
    private String messageTag = "消息";
    private String meTag = "我的";

    private FragmentTabHost tabHost;
    private XtActionBar actionBar;
    private BadgeView badgeView;
    /**
     * Made in setupViews and cancelled in onDestroy, so no answer lands after the screen is gone.
     */
    private TeacherRequest presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_student_main);
    }

    @Override
    protected void findViews() {
        actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    }

    @Override
    protected void setupViews() {
        presenter = new TeacherRequest(this, this);
        // The tab host must be set up with the fragment manager and content container before any
        // addTab call.
        tabHost.setup(this, getFragmentManager(), R.id.realcontent);
        addTab(studyTag, HomeFragment.class);
        // Only the class tab's indicator is kept, because the news badge is attached to it.
        TextView classTextView = addTab(classTag, StudentClassFragment.class);
        addTab(messageTag, StudentMessageListFragment.class);
        addTab(meTag, StudentMeFragment.class);

        badgeView = new BadgeView(this);
        // Hidden until updateBadge finds a count of at least 1.
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setBadgeMargin(0, 5, 10, 0);
        badgeView.setTargetView(classTextView);

        // On pads the back arrow stays hidden until a detail is shown. Replacing the detail hides
        // it again, and onBackPressed hides it once the back stack is empty.
        if (DeviceUtils.isTablet(this)) {
            ActionBarUtils.applyTabletStudentStyle(actionBar);
            actionBar.getLeftView().setVisibility(View.GONE);
            setDetailVisible(true);
            setDetailListener(new OnDetailChangeListener() {
                @Override
                public void onDetailShown() {
                    actionBar.getLeftView().setVisibility(View.VISIBLE);
                    actionBar.getLeftView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }

                @Override
                public void onDetailReplaced() {
                    actionBar.getLeftView().setVisibility(View.GONE);
                }
            });
        } else {
            ActionBarUtils.applyStudentStyle(actionBar);
        }
        // The first tab is selected at start, so its tag is the starting title.
        actionBar.setTitle(studyTag);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabTag) {
                DeviceUtils.hideKeyboard(StudentMainActivity.this);
                actionBar.setTitle(tabTag);
                // Posted so the badge is asked for after the new tab's fragment is in place.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        applyTransparentStatusBar();
                    }
                });
            }
        });
        // Asks for the news count once at start; every tab change asks again.
        applyTransparentStatusBar();
    }

    private TextView addTab(String tag, Class<?> fragmentClass) {
        // Inflated against the tab widget for its layout params but not attached, since addTab
        // attaches it.
        TextView indicator = (TextView) LayoutInflater.from(this).inflate(
                R.layout.xt_maintab_student_indicator, tabHost.getTabWidget(), false);
        indicator.setText(tag);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), fragmentClass, null);
        return indicator;
    }

    /**
     * Shows the stored count of class-circle news at once, then asks the server for the count
     * since the student last looked and shows that.
     */
    public void applyTransparentStatusBar() {
        // The stored count goes up at once, so the badge does not wait for the network.
        updateBadge();
        LessonDetail student = new UserInfoStore(this).loadLessonDetail();
        // With no stored lesson detail no request is sent, and the badge keeps the stored count.
        if (student == null) {
            return;
        }
        // The request fills this object; its rank is read as the new-message count.
        final Ranking ranking = new Ranking();
        presenter.requestNewMessageCount(student.getSubjectId(), Role.STUDENT.getValue(),
                StringUtils.getLastMessageMark(this, Role.STUDENT), ranking, new ApiCallback.RequestCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        // Only code 0 stores the new count; on any other code the stored count and
                        // the badge stay as they were.
                        if (code == 0) {
                            StringUtils.saveNewMessageCount(StudentMainActivity.this, Role.STUDENT, ranking.getRank());
                            updateBadge();
                        }
                    }
                });
    }

    /**
     * Below 1 the badge is hidden, 1 to 99 shows the number, 100 or more "99+".
     */
    private void updateBadge() {
        int count = StringUtils.getBadgeCount(this, Role.STUDENT);
        if (count < 1) {
            badgeView.setVisibility(View.INVISIBLE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(count < 100 ? String.valueOf(count) : "99+");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen redraws the badge from the store only, with no request.
        updateBadge();
    }

    /**
     * The class tab changed the student's class (the student left it), or the me tab switched to
     * another child: the news count is asked for the stored student again.
     */
    @Override
    public void refresh() {
        applyTransparentStatusBar();
    }

    /**
     * The student left the class: the home closes, back to the school page, where the student
     * may join another class.
     */
    @Override
    public void onCompleted() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When back empties the pad's back stack, no detail is left open, so the back arrow is
        // hidden again.
        if (DeviceUtils.isTablet(this) && getFragmentManager().getBackStackEntryCount() < 1) {
            actionBar.getLeftView().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the activity is torn down, so no callback touches
        // its views afterwards.
        presenter.cancel();
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "学生端主页";
    }
}
