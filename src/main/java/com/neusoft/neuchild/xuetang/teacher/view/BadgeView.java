/*
 * Shows a count in a small white-on-coloured text view. Its layout params are FrameLayout ones
 * from the start, because the gravity and margin setters cast to that type. setTargetView adds the
 * badge to a FrameLayout around the target. If the target's parent is already a FrameLayout, the
 * badge goes into that parent; otherwise a new frame takes the target's slot and holds both views.
 */
package com.neusoft.neuchild.xuetang.teacher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * A small count badge laid over a target view. setTargetView puts the target and the badge
 * together in a frame at the target's place in its parent.
 */
public class BadgeView extends TextView {

    /**
     * The 3 dp side padding is turned into pixels by screen density. At density 2 it is 6 px, and
     * the int cast drops any fraction.
     */
    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.xt_badge_bg);
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        // Any params set later must stay FrameLayout.LayoutParams, or setBadgeGravity and
        // setBadgeMargin throw ClassCastException.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        setLayoutParams(params);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public void setBadgeCount(String count) {
        setText(count);
    }

    /**
     * The badge keeps to the right; the vertical part of the gravity is taken.
     */
    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // The mask drops any horizontal bits. Passing BOTTOM|LEFT gives RIGHT|BOTTOM.
        params.gravity = Gravity.RIGHT | (gravity & Gravity.VERTICAL_GRAVITY_MASK);
        setLayoutParams(params);
    }

    /**
     * Margins in dp.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        float density = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Each dp value is multiplied by density and truncated. At density 1.5, 5 dp becomes 7 px.
        params.setMargins((int) (left * density), (int) (top * density), (int) (right * density),
                (int) (bottom * density));
        setLayoutParams(params);
    }

    public void setTargetView(View target) {
        // A view can have only one parent, so the badge first leaves any earlier one. This lets a
        // badge be moved to another target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A null target, or one with no ViewGroup parent, leaves the badge detached and not shown.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // No wrapper is made here. The badge is added last, so it draws above the target, and its
        // gravity places it in that frame's corner.
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The target's index and params are read before it is removed, so the new frame takes its
        // exact slot and size. For example, a third child with weighted params is replaced by a
        // frame at index 2 with those params.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        // The target fills the frame, and the badge is added after it so it is drawn on top.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }
}
