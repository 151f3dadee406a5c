/*
 * Shows one message's title, time and body in three text views, filled in setupViews from the
 * fragment arguments.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;

public class MessageDetailFragment extends ActionBarFragment {
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_message_detail, container, false);
    }

    @Override
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.xtmessagedetailTitleTxtView);
        timeView = (TextView) view.findViewById(R.id.xtmessagedetailTimeTxtView);
        contentView = (TextView) view.findViewById(R.id.xtmessagedetailContentTxtView);
    }

    @Override
    public void setupViews(View view) {
        Bundle intent = getArguments();
        // Without arguments, the views keep their layout text.
        if (intent != null) {
            titleView.setText(intent.getString("xt_intent_title"));
            // The time text comes from the "xt_intent_message_title" argument, formatted by
            // StringUtils.formatTime.
            timeView.setText(StringUtils.formatTime(intent.getString("xt_intent_message_title")));
            contentView.setText(intent.getString("xt_intent_message_text"));
        }
    }
}
