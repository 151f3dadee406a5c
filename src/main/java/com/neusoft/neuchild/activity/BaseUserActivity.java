package com.neusoft.neuchild.activity;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Base of the user centre's screens (about us, account move, prepaid card and its balance): each
 * shows one fragment as its whole content.
 */
public abstract class BaseUserActivity extends BaseActivity {

    /**
     * Shows the fragment as this screen's content.
     */
    protected void addFragment(Fragment fragment) {
        showFragment(fragment);
    }

    /**
     * Shows the fragment, handed the arguments, as this screen's content.
     */
    protected void addFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * Puts the fragment in place of this screen's content.
     */
    protected void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
