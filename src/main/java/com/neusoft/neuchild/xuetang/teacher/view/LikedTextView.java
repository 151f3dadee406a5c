/*
 * Shows a list of users as an icon followed by their names separated by "、", each name a clickable
 * span that passes that user to the contact listener. bind sets the color and icon and builds the
 * text. addUser appends one name in place, while removeUser and the first added user rebuild the
 * whole text. Both add to and remove from the list that was passed to bind.
 */
package com.neusoft.neuchild.xuetang.teacher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.ItemLoadListener;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;

import java.util.List;

public class LikedTextView extends TextView {

    private List<MediaResource> users;
    private Context             context;
    private int                 color;
    /**
     * Name-span text size in sp is 20 on tablets and 14 otherwise.
     */
    private int                 textSize;
    private Drawable            icon;

    private ItemLoadListener contactClickListener;

    public void setOnContactClickListener(ItemLoadListener listener) {
        this.contactClickListener = listener;
    }

    public LikedTextView(Context context) {
        super(context);
        init(context, null);
    }

    public LikedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LikedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        this.context = context;
        this.setMovementMethod(LinkMovementMethod.getInstance());
        setBackgroundResource(R.color.xt_liked_text_view_bg_selector);
        if (DeviceUtils.isTablet(this.context)) {
            this.textSize = 20;
        } else {
            this.textSize = 14;
        }
    }

    public void bind(List<MediaResource> users, int iconId, int colorId) {
        this.color = getResources().getColor(colorId);
        // The plain text color matches the spans, so the separators and the names share one color.
        this.setTextColor(this.color);
        this.icon = getResources().getDrawable(iconId);
        // The icon is drawn as a 20 dp square, converted to pixels here, since ImageSpan draws its
        // drawable within the bounds set on it.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
                .getDisplayMetrics());
        icon.setBounds(0, 0, size, size);
        setUserList(users);
    }

    private void setUserList(List<MediaResource> users) {
        this.users = users;
        this.setText("");
        // A null or empty list leaves the view blank, with no icon.
        if (this.users == null || this.users.size() == 0) {
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        appendIcon(ssb);
        for (int i = 0; i < this.users.size(); i++) {
            appendUser(ssb, this.users.get(i));
            // A separator follows every name except the last; e.g. [A, B, C] becomes the icon, a
            // space and "A、B、C".
            if (i != this.users.size() - 1) {
                ssb.append("、");
            }
        }
        append(ssb);
    }

    private void appendIcon(SpannableStringBuilder ssb) {
        ssb.append("a ");
        ImageSpan span = new ImageSpan(icon);
        // The span covers only the placeholder character at index 0 and replaces it with the icon,
        // while the space stays as a gap before the first name. This relies on the builder being
        // empty when this runs.
        ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void appendUser(SpannableStringBuilder ssb, MediaResource user) {
        String name = user.getTitle();
        ssb.append(name);
        // The name was just appended, so its span starts name.length() chars before the end.
        int start = ssb.length() - name.length();
        int end = ssb.length();
        LikedUserSpan span = new LikedUserSpan(user);
        ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Appends to the current text without rebuilding it; the first liker rebuilds it, icon
     * included. It needs a prior bind with a non-null list that supports add.
     */
    public void addUser(MediaResource user) {
        this.users.add(user);
        // The first user needs the icon, so the text is rebuilt instead of appended to.
        if (this.users.size() == 1) {
            setUserList(this.users);
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        appendUser(ssb, user);
        // Later users get a separator and then the new name span appended to the existing text,
        // which keeps the earlier spans.
        append("、");
        append(ssb);
    }

    public void removeUser(MediaResource user) {
        this.users.remove(user);
        // Rebuilds everything, so removing the last user clears the text and removing a user not
        // in the list just redraws it.
        setUserList(this.users);
    }

    class LikedUserSpan extends ClickableSpan {

        MediaResource user;

        public LikedUserSpan(MediaResource user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            if (contactClickListener != null) {
                contactClickListener.onItemLoaded(this.user);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources()
                    .getDisplayMetrics()));
            ds.setUnderlineText(false);
        }
    }
}
