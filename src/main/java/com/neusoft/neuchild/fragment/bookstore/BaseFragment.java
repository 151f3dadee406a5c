package com.neusoft.neuchild.fragment.bookstore;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.NetworkClient;
import com.neusoft.neuchild.storage.AccountManager;

/**
 * Base of the store's tab pages: gives them the host screen, the stored user and a network client
 * whose requests end with the page.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        context = activity;
        userManager = new AccountManager(activity);
        currentUser = userManager.getCurrentUser();
        dataRequest = new NetworkClient(activity, this);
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
