/*
 * Process-wide registry that lets an int handle stand in for a Bundle. Removal sets the slot to
 * null rather than shrinking the list, so later handles keep their positions; freed slots are
 * never reused, and the list only grows.
 */
package com.neusoft.neuchild.xuetang.teacher.network;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps bundles in a list and hands out their list index as id.
 */
public class BundleStore {
    private static BundleStore instance = null;
    private List<Bundle> bundles = new ArrayList<>();

    private BundleStore() {

    }

    public static BundleStore getInstance() {
        if (instance == null) {
            instance = new BundleStore();
        }
        return instance;
    }

    public int addBundle(Bundle bundle) {
        bundles.add(bundle);
        return bundles.size() - 1;
    }

    /**
     * Any id outside the list, including a negative one, gives null, and so does a slot that was
     * removed.
     */
    public Bundle getBundle(int id) {
        return id < bundles.size() && id >= 0 ? bundles.get(id) : null;
    }

    public void removeBundle(int id) {
        if (id < bundles.size()) {
            bundles.set(id, null);
        }
    }

    public static class ArgKeys {
        public static final String typeKey = "type";
        public static final String idKey = "id";
        public static final String cancelKey = "cancel";
    }
}
