/*
 * Offers a menu of ways to start a moment post: camera, gallery, composition selection or text
 * only. Each choice leads to another activity started for a result. Images that are picked or
 * captured become a file path, which is handed to PostMomentActivity along with the role. Whatever
 * comes back under request code 8225 is passed straight to this activity's caller, and then this
 * activity finishes. The role extra decides whether the composition option is shown.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.ImagePicker;
import com.neusoft.neuchild.xuetang.teacher.common.Role;

public class AddMomentActivity extends BaseActivity {
    private RelativeLayout momentLayout;
    private Role roleType = Role.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_add_moment);
    }

    @Override
    protected void findViews() {
        momentLayout = (RelativeLayout) findViewById(R.id.xtaddmomentLayout);
    }

    @Override
    protected void setupViews() {
        ImageView compositionIView = (ImageView) findViewById(R.id.xtaddmomentCompositionImgView);
        // A missing extra leaves roleType null. Null passes the NONE check and, since it is not
        // TEACHER, the composition button is shown.
        roleType = (Role) getIntent().getSerializableExtra(
                "xt_intent_role_type");
        if (roleType == Role.NONE)
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        compositionIView.setVisibility(roleType == Role.TEACHER ? View.GONE
                : View.VISIBLE);
    }

    public void onClick(View v) {
        DeviceUtils.hideKeyboard(AddMomentActivity.this);
        // The menu is hidden on every click, including cancel and ids that match no case.
        momentLayout.setVisibility(View.GONE);
        switch (v.getId()) {
            // Tapping the background layout counts as cancel.
            case R.id.xtaddmomentLayout:
            case R.id.xtaddmomentCancelImgView:
                AddMomentActivity.this.finish();
                break;
            case R.id.xtaddmomentCaptureImgView:
                ImagePicker.capturePhoto(AddMomentActivity.this);
                break;
            case R.id.xtaddmomentPickImgView:
                ImagePicker.pickImage(AddMomentActivity.this);
                break;
            case R.id.xtaddmomentCompositionImgView:
                Intent intent2 = new Intent(this, SelectCompositionActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("xt_intent_is_for_moment", true);
                intent2.putExtras(b);
                startActivityForResult(intent2,
                        8225);
                break;
            case R.id.xtaddmomentTextImgView:
                Intent intent = new Intent(AddMomentActivity.this,
                        PostMomentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("xt_intent_role_type", roleType);
                intent.putExtras(bundle);
                startActivityForResult(intent,
                        8225);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This result is read as a URI and converted to a path. Cancellation or missing data
            // closes the activity, but an empty path leaves it open with the menu hidden.
            case 8193:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String url = ImagePicker.getPathFromUri(this, data);
                    if (!TextUtils.isEmpty(url)) {
                        openPostWithPicture(url);
                    }
                } else
                    finish();
                break;
            case 8194:
                // The path comes from ImagePicker.onCaptureResult. A null path also leaves the
                // activity open with the menu hidden.
                if (resultCode == Activity.RESULT_OK) {
                    String bmpPath = ImagePicker.onCaptureResult(this,
                            resultCode);
                    if (bmpPath != null)
                        openPostWithPicture(bmpPath);
                } else
                    finish();

                break;
            case 8225:
                // Forwarding resultCode and data lets the caller see the post outcome as if it
                // came from this activity.
                setResult(resultCode, data);
                finish();
                break;
        }
    }

    /**
     * roleType is passed along, so PostMomentActivity receives the same role as it does on the
     * text-only path.
     */
    private void openPostWithPicture(String path) {
        Intent intent = new Intent(AddMomentActivity.this,
                PostMomentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("xt_intent_picture_url", path);
        bundle.putSerializable("xt_intent_role_type", roleType);
        intent.putExtras(bundle);
        startActivityForResult(intent,
                8225);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
