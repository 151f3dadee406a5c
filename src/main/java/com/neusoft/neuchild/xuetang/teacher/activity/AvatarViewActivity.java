/*
 * Shows the current user's avatar and lets them replace it. The menu button opens
 * SelectPhotoDialog with the current URL, picked or captured images go to AvatarPreviewActivity,
 * and a confirmed preview is then displayed here. The role in the launch intent decides which
 * stored record supplies the URL and which placeholder image type is used. Request code 8195 links
 * the preview launch to its result.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Gender;
import com.neusoft.neuchild.xuetang.teacher.common.ImagePicker;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.fragment.SelectPhotoDialog;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;

public class AvatarViewActivity extends BaseActivity {
    private CircleImageView avatarView;
    private Role roleType;
    private UserInfoStore dataStore;
    private String avatarUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_avatar_review);
        ActionBarUtils.applyDefaultStyle(getXtActionBar());
        getXtActionBar().setTitle(R.string.xt_my_avater);
        getXtActionBar().addRightImageButton(R.drawable.xt_img_btn_menu_my_avatar, true).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPhotoDialog dialog = SelectPhotoDialog.newInstance();
                dialog.setImageUrl(avatarUrl);
                dialog.show(((Activity) v.getContext()).getFragmentManager(), "");
            }
        });
    }

    @Override
    protected void findViews() {
        avatarView = (CircleImageView) findViewById(R.id.avatarreviewView);
    }

    @Override
    protected void setupViews() {
        avatarView.setBorderColor(getResources().getColor(R.color.xt_avatar_border_review));
        avatarView.setBorderWidth(getResources().getDimension(R.dimen.xt_avatar_border_review_width));
        if (getIntent() != null && getIntent().getExtras() != null) {
            roleType = (Role) getIntent().getExtras().getSerializable(
                    "xt_intent_role_type");
        }
        // The role is required at setup here, whereas AvatarPreviewActivity reads it only on
        // confirmation.
        if (roleType == null) {
            throw new IllegalArgumentException("必须指定RoleType");
        }
        dataStore = new UserInfoStore(activity);
        switch (roleType) {
            case TEACHER:
                // Teacher avatars come from BookInfo's cover, the field AvatarPreviewActivity
                // writes after a teacher upload. A null URL is passed to the loader as an empty
                // string.
                BookInfo info = dataStore.loadBookInfo();
                if (info != null) {
                    avatarUrl = info.getCover();
                    ImageLoader.getInstance().displayImage(avatarUrl == null ? "": avatarUrl,
                            avatarView, ImageLoader.ImageType.XT_AVATAR_TEACHER);
                }
                break;
            case STUDENT:
                // Student avatars come from LessonDetail's teacherName. getStartPage is compared
                // with Gender.BOY's value to pick the boy image type, and any other value picks
                // the girl type.
                LessonDetail detail = dataStore.loadLessonDetail();
                if (detail != null) {
                    avatarUrl = detail.getTeacherName();

                    if (detail.getStartPage() == Gender.BOY.getValue()) {
                        ImageLoader.getInstance().displayImage(avatarUrl == null ? "" : avatarUrl,
                                avatarView, ImageLoader.ImageType.XT_AVATAR_BOY);
                    } else {
                        ImageLoader.getInstance().displayImage(avatarUrl == null ? "" : avatarUrl,
                                avatarView, ImageLoader.ImageType.XT_AVATAR_GIRL);
                    }

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The avatar view is hidden in onPause and shown again here on every resume.
        avatarView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8193:
                // This result is used whenever data is present, without checking resultCode. A
                // null path is ignored.
                if (data != null) {
                    String url = ImagePicker.getPathFromUri(
                            activity, data);
                    if (url != null)
                        openAvatarPreview(url);
                }
                break;
            case 8194:
                // ImagePicker.onCaptureResult judges resultCode itself, and a null path means
                // there is nothing to preview.
                String bmpPath = ImagePicker.onCaptureResult(
                        activity, resultCode);
                if (bmpPath != null)
                    openAvatarPreview(bmpPath);
                break;
            case 8195:
                if (resultCode == RESULT_OK) {
                    // data holds the "file:/" URI that AvatarPreviewActivity sets, so the new
                    // image is shown from the local file.
                    ImageLoader.getInstance().displayImage(data.getDataString(), avatarView, ImageLoader.ImageType.NONE);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        avatarView.setVisibility(View.INVISIBLE);
    }

    private void openAvatarPreview(String path) {
        Intent intent = new Intent(activity,
                AvatarPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("xt_intent_role_type", roleType);
        bundle.putString("xt_intent_picture_url", path);
        intent.putExtras(bundle);
        startActivityForResult(intent,
                8195);
    }


    @Override
    protected String getPageName() {
        return null;
    }
}
