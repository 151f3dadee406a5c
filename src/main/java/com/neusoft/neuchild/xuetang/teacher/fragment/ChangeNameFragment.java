/*
 * Edits the teacher's display name. bindViews records whether the device is a tablet, and only
 * then does the fragment put a save button in the action bar, adding it again in onResume and
 * swapping it for an invisible one in onStop. On tablets NameTextWatcher enables saving for
 * non-blank text that differs from the current name. The save click sends the trimmed name with
 * updateTeacherName, and on success stores it in the local teacher record and broadcasts the
 * change. On phones no request is made here; every edit is reported to the NameChangeListener,
 * which must be set before typing starts.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.LengthLimitFilter;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class ChangeNameFragment extends SplitFragment {
    private EditText nameInput;
    private XtActionBar actionBar;
    private ImageButton saveButton;
    private TeacherRequest api;
    private BookInfo teacherInfo;
    private UserInfoStore teacherDb;
    private ImageView clearButton;
    /**
     * True on tablets. Every use of saveButton is gated on it because the button is only created
     * there.
     */
    private boolean hasActionBar;
    /**
     * Used as the hint and to detect edits that change nothing. It starts as the "xt_intent_name"
     * argument and becomes the saved text after a successful update.
     */
    private String currentName;
    private NameChangeListener nameListener;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.xt_fragment_teacher_change_name, parent, false);
    }

    @Override
    public void onDestroy() {
        api.cancel();
        // The save button belongs to the action bar, not this fragment's layout, so it is hidden
        // here explicitly. Any soft keyboard is hidden before the fragment goes.
        if (hasActionBar) {
            saveButton.setVisibility(View.GONE);
        }
        hideKeyboard(nameInput);
        super.onDestroy();
    }

    public void setNameListener(NameChangeListener listener) {
        this.nameListener = listener;
    }

    @Override
    public void bindViews(View v) {
        // Decides once whether the action-bar save path is used; setupViews, onResume, onStop and
        // the text watcher all branch on it.
        hasActionBar = DeviceUtils.isTablet(getActivity());
        actionBar = getActionBar();
        nameInput = (EditText) v.findViewById(R.id.tv_teachername);
        clearButton = (ImageView) v.findViewById(R.id.img_delete_text);
    }

    @Override
    public void onResume() {
        // The save button is added again on each resume and enabled only for non-empty text that
        // differs from the stored subtitle. For example, with stored "Li", the text "Li" or ""
        // leaves it disabled. The click handler is attached to whichever button
        // addRightImageButton returned.
        if (hasActionBar) {
            saveButton = actionBar.addRightImageButton(R.drawable.xt_selector_btn_save, true);
            saveButton.setVisibility(View.VISIBLE);
            if (nameInput.getText() != null
                    && !nameInput.getText().toString()
                    .equals(teacherInfo.getSubtitle())
                    && nameInput.getText().toString().length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
            setupSaveClick();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (hasActionBar) {
            // Replaces the save button with an invisible one that is left enabled.
            saveButton = actionBar.addRightImageButton(R.drawable.xt_selector_btn_save, false);
            saveButton.setVisibility(View.INVISIBLE);
            saveButton.setEnabled(true);
        }
        super.onStop();
    }

    @Override
    public void setupViews(View v) {
        // Input length is capped by LengthLimitFilter with a limit of 8.
        nameInput.setFilters(new InputFilter[]{
                new LengthLimitFilter(8, getActivity())});
        // The clear icon stays hidden until the watcher sees non-empty text.
        clearButton.setVisibility(View.GONE);
        teacherDb = new UserInfoStore(getActivity());
        teacherInfo = teacherDb.loadBookInfo();
        api = new TeacherRequest(getActivity(), this);

        if (hasActionBar) {
            actionBar
                    .setTitle(getResources().getString(R.string.xt_change_name));
        }
        currentName = getArguments().getString(
                "xt_intent_name");
        // The current name is shown only as a hint, so the field starts empty and saving stays off
        // until something is typed.
        nameInput.setHint(currentName);
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();
        nameInput.addTextChangedListener(new NameTextWatcher());
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(getActivity());
                nameInput.setText("");
            }
        });

    }

    public void hideKeyboard(View v) {
        // Uses the window token of the activity's decor view; if that view does not exist yet,
        // nothing is hidden.
        View decor = getActivity().getWindow().peekDecorView();
        if (decor != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(decor.getWindowToken(), 0);
        }
    }
    @Override
    public String getTitle() {
        return null;
    }

    private void setupSaveClick() {
        if (hasActionBar) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(getActivity());

                    // Stays disabled while the request runs. A failed result or a failed send
                    // enables it again.
                    saveButton.setEnabled(false);
                    try {
                        // The name is sent trimmed. If the author id is not an integer, nothing is
                        // sent and the button is enabled again.
                        api.updateTeacherName(Integer.parseInt(teacherInfo
                                        .getAuthor()),
                                StringUtils.trim(nameInput.getText()
                                        .toString()), new ApiCallback.RequestCallback() {

                                    @Override
                                    public void onResult(int code, String msg) {
                                        if (code == 0) {
                                            // 修改成功
                                            ToastUtils
                                                    .show(getActivity(),
                                                            getResources()
                                                                    .getString(
                                                                            R.string.xt_change_success),
                                                            Toast.LENGTH_SHORT);
                                            // currentName and the hint keep the untrimmed text,
                                            // but the stored subtitle gets the trimmed form.
                                            // Clearing the field runs the watcher, which disables
                                            // save and hides the clear icon. The broadcast carries
                                            // the untrimmed name under "xt_intent_name".
                                            currentName = nameInput.getText().toString();
                                            nameInput.setText("");
                                            nameInput.setHint(currentName);
                                            teacherInfo.setSubtitle(StringUtils.trim(currentName));
                                            teacherDb.saveBookInfo(teacherInfo);
                                            saveButton.setEnabled(false);
                                            Intent intent = new Intent("xt_action_teacher_changename");
                                            intent.putExtra("xt_intent_name", currentName);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        } else {
                                            saveButton.setEnabled(true);
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        saveButton.setEnabled(true);
                        return;
                    }
                }
            });
        }
    }

    class NameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Text that is blank after trimming disables save and hides the clear icon. Text equal
            // to currentName disables save but shows the icon, and anything else enables save.
            // With current name "Li", both "  " and "Li" keep save off, while "Lin" turns it on.
            if (hasActionBar) {
                if (DeviceUtils.isEmpty(StringUtils.trim(s.toString()))) {
                    // 空字符
                    saveButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                } else if (!DeviceUtils.isEmpty(StringUtils.trim(s.toString()))
                        && nameInput.getText().toString().equals(currentName)) {
                    // 不是空字符
                    saveButton.setEnabled(false);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // 不是空
                    saveButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            } else {
                // The listener gets the old name and the raw text on every change. The clear icon
                // here depends on untrimmed emptiness, so spaces alone still show it.
                nameListener.onNameChanged(currentName,
                        nameInput.getText().toString());
                if (DeviceUtils.isEmpty(s.toString())) {
                    // 空字符
                    clearButton.setVisibility(View.GONE);
                } else if (!DeviceUtils.isEmpty(s.toString())
                        && nameInput.getText().toString().equals(currentName)) {
                    // 不是空字符
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // 不是空
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    /**
     * Called only on non-tablet devices, with currentName and the untrimmed text of the field.
     */
    public interface NameChangeListener {
        public void onNameChanged(String old, String newName);
    }
}
