/*
 * Screen for writing and publishing a homework: a title, a body text, photos, a hand-in flag, and
 * either all classes or a set of checked classes. onCreateView prepares the homework object and
 * upload cancelling, the base class then binds and sets up the views, and then the class list is
 * requested. Title and text are restored from a cache at setup and written back in onDestroyView,
 * under separate keys for isTeacher == 1 and for every other value. confirmSubmit checks the class
 * choice and asks for confirmation, submitHomework copies the form into the homework, and
 * startUpload reports progress until the activity finishes.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.neusoft.neuchild.customerview.NonScrollListView;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.net.NetworkCallback;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.adapter.BaseRecordAdapter;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.ImagePicker;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail2;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.network.UploadHelper;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

import java.util.ArrayList;
import java.util.List;

public class AssignHomeworkFragment extends ActionBarFragment {

    private ScrollView scrollView;
    private TextView titleTxtView;

    private EditText titleEdit;
    private EditText contentEdit;
    private CheckBox needCommitCheck;

    private CheckBox overallCheck;
    private NonScrollListView classList;

    private PhotoGridView photoGrid;

    private ClassListAdapter classAdapter;
    private List<Course> classes;
    private TeacherRequest teacherRequest;

    private int teacherId;
    private int isTeacher;
    private LessonDetail2 homework;
    private UploadHelper uploader;

    private UploadingDialogFragment progressDialog;
    private ConfirmationDialog confirmDialog;
    private CacheManager cache;

    /**
     * Set only after a successful publish, so that onDestroyView does not write back the draft
     * that clearDrafts has just removed; onDestroyView resets it after each use.
     */
    private boolean skipSave = false;
    /**
     * Task id returned by uploadHomework and passed to deleteUpload when the progress dialog is
     * cancelled; -1 means no upload is known, and a successful cancel sets it back.
     */
    private int sendTaskId = -1;

    private String cachedTitle;
    private String cachedText;

    private String savedKey;

    /**
     * Drafts are kept per role, so a teacher's and a student's unfinished homework never overwrite
     * each other.
     */
    private final String studentTitleKey = "CacheAssignHomeworkTitleStudent";
    private final String studentTextKey = "CacheAssignHomeworkTextStudent";
    private final String teacherTitleKey = "CacheAssignHomeworkTitleTeacher";
    private final String teacherTextKey = "CacheAssignHomeworkTextTeacher";

    /**
     * Every edit to the title or the text re-checks whether the action bar's right button may be
     * enabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitButton();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        confirmDialog = new ConfirmationDialog();
        cache = CacheManager.getInstance(getActivity());

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments leave both values at -1; an isTeacher of -1 takes the non-teacher
            // branches, because only 1 selects the teacher keys.
            teacherId = arguments.getInt("xt_intent_teacher_id", -1);
            isTeacher = arguments.getInt("xt_intent_is_teacher", -1);
        }

        // Must exist before super.onCreateView, because setupViews stores the photo list on it and
        // updateSubmitButton reads it.
        homework = new LessonDetail2();
        progressDialog = new UploadingDialogFragment();
        progressDialog.setListener(new UploadingDialogFragment.UploadCancelListener() {
            @Override
            public void onCancel() {
                DialogUtils.showLoading(getActivity());
                // uploader is created only in submitHomework, and this dialog is shown only once
                // an upload has started, so a cancel refers to that upload; status 0 counts as
                // success.
                uploader.deleteUpload(sendTaskId, new NetworkCallback.NetCallback() {
                    @Override
                    public void onResult(int statusCode, String result) {
                        if (statusCode == 0) {
                            sendTaskId = -1;
                            ToastUtils.show(getActivity(), "取消成功");
                        } else {
                            ToastUtils.show(getActivity(), "取消失败");
                        }
                        DialogUtils.dismissLoading();
                    }
                });
            }
        });
        // The base class runs createContentView, bindViews and setupViews here; loadClasses comes
        // afterwards because it needs the list and the adapter that setupViews creates.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        loadClasses();
        return result;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_assignhomework, container, false);
    }

    @Override
    public void bindViews(View contentView) {
        scrollView = (ScrollView) contentView.findViewById(R.id.xtassignhomeworkScrollView);
        titleTxtView = (TextView) contentView.findViewById(R.id.xthomeworkdetailContentTitleTxtView);
        titleEdit = (EditText) contentView.findViewById(R.id.xtassignhomeworkTitleEditTxt);
        contentEdit = (EditText) contentView.findViewById(R.id.xthomeworkdetailContentEditTxt);
        photoGrid = (PhotoGridView) contentView.findViewById(R.id.xthomeworkdetailPhotoGridView);

        classList = (NonScrollListView) contentView.findViewById(R.id.xtassignhomeworkClassListView);
        needCommitCheck = (CheckBox) contentView.findViewById(R.id.xtassignhomeworkNeedCommitCheckBox);
        overallCheck = (CheckBox) contentView.findViewById(R.id.xtassignhomeworkOverallCheckBox);
    }

    @Override
    public void setupViews(View contentView) {

        titleTxtView.setText("作业要求：");
        photoGrid.setFragment(this);
        photoGrid.setMaxCount(getResources().getInteger(R.integer.xt_homework_num_photos));

        ArrayList<String> photos = loadPhotoPaths();

        // loadPhotoPaths returns null, so the homework gets a new empty list; a non-null list lets
        // onActivityResult add to it and lets updateSubmitButton count it.
        if (photos == null) {
            photos = new ArrayList<String>();
        }
        homework.setMaterials(photos);
        photoGrid.setData(homework.getMaterials());
        photoGrid.setOnDeleteClickListener(new PhotoGridView.OnDeleteClickListener() {
            @Override
            public void onDelete(int position, String file) {
                updateSubmitButton();
            }
        });

        // 恢复缓存
        if (isTeacher == 1) {
            cachedTitle = cache.get(teacherTitleKey);
            cachedText = cache.get(teacherTextKey);
        } else {
            cachedTitle = cache.get(studentTitleKey);
            cachedText = cache.get(studentTextKey);
        }

        // default title when no draft is cached
        String text = cachedTitle;
        if (text == null) {
            text = StringUtils.getUserName() + "的作业";
        }
        titleEdit.setText(text);
        // Puts the caret after the restored or default title.
        titleEdit.setSelection(titleEdit.getText().length());
        // The watcher is attached after the first text is set; the updateSubmitButton call at the
        // end of setupViews covers the starting state.
        titleEdit.addTextChangedListener(textWatcher);

        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    DialogUtils.hideSoftInput(view);
                }
            }
        });

        text = cachedText;
        if (text == null) {
            text = "";
        }
        contentEdit.setText(text);
        contentEdit.addTextChangedListener(textWatcher);

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    DialogUtils.hideSoftInput(view);
                }
            }
        });

        classes = new ArrayList<Course>();
        classAdapter = new ClassListAdapter(classes);
        classList.setAdapter(classAdapter);
        // A checked overallCheck means all classes, so the list of single classes is hidden; the
        // listener below applies the same rule on every toggle.
        classList.setVisibility(overallCheck.isChecked() ? View.GONE : View.VISIBLE);

        overallCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                classList.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                // The scroll is posted so that it runs after the visibility change has been
                // applied to the layout.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });

        needCommitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DialogUtils.hideSoftInput(buttonView);
                if (isChecked) {
                    final SharedPreferences pref = getActivity().getSharedPreferences("xt_preferences_config", Context.MODE_PRIVATE);
                    // The preference defaults to 1, and 1 means the hand-in hint appears each time
                    // the box is checked; onConfirm stores 0 so the hint stops appearing, and
                    // onCancel stores 1 so it keeps appearing.
                    if (pref.getInt("xt_preferences_key_need_to_hand_in", 1) != 0) {
                        new ConfirmDialog().showDialog(getFragmentManager(), "", getString(R.string.xt_alert_need_to_hand_in),
                                new String[]{getString(R.string.xt_never_shown), getString(R.string.xt_i_know)},
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        pref.edit().putInt("xt_preferences_key_need_to_hand_in", 0).commit();
                                    }

                                    @Override
                                    public void onCancel() {
                                        pref.edit().putInt("xt_preferences_key_need_to_hand_in", 1).commit();

                                    }
                                });

                    }
                }
            }
        });

        updateSubmitButton();
    }

    /**
     * An empty field removes its key instead of storing an empty string, so the next setup falls
     * back to the user-name default title and an empty body.
     */
    private void saveDraft() {
        String text = titleEdit.getText().toString();

        if (!TextUtils.isEmpty(text)) {
            if (isTeacher == 1) {
                cache.put(teacherTitleKey, text);
            } else {
                cache.put(studentTitleKey, text);
            }
        } else {
            if (isTeacher == 1) {
                cache.remove(teacherTitleKey);
            } else {
                cache.remove(studentTitleKey);
            }
        }


        text = contentEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (isTeacher == 1) {
                cache.put(teacherTextKey, text);
            } else {
                cache.put(studentTextKey, text);
            }
        } else {
            if (isTeacher == 1) {
                cache.remove(teacherTextKey);
            } else {
                cache.remove(studentTextKey);
            }
        }
    }

    /**
     * Removes both draft keys of the current role after a successful publish.
     */
    private void clearDrafts() {
        if (isTeacher == 1) {
            cache.remove(teacherTitleKey);
            cache.remove(teacherTextKey);
        } else {
            cache.remove(studentTitleKey);
            cache.remove(studentTextKey);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs on every view teardown, including leaving the screen without publishing, so unsent
        // text is kept for next time.
        if (!skipSave) {
            saveDraft();
        }
        skipSave = false;
        super.onDestroyView();
    }

    private ArrayList<String> loadPhotoPaths() {
        ArrayList<String> photoPaths = null;

        return photoPaths;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Camera result: ImagePicker works out the saved file from resultCode, and a null path
            // leaves the homework unchanged.
            case 8194:
                String path = ImagePicker.onCaptureResult(getActivity(), resultCode);
                if (path != null) {
                    homework.getMaterials().add(path);
                    updateSubmitButton();
                    photoGrid.refresh();
                }
                break;

            // Gallery result: the path comes from the returned Intent, so null data is skipped;
            // after an add, the submit button is re-checked and the grid is refreshed.
            case 8193:
                if (data != null) {
                    path = ImagePicker.getPathFromUri(getActivity(), data);
                    if (path != null) {
                        homework.getMaterials().add(path);
                        updateSubmitButton();
                        photoGrid.refresh();
                    }
                }
                break;
        }
    }

    private void loadClasses() {
        // The request helper is created once and reused on later loads.
        if (teacherRequest == null) {
            teacherRequest = new TeacherRequest(getActivity(), this);
        }
        // Passes the same classes list that the adapter shows; the callback notifies the adapter
        // only on status 0.
        teacherRequest.requestTeacherClasses(teacherId, classes, new ApiCallback.RequestCallback() {
            @Override
            public void onResult(int statusCode, String responseString) {
                if (statusCode == 0) {
                    classAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Enabled only when the title is non-empty and the text or at least one photo is present.
     * Example: title "Math", empty text and one photo give enabled; an empty title with text gives
     * disabled. Returns early while no action bar is available.
     */
    private void updateSubmitButton() {
        if (getActionBar() == null) {
            return;
        }
        if (!TextUtils.isEmpty(titleEdit.getText()) &&
                (!TextUtils.isEmpty(contentEdit.getText())
                        || (homework.getMaterials() != null && homework.getMaterials().size() != 0))) {
            getActionBar().getRightButton().setEnabled(true);
        } else {
            getActionBar().getRightButton().setEnabled(false);
        }
    }

    private void submitHomework() {

        homework.setTitle(titleEdit.getText().toString());
        homework.setSummary(contentEdit.getText().toString());
        // setPageCount gets 0 when hand-in is checked and 1 otherwise, and setDuration gets
        // teacherId.
        homework.setPageCount(needCommitCheck.isChecked() ? 0 : 1);
        homework.setDuration(teacherId);
        ArrayList<Integer> selectedIds = classAdapter.selectedClassIds();
        // null is stored when all classes are targeted; otherwise the term ids of the checked
        // rows.
        homework.setPageNumbers(overallCheck.isChecked() ? null : selectedIds);


        // A new UploadHelper is made for each submit; the progress dialog's cancel handler uses
        // this instance together with sendTaskId.
        uploader = new UploadHelper(getActivity());
        startUpload(homework);
    }

    public void confirmSubmit() {
        ArrayList<Integer> selectedIds = classAdapter.selectedClassIds();
        // With all classes unchecked and no class ticked, publishing is refused with a toast;
        // otherwise an analytics event is logged and the confirmation decides whether
        // submitHomework runs.
        if (!overallCheck.isChecked() && (selectedIds == null || selectedIds.size() == 0)) {
            ToastUtils.show(getActivity(), "需要至少选中1个班级");
        } else {
            AnalyticsUtils.onEvent(getActivity(), isTeacher == 1 ? "教师发布作业页面" : "学生发布作业页面", "【发布】点击");
            confirmDialog.showConfirmation(getFragmentManager(), "", getString(R.string.xt_confirmation_assign), new ConfirmationDialog.ConfirmationListener() {
                @Override
                public void onConfirm() {
                    submitHomework();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }


    private void startUpload(LessonDetail2 homework) {
        sendTaskId = uploader.uploadHomework(homework, new UploadHelper.UploadListener() {
            // Number of upload parts finished so far, counted in onProgress when a part reports
            // currentSize equal to totalSize.
            private int completedFiles = 0;
            /** Each file's upload starts, but the dialog is shown once per homework. */
            private boolean dialogShown = false;

            @Override
            public void onStart() {
                if (!dialogShown) {
                    dialogShown = true;
                    progressDialog.show(getFragmentManager(), "");
                }
            }

            @Override
            public void onComplete(Object result) {
                // Drafts are cleared before the activity check, so they are gone even if the
                // screen has already closed.
                clearDrafts();
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                ToastUtils.show(getActivity(), "发布成功");
                Intent intent = new Intent("xt_broadcast_local_everyday_update");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                // Set before finish so that the onDestroyView that follows skips saveDraft and
                // does not bring back the cleared draft.
                skipSave = true;
                getActivity().finish();
            }

            @Override
            public void onCancelled() {
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, String errorString) {
                ToastUtils.show(getActivity(), errorString);
                progressDialog.dismiss();
            }

            @Override
            public void onIdAssigned(String id) {
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                if (progressDialog.isAdded()) {
                    if (homework.getMaterials() == null || homework.getMaterials().size() == 0) {
                        // Without photos the percentage is current over total: 300 of 1200 bytes
                        // gives 25.
                        int progress = (int) ((Float.valueOf(currentSize) / Float.valueOf(totalSize)) * 100);
                        progressDialog.setProgress(progress);
                    } else {
                        // With n photos the bar is split into n + 1 equal shares, the finished
                        // shares plus the share of the current part. Example: 2 photos,
                        // completedFiles 1, 50 of 100 bytes: 50/3 ≈ 16.7 plus 100/3 ≈ 33.3 gives
                        // 50.
                        float selfProgress = (Float.valueOf(currentSize) / Float.valueOf(totalSize) * 100) / (homework.getMaterials().size() + 1);
                        float totalProgress = (Float.valueOf(completedFiles * 100)) / (homework.getMaterials().size() + 1);
                        progressDialog.setProgress((int) (selfProgress + totalProgress));
                        // A part that reaches its total is added to completedFiles only after this
                        // report, so it counts toward the following reports.
                        if (currentSize == totalSize) {
                            completedFiles++;
                        }
                    }

                }
            }

        });
    }

    @Override
    public String getTitle() {
        // The same role-based page name as the analytics event in confirmSubmit.
        return isTeacher == 1 ? "教师发布作业页面" : "学生发布作业页面";
    }

    /**
     * Lists the classes and keeps the term ids of checked rows in selectedIds; selectedClassIds
     * returns that list itself, so later checks change what callers hold.
     */
    private static class ClassListAdapter extends BaseRecordAdapter<ClassViewHolder> {
        private List<Course> classes;
        private ArrayList<Integer> selectedIds;

        public ClassListAdapter(List rows) {
            super(rows);
            classes = rows;
            selectedIds = new ArrayList<Integer>();
        }

        @Override
        public ClassViewHolder createViewHolder(ViewGroup parent) {
            return new ClassViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xt_cell_assignhomework_class_list, parent, false));
        }

        @Override
        public void bindViewHolder(final ClassViewHolder holder, final int position) {
            holder.className.setText(classes.get(position).getLabel());
            holder.selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedIds.add(Integer.valueOf(classes.get(position).getTermId()));
                    } else {
                        // Integer.valueOf makes remove match by value through remove(Object),
                        // instead of treating the id as a list index.
                        selectedIds.remove(Integer.valueOf(classes.get(position).getTermId()));
                    }
                    // Marks the label as selected to match the check box.
                    holder.className.setSelected(isChecked);
                }
            });
        }

        public ArrayList<Integer> selectedClassIds() {
            return selectedIds;
        }

        private boolean contains(ArrayList<Integer> selectedIds, int id) {
            for (Integer e : selectedIds) {
                if (e == id) {
                    return true;
                }
            }

            return false;
        }
    }

    private static class ClassViewHolder extends BaseRecordAdapter.BaseViewHolder {
        public TextView className;
        public CheckBox selectCheck;

        public ClassViewHolder(View itemView) {
            super(itemView);
            className = (TextView) itemView.findViewById(R.id.xtcellassignhomeworkclasslistClassTxtView);
            selectCheck = (CheckBox) itemView.findViewById(R.id.xtxtcellassignhomeworkclasslistCheckBox);
        }
    }
}
