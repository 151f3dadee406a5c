/*
 * Shows an AlbumFragment whose container depends on the role in the launching intent. Teachers get
 * the dialog container with a teacher-coloured background, and every other role gets the student
 * container. The launch extras become the fragment's arguments, and extras from later intents
 * delivered to this activity are passed to the same fragment instance.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.fragment.AlbumFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

public class AlbumActivity extends AbsFragmentContainerActivity {
    private Role roleType;
    private Bundle extras;

    @Override
    protected int applyTransparentStatusBar() {
        // The role is read here because onCreate calls this hook first. With no extras, roleType
        // stays null, skips the NONE check and selects the student layout.
        extras = getIntent().getExtras();
        if (extras != null) {
            roleType = (Role) extras.getSerializable("xt_intent_role_type");
        }
        if (roleType == Role.NONE)
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        return roleType == Role.TEACHER ? R.layout.xt_activity_fragment_container_dialog
                : R.layout.xt_activity_fragment_container_student;
    }

    @Override
    protected void findViews() {
        super.findViews();
        if (roleType == Role.TEACHER) {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.xtfragmentcontainerRLayout);
            rl.setBackgroundResource(R.color.xt_album_teacher_head_view_bg);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // This relies on setupFragment having created albumFragment during onCreate.
            albumFragment.readArguments(intent.getExtras());
        }
        super.onNewIntent(intent);
    }

    private AlbumFragment albumFragment;

    @Override
    protected void setupFragment(Bundle savedInstanceState) {
        albumFragment = new AlbumFragment();
        replaceFragment(albumFragment, getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {

    }

    @Override
    protected String getPageName() {
        return null;
    }
}
