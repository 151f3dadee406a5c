/*
 * Keeps an activity's content view sized to the window area left visible by the soft keyboard,
 * reacting to every global layout pass of that view. attach creates an instance that stays alive
 * through the layout listener it registers. Each pass measures the visible frame, but the layout
 * params are changed only when that height differs from the previous pass.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.neusoft.neuchild.utils.DeviceUtils;

public class KeyboardAdjuster {
    public static void attach(Activity activity) {
        new KeyboardAdjuster(activity);
    }

    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private int lastVisibleHeight;

    private KeyboardAdjuster(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });
        // Assumes the content root is a FrameLayout; these params are changed in place on each
        // adjustment.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustLayout() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int hiddenHeight = rootHeight - visibleHeight;
            // A hidden strip larger than a quarter of the root height counts as an open keyboard.
            // For example, root 2000 and visible 1100 give a hidden strip of 900, which exceeds
            // 500, so the height becomes 1100.
            if (hiddenHeight > rootHeight / 4) {
                // 键盘弹出
                contentLayoutParams.height = rootHeight - hiddenHeight;
            } else {
                // 键盘隐藏
                if (DeviceUtils.isFullScreen(activity)) {
                    // With no open keyboard, a full-screen activity takes the whole root height.
                    // Otherwise the content frame's top offset is subtracted; for example, root
                    // 2000 with a top of 60 gives 1940.
                    contentLayoutParams.height = rootHeight;
                } else {
                    //键盘收起
                    contentLayoutParams.height = rootHeight - activity.getWindow()
                            .findViewById(android.R.id.content).getTop();
                }
            }
            // Lays the view out again at the new height. The recorded visible height stops the
            // next pass from repeating the change while the height is unchanged.
            contentView.requestLayout();

            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Height of the window's visible display frame; it shrinks while the keyboard covers part
        // of the window.
        return rect.bottom - rect.top;
    }
}
