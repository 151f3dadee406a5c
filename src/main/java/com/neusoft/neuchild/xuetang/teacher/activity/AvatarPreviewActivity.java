/*
 * Previews a local image as a circular avatar and, once it is confirmed, uploads it for the
 * current teacher or student. It then stores the returned URL and hands the local file back to the
 * caller. The role is read from the intent only at confirmation, and the user id comes from
 * UserInfoStore. The upload outcome arrives through UploadHelper.UploadListener callbacks, and
 * every shown path that stops before finishing re-enables the action bar's right text.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.neusoft.neuchild.customerview.CircleImageView;
import android.text.TextUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.UploadHelper;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;

public class AvatarPreviewActivity extends BaseActivity {
    private CircleImageView avatarView;
    private String pictureUrl;
    private Role roleType;
    private UserInfoStore dataStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_avatar_review);
        ActionBarUtils.applyDefaultStyle(getXtActionBar());
        getXtActionBar().setTitle(R.string.xt_preview);
        getXtActionBar().addRightButton(R.string.xt_comfirmation).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled to block repeat uploads. It is re-enabled whenever the upload ends
                        // or does not start.
                        v.setEnabled(false);
                        uploadAvatar();
                    }
                });
    }

    @Override
    protected void findViews() {
        avatarView = (CircleImageView) findViewById(R.id.avatarreviewView);
    }

    @Override
    protected void setupViews() {
        avatarView.setBorderColor(getResources().getColor(
                R.color.xt_avatar_border_review));

        avatarView
                .setBorderWidth(getResources().getDimension(R.dimen.xt_avatar_border_review_width));
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The extra holds a local path, and "file:/" is prepended to load it. If the path is
            // missing, nothing is drawn and confirmation later returns early.
            pictureUrl = getIntent().getExtras().getString(
                    "xt_intent_picture_url");
            if (pictureUrl != null)
                ImageLoader.getInstance().displayImage("file:/" + pictureUrl, avatarView,
                        ImageLoader.ImageType.NONE);
        }
    }

    /**
     * Returns the id of the current user for the role, or -1 if unknown.
     */
    private int getCurrentUserId() {
        int avatarId = -1;
        // For teachers the id is parsed from BookInfo's author string with DeviceUtils.toInt. For
        // students it is LessonDetail's subject id. Any other role, such as NONE, keeps -1.
        switch (roleType) {
            case TEACHER:
                BookInfo mBookInfo = dataStore.loadBookInfo();
                if (mBookInfo != null) {
                    avatarId = DeviceUtils.toInt(mBookInfo
                            .getAuthor());
                }
                break;
            case STUDENT:
                LessonDetail lessonDetail = dataStore.loadLessonDetail();
                if (lessonDetail != null) {
                    avatarId = lessonDetail.getSubjectId();
                }
                break;
        }
        return avatarId;
    }

    /**
     * This runs from onComplete, which casts obj to String, so the upload has to report the avatar
     * URL as a string.
     */
    private void finishWithAvatar(String fileUrl) {
        getXtActionBar().getRightText().setEnabled(true);
        DialogUtils.dismissLoading();
        switch (roleType) {
            case TEACHER:
                BookInfo mBookInfo = dataStore.loadBookInfo();
                // Teachers keep the uploaded URL in BookInfo's cover field and students in
                // LessonDetail's teacherName field, the same fields AvatarViewActivity reads.
                if (mBookInfo != null) {
                    mBookInfo.setCover(fileUrl);
                    dataStore.saveBookInfo(mBookInfo);
                }
                break;
            case STUDENT:
                LessonDetail lessonDetail = dataStore.loadLessonDetail();
                if (lessonDetail != null) {
                    lessonDetail.setTeacherName(fileUrl);
                    dataStore.saveLessonDetail(lessonDetail);
                }
                break;
        }
        Intent intent = new Intent();
        // The result carries the local file URI, not the uploaded URL, and AvatarViewActivity
        // displays this string directly.
        intent.setData(Uri.parse("file:/" + pictureUrl));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void uploadAvatar() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            roleType = (Role) getIntent().getExtras().getSerializable(
                    "xt_intent_role_type");
        }
        if (roleType == null) {
            throw new IllegalArgumentException("必须指定RoleType");
        }
        if (TextUtils.isEmpty(pictureUrl)) {
            getXtActionBar().getRightText().setEnabled(true);
            return;
        }
        // The store is created here, so getCurrentUserId and finishWithAvatar depend on this line
        // having run first.
        dataStore = new UserInfoStore(activity);
        int avatarId = getCurrentUserId();
        if (avatarId == -1) {
            getXtActionBar().getRightText().setEnabled(true);
            return;
        }
        // Loading is shown before the upload call, so that any callback can dismiss it.
        DialogUtils.showLoading(activity);
        int taskId = -1;
        taskId = new UploadHelper(activity).uploadAvatar(
                roleType, avatarId, pictureUrl, new UploadHelper.UploadListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long completedSize, long totalSize) {
                    }

                    @Override
                    public void onCancelled() {
                        getXtActionBar().getRightText().setEnabled(true);
                        DialogUtils.dismissLoading();

                    }

                    @Override
                    public void onComplete(Object obj) {
                        finishWithAvatar((String) obj);
                    }

                    @Override
                    public void onIdAssigned(String taskId) {
                    }

                    @Override
                    public void onFailure(int taskId, String message) {
                        // A failure also shows a toast, which cancellation does not.
                        getXtActionBar().getRightText().setEnabled(true);
                        ToastUtils.show(activity, "网络请求失败，请稍后再试。");
                        DialogUtils.dismissLoading();

                    }
                });
        // A returned task id of -1 is treated as the upload not having started, so the control and
        // the loading dialog are reset here.
        if (taskId == -1) {
            getXtActionBar().getRightText().setEnabled(true);
            DialogUtils.dismissLoading();
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
