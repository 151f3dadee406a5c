package com.neusoft.neuchild.fragment;

import android.app.Fragment;

import com.neusoft.neuchild.utils.AnalyticsUtils;

/**
 * Base of the school module's screens: reports the page to analytics while it is resumed, under
 * the name getTitle gives (none when it gives null).
 */
public abstract class BaseFragment extends Fragment {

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
}
