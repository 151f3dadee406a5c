/*
 * Lets the teacher edit their name in a hosted ChangeNameFragment and save it to the server.
 * setupFragment reads the current name from the intent bundle, passes that same bundle to the
 * fragment and loads the stored BookInfo. setupActionBar then adds a disabled save button and
 * registers this activity with nameFragment, which must already exist. Each onNameChanged call
 * re-checks the button and rebinds its click to submit that call's name. A zero result code writes
 * the normalized name into the stored BookInfo's subtitle, shows a toast and finishes.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.fragment.ChangeNameFragment;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class TeacherChangeNameActivity extends AbsFragmentContainerActivity implements ChangeNameFragment.NameChangeListener {
    private ChangeNameFragment nameFragment;
    private ImageButton saveButton;
    private TeacherRequest classRequest;
    private UserInfoStore teacherInfoManager;
    /**
     * The name as received, kept as the baseline that updateSaveButtonState uses to detect an
     * unchanged name.
     */
    private String oldName;
    private BookInfo teacherInfo;

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("xt_intent_name");
        oldName = bundle.getString("xt_intent_name");
        nameFragment = new ChangeNameFragment();
        replaceFragment(nameFragment, bundle);
        classRequest = new TeacherRequest(getApplicationContext(), this);
        teacherInfoManager = new UserInfoStore(getApplicationContext());
        teacherInfo = teacherInfoManager.loadBookInfo();
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarUtils.applyDefaultStyle(actionBar);
        actionBar.setTitle(R.string.xt_change_name);
        saveButton = actionBar.addRightImageButton(R.drawable.xt_selector_btn_save, true);
        saveButton.setEnabled(false);
        nameFragment.setNameListener(this);
    }

    @Override
    public void onNameChanged(String oldName2, final String newName) {
        updateSaveButtonState(oldName2, newName);
        // The listener captures this call's newName, and rebinding replaces the previous listener,
        // so a click submits the most recent edit.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DeviceUtils.hideKeyboard(getApplicationContext());
                submitName(newName);
            }
        });
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /* ================= Privates =============== */

    private void onSaveResult(int code, String newName) {
        if (code == 0) {
            // The local copy changes only after the server accepts the name, and it uses the same
            // normalization as the request.
            teacherInfo.setSubtitle(StringUtils.normalizeName(newName));
            teacherInfoManager.saveBookInfo(teacherInfo);
            saveButton.setEnabled(false);
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.xt_change_success),
                    Toast.LENGTH_SHORT);
            finish();
        } else {
            saveButton.setEnabled(true);
        }
    }

    private void submitName(final String newName) {
        // Disabled during the request; it is re-enabled on an exception or a non-zero result code.
        saveButton.setEnabled(false);
        try {
            // The teacher id is parsed from the stored author field; a parse failure is caught and
            // restores the button.
            classRequest.updateTeacherName(Integer.parseInt(teacherInfo.getAuthor()),
                    StringUtils.normalizeName(newName), new ApiCallback.RequestCallback() {

                        @Override
                        public void onResult(int code, String result) {
                            onSaveResult(code, newName);
                        }
                    });
        } catch (Exception e) {
            saveButton.setEnabled(true);
        }
    }

    /**
     * Blank after normalization disables save. A name equal to oldName also disables it, but only
     * when the fragment's reported text is non-blank. The equality check uses the raw strings, not
     * the normalized ones.
     */
    private void updateSaveButtonState(String text, String newName) {
        if (DeviceUtils.isBlank(StringUtils.normalizeName(newName))) {
            saveButton.setEnabled(false);
        } else if (!DeviceUtils.isBlank(StringUtils.normalizeName(text)) && newName.equals(oldName)) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }
}
