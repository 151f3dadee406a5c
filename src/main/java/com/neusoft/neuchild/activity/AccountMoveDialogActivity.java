/*
 * Hosts an AccountMoveFragment, passing the intent's "notice" extra on as the fragment argument
 * under the same key. getPageName returns null, so the screen has no page name.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;

import com.neusoft.neuchild.fragment.user.AccountMoveFragment;

public class AccountMoveDialogActivity extends BaseUserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountMoveFragment fragment = new AccountMoveFragment();

        Bundle args = new Bundle();
        args.putSerializable("notice", getIntent().getSerializableExtra("notice"));
        addFragment(fragment, args);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
