/*
 * Lets a user write a comment on a moment and post it, then hands the result back to the calling
 * activity. onCreate reads the caller's role from the arguments, and createContentView and
 * setupViews use it to pick the layout and the action-bar control that acts as submit: the right
 * button for teachers, the right text otherwise. A text watcher keeps a character counter and the
 * submit control's enabled state in step with the input. On submit, the moment id comes from the
 * arguments and the comment target from data cached in UserInfoStore. A successful post sets
 * RESULT_OK with the moment id, list position and text, and finishes the activity.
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

import com.neusoft.neuchild.api.ApiCallback.RequestCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

public class CommentMomentFragment extends ActionBarFragment {

    /**
     * Set once in onCreate; every role-dependent choice in this fragment reads it through
     * isTeacher.
     */
    private CommentRole role;
    private EditText commentInput;
    private TextView countText;
    /**
     * Created on the first submit and reused for later submits.
     */
    private TeacherRequest requester;

    private View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The clicked control stays disabled while the request is in flight so a second tap
            // cannot post the same comment twice; every early return below turns it back on.
            v.setEnabled(false);
            DeviceUtils.hideKeyboard(getActivity());
            DialogUtils.showLoading(getActivity());
            if (getArguments() == null) {
                DialogUtils.dismissLoading();
                v.setEnabled(true);
                return;
            }
            int momentId = getArguments().getInt("xt_intent_moment_id", 0);
            // Read without a default, so a missing key yields 0; it is only passed back to the
            // caller alongside the comment.
            final int position = getArguments().getInt("xt_moment_position_in_list");
            // A moment id of 0 is the default used when the argument is absent, so nothing is
            // posted.
            if (momentId == 0) {
                DialogUtils.dismissLoading();
                v.setEnabled(true);
                return;
            }
            int commentTarget = getCommentTargetId();
            // -1 means no cached book or lesson record was found for the current role, see
            // getCommentTargetId.
            if (commentTarget == -1) {
                DialogUtils.dismissLoading();
                v.setEnabled(true);
                return;
            }
            final int id = momentId;
            final String content = commentInput.getText().toString().trim();

            if (requester == null) {
                requester = new TeacherRequest(getActivity(), CommentMomentFragment.this);
            }
            DialogUtils.showLoading(getActivity());
            requester.postComment(
                    "r",
                    momentId + "",
                    content,
                    isTeacher() ? Role.TEACHER : Role.STUDENT,
                    commentTarget,
                    -1, false, new RequestCallback() {

                @Override
                public void onResult(int result, String msg) {
                    // Left disabled on success because the activity is about to finish; re-enabled
                    // on any non-zero result so the user can retry.
                    v.setEnabled(result != 0);
                    DialogUtils.dismissLoading();
                    if (result == 0) {
                        Intent inte = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("xt_intent_moment_id", id);
                        bundle.putInt("xt_moment_position_in_list", position);
                        bundle.putString("xt_moment_comment_text", content);
                        inte.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, inte);
                        getActivity().finish();
                    }
                }
            });
        }
    };

    private boolean isTeacher() {
        return role == CommentRole.TEACHER;
    }

    // 评论者身份
    public enum CommentRole {

        // 学生
        STUDENT,
        // 老师
        TEACHER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than Role.TEACHER, including a missing one, makes the commenter a
        // student.
        Role role = (Role) getArguments().getSerializable("xt_intent_role_type");
        this.role = role == Role.TEACHER ? CommentRole.TEACHER : CommentRole.STUDENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(
                isTeacher() ? R.layout.xt_fragment_comment_moment_teacher : R.layout.xt_fragment_comment_moment_student,
                container, false);
    }

    @Override
    protected void bindViews(View view) {
        commentInput = (EditText) view.findViewById(R.id.xtpostmomentEditTxt);
        countText = (TextView) view.findViewById(R.id.xtpostmomentCountTxt);
    }

    @Override
    protected void setupViews(View view) {

        // Shows the starting length against the limit from StringUtils; the watcher below
        // refreshes it on each edit.
        countText.setText(getResources().getString(R.string.xt_edit_moment_text_count,
                commentInput.getText().length(), StringUtils.getMaxTextLength(getActivity())));
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countText.setText(getResources().getString(R.string.xt_edit_moment_text_count, s.length(),
                        StringUtils.getMaxTextLength(getActivity())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit so input made only of whitespace never leaves submit
                // enabled.
                updateSubmitState();
            }
        });

        // Called once here so an empty input starts with submit disabled.
        updateSubmitState();
        if (getActionBar() != null) {
            if (isTeacher()) {
                getActionBar().getRightButton().setOnClickListener(submitListener);
            } else {
                getActionBar().getRightText().setOnClickListener(submitListener);
            }
        }
    }

    private void updateSubmitState() {
        if (getActionBar() != null) {
            // Trimming means input made only of spaces or line breaks counts as empty.
            setSubmitEnabled(!TextUtils.isEmpty(commentInput.getText().toString().trim()));
        }
    }

    private void setSubmitEnabled(boolean enabled) {
        if (getActionBar() != null) {
            if (isTeacher()) {
                getActionBar().getRightButton().setEnabled(enabled);
            } else {
                getActionBar().getRightText().setEnabled(enabled);
            }
        }
    }

    /**
     * Teachers comment against the author value of the cached BookInfo, converted with
     * DeviceUtils.toInt; students against the subject id of the cached LessonDetail. Returns -1
     * when the relevant record is not stored.
     */
    private int getCommentTargetId() {
        int commentTarget = -1;
        if (isTeacher()) {
            BookInfo bookInfo = new UserInfoStore(getActivity()).loadBookInfo();
            if (bookInfo != null) {
                commentTarget = DeviceUtils.toInt(bookInfo.getAuthor());
            }

        } else {
            LessonDetail lesson = new UserInfoStore(getActivity()).loadLessonDetail();
            if (lesson != null) {
                commentTarget = lesson.getSubjectId();
            }
        }
        return commentTarget;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
