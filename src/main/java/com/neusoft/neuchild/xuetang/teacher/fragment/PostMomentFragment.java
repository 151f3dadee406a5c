/*
 * Lets a teacher or student write a moment as text, or as text with up to nine pictures, upload
 * it, and keep unsent text as a draft. onCreate picks one of four PostMomentType values from the
 * role argument and whether a picture URL argument is present. That type then picks the layout,
 * the action-bar control that submits, whether the photo grid shows, and the draft key. setupViews
 * wires the character counter, the submit-enabled check, the photo grid and upload cancelling, and
 * restores any draft. Submitting calls UploadHelper.uploadInfo, whose listener drives the progress
 * dialog; on completion the draft is removed and the new moment id is returned to the calling
 * activity. If nothing was published, onDestroyView saves the text as a draft.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neuchild.net.NetworkCallback;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.ImagePicker;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.UploadHelper;
import com.neusoft.neuchild.xuetang.teacher.view.imageselector.PhotoGridView;

import java.util.ArrayList;

public class PostMomentFragment extends ActionBarFragment {
    private EditText contentEdit;
    private TextView countText;
    private PhotoGridView photoGrid;
    /**
     * Set once in onCreate; every later choice of layout, submit control, grid visibility and
     * draft key reads it, so onCreate must run before the view is built.
     */
    private PostMomentType postType;
    /**
     * True for the two text-only types; both picture types make the photo grid and the picture
     * requirement apply.
     */
    private boolean isTextOnly() {
        return postType == PostMomentType.TEACHER_TEXT
                || postType == PostMomentType.STUDENT_TEXT;
    }

    /**
     * True for the two teacher types; the teacher layout and the action bar's right button go with
     * it, while student posts use the right text.
     */
    private boolean isTeacherMoment() {
        return postType == PostMomentType.TEACHER_TEXT
                || postType == PostMomentType.TEACHER_TEXT_PICTURE;
    }

    /**
     * Stays -1 when no stored record is found, and then submitting sends nothing.
     */
    private int currentUserId;
    private UploadHelper momentPoster;
    private UploadingDialogFragment progressDialog;
    /**
     * Stays null for text-only posts; for picture posts it is created in setupViews and given to
     * the photo grid.
     */
    private ArrayList<String> picturePaths;

    /**
     * Prefix for draft cache keys, followed by the post type name and the user id.
     */
    private final String draftPrefix = "CachePostMoment.";
    private String draftKey;

    /**
     * The id returned by uploadInfo, used when the upload is cancelled; -1 when there is none or
     * after a successful cancel.
     */
    private int pendingRequestId = -1;
    
    /**
     * Set by a completed upload so onDestroyView does not save the posted text again as a draft.
     */
    private boolean published = false;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing role and any role other than TEACHER both lead to a student post type.
        Role roleType = args != null ? (Role) args.getSerializable("xt_intent_role_type") : null;
        // The presence of a picture URL string, whatever its value, selects the picture variant.
        if (args != null && args.getString("xt_intent_picture_url") != null) {
            postType = roleType == Role.TEACHER ?
                    PostMomentType.TEACHER_TEXT_PICTURE
                    : PostMomentType.STUDENT_TEXT_PICTURE;
        } else {
            postType = roleType == Role.TEACHER ?
                    PostMomentType.TEACHER_TEXT
                    : PostMomentType.STUDENT_TEXT;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(isTeacherMoment() ? R.layout.xt_fragment_post_moment_teacher
                : R.layout.xt_fragment_post_moment_student, container, false);
    }

    @Override
    protected void bindViews(View root) {
        contentEdit = (EditText) root.findViewById(R.id.xtpostmomentEditTxt);
        countText = (TextView) root.findViewById(R.id.xtpostmomentCountTxt);
        photoGrid = (PhotoGridView) root.findViewById(R.id.xtpostmomentPhotoGridView);
    }

    @Override
    protected void setupViews(View root) {
        // Only picture posts can lose photos, so only they recheck submit state on delete.
        if (!isTextOnly()) {
            photoGrid.setOnDeleteClickListener(new PhotoGridView.OnDeleteClickListener() {
                @Override
                public void onDelete(int index, String imagePath) {
                    updateSubmitState();
                }
            });
        }

        // The counter shows the current length against StringUtils.getMaxMomentLength;
        // onTextChanged below keeps it current.
        countText.setText(this.getResources().getString(R.string.xt_edit_moment_text_count, contentEdit.getText().length(), StringUtils.getMaxMomentLength(getActivity())));

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countText.setText(getResources().getString(R.string.xt_edit_moment_text_count, s.length(), StringUtils.getMaxMomentLength(getActivity())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after each edit because text-only posts need non-blank text to
                // submit.
                updateSubmitState();
            }
        });

        if (isTextOnly()) {
            photoGrid.setVisibility(View.GONE);
        } else {
            // load photos
            picturePaths = new ArrayList<String>();
            photoGrid.setData(picturePaths);
            photoGrid.setFragment(this);
            photoGrid.setMaxCount(9);
            photoGrid.addPhoto(getArguments().getString("xt_intent_picture_url"));
        }

        // Sets the initial enabled state before the user types or adds anything.
        updateSubmitState();

        // The teacher and student layouts use different controls for submit; setSubmitEnabled
        // makes the same choice.
        if (this.getActionBar() != null) {
            if (isTeacherMoment()) {
                this.getActionBar().getRightButton().setOnClickListener(submitListener);
            } else {
                this.getActionBar().getRightText().setOnClickListener(submitListener);
            }
        }

        currentUserId = loadCurrentUserId();

        // For example a teacher text post by user 42 uses "CachePostMoment.TEACHER_TEXT42", so
        // each user and post type keeps a separate draft.
        draftKey = draftPrefix + postType.toString() + currentUserId;

        String draftContent = CacheManager.getInstance(getActivity()).get(draftKey);
        // The restored draft puts the cursor at its end; an empty string is ignored.
        if (draftContent != null && !TextUtils.isEmpty(draftContent)) {
            contentEdit.setText(draftContent);
            contentEdit.setSelection(contentEdit.getText().length());
        }

        momentPoster = new UploadHelper(getActivity());
        progressDialog = new UploadingDialogFragment();
        progressDialog.setListener(new UploadingDialogFragment.UploadCancelListener() {

            @Override
            public void onCancel() {
                // A loading indicator covers the delete request; a code of 0 counts as cancelled
                // and clears pendingRequestId, and any other code keeps it.
                DialogUtils.showLoading(getActivity());
                momentPoster.deleteUpload(pendingRequestId, new NetworkCallback.NetCallback() {

                    @Override
                    public void onResult(int code, String message) {
                        if (code == 0) {
                            pendingRequestId = -1;
                            ToastUtils.show(getActivity(), "取消成功");
                        } else {
                            ToastUtils.show(getActivity(), "取消失败");
                        }

                        DialogUtils.dismissLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Text is cached under draftKey each time the view is destroyed without a completed post,
        // including when it is empty.
        if (!published) {
            CacheManager.getInstance(getActivity())
                    .put(draftKey, contentEdit.getText().toString());
        }
        // Reset so the next view of this fragment saves drafts again.
        published = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 8193 reads a path from the returned intent, request 8194 asks ImagePicker for
        // the captured image path using the result code; a found path is added to the grid and the
        // submit state is rechecked, and other codes are ignored.
        switch (requestCode) {
            case 8193:
                if (data != null) {
                    String picturePath = ImagePicker.getPathFromUri(getActivity(), data);

                    if (!TextUtils.isEmpty(picturePath)) {
                        photoGrid.addPhoto(picturePath);
                        updateSubmitState();
                    }
                }

                break;
            case 8194:
                String imagePath = ImagePicker.onCaptureResult(getActivity(), resultCode);
                if (imagePath != null) {
                    photoGrid.addPhoto(imagePath);
                    updateSubmitState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Text-only posts need trimmed text that is not empty; picture posts need at least one picture
     * path, and their text may be blank.
     */
    private void updateSubmitState() {
        if (this.getActionBar() != null) {
            if ((isTextOnly() && TextUtils.isEmpty(contentEdit.getText().toString().trim()))
                    || (!isTextOnly() && (picturePaths == null || picturePaths.isEmpty()))) {
                setSubmitEnabled(false);
            } else {
                setSubmitEnabled(true);
            }
        }
    }

    private void setSubmitEnabled(boolean b) {
        if (this.getActionBar() != null) {
            if (isTeacherMoment()) {
                this.getActionBar().getRightButton().setEnabled(b);
            } else {
                this.getActionBar().getRightText().setEnabled(b);
            }
        }
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DeviceUtils.hideKeyboard(getActivity());

            // The role sent is taken from the post type, not from the arguments.
            Role roleType = isTeacherMoment() ? Role.TEACHER : Role.STUDENT;

            if (currentUserId != -1) {
                // disable submit button
                v.setEnabled(false);

                String[] pictures = null;

                if (picturePaths != null) {
                    pictures = new String[picturePaths.size()];
                    pictures = picturePaths.toArray(pictures);
                }

                UploadHelper.ContentType target = getPostTarget();

                String temp = contentEdit.getText().toString().trim();
                // Blank text is sent as null.
                String text = TextUtils.isEmpty(temp) ? null : temp;

                // upload
                pendingRequestId = momentPoster.uploadInfo(roleType, currentUserId, target, null, text, pictures, new UploadHelper.UploadListener() {
                    // Counts upload parts whose transfer reached its total; used to offset the
                    // overall progress.
                    private int finishedCount = 0;
                    /** Each upload of the post starts, but the dialog is shown once per post. */
                    private boolean dialogShown = false;

                    @Override
                    public void onStart() {
                        if (!dialogShown) {
                            dialogShown = true;
                            progressDialog.show(getFragmentManager(), "");
                        }
                    }

                    @Override
                    public void onProgress(long transferred, long total) {
                        // Progress arriving while the dialog is not added is dropped.
                        if (progressDialog.isAdded()) {
                            // With no pictures the single transfer maps straight to a percentage.
                            if (picturePaths == null || picturePaths.size() == 0) {
                                progressDialog.setProgress((int) ((Float.valueOf(transferred) / total) * 100));
                            } else {
                                // text and each picture count as equal shares of the total progress
                                float fTemp = (Float.valueOf(transferred) / total) * 100 / (picturePaths.size() + 1);
                                // With two pictures each of the three parts is worth 33.33; when
                                // the second part is half sent (finishedCount 1) the value is 50 /
                                // 3 + 100 / 3, shown as 50.
                                progressDialog.setProgress((int) (fTemp + ((Float.valueOf(finishedCount * 100)) / (picturePaths.size() + 1))));
                                // A part counts as finished once it reports its full size.
                                if (transferred == total) {
                                    finishedCount++;
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        v.setEnabled(true);
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(), "发布成功");
                        }
                        progressDialog.dismiss();

                        // Must be set before the activity finishes so onDestroyView skips saving
                        // the text as a draft.
                        published = true;
                        CacheManager.getInstance(v.getContext())
                                .remove(draftKey);
                        
                        Intent intent = new Intent();
                        // The result is cast to Integer as the new moment id and returned to the
                        // calling activity with RESULT_OK.
                        intent.putExtra("xt_intent_moment_id", (Integer) result);
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onCancelled() {
                        v.setEnabled(true);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int netCode, String message) {
                        v.setEnabled(true);
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(), "发布失败，请重新发布");
                        }

                        progressDialog.dismiss();
                    }

                    @Override
                    public void onIdAssigned(String sessionId) {

                    }
                });
            }
        }
    };

    /**
     * Teacher posts use the stored BookInfo author converted by DeviceUtils.toInt, student posts
     * the LessonDetail subject id; a missing record gives -1.
     */
    private int loadCurrentUserId() {
        int userId = -1;
        if (isTeacherMoment()) {
            BookInfo bookInfo = new UserInfoStore(getActivity()).loadBookInfo();
            if (bookInfo != null) {
                userId = DeviceUtils.toInt(bookInfo.getAuthor());
            }
        } else {
            LessonDetail detail = new UserInfoStore(getActivity()).loadLessonDetail();
            if (detail != null) {
                userId = detail.getSubjectId();
            }
        }

        return userId;
    }

    /**
     * The NONE default is always overwritten: TEXT_ONLY for text types, PIC for picture types.
     */
    private UploadHelper.ContentType getPostTarget() {
        UploadHelper.ContentType target = UploadHelper.ContentType.NONE;
        target = isTextOnly() ? UploadHelper.ContentType.TEXT_ONLY
                : UploadHelper.ContentType.PIC;

        return target;
    }

    /**
     * Role times content: each role has a text-only type and a text-with-picture type.
     */
    public enum PostMomentType {
        STUDENT_TEXT,
        STUDENT_TEXT_PICTURE,
        TEACHER_TEXT,
        TEACHER_TEXT_PICTURE
    }

}
