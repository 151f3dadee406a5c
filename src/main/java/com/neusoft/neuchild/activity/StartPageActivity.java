/*
 * Shows the launch screen and then routes the user on after a countdown. onCreate closes a
 * duplicate launcher start and creates a .nomedia file under the app root. initViews then shows
 * either today's cached splash image from the local database or a third-party splash ad, depending
 * on a stored preference. A Timer-driven CountdownTask posts messages to the main-thread handler,
 * which updates the skip button. When the count ends, skip is pressed or the image is clicked, the
 * handler navigates once to the guide pages, the market link or the main store screen.
 */
package com.neusoft.neuchild.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.data.ScreenModel;
import com.neusoft.neuchild.data.ShareAppInfo;
import com.neusoft.neuchild.downloadmanager.FlashScreenService;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.net.ResponseCallback2;
import com.neusoft.neuchild.onlineupdate.BookService;
import com.neusoft.neuchild.storage.AccountManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.CacheExpiryChecker;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.widget.CircleIndicatorView;
import com.neusoft.neuchild.widget.ClickListener;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 这是软件的启动页Activity
 */
public class StartPageActivity extends BaseActivity {

    /**
     * Created during field initialisation on the main thread, so it handles messages there; this
     * lets the timer thread's messages update views safely through it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Shows the current value and then decrements it. Starting from 5, ticks show 5, 4, 3,
            // 2, 1 and leave 0, so the next timer run sends MSG_START_MAIN about five seconds
            // after scheduling.
            if (msg.what == MSG_TICK) {
                // 这里是每个1s，倒计时调用的方法
                skipButton.setText(getString(R.string.str_skip_1, countdownSeconds--));
            } else {
                //这里是倒计时完毕后调用的方法
                if (!navigated) {
                    // Any message other than MSG_TICK ends the splash, so both MSG_START_MAIN and
                    // MSG_OPEN_MARKET land here. Setting the flag first makes only the first of
                    // them navigate, e.g. a timer expiry arriving after an image click is ignored.
                    navigated = true;

                    // 请求分享信息
                    fetchShareInfo();

                    // 如果升级版本后第一次运行，跳转到向导页
                    if (isFirstLaunch()) {
                        // The guide pages win even when the splash image was clicked, until the
                        // first-launch flag has been cleared.
                        showGuidePages();
                    } else {
                        // Only a click on the splash image sends MSG_OPEN_MARKET; skip and timer
                        // expiry fall through to the store screen.
                        if (msg.what == MSG_OPEN_MARKET) {
                            // For a signed-in user with id 42, the market URL becomes the activity
                            // URL followed by "&user=42"; guests get the URL unchanged.
                            String user = "";
                            if (getCurrentUser() != null) {
                                user = "&user=" + getCurrentUser().getUserId();
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "neuchild://neuchild.app/market"));
                            intent.putExtra("isFirstStart", true);
                            intent.putExtra("market_title", screenModel.getShare_active_title());
                            intent.putExtra("market_intro", screenModel.getShare_active_intro());
                            intent.putExtra("market_url", screenModel.getActivity_des_url() + user);
                            intent.putExtra("market_top_title", screenModel.getActive_name());
                            intent.putExtra("market_from", "splash");
                            startActivity(intent);
                            finish();
                        } else {
                            navigateToMain();
                        }
                    }
                }
            }
        }
    };
    /**
     * Kept so anonymous listeners and threads can reach the activity without qualifying this.
     */
    private Context context = this;
    private BookService syncManager = null;
    // 闪屏页图片
    private Drawable splashDrawable;
    private ImageView splashImage;
    private Button skipButton;
    // 闪屏页图片数据对象
    private ScreenModel screenModel;
    private RelativeLayout adContainer;
    private RelativeLayout logoLayout;

    /**
     * Set once in initViews and formatted as yyyy-MM-dd to pick and clean the day's splash
     * entries.
     */
    private Date today;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private BookDatabase screenDao;

    /**
     * The handler only tests for MSG_TICK and MSG_OPEN_MARKET, so this code takes the default
     * navigation path.
     */
    private static final int MSG_START_MAIN = 0;
    private static final int MSG_TICK = 1;
    private static final int MSG_OPEN_MARKET = 100;

    private StartPageActivity.CountdownTask countdownTask = new StartPageActivity.CountdownTask();
    private Timer timer = new Timer();
    /**
     * Shared by the timer thread, which checks it, and the handler, which decrements it; onNoAD
     * shortens it to 2.
     */
    private int countdownSeconds = 5;
    /**
     * Set on the first timer run; onResume restarts the countdown only when it and paused are both
     * set.
     */
    private boolean timerTicked;
    private boolean paused;
    private boolean navigated;

    /**
     * Combined with the version name, e.g. "FirstLaunching4.12.0", so the guide can show once per
     * version.
     */
    private final String firstLaunchKey = "FirstLaunching";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarEnabled(false);

        // When the launcher starts this activity while the task already holds other activities, it
        // finishes at once so the existing stack comes back instead of a second splash.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            if (mainIntent != null) {
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // 设置为全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_page);
        initViews();
        // 在文件目录中创建.nomedia文件
        String OLD_FILE_DIRECTORY = AppConfig.ROOT_PATH;
        // Makes sure the root directory and its .nomedia file exist. If mkdir fails the file is
        // still attempted, and any IOException is only printed so startup goes on.
        File dirs = new File(OLD_FILE_DIRECTORY);
        try {
            String filePath = OLD_FILE_DIRECTORY + ".nomedia";
            if (!dirs.exists()) {
                if (dirs.mkdir()) {
                    new File(filePath).createNewFile();
                } else {
                    File hideFileLock = new File(filePath);
                    if (!hideFileLock.exists()) {
                        hideFileLock.createNewFile();
                    }
                }
            } else {
                File hideFileLock = new File(filePath);
                if (!hideFileLock.exists()) {
                    hideFileLock.createNewFile();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The application components and services are set up here, after the views, on every fresh
        // start of the splash.
        MainApplication mainApplication = (MainApplication) getApplication();
        mainApplication.initComponents();
        mainApplication.initServices();

        AnalyticsUtils.onEvent(this, "GuideOnePageInit", "向导页1展现");
    }

    /**
     * Opens the store screen, finishes the splash and records that the first launch is done.
     * navigated keeps this to one call per splash from the handler, but the guide's done button
     * and an ad click in onResume call it directly.
     */
    protected void navigateToMain() {
        Intent intent = new Intent(this, BookStoreMainActivity.class);
        intent.putExtra("isFirstStart", true);
        startActivity(intent);
        finish();

        SharedPreferences guidFile = getSharedPreferences("SettingGuide", Context.MODE_PRIVATE);
        guidFile.edit().putBoolean("firstLoginFlag", false).apply();

        // Version names are compared as text, character by character, so "4.12.0" sorts after
        // "4.11.0" and also writes the per-version key.
        if (AppConfig.getInstance().getVersionName().compareTo("4.11.0") > 0) {
            guidFile.edit().putBoolean(firstLaunchKey + AppConfig.getInstance().getVersionName(), false).apply();
        }
    }

    @SuppressLint("NewApi")
    private void initViews() {

        DialogUtils.init(this);
        // 初始化闪屏页组件
        adContainer = findViewById(R.id.splashAdContainer);
        logoLayout = findViewById(R.id.splashLogoLayout);
        splashImage = findViewById(R.id.splashImageView);
        skipButton = findViewById(R.id.splashSkipBtn);

        // On tablets the ad area fills the screen height minus a bottom margin, with width from
        // integer maths at 10:16. For example, height 1500 gives 1500 / 16 = 93, then 930 wide.
        if (AppConfig.getInstance().isTablet()) {
            adContainer.getLayoutParams().height = AppConfig.getInstance().getScreenHeight()
                    - getResources().getDimensionPixelOffset(R.dimen.ad_splash_margin_bottom);
            adContainer.getLayoutParams().width = adContainer.getLayoutParams().height / 16 * 10;
        }

        // 进行网络初始化和数据库的初始化
        syncManager = new BookService(context);
        screenDao = new BookDatabase(context);

        today = new Date();
        screenDao.cleanScreens(dateFormat.format(today));

        SharedPreferences sp = CacheExpiryChecker.getPreferences(this);
        // Key "0" picks the splash mode: "0", a missing value or any unknown value shows the
        // cached image, while "1" loads an ad.
        String showCustomSplash = sp.getString("0", "0");
        switch (showCustomSplash) {
            case "0":
            default:
                // 得到闪屏该屏数据
                screenModel = screenDao.getScreenByDate(dateFormat.format(today));
                if (screenModel != null) {
                    // Takes the text from the last "/" with the slash kept, so ".../img/a.png"
                    // reads ROOT_PATH + "FlashScreen//a.png".
                    String type = screenModel.getImageUrl().substring(screenModel.getImageUrl().lastIndexOf("/"));
                    splashDrawable = Drawable.createFromPath(AppConfig.ROOT_PATH + "FlashScreen/" + type);
                    // If there is no entry for today or the file cannot be decoded, the code falls
                    // through to syncUserData. The logo layout then stays and the plain countdown
                    // runs.
                    if (splashDrawable != null) {

                        Map<String, String> flashScreenMap = new HashMap<>();
                        flashScreenMap.put("闪屏名称", screenModel.getActive_name());
                        AnalyticsUtils.onEventWithParams(context, "闪屏页", "闪屏展现次数", flashScreenMap);
                        logoLayout.setVisibility(View.GONE);
                        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        splashImage.setImageDrawable(splashDrawable);
                        showSkipButton("0");
                        splashImage.setOnClickListener(new ClickListener() {

                            @Override
                            public void onViewClick(View v) {
                                if (!DeviceUtils.isEmpty(screenModel.getActivity_des_url())) {

                                    Map<String, String> flashScreenMap = new HashMap<>();
                                    flashScreenMap.put("闪屏名称", screenModel.getActive_name());
                                    AnalyticsUtils.onEventWithParams(context, "闪屏页", "闪屏页点击闪屏图片", flashScreenMap);

                                    handler.sendEmptyMessage(MSG_OPEN_MARKET);
                                }
                            }
                        });
                        // Leaves the switch before syncUserData, because showSkipButton has
                        // already started the countdown for this path.
                        break;
                    }
                }
                syncUserData();
                break;
            case "1":
                // On a first launch in ad mode no ad is loaded; the countdown starts directly and
                // ends in the guide pages.
                if (isFirstLaunch()) {
                    syncUserData();
                    break;
                }

                // The countdown starts later from a listener callback: showSkipButton when the ad
                // shows, or syncUserData when none is available.
                splashAd = new SplashAdLoader();
                splashAd.loadAd(this, adContainer);
                break;
        }

        // 开启获取启动页的服务
        startService(new Intent(this, FlashScreenService.class));

        // 线程开启，去获取版本信息
        new Thread() {
            public void run() {
                ((MainApplication) getApplication()).setVersionInfo(syncManager.fetchVersionInfo());
            }
        }.start();
    }

    /**
     * Schedules the countdown at once and then every 1000 ms, and shows the skip button. The mode
     * only decides whether a skip is logged for analytics. Mode "0" is the cached image and "1" is
     * the ad. Either way a skip sends MSG_START_MAIN, so navigation happens without waiting for
     * the count.
     */
    private void showSkipButton(final String mode) {
        timer.schedule(countdownTask, 0, 1000);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {

                switch (mode) {
                    case "0":
                        if (screenModel != null) {
                            Map<String, String> flashScreenMap = new HashMap<>();
                            flashScreenMap.put("闪屏名称", screenModel.getActive_name());
                            AnalyticsUtils.onEventWithParams(context, "闪屏页", "闪屏页点击跳过", flashScreenMap);
                        }
                        break;
                    case "1":
                        break;
                }

                handler.sendEmptyMessage(MSG_START_MAIN);
            }
        });
    }

    /**
     * Starts a new countdown without showing the skip button. For a signed-in user, meaning a
     * non-empty name and an id other than -1, it also syncs books on a background thread.
     */
    private void syncUserData() {
        final AccountManager accountManager = new AccountManager(context);
        restartCountdown();

        if (!"".equals(accountManager.getCurrentUser().getName()) && accountManager
                .getCurrentUser().getUserId() != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncManager.syncBooks(
                            null, accountManager.getCurrentUser().getUserId());
                }
            }).start();
        }
    }

    /**
     * Back is ignored so the splash cannot be left before it navigates.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();

        setRequestedOrientation(
                AppConfig.getInstance().isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // After a pause that followed at least one tick, the old timer is dropped and a new one is
        // scheduled. countdownSeconds is not reset, so the count carries on from where it stopped.
        if (timerTicked && paused) {
            timer.cancel();
            restartCountdown();
        }

        // Coming back after an ad click goes straight to the store screen.
        if (splashAd != null && splashAd.isClicked()) {
            navigateToMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        // After an ad click the countdown is stopped so it cannot navigate while the user is away.
        // timerTicked is cleared so onResume does not restart it.
        if (splashAd != null && splashAd.isClicked()) {
            timer.cancel();
            countdownTask.cancel();
            timerTicked = false;
        }
    }

    /**
     * Builds a new Timer and task each time, because java.util.Timer and TimerTask cannot be
     * scheduled again once cancelled.
     */
    public void restartCountdown() {
        timer = new Timer();
        countdownTask = new StartPageActivity.CountdownTask();
        timer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Runs on the timer's thread and only posts messages; all view work and navigation happen in
     * the handler.
     */
    private final class CountdownTask extends TimerTask {
        public void run() {
            timerTicked = true;

            if (countdownSeconds <= 0) {
                handler.sendEmptyMessage(MSG_START_MAIN);
                // 取消自动跳过的定时器
                cancel();
            } else {
                handler.sendEmptyMessage(MSG_TICK);
            }

        }
    }

    /**
     * Replaces the splash with a plain background, hides the skip button and logo, and shows the
     * guide pager on top.
     */
    private void showGuidePages() {
        splashImage.setImageResource(R.drawable.img_launcher_bg);
        skipButton.setVisibility(View.GONE);
        logoLayout.setVisibility(View.GONE);

        new GuidePager(this).setContainerVisibility(View.VISIBLE);
    }

    /**
     * Pages are shown in array order: guide 01, then 03, then 02.
     */
    private class GuidePager {
        // 图
        private int[] images = new int[]{
                R.drawable.img_guide_01,
                R.drawable.img_guide_03,
                R.drawable.img_guide_02
        };

        private ViewGroup mWhatIsNewLayout;
        private ViewPager mPager;
        private CircleIndicatorView mIndicatorView;
        private ImageButton mDoneBtn;

        GuidePager(Activity activity) {
            mWhatIsNewLayout = activity.findViewById(R.id.aspWhatIsNewLayout);
            mPager = activity.findViewById(R.id.liwinViewPager);
            mIndicatorView = activity.findViewById(R.id.liwinIndicatorView);
            mDoneBtn = activity.findViewById(R.id.liwinDoneBtn);
            mDoneBtn.setVisibility(View.GONE);
            IllustrationAdapter adapter = new IllustrationAdapter(images);
            mPager.setAdapter(adapter);
            mIndicatorView.setViewPager(mPager);

            // With one image the done button shows at once. Otherwise it appears only on the last
            // page, position 2 for the three images, and the indicator hides there.
            if (adapter.getCount() == 1) {
                mIndicatorView.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);
            } else {
                mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float offset, int offsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (position == images.length - 1) {
                            mDoneBtn.setVisibility(View.VISIBLE);
                            mIndicatorView.setVisibility(View.GONE);
                        } else {
                            mDoneBtn.setVisibility(View.GONE);
                            mIndicatorView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }

            // Done leads to navigateToMain, which also clears the first-launch flag so the guide
            // is not shown again.
            mDoneBtn.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    navigateToMain();
                }
            });
        }

        public void setContainerVisibility(int visibility) {
            mWhatIsNewLayout.setVisibility(visibility);
        }
    }

    /**
     * Each page inflates its own ImageView, adds it to the pager and returns the view itself as
     * the page key. That is why isViewFromObject compares by identity and destroyItem removes the
     * same object.
     */
    private static class IllustrationAdapter extends PagerAdapter {

        private int[] images;

        public IllustrationAdapter(int[] images) {
            super();
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_illustrate_what_is_new, parent, false);
            imageView.setImageResource(images[position]);
            parent.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * 向服务端获取分享信息
     */
    private void fetchShareInfo() {
        // Sends the request with no loading indicator. On success the share text and URL are saved
        // to the "AppShareInfo" preferences; otherwise nothing is saved here.
        RequestSender requestSender = new RequestSender(this, this);
        requestSender.sendRequest(1, ApiUrls2.SHARE_APP_INFO, null,
                ShareAppInfo.class,
                new ResponseCallback2<ShareAppInfo>(this) {

                    @Override
                    public void onSuccess(ShareAppInfo appInfo) {
                        super.onSuccess(appInfo);
                        getSharedPreferences("AppShareInfo", MODE_PRIVATE).edit()
                                .putString("appShareText", appInfo.getText())
                                .putString("appShareUrl", appInfo.getUrl())
                                .apply();
                    }
                }.setShowLoading(false));
    }

    /**
     * An absent key counts as a first launch. For versions that sort after "4.11.0" only the
     * per-version key is read, so each such version shows the guide once.
     */
    private boolean isFirstLaunch() {
        SharedPreferences guidFile = getSharedPreferences("SettingGuide", Context.MODE_PRIVATE);
        boolean isFirstLaunch = guidFile.getBoolean("firstLoginFlag", true);
        // 新版本按版本号记录首次启动
        if (AppConfig.getInstance().getVersionName().compareTo("4.11.0") > 0) {
            isFirstLaunch = guidFile.getBoolean(firstLaunchKey + AppConfig.getInstance().getVersionName(), true);
        }
        return isFirstLaunch;
    }

    private SplashAdLoader splashAd;

    /**
     * Receives the ad callbacks for this activity and records whether the ad was clicked, for
     * onPause and onResume.
     */
    private class SplashAdLoader implements SplashADListener {
        private static final String APP_ID = "YOUR_GDT_APP_ID";
        private static final String POS_ID = "YOUR_GDT_POS_ID";

        private static final int TIMEOUT_MS = 3000;

        private boolean clicked;
        private SplashAD splashAd;

        private void loadAd(Activity activity, ViewGroup container) {
            splashAd = new SplashAD(activity, container, new View(activity), APP_ID, POS_ID, this,
                    TIMEOUT_MS);
        }

        @Override
        public void onADPresent() {
            showSkipButton("1");
        }

        @Override
        public void onADDismissed() {
        }

        @Override
        public void onNoAD(int errorCode) {
            // With no ad, the wait drops to two seconds and the plain countdown starts instead.
            countdownSeconds = 2;
            syncUserData();
        }

        @Override
        public void onADClicked() {
            // Read through isClicked by onPause, which stops the countdown, and by onResume, which
            // navigates.
            clicked = true;
        }

        @Override
        public void onADTick(long millisUntilFinished) {
        }

        public boolean isClicked() {
            return clicked;
        }
    }

}
