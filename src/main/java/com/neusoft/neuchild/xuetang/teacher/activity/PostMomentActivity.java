/*
 * Dialog-style host for PostMomentFragment that lets a teacher or a student post text, or text
 * with a picture. The role comes from the intent and selects both the container layout and the
 * action bar style; if the intent carries a picture URL, a picture type is chosen. The intent
 * extras are passed on to the fragment unchanged.
 */
package com.neusoft.neuchild.xuetang.teacher.activity;

import android.os.Bundle;
import android.view.View;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.Role;
import com.neusoft.neuchild.xuetang.teacher.fragment.PostMomentFragment;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.ActionBarUtils;
import com.neusoft.neuchild.xuetang.teacher.view.actionbar.XtActionBar;

/**
 * 发表文字或照片。
 */
public class PostMomentActivity extends AbsFragmentContainerDialogActivity {    

  private Role roleType = Role.NONE;

  private PostMomentFragment.PostMomentType contentType;

  /**
   * Reads the role from the extras and returns the container layout for that role: teachers get
   * the teacher layout and every other role the student one.
   */
  @Override
  protected int applyTransparentStatusBar() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      roleType = (Role) bundle.getSerializable("xt_intent_role_type");
    }
    // Without extras, or with NONE in them, the activity refuses to start.
    if (roleType == Role.NONE){
      throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
    }
    return roleType == Role.TEACHER? R.layout.xt_activity_fragment_container_dialog :
        R.layout.xt_activity_fragment_container_student_dialog;
  }

  @Override
  protected void setupFragment(Bundle savedInstanceState) {
    // Tablets do not use full screen.
    if(DeviceUtils.isTablet(this)){
      setFullScreen(false);
    }
    Bundle bundle = getIntent().getExtras();
    // The presence of a picture URL is what decides between the picture and the text variants of
    // each role.
    if(bundle != null && bundle.getString("xt_intent_picture_url") != null){
      contentType = roleType == Role.TEACHER? PostMomentFragment.PostMomentType.TEACHER_TEXT_PICTURE :
          PostMomentFragment.PostMomentType.STUDENT_TEXT_PICTURE;
    }else{
      contentType = roleType == Role.TEACHER? PostMomentFragment.PostMomentType.TEACHER_TEXT :
          PostMomentFragment.PostMomentType.STUDENT_TEXT;
    }
    replaceFragment(new PostMomentFragment(),bundle);
  }

  @Override
  protected void setupActionBar(XtActionBar actionBar) {
    // Teachers get an image button on the right, with a bottom line on tablets; students get a
    // send text button styled by a color selector.
    if(roleType == Role.TEACHER){
      if(DeviceUtils.isTablet(this)){
        ActionBarUtils.applyTabletDialogStyle(getXtActionBar());
        getXtActionBar().getBottomLine().setVisibility(View.VISIBLE);
        getXtActionBar().getBottomLine().setBackgroundColor(getResources().getColor(ActionBarUtils.BOTTOM_LINE_COLOR));
      }else {
        ActionBarUtils.applyDefaultStyle(getXtActionBar());
      }
      getXtActionBar().addRightImageButton(R.drawable.xt_selector_btn_assign, true);
    }else{
      if(DeviceUtils.isTablet(this)) {
        ActionBarUtils.applyTabletStudentStyle(getXtActionBar());
      }else{
        ActionBarUtils.applyDefaultStyle(getXtActionBar());
      }
      getXtActionBar().addRightButton(R.string.xt_send).setTextColor(getResources().getColorStateList(R.color.xt_selector_actionbar_right_text));
    }
    // The title reads 发表文字 only for the two text types; any other value, including a null
    // contentType, gives 发表照片.
    getXtActionBar().setTitle(contentType == PostMomentFragment.PostMomentType.TEACHER_TEXT ||
       contentType == PostMomentFragment.PostMomentType.STUDENT_TEXT ? "发表文字" : "发表照片");
  }

  @Override
  protected String getPageName() {
    return null;
  }
}
