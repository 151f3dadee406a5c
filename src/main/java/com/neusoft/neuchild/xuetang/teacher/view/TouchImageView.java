/*
 * Pinch-to-zoom image. onTouchEvent feeds every event to a scale detector and a gesture detector.
 * At 1x the view uses FIT_CENTER and ignores the matrix. The first pinch copies the fitted matrix
 * and switches to MATRIX mode, and later pinches and drags post changes onto that matrix.
 * applyMatrix then pulls any gaps at the edges closed, or falls back to FIT_CENTER at 1x.
 */
package com.neusoft.neuchild.xuetang.teacher.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted into the view that pinches to zoom (1x to 4x) and, zoomed, drags around. A
 * single tap is a click.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * The total zoom, as the product of the factors applied so far, kept within 1 to MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so that scale times factor stays within 1 to 4. At scale 3
                // a factor of 2 becomes 4/3, giving 4. At scale 2 a factor of 0.3 becomes 0.5,
                // giving 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                // Scaling from 1x must start from the fitted matrix, or postScale would act on a
                // stale or identity matrix and the image would jump.
                if (scale == 1f) {
                    startMatrix();
                }
                scale *= factor;
                // Scaling about the focus point keeps the spot under the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Waiting for the confirmed single tap keeps the first tap of a double tap from
                // counting as a click.
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Drags at 1x are consumed but do nothing.
                if (scale > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /**
     * Takes over from the fitted image: the matrix starts as the fit-center one.
     */
    private void startMatrix() {
        matrix.set(getImageMatrix());
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Keeps the zoomed image covering the view where it can; back at 1x the fitted image returns.
     */
    private void applyMatrix() {
        // Scale is snapped back to exactly 1. The matrix is left as it is, because the next pinch
        // copies the fitted matrix again.
        if (scale <= 1f) {
            scale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        RectF bounds = getImageBounds();
        if (bounds != null) {
            float dx = 0, dy = 0;
            // An axis is corrected only when the image is larger than the view on that axis. In a
            // 1000 px view, bounds from 50 to 1550 give dx = -50, and bounds from -700 to 800 give
            // dx = 200.
            if (bounds.width() > getWidth()) {
                dx = bounds.left > 0 ? -bounds.left : (bounds.right < getWidth() ? getWidth() - bounds.right : 0);
            }
            if (bounds.height() > getHeight()) {
                dy = bounds.top > 0 ? -bounds.top : (bounds.bottom < getHeight() ? getHeight() - bounds.bottom : 0);
            }
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    private RectF getImageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // The drawable's intrinsic size, mapped through the matrix, gives where the image is drawn
        // in view coordinates.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed, so the view keeps getting the whole gesture.
        return true;
    }

    /**
     * Whether a drag by dx (positive: to the left) still moves the zoomed image rather than
     * paging; at 1x it never does.
     */
    public boolean canPanHorizontally(int dx) {
        RectF bounds = getImageBounds();
        if (scale <= 1f || bounds == null) {
            return false;
        }
        // With bounds from -100 to 900 in a 1000 px view, a negative dx returns true and a
        // positive dx returns false.
        return dx < 0 ? bounds.left < 0 : bounds.right > getWidth();
    }
}
