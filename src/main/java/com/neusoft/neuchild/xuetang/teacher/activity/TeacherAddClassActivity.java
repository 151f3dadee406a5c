/*
 * Hosts an AddClassFragment and, in change mode, lets the teacher save a new class number and
 * grade number for an existing class. setupFragment reads the mode and, for any mode other than
 * add, the Course from the intent, which seeds classNum and gradeNum and is passed to the
 * fragment. setupActionBarButtons uses the mode and classFragment set there to add the save button
 * and register this activity as the fragment's pick listener. onPick then updates the numbers,
 * re-checks them against the original Course and binds the save click. A zero result code
 * broadcasts a local change notice, shows a toast and finishes.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.fragment.AddClassFragment;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class TeacherAddClassActivity extends AbsFragmentContainerActivity implements AddClassFragment.ClassPickListener {

    private AddClassFragment classFragment;

    /**
     * Mode values compared against the intent extra; only MODE_CHANGE gets a save button and a
     * pick listener.
     */
    private static final int MODE_ADD = 2;
    private static final int MODE_CHANGE = 1;

    private Course classInfo;

    /**
     * The current picks; in change mode they start as the Course's course number and class id, so
     * the save button starts out matching the original.
     */
    private int classNum, gradeNum;
    private ImageButton saveButton;

    private TeacherRequest classRequest;
    private BookInfo teacherInfo;
    private UserInfoStore teacherInfoManager;

    private int mode;

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        // A missing extra yields 3, which matches neither mode; because it is not MODE_ADD, it
        // still reads a Course below, but setupActionBarButtons adds no button or title for it.
        mode = getIntent().getIntExtra("xt_intent_add_class_intent", 3);
        classFragment = new AddClassFragment();
        // Only non-add modes carry an existing Course, and that Course is the baseline
        // updateSaveButtonState compares against.
        if (mode != MODE_ADD) {
            Bundle bundleFromActivity = getIntent().getBundleExtra("xt_intent_class_info");
            classInfo = (Course) bundleFromActivity.getSerializable("xt_intent_class_info");
            bundle.putSerializable("xt_intent_class_info", classInfo);
            classNum = classInfo.getCourseNo();
            gradeNum = classInfo.getClassId();
        }
        bundle.putInt("xt_intent_add_class_intent", mode);
        classRequest = new TeacherRequest(getApplicationContext(), this);
        replaceFragment(classFragment, bundle);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarUtils.applyDefaultStyle(actionBar);
        setupActionBarButtons(actionBar);
        teacherInfoManager = new UserInfoStore(this);
        teacherInfo = teacherInfoManager.loadBookInfo();
    }

    @Override
    public void onPick(String classNum2, String gradeNum2) {
        // parseInt throws NumberFormatException on non-numeric picker text. Picking class "3" and
        // grade "2" against a Course with course number 3 and class id 2 leaves save disabled.
        gradeNum = Integer.parseInt(gradeNum2);
        classNum = Integer.parseInt(classNum2);
        updateSaveButtonState();
        // Each pick sets a new click listener; the listener reads the fields at click time, so it
        // always saves the latest picks.
        bindSaveClick();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /* ============ Private helpers =========== */

    private void saveClassInfo() {
        // Disabled while the request is in flight so repeated taps send nothing more; the catch
        // block or a non-zero result code re-enables it.
        saveButton.setEnabled(false);
        try {
            // The teacher id is parsed from the stored BookInfo's author field; a non-numeric
            // value throws here and is caught below. The term comes from the original Course and
            // the year from the stored BookInfo.
            classRequest.updateClassName(Integer.parseInt(teacherInfo.getAuthor()), classInfo.getTermId(),
                    teacherInfo.getYear(), classNum, gradeNum, new ApiCallback.RequestCallback() {

                        @Override
                        public void onResult(int code, String result) {
                            onSaveResult(code);
                        }
                    });
        } catch (Exception e) {
            saveButton.setEnabled(true);
        }
    }

    private void bindSaveClick() {
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DeviceUtils.hideKeyboard(getApplicationContext());
                saveClassInfo();
            }
        });
    }

    private void onSaveResult(int code) {
        if (code == 0) {
            // Local receivers registered for this action can refresh their class data before this
            // screen finishes.
            Intent intent = new Intent("xt_local_broadcast_action_class_info_changed");
            LocalBroadcastManager.getInstance(TeacherAddClassActivity.this).sendBroadcast(intent);
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.xt_change_success),
                    Toast.LENGTH_SHORT);
            finish();
        } else {
            saveButton.setEnabled(true);
        }
    }

    private void updateSaveButtonState() {
        // Save is enabled only when at least one number differs from the original Course.
        if (classNum == classInfo.getCourseNo() && gradeNum == classInfo.getClassId()) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    private void setupActionBarButtons(XtActionBar actionBar) {
        // Add mode only sets a title, so saveButton stays null and no pick listener is registered
        // here.
        if (mode == MODE_CHANGE) {
            saveButton = actionBar.addRightImageButton(R.drawable.xt_selector_btn_save, true);
            saveButton.setEnabled(false);
            actionBar.setTitle(R.string.xt_change_class_num);
            classFragment.setPickListener(this);
        } else if (mode == MODE_ADD) {
            actionBar.setTitle(R.string.xt_add_class);
        }
    }
}
