package com.neusoft.neuchild.fragment.bookstore;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.neusoft.neuchild.activity.BookShelfAndCloudActivity;
import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.storage.BookDatabase;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.net.NetworkClient;
import com.neusoft.neuchild.storage.AccountManager;

/**
 * Base of the store's tab pages and of the bookshelf: gives them the host screen, the stored user
 * and a network client whose requests end with the page; the shelf also gets its host, the book
 * database, the download manager and the state of dragging a book.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected Activity hostActivity;
    protected AccountManager userManager;
    /**
     * The stored user, or the guest (id -1) when nobody is signed in.
     */
    protected User currentUser;
    /**
     * The store home shows its banner as a Gallery when true, else as a ViewPager.
     */
    protected boolean galleryMode;
    /**
     * The kind of page, for the host's statistics.
     */
    protected int pageType;
    protected NetworkClient dataRequest;

    /**
     * The bookshelf's host, when the page is shown there; else null.
     */
    protected BookShelfAndCloudActivity activity;
    protected View rootView;
    protected BookDatabase bookDataControl;
    protected DownloadManager downloadManager;
    /**
     * Height of the shelf's bar of delete buttons.
     */
    protected int deleteAreaHeight;
    /**
     * The series the shelf shows, -1 for all books.
     */
    protected int selectedSeriesId = -1;
    /**
     * True while the shelf shows series instead of single books.
     */
    protected boolean seriesMode;
    /**
     * A book's cover being dragged on the shelf, in a window of its own above the screen.
     */
    protected boolean dragging;
    protected boolean dragViewAdded;
    protected View dragView;
    protected WindowManager.LayoutParams dragParams;
    protected int dragX;
    protected int dragY;
    protected WindowManager windowManager;
    protected Vibrator vibrator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        context = activity;
        userManager = new AccountManager(activity);
        currentUser = userManager.getCurrentUser();
        dataRequest = new NetworkClient(activity, this);
        if (activity instanceof BookShelfAndCloudActivity) {
            this.activity = (BookShelfAndCloudActivity) activity;
        }
        bookDataControl = new BookDatabase(activity);
        downloadManager = ((MainApplication) activity.getApplication()).getDownloadManager();
        deleteAreaHeight = activity.getResources().getDimensionPixelSize(R.dimen.shelf_delete_area_height);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The owner of the page's requests, so they end with the page.
     */
    public Object getRequestTag() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, savedInstanceState);
    }

    /**
     * The page's content view; pages that override onCreateView need not override this.
     */
    public View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Called when a page has built its views and adapters: the user may have changed since the
     * page was attached, so it is read again.
     */
    protected void afterInit() {
        currentUser = userManager.getCurrentUser();
    }

    @Override
    public void onDestroy() {
        dataRequest.cancel();
        super.onDestroy();
    }

    /**
     * The host screen, as the context of dialogs and loading indicators.
     */
    public Context getHostContext() {
        return hostActivity;
    }

    public NetworkClient getRequestSender() {
        return dataRequest;
    }

    /**
     * An intent to another screen, telling it this page's name as the page before it.
     */
    public Intent createIntent(Class<?> clazz) {
        Intent intent = new Intent(hostActivity, clazz);
        intent.putExtra("pre_page", getPageName());
        return intent;
    }

    public void hideSoftInput() {
        View view = hostActivity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Redraws the page's list, e.g. after the user changed.
     */
    public void refreshAdapter() {
    }

    public void scrollToTop() {
    }

    /**
     * The page's name for statistics.
     */
    public String getPageName() {
        return null;
    }
}
