/*
 * Builds a plain text view in code, without a layout file, that holds only this page's title
 * string.
 */
package com.neusoft.neuchild.fragment.user.prepaid;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The prepaid card page: shows its title.
 */
public class PrepaidCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout params are set here, so the container's defaults apply when the view is added.
        TextView view = new TextView(getActivity());
        view.setText(R.string.prepaid_card);
        return view;
    }
}
