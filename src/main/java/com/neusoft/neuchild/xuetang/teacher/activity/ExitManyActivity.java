/*
 * Base activity that finishes itself when a local "xt_local_exit_app" broadcast arrives. One call
 * to applyTransparentStatusBar therefore closes every live instance of its subclasses, the sender
 * included. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 收到本地退出广播时关闭自身的 Activity
 */
public abstract class ExitManyActivity extends BaseActivity {

	private LocalBroadcastManager broadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarShown(false);
		// 注册退出应用时的 Receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("xt_local_exit_app");
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(exitReceiver, filter);
	}

	protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Sent only inside the app through LocalBroadcastManager; onCreate must have run first so
	 * broadcastManager is set.
	 */
	protected void applyTransparentStatusBar() {
		final Intent exit = new Intent("xt_local_exit_app");
		broadcastManager.sendBroadcast(exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(exitReceiver);
	}
}
