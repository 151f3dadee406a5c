/*
 * Shows the task centre as a scaled panel with four tabs: sign-in, daily, newbie and achievement.
 * onCreate fits the panel to a fixed design size and derives the tab bar and content padding from
 * the same scale. It passes the resulting content width to every tab fragment. The visible tab bar
 * is a separate LinearLayout of tagged indicator views whose clicks go through tabClickListener.
 * Guests may open only the newbie tab; other taps send them to sign-in, and the wanted tab is
 * remembered in pendingTag so onActivityResult can switch to it.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v13.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.fragment.AchievementFragment;
import com.neusoft.neuchild.fragment.DailyTaskFragment;
import com.neusoft.neuchild.fragment.NewbieTaskFragment;
import com.neusoft.neuchild.fragment.SignInFragment;
import android.text.TextUtils;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.widget.ClickListener;
import com.neusoft.neuchild.xuetang.teacher.R;

import java.util.HashMap;
import java.util.Map;

public class TaskActivity extends DialogActivity {
    /**
     * Design size of the panel, 1958x1125 on tablets and 1036x1770 on phones; later sizes are
     * design values scaled by panel width / baseWidth.
     */
    private final float baseWidth = AppConfig.getInstance().isTablet() ? 1958f : 1036f;
    private final float baseHeight = AppConfig.getInstance().isTablet() ? 1125f : 1770f;
    private FragmentTabHost tabHost;
    private LinearLayout tabBar;
    private FrameLayout contentLayout;
    private ConstraintLayout rootLayout;
    private String pendingTag;
    private ClickListener tabClickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            String tag = (String) v.getTag();

            // Reads as (signed-in and not a guest) or tag "新手", so the newbie tab is always open
            // and the others need a real account.
            if (refreshUser() != null && !DeviceUtils.isGuest(activity, getCurrentUser()) || tag.equals("新手")) {
                tabHost.setCurrentTabByTag(tag);
            } else {
                pendingTag = tag;
                Intent intent = new Intent(activity, SignInActivity.class);
                intent.putExtra("open_from", "任务页面");
                // Request code 16 is the one onActivityResult checks before switching to
                // pendingTag.
                startActivityForResult(intent, 16);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        setActionBarEnabled(false);
        applyScreenSize();

        rootLayout = findViewById(R.id.atBgLayout);
        tabBar = findViewById(R.id.realtabs);
        contentLayout = findViewById(R.id.realcontent);
        bindBackClick(R.id.naviBtn);

        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        float rootPaddingHorizontal, rootPaddingVertical;

        // 计算整个任务页的大小
        if (baseWidth / AppConfig.getInstance().getScreenWidth() >= baseHeight / AppConfig.getInstance().getScreenHeight()) {
            rootParams.width = (int) (AppConfig.getInstance().getScreenWidth() * 0.9f);
            rootParams.height = (int) (rootParams.width / baseWidth * baseHeight);
        } else {
            rootParams.height = (int) (AppConfig.getInstance().getScreenHeight() * 0.9f);
            rootParams.width = (int) (rootParams.height / baseHeight * baseWidth);
        }

        // 计算标签栏的大小
        // 平板
        if (AppConfig.getInstance().isTablet()) {
            // On tablets the bar is a vertical column 136 design units wide, padded by 140 units
            // at top and bottom.
            tabBar.getLayoutParams().width = (int) (rootLayout.getLayoutParams().width / baseWidth * 136f);
            rootPaddingVertical = rootLayout.getLayoutParams().height / baseHeight * 140f;
            tabBar.setPadding(0, (int) rootPaddingVertical, 0, (int) rootPaddingVertical);
        }
        // 手机
        else {
            tabBar.getLayoutParams().height = (int) (rootLayout.getLayoutParams().height / baseHeight * 132f);
        }

        // 计算内容部分
        rootPaddingHorizontal = rootParams.width / baseWidth * (AppConfig.getInstance().isTablet() ? 70f : 140f);
        int right = (int) (rootParams.width / baseWidth * 140f);
        rootPaddingVertical = rootParams.width / baseWidth * (AppConfig.getInstance().isTablet() ? 70f : 40f);
        int bottom = (int) (rootParams.width / baseWidth * (AppConfig.getInstance().isTablet() ? 100f : 70f));
        contentLayout.setPadding((int) rootPaddingHorizontal, (int) rootPaddingVertical, right, bottom);

        // 标签切换
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getFragmentManager(), R.id.realcontent);

        Bundle bundle = new Bundle();
        if (AppConfig.getInstance().isTablet()) {
            // Content width is the panel width minus both horizontal paddings, and minus the side
            // tab bar on tablets. On the phone example this is 972 - 131 - 131 = 710.
            bundle.putInt("window_width", (rootLayout.getLayoutParams().width - tabBar.getLayoutParams().width - (int) rootPaddingHorizontal - right));
        } else {
            bundle.putInt("window_width", (rootLayout.getLayoutParams().width - (int) rootPaddingHorizontal - right));
        }

        // Each tab is added with an empty frame as its host indicator, and then a matching
        // clickable view with the same tag is added to the bar, keeping both in the same order.
        tabHost.addTab(tabHost.newTabSpec("签到").setIndicator(createIndicatorView()), SignInFragment.class, bundle);
        addIndicator("签到");
        tabHost.addTab(tabHost.newTabSpec("每日").setIndicator(createIndicatorView()), DailyTaskFragment.class, bundle);
        addIndicator("每日");
        tabHost.addTab(tabHost.newTabSpec("新手").setIndicator(createIndicatorView()), NewbieTaskFragment.class, bundle);
        addIndicator("新手");
        tabHost.addTab(tabHost.newTabSpec("成就").setIndicator(createIndicatorView()), AchievementFragment.class, bundle);
        addIndicator("成就");

        // With no user or a guest, the page opens on the newbie tab and sets its bar background.
        // Otherwise the host stays on the first tab added, 签到.
        if (refreshUser() == null || DeviceUtils.isGuest(TaskActivity.this, getCurrentUser())) {
            tabHost.setCurrentTabByTag("新手");
            tabBar.setBackgroundResource(R.drawable.bg_task_tab_newbie);
        }

        // Set after the initial tab choice, so that automatic switch logs no tab-click event.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                Map<String, String> stringMap = new HashMap<>(1);
                stringMap.put("点击Tab的名", tabId);
                AnalyticsUtils.onEventWithParams(TaskActivity.this.activity, getPageName(), "任务页Tab点击量", stringMap);

                switch (tabId) {
                    case "签到":
                        tabBar.setBackgroundResource(R.drawable.bg_task_tab_sign);
                        break;
                    case "每日":
                        tabBar.setBackgroundResource(R.drawable.bg_task_tab_daily);
                        break;
                    case "新手":
                        tabBar.setBackgroundResource(R.drawable.bg_task_tab_newbie);
                        break;
                    case "成就":
                        tabBar.setBackgroundResource(R.drawable.bg_task_tab_achievement);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                switch (resultCode) {
                    // Only these three result codes refresh the user and open the remembered tab;
                    // any other result leaves the current tab as it was.
                    case 4097:
                    case 4099:
                    case 4100:
                        refreshUser();

                        if (!TextUtils.isEmpty(pendingTag)) {
                            tabHost.setCurrentTabByTag(pendingTag);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void addIndicator(String tag) {
        View indicatorView = createIndicatorView();
        indicatorView.setTag(tag);
        indicatorView.setOnClickListener(tabClickListener);
        tabBar.addView(indicatorView);
    }

    private View createIndicatorView() {
        // Weight 1 along the bar's direction gives each of the four indicators an equal share. The
        // bar runs vertically on tablets (height 0) and horizontally on phones (width 0).
        FrameLayout view = new FrameLayout(activity);
        LinearLayout.LayoutParams params;
        if (AppConfig.getInstance().isTablet()) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        } else {
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        params.weight = 1;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Passes the app's recorded screen size to the dialog base class before the panel is sized.
     */
    private void applyScreenSize() {
        setScreenHeight(AppConfig.getInstance().getScreenHeight());
        setScreenWidth(AppConfig.getInstance().getScreenWidth());
    }

    @Override
    protected String getPageName() {
        return "任务列表页";
    }
}
