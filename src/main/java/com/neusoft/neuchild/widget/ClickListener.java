package com.neusoft.neuchild.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a second click within half a second, so a double tap does not
 * open a screen twice.
 */
public abstract class ClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL || lastClickTime == 0) {
            lastClickTime = now;
            onViewClick(v);
        }
    }

    public abstract void onViewClick(View v);
}
