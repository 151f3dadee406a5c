/*
 * Picks one student-info editing fragment from an integer intent extra and shows it full screen: 0
 * shows the name editor, 1 the age editor, and any other value shows nothing. showFragmentWithArgs
 * sets the container layout itself, so a layout is inflated only when a fragment is shown, and
 * each call inflates it again before replacing the fragment in the container.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.fragment.StudentAgeFragment;
import com.neusoft.neuchild.xuetang.teacher.fragment.StudentNameEditFragment;

public class ChangeInfoActivity extends BaseActivity {

    private StudentNameEditFragment infoFragment = null;
    private StudentAgeFragment alternateFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to 0, which shows the name editor.
        showFragmentByType(getIntent().getIntExtra("xt_intent_student_info", 0));
        setTitleBarShown(false);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setupViews() {

    }

    public void showFragmentByType(int key) {
        switch(key)
        {
            case 0:
                infoFragment = new StudentNameEditFragment();
                showFragment(infoFragment);
                break;
            case 1:
                alternateFragment = new StudentAgeFragment();
                showFragment(alternateFragment);
                break;
            default:
                break;
        }
    }


    /**
     * 切换当前的主页面Fragment.
     */
    public void showFragment(Fragment newFragement) {
        showFragmentWithArgs(newFragement, null);
    }


    public void showFragmentWithArgs(Fragment newFragement, Bundle args) {
        setContentView(R.layout.activity_container_all_screen);

        // A null fragment leaves the freshly set container layout empty.
        if (newFragement != null) {
            FragmentManager fragmentManager = getFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (args == null) {
                // An empty Bundle is used when none is given, so a fragment shown from here always
                // has arguments.
                args = new Bundle();
            }
            newFragement.setArguments(args);

            fragmentTransaction.replace(R.id.layout_container, newFragement);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
