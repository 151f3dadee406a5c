/*
 * Builds a bare text view in code and fills it from the fragment's arguments when the view is
 * created.
 */
package com.neusoft.neuchild.fragment.user;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;

/**
 * The account-move notice: shows the notice handed in as the "notice" argument.
 */
public class AccountMoveFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        // The notice may be any Serializable and is shown through its toString. A missing one
        // leaves the text empty.
        Serializable notice = getArguments().getSerializable("notice");
        view.setText(notice != null ? notice.toString() : "");
        return view;
    }
}
