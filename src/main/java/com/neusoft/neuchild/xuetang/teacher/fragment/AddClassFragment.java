/*
 * Lets a teacher pick a grade from 1 to 9 and a class number from 1 to 30 on two pickers, then
 * either create a new class or renumber an existing one. setupViews reads the mode from the
 * fragment arguments, and for editing also the existing Course. It then fills the pickers and
 * preselects the starting values through selectPickerValues. In add mode the confirm button opens
 * a confirmation dialog and then calls createClass. In edit mode a tablet gets an action-bar save
 * button that calls updateClassName, while a phone only hands each pick to the ClassPickListener.
 * After a successful request a local class-info-changed broadcast is sent and the screen is
 * closed.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.customerview.PickerView;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

public class AddClassFragment extends SplitFragment {

    /**
     * Holds the value of the "xt_intent_add_class_intent" argument. Any value other than MODE_ADD
     * makes setupViews read an existing class, but only MODE_EDIT turns on the save-button and
     * listener behaviour.
     */
    private static final int MODE_EDIT = 1;
    private static final int MODE_ADD = 2;
    private PickerView classPicker;
    private PickerView gradePicker;
    private TextView sureButton;
    /**
     * Picker contents as decimal strings: grades "1" to "9" and classes "1" to "30". Starting
     * values are matched against them by string equality.
     */
    private List<String> gradeNumbers;
    private List<String> classNumbers;
    /**
     * Current picker choices as strings, parsed to int only when a request is sent. They start at
     * the existing class's values in edit mode, or at "1" in add mode.
     */
    private String selectedGrade;
    private String selectedClass;
    /**
     * In edit mode on phones this receives every grade or class pick, so it must be set through
     * setPickListener before the first pick in that case.
     */
    private ClassPickListener pickListener;
    private int mode;
    /**
     * The class being edited, taken from the "xt_intent_class_info" argument. Its course number
     * and class id are the baseline that decides whether saving is allowed on tablets.
     */
    private Course classInfo;
    /**
     * Teacher record loaded from UserInfoStore. Its author, year, chapter count and subtitle go
     * into the update and create requests.
     */
    private BookInfo teacherInfo;
    private UserInfoStore teacherDb;
    private TeacherRequest api;
    /**
     * Created only in edit mode on tablets and null otherwise, which is why onDestroy checks it.
     */
    private ImageButton saveButton;
    private XtActionBar actionBar;
    private ButtonClickListener clickHandler;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_add_class, container, false);
    }

    @Override
    public void bindViews(View v) {
        classPicker = (PickerView) v.findViewById(R.id.pv_classpicker);
        gradePicker = (PickerView) v.findViewById(R.id.pv_gradepicker);
        sureButton = (TextView) v.findViewById(R.id.tv_sure_add_class);
    }

    /**
     * Sets data and listeners on the views kept by bindViews, so those fields must already be
     * bound.
     */
    @Override
    public void setupViews(View v) {
        clickHandler = new ButtonClickListener();
        actionBar = getActionBar();
        teacherDb = new UserInfoStore(getActivity());
        teacherInfo = teacherDb.loadBookInfo();
        api = new TeacherRequest(getActivity(), this);
        //通过bundle获取该班级的数据
        Bundle bundle = getArguments();
        mode = bundle.getInt("xt_intent_add_class_intent");
        if (mode != MODE_ADD) {
            classInfo = (Course) bundle
                    .getSerializable("xt_intent_class_info");
            // The course number feeds the class picker and the class id feeds the grade picker.
            // For example, a course with number 5 and class id 2 preselects class "5" and grade
            // "2".
            selectedClass = classInfo.getCourseNo() + "";
            selectedGrade = classInfo.getClassId() + "";
        } else {
            selectedGrade = "1";
            selectedClass = "1";
        }
        gradeNumbers = new ArrayList<String>();
        classNumbers = new ArrayList<String>();

        // One pass fills both lists: i runs from 1 to 30 for classes, and only the first nine
        // values also become grades.
        for (int i = 1; i < 31; i++) {
            classNumbers.add(i + "");
            if (i <= 9) {
                gradeNumbers.add(i + "");
            }
        }
        classPicker.setData(classNumbers);
        classPicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {

            @Override
            public void onSelect(String text) {
                // In edit mode a phone just forwards the pair to pickListener. A tablet enables
                // save only when the pair differs from the stored class: with stored class 5 and
                // grade 2, picking 6 enables it and going back to 5 disables it again. In add mode
                // any pick enables the confirm button.
                selectedClass = text;
                if (mode == MODE_EDIT) {
                    if (!DeviceUtils.isTablet(getActivity())) {
                        pickListener.onPick(selectedClass, selectedGrade);
                    } else {
                        if (selectedClass.equals(String.valueOf(classInfo.getCourseNo())) && selectedGrade.equals(classInfo.getClassId() + "")) {
                            saveButton.setEnabled(false);
                        } else {
                            saveButton.setEnabled(true);
                        }
                    }
                } else {
                    sureButton.setEnabled(true);
                }
            }
        });

        gradePicker.setData(gradeNumbers);
        gradePicker.setOnSelectListener(new PickerView.OnPickerSelectListener() {
            @Override
            public void onSelect(String text) {
                // Same rules as the class picker, applied after the grade changes, so both
                // listeners always compare the full grade-and-class pair.
                selectedGrade = text;
                if (mode == MODE_EDIT) {
                    if (!DeviceUtils.isTablet(getActivity())) {
                        pickListener.onPick(selectedClass, selectedGrade);
                    } else {
                        if (selectedClass.equals(String.valueOf(classInfo.getCourseNo())) && selectedGrade.equals(classInfo.getClassId() + "")) {
                            saveButton.setEnabled(false);
                        } else {
                            saveButton.setEnabled(true);
                        }
                    }
                } else {
                    sureButton.setEnabled(true);
                }
            }
        });

        // Moves both pickers to the starting values chosen above.
        selectPickerValues(selectedGrade, selectedClass);

        // Edit mode hides the confirm button on every device. On tablets the action-bar save
        // button starts disabled until the selection differs from the stored class, and the title
        // switches to the change-class text.
        if (mode == MODE_EDIT) {
            if (DeviceUtils.isTablet(getActivity())) {
                saveButton = actionBar.addRightImageButton(
                        R.drawable.xt_selector_btn_save, true);
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setEnabled(false);
                saveButton.setOnClickListener(clickHandler);
                if (getActionBar() != null) {
                    getActionBar().setTitle(
                            getResources().getString(R.string.xt_change_class_num)
                    );
                }
            }
            sureButton.setVisibility(View.GONE);
        } else {
            if (DeviceUtils.isTablet(getActivity())) {
                if (getActionBar() != null) {
                    getActionBar().setTitle(
                            getResources().getString(R.string.xt_add_class));
                }
            }
        }
        // Both buttons share clickHandler, which tells them apart by view id.
        sureButton.setOnClickListener(clickHandler);
    }

    public void setPickListener(ClassPickListener listener) {
        this.pickListener = listener;
    }

    /**
     * Scans each list for an exact string match and selects that index; for example, grade "3"
     * selects index 2. A value that is not in the list leaves that picker where it was.
     */
    public void selectPickerValues(String grade, String classnum) {
        for (int i = 0; i < gradeNumbers.size(); i++) {
            if (gradeNumbers.get(i).equals(grade)) {
                gradePicker.setSelected(i);
            }
        }
        for (int i = 0; i < classNumbers.size(); i++) {
            if (classNumbers.get(i).equals(classnum)) {
                classPicker.setSelected(i);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Pending requests made through api are cancelled. The save button lives in the action bar
        // rather than this fragment's layout, so it is hidden here explicitly.
        api.cancel();
        if (saveButton != null) {
            saveButton.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    /**
     * 回调接口
     */
    public interface ClassPickListener {
        /**
         * The picked class number comes first and the grade second, matching the
         * onPick(selectedClass, selectedGrade) calls.
         */
        public void onPick(String select, String grade);
    }

    @Override
    public String getTitle() {
        return null;
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id: the top-bar image button updates the existing
            // class, and the confirm button starts adding a new one.
            switch (v.getId()) {
                case R.id.xttopbarExtraImageButton:
                    DeviceUtils.playClickSound(getActivity());

                    // Disabled to block repeat submits. A failed result or a failed send enables
                    // it again.
                    saveButton.setEnabled(false);
                    // If the author id or a selection is not an integer, nothing is sent and the
                    // button is enabled again.
                    try {
                        // Sends the author id, the class's term id and the teacher's year together
                        // with the new class and grade numbers.
                        api.updateClassName(Integer
                                        .parseInt(teacherInfo.getAuthor()),
                                classInfo.getTermId(),
                                teacherInfo.getYear(),
                                Integer.parseInt(selectedClass),
                                Integer.parseInt(selectedGrade),
                                new ApiCallback.RequestCallback() {
                                    @Override
                                    public void onResult(int code, String msg) {
                                        // Code 0 means success: a toast, then the
                                        // class-info-changed local broadcast, then the screen
                                        // closes by back press on tablets or by finishing the
                                        // activity on phones.
                                        if (code == 0) {
                                            // 修改成功
                                            ToastUtils
                                                    .show(getActivity(),
                                                            getResources()
                                                                    .getString(
                                                                            R.string.xt_change_success),
                                                            Toast.LENGTH_SHORT);
                                            Intent intent = new Intent(
                                                    "xt_local_broadcast_action_class_info_changed");
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            if (DeviceUtils.isTablet(getActivity())) {
                                                getActivity().onBackPressed();
                                            } else {
                                                getActivity().finish();
                                            }
                                        } else {
                                            saveButton.setEnabled(true);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        saveButton.setEnabled(true);
                        return;
                    }
                    break;

                case R.id.tv_sure_add_class:
                    DeviceUtils.playClickSound(getActivity());
                    // Stays disabled while the dialog is up. Cancelling, a missing teacher record
                    // and a failed result each enable it again.
                    sureButton.setEnabled(false);
                    // The dialog has an empty title, and its message is the xt_sure_add_class
                    // string formatted with the grade and then the class.
                    new ConfirmationDialog().showConfirmation(
                            getFragmentManager(),
                            "",
                            getResources().getString(
                                    R.string.xt_sure_add_class, selectedGrade,
                                    selectedClass),
                            new ConfirmationDialog.ConfirmationListener() {
                                @Override
                                public void onConfirm() {
                                    DeviceUtils.playClickSound(getActivity());
                                    if (teacherInfo == null)
                                        sureButton.setEnabled(true);
                                    else {
                                        // Creates the class from the teacher's year as a string,
                                        // the chapter count, the subtitle, an empty string, and
                                        // the class and grade numbers.
                                        api.createClass(teacherInfo
                                                        .getYear() + "",
                                                teacherInfo.getChapterCount(),
                                                teacherInfo.getSubtitle(),
                                                "",
                                                Integer.parseInt(selectedClass),
                                                Integer.parseInt(selectedGrade),
                                                new ApiCallback.RequestCallback() {
                                                    @Override
                                                    public void onResult(
                                                            int code,
                                                            String msg) {
                                                        // Success follows the same path as an edit: toast,
                                                        // class-info-changed broadcast, then back press on
                                                        // tablets or finish on phones.
                                                        if (code == 0) {
                                                            // 添加成功
                                                            ToastUtils
                                                                    .show(getActivity(),
                                                                            getResources()
                                                                                    .getString(
                                                                                            R.string.xt_add_success),
                                                                            Toast.LENGTH_SHORT);
                                                            Intent intent = new Intent(
                                                                    "xt_local_broadcast_action_class_info_changed");
                                                            LocalBroadcastManager.getInstance(getActivity())
                                                                    .sendBroadcast(
                                                                            intent);
                                                            if (DeviceUtils.isTablet(getActivity())) {
                                                                getActivity().onBackPressed();
                                                            } else {
                                                                getActivity().finish();
                                                            }
                                                        } else {
                                                            sureButton.setEnabled(true);
                                                        }
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    sureButton.setEnabled(true);
                                }
                            });

                    break;
                default:
                    break;
            }
        }

    }
}
