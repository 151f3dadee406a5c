package com.neusoft.neuchild.xuetang.teacher.view.actionbar;

import android.view.View;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * The looks of the school module's top bar: the teacher's (default) and the student's, on phones
 * and in the tablets' dialog screens.
 */
public class ActionBarUtils {

    public static final int TEACHER_BACKGROUND = R.color.xt_actionbar_teacher_bg;
    public static final int STUDENT_BACKGROUND = R.color.xt_actionbar_student_bg;
    public static final int BOTTOM_LINE_COLOR = R.color.xt_actionbar_bottom_line;
    /**
     * Colour of the left button's word on tablets.
     */
    public static final int TABLET_BUTTON_STYLE = R.color.xt_actionbar_tablet_button;
    public static int titleColor = R.color.xt_actionbar_title;
    public static int buttonColor = R.color.xt_actionbar_button;

    private static void apply(XtActionBar actionBar, int background, int buttonColorRes, boolean bottomLine) {
        actionBar.setBackgroundResource(background);
        actionBar.getTitleView().setTextColor(actionBar.getResources().getColor(titleColor));
        actionBar.setLeftButton(R.drawable.xt_img_btn_back, buttonColorRes);
        actionBar.getBottomLine().setVisibility(bottomLine ? View.VISIBLE : View.GONE);
        actionBar.getBottomLine().setBackgroundResource(BOTTOM_LINE_COLOR);
    }

    public static void applyDefaultStyle(XtActionBar actionBar) {
        apply(actionBar, TEACHER_BACKGROUND, buttonColor, false);
    }

    public static void applyStudentStyle(XtActionBar actionBar) {
        apply(actionBar, STUDENT_BACKGROUND, buttonColor, false);
    }

    /**
     * Tablets show the school screens as dialogs over the main screen; their bar has a bottom
     * line.
     */
    public static void applyTabletDialogStyle(XtActionBar actionBar) {
        apply(actionBar, TEACHER_BACKGROUND, TABLET_BUTTON_STYLE, true);
    }

    public static void applyTabletStudentStyle(XtActionBar actionBar) {
        apply(actionBar, STUDENT_BACKGROUND, TABLET_BUTTON_STYLE, true);
    }
}
