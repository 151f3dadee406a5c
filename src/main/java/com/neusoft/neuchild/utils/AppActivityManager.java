/*
 * A process-wide list of open activities in the order they were last pushed or moved to the top.
 * moveToTop shifts a known activity to the end; finishAll finishes each over a copy, so removals
 * during the loop cannot disturb iteration, then empties the list.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open screens, newest last.
 */
public class AppActivityManager {

    private static final AppActivityManager instance = new AppActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppActivityManager getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void moveToTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
