/*
 * Manages a detail pane in which fragments, named by class, are stacked, shown or replaced at the
 * request of SplitFragment callbacks. fragmentStack mirrors the stacked fragments. Its bottom item
 * comes from replaceFragment and has no back stack entry, while each push from showFragment or
 * showInSingleTask adds one, so the stack holds one item more than the back stack. setContentView
 * must run before any show or replace call, because it creates the stack and registers the
 * listener that trims it.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.SplitFragment;

import java.util.Stack;

public abstract class AbsSplitActivity extends BaseActivity implements
		SplitFragment.FragmentTransferCallback {

	private FrameLayout detailContainer;

	/**
	 * A layout without detailcontent leaves detailContainer null, which setDetailVisible
	 * tolerates.
	 */
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);

		detailContainer = (FrameLayout) findViewById(R.id.detailcontent);
		fragmentStack = new Stack<Fragment>();
		getFragmentManager().addOnBackStackChangedListener(backStackListener);
	}

	protected void setDetailVisible(boolean visible) {
		if (detailContainer != null)
			detailContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private OnDetailChangeListener detailListener;
	private Stack<Fragment> fragmentStack;
	private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

		// Drops the stack entries whose back stack entries have been popped
		@Override
		public void onBackStackChanged() {
			// With 4 items and 2 back stack entries, 4 - 1 - 2 = 1 item is popped. With 3 entries
			// the check fails and nothing is popped.
			if (getFragmentManager().getBackStackEntryCount() < fragmentStack
					.size() - 1) {
				int recycle = fragmentStack.size() - 1
						- getFragmentManager().getBackStackEntryCount();
				for (int i = 0; i < recycle; i++)
					fragmentStack.pop();
			}
		}
	};

	public interface OnDetailChangeListener {
		void onDetailShown();

		void onDetailReplaced();
	}

	protected void setDetailListener(OnDetailChangeListener listener) {
		detailListener = listener;
	}

	/**
	 * An existing instance is popped together with every entry above it, then a fresh instance
	 * with the new args is added on top.
	 */
	private void showInSingleTask(String fragmentName, Bundle args) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment existedFrag = fragmentManager.findFragmentByTag(fragmentName);
		if (existedFrag != null)
			fragmentManager.popBackStackImmediate(fragmentName,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// The previous top is hidden rather than removed, so it keeps its state and reappears when
		// this entry is popped.
		if(fragmentStack!=null && !fragmentStack.isEmpty() && fragmentStack.peek()!=null){
			ft.hide(fragmentStack.peek());
		}
		existedFrag = Fragment.instantiate(this, fragmentName, args);
		ft.add(R.id.detailcontent, existedFrag, fragmentName);
		ft.addToBackStack(fragmentName);
		ft.commit();
		fragmentStack.push(existedFrag);
		if (detailListener != null)
			detailListener.onDetailShown();
	}

	@Override
	public void showFragmentWithMode(String fragmentName, Bundle args,
			SplitFragment.TransitionMode transitionMode) {
		switch (transitionMode) {
		case Replace:
			replaceFragment(fragmentName, args);
			break;
		case BackStack:
			showFragment(fragmentName, args);
			break;
		case SingleTask:
			showInSingleTask(fragmentName, args);
			break;
		}
	}

	@Override
	public void showFragment(String fragmentName, Bundle args) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment existedFrag = fragmentManager.findFragmentByTag(fragmentName);
		if(fragmentStack!=null && !fragmentStack.isEmpty() && fragmentStack.peek()!=null){
			ft.hide(fragmentStack.peek());
		}
		// An existing fragment is shown again without the new args and is still pushed, so showing
		// the same name twice puts it on fragmentStack twice.
		if (existedFrag == null) {
			existedFrag = Fragment.instantiate(this, fragmentName, args);
			ft.add(R.id.detailcontent, existedFrag, fragmentName);
		} else // Just show
			ft.show(existedFrag);
		ft.addToBackStack(fragmentName);
		ft.commit();
		fragmentStack.push(existedFrag);
		if (detailListener != null)
			detailListener.onDetailShown();
	}

	@Override
	public void replaceFragment(final String fragmentName, final Bundle args) {
		// The body runs later on the calling thread's looper, so the stack update and
		// onDetailReplaced happen after this method returns.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				clearDetailStack();
				Fragment existedFrag = Fragment.instantiate(AbsSplitActivity.this,
						fragmentName, args);
				ft.replace(R.id.detailcontent, existedFrag, fragmentName);
				ft.commit();
				fragmentStack.push(existedFrag);
				if (detailListener != null)
					detailListener.onDetailReplaced();
			}
		});
	}

	private void clearDetailStack() {
		int loop;
		// The stack is cleared before popping, so during the pops size - 1 is -1 and the listener
		// pops nothing.
		fragmentStack.clear();
		loop = this.getFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < loop; i++) {
			this.getFragmentManager().popBackStackImmediate(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
}
