/*
 * Lets the user write a homework response or view a finished one, kept as a single list of records
 * shown in a RecyclerView. The list starts with a LessonDetail2. Next, when the response is
 * editable or complete, comes a TagGroup holding the typed text and picture paths, followed by any
 * chosen CompositionInfo and Record entries. While the response is being edited, the list is
 * restored from and saved to CacheManager under a key built from the homework and student ids, and
 * pictures and selections returned through onActivityResult are merged into it. loadContent
 * fetches the homework detail and builds the adapter on success; confirmSubmit leads to
 * submitHomework, which uploads everything and shows progress in a dialog.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.net.NetworkCallback;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.homework.ResponseListAdapter;
import com.neusoft.neuchild.xuetang.teacher.common.ImagePicker;
import com.neusoft.neuchild.xuetang.teacher.data.BaseRecord;
import com.neusoft.neuchild.xuetang.teacher.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail2;
import com.neusoft.neuchild.xuetang.teacher.data.Record;
import com.neusoft.neuchild.xuetang.teacher.data.TagGroup;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;
import com.neusoft.neuchild.xuetang.teacher.network.UploadHelper;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

import java.util.ArrayList;

public class HomeworkResponseFragment extends ActionBarFragment {
    private TagGroup homework;

    private ArrayList<BaseRecord> items;

    private ResponseListAdapter adapter;

    /**
     * Id returned by uploadFinishedWork. The dialog's cancel path uses it to delete the running
     * upload; -1 means there is none.
     */
    private int uploadRequestId = -1;

    private RecyclerView recyclerView;

    private ImageButton attachButton;

    private UploadHelper uploader;

    private CacheManager draftCache;

    private int homeworkId;

    private int studentId;

    private int classId;

    private String title;

    private UploadingDialogFragment uploadDialog;

    private ArrayList<Record> records;

    private ArrayList<CompositionInfo> compositions;

    private ConfirmationDialog confirmDialog;

    private TeacherRequest teacherRequest;

    /**
     * Set after a successful upload so that onDestroyView does not write the just-removed draft
     * back to the cache. It is reset there after each use.
     */
    private boolean skipCacheSave = false;

    private boolean isComplete;

    private boolean fromTeacher;

    /**
     * The draft key is this prefix, then homeworkId, a dot and studentId. Homework 12 and student
     * 7 give "CacheHomeworkHandIn.12.7".
     */
    private final String cacheKeyPrefix = "CacheHomeworkHandIn.";

    private String studentName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        confirmDialog = new ConfirmationDialog();
        draftCache = CacheManager.getInstance(getActivity());
        // The ids are read before loadDraft because the draft key depends on homeworkId and
        // studentId. Missing ints default to -1.
        if (getArguments() != null) {
            isComplete = getArguments().getBoolean("xt_intent_homework_complete", false);
            homeworkId = getArguments().getInt("xt_intent_homeworks_id", -1);
            studentId = getArguments().getInt("xt_intent_student_id", -1);
            studentName = getArguments().getString("xt_intent_student_name");
            classId = getArguments().getInt("xt_intent_class_id", -1);
            title = getArguments().getString("xt_intent_title", "作业");
            fromTeacher = getArguments().getBoolean("xt_intent_message_from_teacher", false);
        }
        // items must exist before updateRightButton and loadContent below, which read its first
        // two entries.
        loadDraft();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        uploadDialog = new UploadingDialogFragment();
        uploadDialog.setListener(new UploadingDialogFragment.UploadCancelListener() {

            @Override
            public void onCancel() {
                DialogUtils.showLoading(getActivity());
                // Sends deleteUpload with the stored request id. Only a reported success clears
                // the id back to -1.
                uploader.deleteUpload(uploadRequestId, new NetworkCallback.NetCallback() {

                    @Override
                    public void onResult(int errId, String errInfo) {
                        if (errId == 0) {
                            uploadRequestId = -1;
                            ToastUtils.show(getActivity(), "取消成功");
                        } else {
                            ToastUtils.show(getActivity(), "取消失败");
                        }
                        DialogUtils.dismissLoading();
                    }
                });
            }
        });
        updateRightButton();
        loadContent();
        return view;
    }

    private void loadDraft() {
        ArrayList<BaseRecord> list = null;
        // A draft is read only for an editable response. Complete or teacher-sent responses always
        // start from fresh items.
        if (!isComplete && !fromTeacher) {
            list = readCachedItems();
        }
        if (list != null) {
            items = list;
            if (items == null) {
                items = new ArrayList<BaseRecord>();
            }
            if (items.size() == 0) {
                initDraftItems();
            } else {
                // A non-empty cached list is assumed to follow the draft layout: a LessonDetail2
                // at index 0 and the TagGroup at index 1. Null materials and tags are replaced
                // with empty lists so that later add calls work.
                if (((LessonDetail2) items.get(0)).getMaterials() == null) {
                    ((LessonDetail2) items.get(0)).setMaterials(new ArrayList<String>());
                }
                homework = (TagGroup) items.get(1);
                if (homework.getTags() == null) {
                    homework.setTags(new ArrayList<String>());
                }
            }
        } else {
            items = new ArrayList<BaseRecord>();
            initDraftItems();
        }
    }

    /**
     * Index 0 is always a LessonDetail2. A TagGroup is added at index 1 when the response is
     * not from the teacher or is complete; otherwise homework stays unset.
     */
    private void initDraftItems() {
        items.add(0, new LessonDetail2());
        ((LessonDetail2) items.get(0)).setMaterials(new ArrayList<String>());
        if (!fromTeacher || isComplete) {
            homework = new TagGroup();
            items.add(1, homework);
            homework.setTags(new ArrayList<String>());
        }
    }

    @Override
    public void onDestroyView() {
        // Every response that is not complete is written back under its draft key. Materials are
        // emptied first, so the saved list holds none of them. The save is skipped once, right
        // after a completed upload.
        if (!isComplete) {
            if (((LessonDetail2) items.get(0)).getMaterials() != null) {
                ((LessonDetail2) items.get(0)).getMaterials().clear();
            }
            if (!skipCacheSave) {
                draftCache.put(cacheKeyPrefix + homeworkId + "." + studentId, items);
            }
            skipCacheSave = false;
        }
        super.onDestroyView();
    }

    private ArrayList<BaseRecord> readCachedItems() {
        Object cacheObj = draftCache.get(cacheKeyPrefix
                + homeworkId + "." + studentId);
        // Anything in the cache other than an ArrayList, including no entry at all, yields null.
        // The elements are cast to BaseRecord unchecked.
        if (cacheObj instanceof ArrayList && cacheObj != null) {
            return (ArrayList<BaseRecord>) cacheObj;
        }
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_homework_response, container,
                false);
    }

    @Override
    public void bindViews(View view) {
        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        }
        recyclerView = (RecyclerView) view
                .findViewById(R.id.xthomeworkresponseRecyclerView);
        attachButton = (ImageButton) view.findViewById(R.id.xthomeworkresponseAttachImgBtn);
        // Pictures and selections can be attached only to an editable response.
        attachButton.setVisibility(!isComplete && !fromTeacher ? View.VISIBLE : View.GONE);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.playClickSound(v.getContext());
                AttachDialogFragment attachDialog = AttachDialogFragment.newInstance();
                // Makes this fragment the dialog's target, with request code 0.
                attachDialog.setTargetFragment(HomeworkResponseFragment.this, 0);
                attachDialog.show(getFragmentManager(), "");
            }
        });
    }

    @Override
    public void setupViews(View view) {
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Adds the picture path read from the returned intent to the homework tags; an empty
            // path is ignored. clearPhotos runs only once loadContent has built the adapter.
            case 8193:
                if (data != null) {
                    String result = ImagePicker.getPathFromUri(getActivity(), data);
                    if (!TextUtils.isEmpty(result)) {
                        homework.getTags().add(result);
                        updateRightButton();
                        if (adapter != null) {
                            adapter.clearPhotos();
                        }
                    }
                }
                break;

            case 8194:
                // This case gets its path from ImagePicker.onCaptureResult using the result code
                // rather than the intent, so it runs even when data is null.
                String result = ImagePicker.onCaptureResult(getActivity(), resultCode);
                if (result != null) {
                    homework.getTags().add(result);
                    updateRightButton();
                    if (adapter != null) {
                        adapter.clearPhotos();
                    }
                }
                break;

            case 8209:
                if (data != null) {
                    ArrayList<CompositionInfo> selectedComposition = data
                            .getParcelableArrayListExtra("xt_selected_item");
                    if (selectedComposition != null) {
                        // Merges selected compositions without duplicates, matched by composition
                        // id, adding new ones at the end. If items already hold ids 3 and 5 and
                        // the selection is 5 and 8, only 8 is added.
                        for (CompositionInfo composition : selectedComposition) {
                            boolean found = false;
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) instanceof CompositionInfo
                                        && ((CompositionInfo) items.get(i)).getCompositionId() ==
                                        composition.getCompositionId()) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                items.add(composition);
                            }
                        }
                        updateRightButton();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 8210:
                if (data != null) {
                    ArrayList<Record> selectedRecord = data
                            .getParcelableArrayListExtra("xt_selected_item");
                    if (selectedRecord != null) {
                        // Records are deduplicated the same way, matched on getGrade.
                        for (Record record : selectedRecord) {
                            boolean found = false;
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) instanceof Record
                                        && ((Record) items.get(i)).getGrade() ==
                                        record.getGrade()) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                items.add(record);
                            }
                        }
                        updateRightButton();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * The action bar's right text is disabled only when the name is empty, there are no pictures
     * and items hold nothing past the first two entries. Three items, for example one added
     * composition, enable it even with no text. The fromTeacher guard also keeps homework from
     * being read: an incomplete teacher-sent response never sets it.
     */
    private void updateRightButton() {
        if (!fromTeacher && !isComplete && getActionBar() != null) {
            if ((TextUtils.isEmpty(homework.getName())) &&
                    (homework.getTags() == null || homework.getTags().size() == 0) &&
                    items.size() <= 2) {
                // no response
                getActionBar().getRightText().setEnabled(false);
            } else {
                getActionBar().getRightText().setEnabled(true);
            }
        }
    }

    private void loadContent() {
        if (teacherRequest == null) {
            teacherRequest = new TeacherRequest(getActivity(), this);
        }
        // The request fills the LessonDetail2 at index 0. For a complete response it also fills
        // the TagGroup at index 1 and the records and compositions lists created inline here,
        // which are null otherwise.
        teacherRequest.requestHomeworkDetail(homeworkId, studentId, classId, (LessonDetail2) items.get(0),
                isComplete ? (TagGroup) items.get(1) : null,
                isComplete ? (records = new ArrayList<Record>()) : null,
                isComplete ? (compositions = new ArrayList<CompositionInfo>()) : null,
                new ApiCallback.RequestCallback() {
                    @Override
                    public void onResult(int i, String s) {
                        // The adapter is built only when the result code is 0; until then the
                        // onActivityResult branches skip their adapter refresh.
                        if (i == 0) {
                            if (!isComplete) {
                                // Editable mode gets the photo and delete listeners, plus a text
                                // watcher that copies each edit into the homework name and
                                // rechecks the right button.
                                adapter = new ResponseListAdapter(items, HomeworkResponseFragment.this,
                                        studentName, studentId, photoListener, deleteListener,
                                        new TextWatcher() {
                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                homework.setName(s.toString());
                                                updateRightButton();
                                            }
                                        });
                            } else {
                                // Appends the fetched records and compositions after the first two
                                // entries. The TagGroup is then dropped if it holds neither text
                                // nor pictures, so an empty answer shows no row.
                                items.addAll(records);
                                items.addAll(compositions);
                                TagGroup extraHomowrk = (TagGroup) items.get(1);
                                if (TextUtils.isEmpty(extraHomowrk.getName()) && (extraHomowrk.getTags() == null || extraHomowrk
                                        .getTags().size() == 0)) {
                                    items.remove(1);
                                }

                                adapter = new ResponseListAdapter(items,
                                        HomeworkResponseFragment.this, studentName, studentId);
                            }
                            recyclerView.setAdapter(adapter);
                        }
                    }
                });
    }

    private PhotoGridView.OnDeleteClickListener photoListener = new PhotoGridView.OnDeleteClickListener() {

        // Deleting a photo from the grid makes no change to items here.
        @Override
        public void onDelete(int position, String entity) {
        }
    };

    private ResponseListAdapter.ItemSelectListener deleteListener = new ResponseListAdapter.ItemSelectListener() {

        @Override
        public void onSelect(BaseRecord item) {
            // Removes the first entry equal to the chosen item, then rebinds the whole list.
            items.remove(item);
            adapter.notifyDataSetChanged();
        }
    };

    private void submitHomework() {
        if (uploader == null) {
            uploader = new UploadHelper(getActivity());
        }
        // Joins composition ids and record grades with '|' and strips the trailing bar, so
        // compositions 3 and 8 give "3|8". With no entries of a kind, its string stays empty.
        StringBuilder compositionIds = new StringBuilder();
        StringBuilder recordGrammars = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof CompositionInfo) {
                compositionIds.append(((CompositionInfo) items.get(i)).getCompositionId()).append('|');
            } else if (items.get(i) instanceof Record) {
                recordGrammars.append(((Record) items.get(i)).getGrade()).append('|');
            }
        }
        if (compositionIds.length() > 0) {
            compositionIds.deleteCharAt(compositionIds.length() - 1);
        }
        if (recordGrammars.length() > 0) {
            recordGrammars.deleteCharAt(recordGrammars.length() - 1);
        }
        // The returned id is kept so that the upload dialog's cancel can delete this upload.
        uploadRequestId = uploader.uploadFinishedWork(homeworkId, studentId, homework,
                compositionIds.toString(), recordGrammars.toString(),
                new UploadHelper.UploadListener() {
                    // Counts the files whose progress reached loaded == total, used to offset the
                    // overall percentage.
                    private int completedPages = 0;
                    /** Each picture's upload starts, but the dialog is shown once per hand-in. */
                    private boolean dialogShown = false;

                    @Override
                    public void onComplete(Object date) {
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(), "上传成功");
                        }
                        uploadDialog.dismiss();
                        // Set before the activity finishes so that onDestroyView does not save the
                        // draft removed below. The result hands the homework id back with
                        // RESULT_OK.
                        skipCacheSave = true;
                        if (!isComplete) {
                            draftCache.remove(cacheKeyPrefix + homeworkId
                                    + "." + studentId);
                        }
                        if (getActivity() != null) {
                            Intent i = new Intent();
                            i.putExtra("xt_intent_homeworks_id", homeworkId);
                            getActivity().setResult(Activity.RESULT_OK, i);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onStart() {
                        // The flag belongs to this listener instance, so each call to
                        // submitHomework can show the dialog once.
                        if (!dialogShown) {
                            dialogShown = true;
                            uploadDialog.show(getFragmentManager(), "");
                        }
                    }

                    @Override
                    public void onProgress(long loaded, long total) {
                        // Progress reports are ignored while the dialog is not added.
                        if (uploadDialog.isAdded()) {
                            // Without pictures the single upload maps straight to a percentage:
                            // 300 of 600 bytes gives 50.
                            if (homework.getTags() == null || homework.getTags().size() == 0) {
                                uploadDialog.setProgress((int) ((Float.valueOf(loaded) / total) * 100));
                            } else {
                                // With pictures the bar is split into tags + 1 equal shares, and
                                // finished files fill whole shares. With 2 tags each share is
                                // 33.3, so the second file half sent (completedPages 1) gives 16.7
                                // + 33.3 = 50. The int cast truncates.
                                float pagePrecentage = (((Float.valueOf(loaded) / total) * 100))
                                        / (homework.getTags().size() + 1);
                                float x = pagePrecentage + Float.valueOf(completedPages * 100) /
                                        (homework.getTags().size() + 1);
                                uploadDialog.setProgress((int) x);
                                // Moves to the next share only when a report shows the whole file
                                // sent.
                                if (loaded == total) {
                                    completedPages++;
                                }
                            }
                        }
                    }

                    @Override
                    public void onIdAssigned(String date) {

                    }

                    @Override
                    public void onFailure(int errId, String errInfo) {
                        // Failure shows a message and, like cancellation, only closes the dialog.
                        // The draft, skipCacheSave and uploadRequestId keep their values.
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(), "作业发布失败，请重新发布");
                        }
                        uploadDialog.dismiss();
                    }

                    @Override
                    public void onCancelled() {
                        uploadDialog.dismiss();
                    }
                });
    }

    /**
     * Public entry point for submitting: shows a confirmation dialog and calls submitHomework only
     * on confirm. Cancelling does nothing.
     */
    public void confirmSubmit() {
        confirmDialog.showConfirmation(getFragmentManager(), "",
                getString(R.string.xt_confirmation_uploading),
                new ConfirmationDialog.ConfirmationListener() {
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
