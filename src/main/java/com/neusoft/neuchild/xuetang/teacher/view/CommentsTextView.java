/*
 * Renders one comment as its author's name, a colon and the comment text, with the name as a
 * clickable span that passes the author to the contact listener. The view can also carry an
 * ordinary click listener, and a tap on the name would otherwise reach both. The touching and
 * skipNextClick flags make such a tap notify only the contact listener, and only once. bindComment
 * sets the span color and rebuilds the text.
 */
package com.neusoft.neuchild.xuetang.teacher.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.common.ItemLoadListener;
import com.neusoft.neuchild.xuetang.teacher.data.MediaResource;
import com.neusoft.neuchild.xuetang.teacher.data.TaskDetail;

public class CommentsTextView extends TextView implements View.OnClickListener {

    private TaskDetail.Attachment comment;
    private Context               context;
    private int                   color;
    private int                   textSize;
    private OnClickListener       clickListener;
    /**
     * Set by a name-span click and consumed by the next onClick, which then skips the outer
     * listener.
     */
    private boolean               skipNextClick;
    /**
     * True only while super.onTouchEvent runs, so span clicks fired inside it can be told apart
     * from the one fired by the explicit movement-method call.
     */
    private boolean               touching;

    private ItemLoadListener contactClickListener;

    public void setOnContactClickListener(ItemLoadListener listener) {
        this.contactClickListener = listener;
    }

    public CommentsTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CommentsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommentsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        this.context = context;
        // Setting a movement method also makes TextView keep its text as a Spannable, which the
        // cast in onTouchEvent depends on.
        this.setMovementMethod(LinkMovementMethod.getInstance());

        setBackgroundResource(R.color.xt_comment_text_view_bg_selector);
        // Span text size in sp is 20 on tablets and 14 otherwise, and is applied in
        // CommentSpan.updateDrawState.
        if (DeviceUtils.isTablet(this.context)) {
            this.textSize = 20;
        } else {
            this.textSize = 14;
        }
    }

    public void bindComment(TaskDetail.Attachment comment, int colorId) {
        this.color = getResources().getColor(colorId);
        this.setComment(comment);
    }

    private void setComment(TaskDetail.Attachment comment) {
        this.comment = comment;
        // Clearing first means a null comment leaves the view empty; append keeps the spans of the
        // built text.
        this.setText("");
        if (comment != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String desc = this.comment.getName();
            appendAuthor(ssb, this.comment);
            ssb.append(": ");
            ssb.append(desc);
            append(ssb);
        }
    }

    private void appendAuthor(SpannableStringBuilder ssb, TaskDetail.Attachment comment) {
        MediaResource author = comment.getResource();
        String name = author.getTitle();
        ssb.append(name);
        // The name was just appended, so it occupies the last name.length() chars; e.g. an empty
        // builder plus "Ann" gives the span 0..3. The author and its title must be non-null.
        int start = ssb.length() - name.length();
        int end = ssb.length();
        CommentSpan span = new CommentSpan(author);
        ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    class CommentSpan extends ClickableSpan {

        MediaResource author;

        public CommentSpan(MediaResource author) {
            this.author = author;
        }

        @Override
        public void onClick(View widget) {
            if (widget instanceof CommentsTextView) {
                // Clicks triggered inside super.onTouchEvent are ignored because the explicit call
                // in onTouchEvent already handled this tap. The listener therefore gets the author
                // once, and the view's own click is flagged to be skipped.
                if (((CommentsTextView) widget).isTouching()) {
                    return;
                }
                ((CommentsTextView) widget).skipNextClick();
            }
            if (contactClickListener != null) {
                contactClickListener.onItemLoaded(this.author);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            // Overrides the view's text size for the name only, converting textSize from sp to
            // pixels with the current display metrics.
            ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources()
                    .getDisplayMetrics()));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.getMovementMethod() != null) {
            // The event goes to the movement method here, before super and while touching is still
            // false; this is the call whose span clicks count.
            this.getMovementMethod().onTouchEvent(this, (Spannable) this.getText(), event);
        }
        touching = true;
        boolean result = super.onTouchEvent(event);
        touching = false;
        return result;
    }

    public boolean isTouching() {
        return touching;
    }

    public void skipNextClick() {
        skipNextClick = true;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
        // The view registers itself as the real listener and keeps the caller's one, so onClick
        // can drop the click that follows a name tap.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trace: tapping the name sets the flag, so this click only clears it. Tapping elsewhere
        // leaves it false, and the stored listener runs.
        if (skipNextClick) {
            skipNextClick = false;
            return;
        }
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }
    }
}
