/*
 * Stacks a page's content under a centred empty-state text in one frame and switches which of the
 * two is visible.
 */
package com.neusoft.neuchild.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Holds a page's content and an empty-state text, showing one of them.
 */
public class StatusLayout extends FrameLayout {

    private View contentView;
    private final TextView emptyView;

    public StatusLayout(Context context) {
        super(context);
        emptyView = new TextView(context);
        emptyView.setId(R.id.status_empty_view);
        emptyView.setText(R.string.status_empty);
        emptyView.setGravity(Gravity.CENTER);
        // Hidden at first, so the content shows until showEmpty.
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        // Index 0 puts the content beneath the empty text. This must be called once before
        // showEmpty or showContent, which use contentView.
        addView(contentView, 0);
    }

    public void showEmpty() {
        contentView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    public void showContent() {
        emptyView.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
    }
}
