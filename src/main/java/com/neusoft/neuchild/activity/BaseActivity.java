/*
 * Shared screen base that ties each activity into app-wide services. On creation it builds the
 * network client and dialog helper, joins the activity stack, listens for a local finish broadcast
 * and keeps the previous page from the "pre_page" extra. setContentView adds transparent status
 * bar and title bar setup. onResume and onPause pair the update-hint receiver with analytics page
 * start, end and stay time. The user and account manager load lazily and are cached, and onDestroy
 * cancels network work, drops the finish receiver unless finish() already did, and leaves the
 * stack.
 */
package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.manager.SessionManager;
import com.neusoft.neuchild.data.AddSunlight;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.NetworkClient;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.net.UpdateService;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.thirdparty.swipeback.SwipeBackActivity;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.AppActivityManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogHelper;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ShareUtils;
import com.neusoft.neuchild.utils.StatusBarHelper;
import com.neusoft.neuchild.utils.TitleBar;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.widget.CustomDialog;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.umeng.message.PushAgent;

import java.util.Map;

@Deprecated
abstract public class BaseActivity extends SwipeBackActivity {

    /**
     * Alias of this for the anonymous inner classes below, which would otherwise need
     * BaseActivity.this.
     */
    protected final Activity activity = this;

    /**
     * Set to null once finish() unregisters it, which tells onDestroy not to unregister it a
     * second time.
     */
    private FinishReceiver finishReceiver = new FinishReceiver();
    private TitleBar titleBar = new TitleBar(this);
    private DialogHelper dialogHelper;

    /**
     * While true, onResume locks the orientation to landscape on tablets and to portrait
     * otherwise; setAutoOrientation(false) turns this off.
     */
    private boolean autoOrientation = true;

    private boolean statsEnabled = true; // Analytics
    /**
     * Null unless enablePageTimer(true) is called; then onResume resumes it and onPause logs its
     * duration.
     */
    private AnalyticsUtils.PageTimer pageTimer; // Analytics
    /**
     * Page name of the screen that launched this one, as set by createIntent.
     */
    private String prePage;

    private User user;
    private AccountManager userHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are created before super.onCreate, so they already exist if code run during the
        // superclass's creation reaches them.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        dialogHelper = new DialogHelper(this);
        networkClient = new NetworkClient(this, this);
        super.onCreate(savedInstanceState);
        // Joining the activity stack lets finishAll in FinishReceiver close this screen; onDestroy
        // removes it again.
        AppActivityManager.getInstance().push(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_ACTION);
        // The finish receiver stays registered until finish() or onDestroy, not onPause, so screens in the
        // background also close on the broadcast.
        localBroadcastManager.registerReceiver(finishReceiver, intentFilter);
        // Null when the launching intent was not built by createIntent.
        prePage = getIntent().getStringExtra("pre_page");
        PushAgent.getInstance(activity).onAppStart();
    }

    /**
     * Sets the layout without the transparent status bar and title bar setup that the
     * setContentView overrides add.
     */
    public void setContentViewDirect(@LayoutRes int resID) {
        super.setContentView(resID);
    }

    public void superSetContentView(View v) {
        super.setContentView(v);
    }

    @Override
    public void setContentView(@LayoutRes int resID) {
        // The status bar flags are applied before the layout is set, and titleBar.init runs only
        // after the layout is in place.
        applyTransparentStatusBar();
        super.setContentView(resID);
        titleBar.init();
    }

    @Override
    public void setContentView(View view) {
        applyTransparentStatusBar();
        super.setContentView(view);
        titleBar.init();
        // When the layout has a top_bar, its height becomes the fake_nav_bar height plus the title
        // bar height, e.g. 24 + 48 = 72 px; a top_bar is expected to contain fake_nav_bar.
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar);
        if (topBar != null) {
            View navBarView = topBar.findViewById(R.id.fake_nav_bar);
            ViewGroup.LayoutParams params = topBar.getLayoutParams();
            params.height = navBarView.getLayoutParams().height + getTitleBarHeight();
        }
    }

    /**
     * 应用透明状态栏
     */
    private void applyTransparentStatusBar() {
        // Only on Lollipop and later, and only when StatusBarHelper reports no custom status bar,
        // does the layout extend under a fully transparent status bar.
        if (!StatusBarHelper.isCustomStatusBar(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(0x00000000);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        titleBar.setTitle(title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppActivityManager.getInstance().moveToTop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the share helper first, whatever the request code.
        ShareUtils.getShare(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:

                // 获赠日光
                if (AppConfig.getInstance().getSunlightId() != -1) {
                    User user = new AccountManager(this).getUser();
                    if (user != null) {
                        if (!DeviceUtils.isRewarded(this, user)) {

                            Map<String, String> params = ApiUrls.buildSunlightParams(user.getUserId(), AppConfig.getInstance().getSunlightId(), 10);
                            // Sent without a loading indicator; a failure only goes through the
                            // default callback handling.
                            networkClient.sendRequest(1, ApiUrls2.ADD_SUNLIGHT, params, AddSunlight.class, new ResponseCallback2<AddSunlight>(this) {
                                @Override
                                public void onSuccess(AddSunlight result) {
                                    super.onSuccess(result);
                                    // A toast shows only for a positive gained amount; if a medal
                                    // came with it, the medal screen opens on the first entry
                                    // (index 0) of the medal JSON.
                                    if (result != null && result.getNumber() > 0) {
                                        ToastUtils.show(activity, getString(R.string.gain_runshine, result.getNumber()));

                                        if (result.hasMedal()) {
                                            Intent medalIntent = new Intent(activity, ShareReadingMedalActivity.class);
                                            medalIntent.putExtra("intent_medals", result.getMedalJson());
                                            medalIntent.putExtra("intent_medals_index", 0);
                                            startActivity(medalIntent);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    super.onFailure(errorCode, errorMsg);
                                }
                            }.setShowLoading(false));
                        }
                    }
                }
                // The pending sunlight is cleared whatever happened above, so a later result with
                // this request code does not send the request again.
                AppConfig.getInstance().clearSunlight();
                break;
        }
    }

    /**
     * Shows the download or install prompt for update hints; it is registered only while the
     * activity is resumed, so only the foreground screen prompts.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.neusoft.neuchild.update.hint.download":
                    showUpdateDialog(intent);
                    break;
                case "com.neusoft.neuchild.update.hint.install":
                    showInstallDialog(intent);
                    break;
            }
        }
    };

    private LocalBroadcastManager localBroadcastManager;
    private NetworkClient networkClient;

    /**
     * Broadcasting this action locally finishes every activity in the stack.
     */
    public static final String FINISH_ACTION = "com.neusoft.neuchild.finish";

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.neusoft.neuchild.update.hint.download");
        intentFilter.addAction("com.neusoft.neuchild.update.hint.install");
        // Registered on each resume and unregistered in onPause, so the two calls stay balanced.
        localBroadcastManager.registerReceiver(updateReceiver, intentFilter);

        // Analytics
        if (getPageName() != null) {
            if (statsEnabled) {
                AnalyticsUtils.onPageStart(this, getPageName());
            }
            resumePageTimer();
        }

        DialogUtils.attach(this);
        if (autoOrientation) {
            // Reapplied on each resume, so a change made elsewhere is overwritten whenever
            // autoOrientation is true.
            setRequestedOrientation(DeviceUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        localBroadcastManager.unregisterReceiver(updateReceiver);

        // Analytics
        if (getPageName() != null) {
            if (statsEnabled) {
                AnalyticsUtils.onPageEnd(this, getPageName());
            }
            // Stay time is logged even when statsEnabled is false, as long as a page timer exists.
            recordPageStay(getPageName());
        }

    }

    public void resetTitleBar() {
        titleBar.reset();
    }

    public ImageButton getBackButton() {
        return titleBar.getBackButton();
    }

    public void setTitleBarShown(boolean shown) {
        titleBar.setShown(shown);
    }

    public void setBackButtonShown(boolean shown) {
        titleBar.setBackButtonShown(shown);
    }

    public int getTitleBarHeight() {
        return titleBar.getHeight();
    }

    public NetworkClient getNetworkClient() {
        return networkClient;
    }

    @Nullable
    protected User getCurrentUser() {
        // The user is loaded once and cached; call refreshUser after the account changes. Both
        // methods return the guest's record (id -1) when nobody is signed in.
        if (user == null) {
            user = getUserHelper().getUser();
        }
        return user;
    }

    /**
     * Always reloads from the account manager and replaces the cached user that getCurrentUser
     * returns.
     */
    @Nullable
    protected User refreshUser() {
        user = getUserHelper().getUser();
        return user;
    }

    /**
     * Created on first use and reused afterwards.
     */
    protected AccountManager getUserHelper() {
        if (userHelper == null) {
            userHelper = new AccountManager(this);
        }
        return userHelper;
    }

    /**
     * Makes the given view finish the activity on click; nothing happens if the layout has no such
     * view.
     */
    protected void bindBackClick(int viewId) {
        if (findViewById(viewId) != null) {
            findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 是否启用Analytics
     */
    protected void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    /**
     * 继续页面计时
     */
    protected void resumePageTimer() {
        if (pageTimer != null) {
            pageTimer.resume();
        }
    }

    /**
     * 记录页面停留时长
     */
    protected void recordPageStay(String pageName) {
        // Logs an event named after the page, with the timer's duration in seconds as its value;
        // nothing is logged without a page name or timer.
        if (pageName != null && pageTimer != null) {
            AnalyticsUtils.onEvent(this, pageName + "停留时长", "页面停留时间" + pageTimer.getDuration() + "s");
        }
    }

    /**
     * 是否启用页面计时器
     */
    protected void enablePageTimer(boolean enabled) {
        // Enabling always creates a fresh timer; disabling drops it, which also stops
        // recordPageStay from logging.
        pageTimer = enabled ? new AnalyticsUtils.PageTimer() : null;
    }

    /**
     * Analytics - 获取上一页名称
     */
    @Nullable
    public String getPreviousPage() {
        return prePage;
    }

    /**
     * Analytics - 获取当前页名称
     */
    protected String getPageName() {
        // Subclasses return a name to turn on page analytics; the default null leaves it off, and
        // createIntent passes the same value on as "pre_page".
        return null;
    }

    /**
     * Reads the description, force flag and latest version from the update broadcast into the
     * update layout; the current version comes from AppConfig.
     */
    private void showUpdateDialog(Intent intent) {
        final String description = intent.getStringExtra("description");
        boolean force = intent.getBooleanExtra("force", false);
        String latestVersion = intent.getStringExtra("latestVersion");

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_app_update, null);
        TextView version = (TextView) view.findViewById(R.id.update_app_current_version);
        TextView newVersion = (TextView) view.findViewById(R.id.update_app_new_version);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.update_app_description);
        version.setText(String.format(getResources().getString(R.string.current_versions), AppConfig.getInstance().getVersionName()));
        newVersion.setText(latestVersion);
        descriptionTextView.setText(description);

        // The dialog is built not cancelable, and when force is set the negative label passed is
        // null.
        CustomDialog.Builder.create(activity)
                //对话框不允许手动取消
                .setCancelable(false)
                .setTitle(R.string.update_tip)
                .setContentView(view)
                .setPositiveText("更新")
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The update service is started through the application context rather
                        // than the activity, and the click is counted.
                        Intent intent = new Intent(activity, UpdateService.class);
                        intent.putExtra("action", 1);
                        getApplicationContext().startService(intent);

                        AnalyticsUtils.onEvent(activity, "更新点击次数");
                    }
                })
                .setNegativeText(force ? null : "狠心拒绝")
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.onEvent(activity, "取消更新点击次数");
                    }
                })
                .show();
    }

    /**
     * Offers to install the downloaded package at the broadcast's "path"; as in the update dialog,
     * force passes a null negative label.
     */
    private void showInstallDialog(Intent intent) {
        final String path = intent.getStringExtra("path");
        boolean force = intent.getBooleanExtra("force", false);

        CustomDialog.Builder.create(activity)
                .setCancelable(false)
                .setTitle(R.string.update_tip)
                .setMessage("资料包已下载成功，\n点击安装按钮完成更新。\n\n开启全新体验！")
                .setPositiveText("安装")
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceUtils.installApk(activity, path);

                        AnalyticsUtils.onEvent(activity, "立即安装点击次数");
                    }
                })
                .setNegativeText(force ? null : "狠心拒绝")
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.onEvent(activity, "取消安装点击次数");
                    }
                })
                .show();
    }

    /**
     * Adds one of the two window flags and clears the other, so both never stay set: true adds
     * FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN, and false does the reverse.
     */
    protected void setFullScreen(boolean fullScreen) {
        getWindow().addFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(!fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * 是否根据设备自动设置屏幕方向
     */
    protected void setAutoOrientation(boolean autoOrientation) {
        this.autoOrientation = autoOrientation;
    }

    /**
     * For request code 257, result codes 4097, 4099 and 4100 first clear the current session's
     * contents, and every result code for 257 then clears the session manager; a null session only
     * prints a stack trace.
     */
    protected void handleCustomResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 257:
                switch (resultCode) {
                    case 4097:
                    case 4099:
                    case 4100:
                        try {
                            SessionManager.getInstance().getSession().clear();
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                        }
                        break;
                }
                SessionManager.getInstance().clear();
                break;
        }
    }

    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    @Override
    public void finish() {
        // Unregistering here, not only in onDestroy, keeps a finishing screen from handling
        // another finish broadcast.
        super.finish();
        try {
            localBroadcastManager.unregisterReceiver(finishReceiver);
        } catch (Exception ignored) { // 防止因多次注销receiver app异常

        }
        finishReceiver = null;
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the receiver and the activity stack entry are
        // undone.
        networkClient.cancel();
        if (finishReceiver != null) {
            localBroadcastManager.unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
        AppActivityManager.getInstance().remove(this);
        DialogUtils.detach(getWindow().getDecorView());
        super.onDestroy();
    }

    public void hideKeyboard() {
        hideInput(null);
    }

    /**
     * The view argument is not used; the keyboard is hidden through the decor view's window token,
     * and nothing happens while the window has no decor view yet.
     */
    protected void hideInput(View view) {
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    @Override
    public Resources getResources() {
        // Each lookup resets the configuration to defaults, so settings such as the system font
        // scale do not change this activity's resources.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * On the finish broadcast it finishes every activity in AppActivityManager, then this one;
     * since finish() unregisters the receiver, each activity reacts at most once.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case FINISH_ACTION:
                    AppActivityManager.getInstance().finishAll();
                    finish();
                    break;
            }
        }
    }

    /**
     * Intents built here carry this page's name as "pre_page", which the started screen reads in
     * onCreate as its previous page.
     */
    public Intent createIntent(Class<?> clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("pre_page", getPageName());
        return intent;
    }
}
