/*
 * Hosts the teacher's three main tabs and keeps a message badge on the class tab in step with a
 * stored new-message count. During setup the tabs are built, the action bar is styled one way on
 * tablets and another on phones, and listeners are attached. Every tab change and the end of setup
 * call applyTransparentStatusBar. It draws the badge from the stored count, asks the server for a
 * fresh count, saves the result and redraws. On phones, onPause hides the badge after a delay, and
 * onResume cancels that hide and redraws it.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Refreshable;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Ranking;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.fragment.ClassModuleFragment;
import com.neusoft.neuchild.xuetang.teacher.fragment.EverydayFragment;
import com.neusoft.neuchild.xuetang.teacher.fragment.TeacherMeFragment;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.BadgeView;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.HashMap;
import java.util.Map;

public class TeacherMainActivity extends AbsSplitActivity implements Refreshable {

    /**
     * The tab tags are also used as the phone action-bar title on tab change and as the source
     * value sent to analytics, so changing them changes both.
     */
    private String everydayTag = "每天";
    private String classTag = "班级";
    private String meTag = "我的";

    private FragmentTabHost tabHost;

    private XtActionBar actionBar;
    private TextView closeTextView;
    private ImageButton msgButton;
    private TextView bubbleTextView;

    private BadgeView badgeView;
    /**
     * Network helper whose callbacks supply the new-message count stored for the badge.
     */
    private TeacherRequest presenter;
    /**
     * Set only by the deferred lookup after a tab change, so it stays null until the first change
     * and the badge is not forwarded before then.
     */
    private ClassModuleFragment classFragment;
    private BookInfo teacherAccount;
    /**
     * Shared handler so onResume can cancel the delayed badge hide posted by onPause.
     */
    private final Handler badgeHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_teacher_main);
    }

    @Override
    protected void findViews() {

        actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        closeTextView = (TextView) findViewById(R.id.teachermainCloseTxtView);
        msgButton = (ImageButton) findViewById(R.id.xtteachermainMsgImgBtn);
        bubbleTextView = (TextView) findViewById(R.id.teachermainBubbleTxtView);
    }

    /**
     * 向各个控件设置对应的参数，如设置控件的信息，设置各个控件的监听
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void setupViews() {
        presenter = new TeacherRequest(this, this);
        teacherAccount = new UserInfoStore(this).loadBookInfo();
        // Tab fragments are placed into the realcontent container through the activity's fragment
        // manager.
        tabHost.setup(TeacherMainActivity.this, getFragmentManager(), R.id.realcontent);

        //"每天"tab
        TextView everydayTextView = (TextView) LayoutInflater.from(this).inflate(
                R.layout.xt_maintab_teacher_indicator, tabHost.getTabWidget(), false);
        everydayTextView.setText(getString(R.string.xt_everyday));
        tabHost.addTab(tabHost.newTabSpec(everydayTag)
                        .setIndicator(everydayTextView),
                EverydayFragment.class, null);

        //"班级"tab
        TextView classTextView = (TextView) LayoutInflater.from(this).inflate(
                R.layout.xt_maintab_teacher_indicator, tabHost.getTabWidget(), false);
        classTextView.setText(getString(R.string.xt_class));
        tabHost.addTab(tabHost.newTabSpec(classTag)
                        .setIndicator(classTextView),
                ClassModuleFragment.class, null);

        //"我的"tab
        TextView meTextView = (TextView) LayoutInflater.from(this).inflate(
                R.layout.xt_maintab_teacher_indicator, tabHost.getTabWidget(), false);
        meTextView.setText(getString(R.string.xt_me));
        tabHost.addTab(tabHost.newTabSpec(meTag)
                        .setIndicator(meTextView),
                TeacherMeFragment.class, null);

        // The badge starts hidden and attaches to the class tab's indicator, so it shows on that
        // tab only.
        badgeView = new BadgeView(TeacherMainActivity.this);
        badgeView.setVisibility(View.INVISIBLE);

        if (DeviceUtils.isTablet(TeacherMainActivity.this)) {
            badgeView.setBadgeMargin(0, 0, 2, 0);
        } else {
            badgeView.setBadgeMargin(0, 5, 10, 0);
        }

        badgeView.setTargetView(classTextView);

        if (actionBar != null) {
            if (DeviceUtils.isTablet(TeacherMainActivity.this)) {
                ActionBarUtils.applyTabletDialogStyle(actionBar);
                actionBar.getTitleView().setTextColor(getResources().getColor(ActionBarUtils.titleColor));
                // On tablets the left button stays hidden until a detail pane is shown.
                actionBar.getLeftView().setVisibility(View.GONE);

                tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String s) {
                        DeviceUtils.hideKeyboard(TeacherMainActivity.this);
                        // The lookup is posted to run later, after the tab switch has attached its
                        // fragment, so the class fragment can be found by its tag.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                classFragment = (ClassModuleFragment) getFragmentManager().findFragmentByTag(
                                        classTag);
                                applyTransparentStatusBar();
                            }
                        });
                    }
                });
            } else {
                actionBar.setBackgroundResource(ActionBarUtils.TEACHER_BACKGROUND);
                actionBar.setLeftButton(0, ActionBarUtils.buttonColor);
                actionBar.setTitle(R.string.xt_everyday);
                actionBar.setOnLeftButtonClickListener(new XtActionBar.OnLeftButtonClickListener() {
                    @Override
                    public void onLeftButtonClick(View v) {
                        trackCloseClick();
                    }
                });

                ImageButton temp = actionBar.addRightImageButton(R.drawable.xt_img_message);
                // If the action bar returns no button, the button found in the layout is kept.
                msgButton = (temp == null ? msgButton : temp);

                tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabTag) {
                        DeviceUtils.hideKeyboard(TeacherMainActivity.this);
                        // The title takes the tab tag itself, for example 班级 for the class tab.
                        actionBar.setTitle(tabTag);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                classFragment = (ClassModuleFragment) getFragmentManager().findFragmentByTag(
                                        classTag);
                                applyTransparentStatusBar();
                            }
                        });
                    }
                });

                // The account status sets the count in the action bar's right bubble.
                if (teacherAccount != null) {
                    int status = teacherAccount.getStatus();
                    actionBar.setRightBubble(status);
                }
            }
        }


        if (closeTextView != null) {
            closeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.hideKeyboard(v.getContext());
                    trackCloseClick();
                    // The keyboard is hidden through both helpers before the activity finishes.
                    DialogUtils.hideSoftInput(((Activity) v.getContext()).getWindow().peekDecorView());
                    finish();
                }
            });
        }

        if (msgButton != null) {
            msgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.hideKeyboard(v.getContext());
                    Intent intent = new Intent(TeacherMainActivity.this, TeacherMessageListActivity.class);
                    startActivity(intent);
                }
            });
        }

        // The bubble hides for a status of 0 or less and shows the number for 1 to 99. For
        // example, 120 shows ···.
        if (bubbleTextView != null) {
            UserInfoStore userInfoStore = new UserInfoStore(TeacherMainActivity.this);
            BookInfo bookInfo = userInfoStore.loadBookInfo();
            if (bookInfo != null) {
                int status = bookInfo.getStatus();
                bubbleTextView.setVisibility(status > 0 ? View.VISIBLE : View.GONE);
                bubbleTextView.setText(status > 99 ? "···" : status + "");
            }
        }

        // A shown detail reveals a back button that runs onBackPressed, and a replaced detail
        // hides it again.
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

        applyTransparentStatusBar();
    }

    /**
     * Draws the badge from the stored count right away, then requests a fresh count. The author
     * value must be numeric text, otherwise Integer.valueOf throws. With no stored account,
     * nothing is requested.
     */
    private void applyTransparentStatusBar() {
        updateBadge();
        if (teacherAccount == null) {
            return;
        }
        final Ranking ranking = new Ranking();
        presenter.requestNewMessageCount(Integer.valueOf(teacherAccount.getAuthor()), Role.TEACHER.getValue(),
                StringUtils.getLastMessageMark(TeacherMainActivity.this, Role.TEACHER), ranking, new ApiCallback.RequestCallback() {
                    @Override
                    public void onResult(int i, String s) {
                        // Only a result code of 0 saves the count the request placed in ranking
                        // and redraws the badge. Other codes leave the stored count as it was.
                        if (i == 0) {
                            StringUtils.saveNewMessageCount(TeacherMainActivity.this,
                                    Role.TEACHER, ranking.getRank());
                            updateBadge();
                        }
                    }
                });
    }

    /**
     * A count below 1 hides the badge, 1 to 99 shows the number, and 100 or more shows 99+. For
     * example, 150 shows 99+. The raw count is still passed to the class fragment.
     */
    private void updateBadge() {
        int count = StringUtils.getBadgeCount(TeacherMainActivity.this, Role.TEACHER);
        if (count < 1) {
            badgeView.setVisibility(View.INVISIBLE);

        } else if (count < 100) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(count);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount("99+");
        }

        if (classFragment != null) {
            classFragment.setBadgeCount(count);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels any hide still pending from onPause, so the badge is not hidden after returning.
        badgeHandler.removeCallbacksAndMessages(null);
        updateBadge();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // On phones the badge is hidden 500 ms after pausing, and only on phones is it hidden in
        // this method.
        if (!DeviceUtils.isTablet(TeacherMainActivity.this)) {
            badgeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    badgeView.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On tablets, once the back stack is empty, the left button is hidden because no detail
        // remains to go back from.
        if (DeviceUtils.isTablet(TeacherMainActivity.this) &&
                getFragmentManager().getBackStackEntryCount() < 1) {
            actionBar.getLeftView().setVisibility(View.GONE);
        }
    }

    private void trackCloseClick() {
        Map<String, String> map = new HashMap<>();
        // The close event is tagged with the tab that was showing when close was tapped.
        map.put("来源页", tabHost.getCurrentTabTag());
        AnalyticsUtils.onEventWithParams(this, "教师端每天模块首页", "【关闭】点击", map);
    }

    @Override
    public void refresh() {
        // Refresh only redraws the badge from the stored count and starts no request.
        updateBadge();
    }

    @Override
    protected String getPageName() {
        return "教师端每天模块首页";
    }
}
