/*
 * Fragment base that keeps its child fragments in a suitable manager on every API level. From API
 * 17 on, getNestedFragmentManager returns the child fragment manager. Below API 17 it returns the
 * fragment's own manager, so the children from getChildFragments are detached in onDestroyView and
 * removed in onDestroy by hand, and a null array skips this.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;

@TargetApi(17)
public abstract class NestedFragmentBase extends SplitFragment {

    protected abstract Fragment[] getChildFragments();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (Build.VERSION.SDK_INT < 17) {
            Fragment[] childFragments = getChildFragments();
            if (childFragments != null) {
                FragmentTransaction transaction = getNestedFragmentManager().beginTransaction();
                for (int i = 0; i < childFragments.length; i++) {
                    transaction.detach(childFragments[i]);
                }
                // Commits allowing state loss, because teardown can run after the state has been
                // saved.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT < 17) {
            Fragment[] childFragments = getChildFragments();
            if (childFragments != null) {
                FragmentTransaction transaction = getNestedFragmentManager().beginTransaction();
                for (int i = 0; i < childFragments.length; i++) {
                    transaction.remove(childFragments[i]);
                }
                transaction.commitAllowingStateLoss();
            }
        }
    }

    protected FragmentManager getNestedFragmentManager() {
        if (Build.VERSION.SDK_INT >= 17) {
            return getChildFragmentManager();
        } else {
            return getFragmentManager();
        }
    }
}
