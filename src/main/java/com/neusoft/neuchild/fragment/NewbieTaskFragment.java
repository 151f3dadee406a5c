package com.neusoft.neuchild.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The task centre's "新手" tab page: shows the tab's name, as wide as the content area the task
 * centre hands in (window_width).
 */
public class NewbieTaskFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(getArguments().getInt("window_width"),
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setText(R.string.task_tab_newbie);
        return view;
    }
}
