/*
 * Base for screens that share the host activity's custom action bar and build their view in three
 * steps. onAttach takes the bar from the host, and onCreateView runs createContentView, bindViews
 * and setupViews in that order. onHiddenChanged saves the bar title when the fragment is hidden
 * and puts it back when it is shown, and the soft keyboard is hidden on hide and on stop.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.fragment.BaseFragment;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.activity.BaseActivity;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public abstract class ActionBarFragment extends BaseFragment {
    private XtActionBar actionBar;
    private String savedTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity; any other activity throws here.
        actionBar = ((BaseActivity) activity).getXtActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container);
        bindViews(contentView);
        setupViews(contentView);
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActionBar() != null) {
            if (hidden) {
                // Saving on hide and restoring on show brings back this screen's title after a
                // fragment shown meanwhile has changed it.
                savedTitle = getActionBar().getTitle();
            } else {
                getActionBar().setTitle(savedTitle);
            }
        }

        if (hidden) {
            DialogUtils.hideSoftInput(getActivity().getWindow().peekDecorView());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DialogUtils.hideSoftInput(getActivity().getWindow().peekDecorView());
    }

    public XtActionBar getActionBar() {
        return actionBar;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void bindViews(View contentView);

    protected abstract void setupViews(View contentView);
}
