/*
 * Shared base for fragments that can run in a split-screen layout. onAttach reads a split switch
 * from the arguments. On a tablet with the switch on, it stores the host activity as the
 * FragmentTransferCallback that subclasses use to show, stack or replace fragments by class name.
 * Otherwise the callback stays null.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.neusoft.neuchild.utils.DeviceUtils;

/**
 * 放置支持分屏功能的Fragment共有的逻辑
 */
public abstract class SplitFragment extends ActionBarFragment {

	private FragmentTransferCallback callback;

	/**
	 * Stays true when there are no arguments or the key is absent.
	 */
	private boolean splitEnabled = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 获取分屏功能开关
		if (getArguments() != null) {
			splitEnabled = getArguments().getBoolean(
					"xt_intent_enable_split", true);
		}

		if (splitEnabled) {
			if (DeviceUtils.isTablet(activity)) {
				if (!(activity instanceof FragmentTransferCallback)) {// 如果是PAD，
																		// 必须实现这样一个接口
					throw new IllegalArgumentException(
							"如果想使用分屏功能，你的Activity必须实现FragmentTransferCallback接口，或者传递XtIntent.ENABLE_SPLIT false，关闭分屏功能");
				}
				callback = (FragmentTransferCallback) activity;
			}
		}
	}

	/**
	 * 切换模式
	 * 
	 */
	public enum TransitionMode {
		/**
		 * 直接替换当前
		 */
		Replace,
		/**
		 * 加入到“返回栈”
		 */
		BackStack,
		SingleTask
	}

	public interface FragmentTransferCallback {
		/**
		 * 在主页面（左右）中显示指定的fragment
		 */
		void showFragment(String fragmentName, Bundle bundle);

		/**
		 * 切换到指定的fragment，可以选择切换模式
		 */
		void showFragmentWithMode(String fragmentName, Bundle bundle,
				TransitionMode transitionMode);

		/**
		 * 替代当前显示的fragment
		 */
		void replaceFragment(String fragmentName, Bundle bundle);
	}

	/**
	 * Null on phones or when splitting is off, so only tablet code paths with splitting on may
	 * call methods on it.
	 */
	public FragmentTransferCallback getCallback() {
		return callback;
	}

}
