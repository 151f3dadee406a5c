/*
 * Lets a student edit their display name, enabling the save button only for a non-blank value that
 * differs from the stored one. The current LessonDetail is reloaded from UserInfoStore on every
 * resume and whenever a local "xt_action_change_student" broadcast arrives, and its name becomes
 * the field's hint. Saving sends updateStudentField through TeacherRequest. On success the stored
 * record is updated; a tablet then broadcasts the new name and stays open, while a phone finishes
 * the activity. The receiver is registered in onResume and unregistered in onPause, so it listens
 * only while the fragment is resumed.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.api.ApiCallback;
import android.text.TextUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.LengthLimitFilter;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 学生更改班级名片
 *
 */
public class StudentNameEditFragment extends SplitFragment {
    private TeacherRequest request;
    private EditText nameEdit;
    private TextView okButton;
    private UserInfoStore userInfoStore;
    /**
     * Null until loadStudentInfo runs in onResume; the text watcher and the save callback both
     * read it.
     */
    private LessonDetail student;
    private SaveNameClickListener saveListener;
    private XtActionBar actionBar;
    private NameChangeReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.xt_fragment_student_changename, viewGroup, false);
    }

    @Override
    public void bindViews(View view) {
        okButton = (TextView) view.findViewById(R.id.student_info_ok);
        actionBar = (XtActionBar) view.findViewById(R.id.xtactionbar);
    }

    @Override
    public void setupViews(View view) {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        receiver = new NameChangeReceiver();

        // On tablets, the host action bar is retitled and its left view reads "关闭", while this
        // layout's own bar is hidden; phones style and title the layout's bar instead.
        if (DeviceUtils.isTablet(getActivity())) {
            getActionBar().setTitle(getResources().getString(R.string.xt_me));
            getActionBar().getLeftView().setText("关闭");
            actionBar.setVisibility(View.GONE);
        } else {
            ActionBarUtils.applyStudentStyle(actionBar);
            actionBar.setTitle(getResources().getString(R.string.xt_change_name));
        }
        saveListener = new SaveNameClickListener();
        request = new TeacherRequest(getActivity(), StudentNameEditFragment.this);
        // Stays disabled until nameWatcher sees a valid change.
        okButton.setEnabled(false);
        okButton.setOnClickListener(saveListener);
        nameEdit = (EditText) view.findViewById(R.id.student_change_name);
        nameEdit.addTextChangedListener(nameWatcher);
        // Input is capped by LengthLimitFilter with a limit of 8; setFilters replaces any filters
        // the field already had.
        LengthLimitFilter ll = new LengthLimitFilter(8, getActivity());
        nameEdit.setFilters(new InputFilter[] {ll});
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);

        // Phones only: the field takes focus, and the keyboard request is deferred by 100 ms; the
        // timer cancels itself after its single run.
        if (!DeviceUtils.isTablet(getActivity())) {
            nameEdit.requestFocus();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) nameEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(nameEdit, 0);
                    timer.cancel();
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        // Reloads the stored student and hint before listening for changes; nameEdit must already
        // be bound by setupViews.
        loadStudentInfo();
        IntentFilter filter = new IntentFilter();
        filter.addAction("xt_action_change_student");
        broadcastManager.registerReceiver(receiver, filter);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume and closes any open keyboard.
        broadcastManager.unregisterReceiver(receiver);
        hideKeyboard(nameEdit);
        super.onPause();
    }

    /**
     * On a touch-down, hides the keyboard for whatever view has focus; it returns false, so the
     * event is never consumed.
     */
    public boolean handleTouch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getActivity().getCurrentFocus();
            hideKeyboard(v);
        }
        return false;
    }

    public void hideKeyboard(View v) {
        // Skips the work when no view has focus or the window has no decor view yet.
        if (v != null && getActivity().getWindow().peekDecorView() != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: stored name "Tom"; typing "Tom" or only spaces keeps the button disabled,
            // while "Tim" enables it.
            final String inputStr = nameEdit.getText().toString().trim();
            final boolean isInputText = !TextUtils.isEmpty(inputStr);;
            // Compares the untrimmed text, so "Tom " counts as a change from "Tom".
            final boolean isChangeName = !s.toString().equals(student.getImageUrl());
            if(isInputText && isChangeName){
                okButton.setEnabled(true);
            }else{
                okButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public void onDestroy() {
        // request is created in setupViews, so this assumes setupViews has run.
        request.cancel();
        super.onDestroy();
    }

    /**
     * 点击保存按钮
     */
    class SaveNameClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.student_info_ok:
                    DeviceUtils.playClickSound(getActivity());
                    // Disabled while the request is in flight, so repeat taps cannot resend it;
                    // the failure branch re-enables it.
                    okButton.setEnabled(false);
                    request.updateStudentField(student.getSubjectId(), nameEdit.getText().toString(), "", 0,
                            new ApiCallback.RequestCallback() {
                                @Override
                                public void onResult(int errorCode, String reason) {
                                    if (errorCode == 0) {
                                        ToastUtils.show(getActivity(), getResources().getString(R.string.xt_change_success),
                                                Toast.LENGTH_SHORT);
                                        // The field's current text becomes the new name in the
                                        // cached student, which is then written back to
                                        // UserInfoStore.
                                        final String newName = nameEdit.getText().toString();
                                        student.setImageUrl(newName);
                                        userInfoStore.saveLessonDetail(student);
                                        if (DeviceUtils.isTablet(getActivity())) {
                                            nameEdit.setHint(newName);
                                            // Sent before the field is cleared, so the extra
                                            // carries the new name.
                                            Intent intent = new Intent("xt_action_student_change_info");
                                            intent.putExtra("xt_intent_name", nameEdit.getText().toString());
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        } else {
                                            getActivity().finish();
                                        }
                                        // Clearing the field fires nameWatcher with empty text,
                                        // which disables the button again.
                                        nameEdit.setText(null);
                                    } else {
                                        okButton.setEnabled(true);
                                    }
                                }
                            });
                default:
                    break;
            }
        }
    }

    class NameChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "xt_action_change_student" broadcast reloads the student and refreshes the hint.
            loadStudentInfo();
        }
    }

    private void loadStudentInfo() {
        // A new store is created on each load, and the saved student's name becomes the field's
        // hint.
        userInfoStore = new UserInfoStore(getActivity());
        student = userInfoStore.loadLessonDetail();
        nameEdit.setHint(student.getImageUrl());
    }

}
