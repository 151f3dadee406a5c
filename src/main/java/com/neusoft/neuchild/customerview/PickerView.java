/*
 * Draws up to five rows of a string list as a wheel centred on the selected index, and turns it by
 * touch. setData and setSelected set the index. onTouchEvent adds each drag to moveOffset and
 * moves the index one row at a time. onDraw places each row by its distance from the centre,
 * shrinking and fading it as that distance grows. On release the offset drops to zero and the
 * listener hears the selected string.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text values: the chosen one sits large in the middle, its neighbours fade above and
 * below. Dragging turns the wheel; on release it settles on the nearest value and tells the
 * listener.
 */
public class PickerView extends View {

    /**
     * Told which value the wheel settled on.
     */
    public interface OnPickerSelectListener {
        void onSelect(String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setData is called, and onDraw draws nothing while it is empty; setData keeps the
     * given list itself rather than a copy.
     */
    private List<String> data = new ArrayList<String>();
    private int selected;
    /**
     * Pixels the wheel is dragged past the selected row. A drag keeps it within half a row while
     * there is a neighbour in that direction, and release or setSelected resets it to zero.
     */
    private float moveOffset;
    private float lastY;
    private OnPickerSelectListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#333333"));
    }

    public void setOnSelectListener(OnPickerSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> data) {
        this.data = data;
        // Starts at the middle item: five items select index 2, and four also select index 2.
        selected = data.size() / 2;
        invalidate();
    }

    public void setSelected(int position) {
        selected = position;
        moveOffset = 0;
        invalidate();
    }

    public void setSelected(String text) {
        int position = data.indexOf(text);
        if (position >= 0) {
            setSelected(position);
        }
    }

    private float rowHeight() {
        // Five rows fill the height, so a 250 px view has 50 px rows; before layout the height is
        // 0, and 1 stands in so the row size is never zero.
        return getHeight() > 0 ? getHeight() / 5f : 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int i = -2; i <= 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            // Example: height 250, row 50, centre 125; with i = 1 and offset 10 the row is drawn
            // at y 185.
            float y = centerY + i * row + moveOffset;
            // The scale is 1 at the centre and falls linearly to 0 at half the height: y 185 gives
            // 1 − 60/125 = 0.52, so the text size is 50 × 0.556 ≈ 27.8 and the alpha is 171.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f));
            paint.setTextSize(row * (0.4f + 0.3f * scale));
            paint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on y.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops parents such as a scroll view from taking the drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveOffset += event.getY() - lastY;
                lastY = event.getY();
                float row = rowHeight();
                // A full row dragged turns the wheel one value, as far as the ends allow.
                while (moveOffset > row / 2 && selected > 0) {
                    // Example with row 50: a drag of +80 steps back one value and leaves an offset
                    // of 30; at index 0 the offset just keeps growing.
                    selected--;
                    moveOffset -= row;
                }
                while (moveOffset < -row / 2 && selected < data.size() - 1) {
                    selected++;
                    moveOffset += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps straight back to the selected row, without animation.
                moveOffset = 0;
                invalidate();
                // The size check keeps an empty list from being read when it is released.
                if (listener != null && selected < data.size()) {
                    listener.onSelect(data.get(selected));
                }
                break;
            default:
                break;
        }
        // Consumes every event, so the following MOVE and UP events reach this view.
        return true;
    }
}
