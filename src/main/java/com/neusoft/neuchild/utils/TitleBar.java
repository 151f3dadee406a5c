/*
 * Wraps the optional title bar of an activity's layout so a screen can set its title, hide the bar
 * or its back button, and read its height. init must run after the activity's content view is set,
 * because that is when it looks the three views up. Any of them may be absent, and every later
 * call checks for null and then does nothing. The views are cached once, so a later setContentView
 * needs another init.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The title bar of a screen's layout (title_bar with title_text and title_back_btn); every call
 * does nothing when the layout has none.
 */
public class TitleBar {

    private final Activity activity;
    private View bar;
    private TextView titleView;
    private ImageButton backButton;

    public TitleBar(Activity activity) {
        this.activity = activity;
    }

    /**
     * Finds the bar in the content just set; the back button closes the screen.
     */
    public void init() {
        bar = activity.findViewById(R.id.title_bar);
        titleView = activity.findViewById(R.id.title_text);
        backButton = activity.findViewById(R.id.title_back_btn);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        // Starts the bar with the activity's own title, before any setTitle call.
        setTitle(activity.getTitle());
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void reset() {
        setShown(true);
        setBackButtonShown(true);
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public void setShown(boolean shown) {
        if (bar != null) {
            bar.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackButtonShown(boolean shown) {
        // INVISIBLE rather than GONE keeps the button's space, so hiding it does not shift the
        // title.
        if (backButton != null) {
            backButton.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public int getHeight() {
        // Gives the height from resources while the bar is visible, and 0 when it is absent or
        // hidden, e.g. after setShown(false).
        return bar != null && bar.getVisibility() == View.VISIBLE
                ? activity.getResources().getDimensionPixelSize(R.dimen.title_bar_height) : 0;
    }
}
