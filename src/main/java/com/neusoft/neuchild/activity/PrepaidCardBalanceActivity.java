/*
 * Hosts a new PrepaidCardBalanceFragment, handed to showFragment once in onCreate; getPageName
 * returns null for this screen.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;

import com.neusoft.neuchild.fragment.user.prepaid.PrepaidCardBalanceFragment;

public class PrepaidCardBalanceActivity extends BaseUserActivity {

	public PrepaidCardBalanceActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragment(new PrepaidCardBalanceFragment());
	}

	@Override
	protected String getPageName() {
		return null;
	}
}
