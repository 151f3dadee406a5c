package com.neusoft.neuchild.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.net.NetworkClient;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.widget.StatusLayout;

/**
 * Base of the school module's screens and of pages that load their data once their views exist:
 * reports the page to analytics while it is resumed, under the name getTitle gives (none when it
 * gives null). A page that gives its view through onCreateContentView gets it inside a status
 * layout, which shows either the content or an empty state.
 */
public abstract class BaseFragment extends Fragment {

    private StatusLayout statusLayout;
    private NetworkClient api;

    /**
     * The page's name in analytics; null keeps the page out of them.
     */
    public String getTitle() {
        return null;
    }

    /**
     * The owner handed to a ResponseCallback2, which shows the loading dialog on it while the
     * request runs: the host screen.
     */
    protected Object getLoadingView() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statusLayout = new StatusLayout(inflater.getContext());
        View contentView = onCreateContentView(inflater, statusLayout, savedInstanceState);
        if (contentView == null) {
            return null;
        }
        statusLayout.setContentView(contentView);
        return statusLayout;
    }

    /**
     * The page's own view, shown inside the status layout.
     */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    /**
     * Loads the page's data; called once the views exist.
     */
    protected void loadData() {
    }

    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    /**
     * The network client of this page; its requests end with the page.
     */
    public NetworkClient getApi() {
        if (api == null) {
            api = new NetworkClient(getActivity(), this);
        }
        return api;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getTitle() != null) {
            AnalyticsUtils.onPageStart(getActivity(), getTitle());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getTitle() != null) {
            AnalyticsUtils.onPageEnd(getActivity(), getTitle());
        }
    }

    @Override
    public void onDestroy() {
        if (api != null) {
            api.cancel();
        }
        super.onDestroy();
    }
}
