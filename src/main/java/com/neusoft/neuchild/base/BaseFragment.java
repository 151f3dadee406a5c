package com.neusoft.neuchild.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.net.NetworkClient;
import com.neusoft.neuchild.widget.StatusLayout;

/**
 * Base of pages that load their data once their views exist and then show either the content or
 * an empty state.
 */
public abstract class BaseFragment extends Fragment {

    private StatusLayout statusLayout;
    private NetworkClient api;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statusLayout = new StatusLayout(inflater.getContext());
        statusLayout.setContentView(onCreateContentView(inflater, statusLayout, savedInstanceState));
        return statusLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onDestroy() {
        if (api != null) {
            api.cancel();
        }
        super.onDestroy();
    }

    /**
     * The page's own view, shown inside the status layout.
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Loads the page's data; called once the views exist.
     */
    protected abstract void loadData();

    /**
     * The page's name for statistics.
     */
    public abstract String getTitle();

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
}
