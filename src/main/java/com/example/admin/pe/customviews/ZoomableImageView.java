/*
 * Displays an image through an image matrix. baseMatrix holds the fit-and-centre transform and is
 * recomputed whenever the size or the image changes. drawMatrix starts as a copy of baseMatrix and
 * then collects the pinch scales and drags. scale tracks the total zoom relative to the fitted
 * size. Each touch event goes first to the ScaleGestureDetector and then to the drag handling.
 */
package com.example.admin.pe.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that fits the view and can be pinch-zoomed (1x to 4x) and dragged. setImageBitmap(null)
 * leaves it blank.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix baseMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    /**
     * Cumulative zoom over the fitted size, kept between 1 and MAX_SCALE by onScale and set back
     * to 1 by fitImage.
     */
    private float scale = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix to control the drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The step is clamped and rescaled to the allowed amount. For example, at scale
                // 3.5 with factor 1.5, the new scale is 5.25, clamped to 4, so the matrix scales
                // by only 4/3.5 ≈ 1.14.
                float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
                factor = newScale / scale;
                scale = newScale;
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                drawMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(drawMatrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the image, so any zoom or pan is dropped.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    /** Centres the image at the largest size that fits the view, and drops any zoom. */
    private void fitImage() {
        // The ImageView constructor sets an android:src before these fields exist.
        if (baseMatrix == null) {
            return;
        }
        Drawable d = getDrawable();
        scale = 1f;
        baseMatrix.reset();
        // Without a drawable, before layout, or for a drawable with no intrinsic size, baseMatrix
        // stays the identity. Example: a 1080x1920 view with a 2000x1000 image gives fit =
        // min(0.54, 1.92) = 0.54, so the image becomes 1080x540 and is shifted down by
        // (1920-540)/2 = 690.
        if (d != null && getWidth() > 0 && getHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                    (float) getHeight() / d.getIntrinsicHeight());
            baseMatrix.postScale(fit, fit);
            baseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2f,
                    (getHeight() - d.getIntrinsicHeight() * fit) / 2f);
        }
        drawMatrix.set(baseMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no image lets the touch pass to the parent views.
        if (getDrawable() == null) {
            return false;
        }
        // The detector sees every event first, so isInProgress below reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are applied only with one finger, outside a pinch, and while zoomed in, so
                // at 1x the image stays centred.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f) {
                    drawMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(drawMatrix);
                }
                // The reference point is updated even when no drag is applied, so the next move
                // does not jump by a stale delta.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger becomes the drag reference.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // With two fingers down, the finger that lifts is at getActionIndex(), so the
                // other one (index 1 if 0 lifts, else 0) becomes the new reference.
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Consuming the event keeps the later MOVE and UP events of this gesture coming to this
        // view.
        return true;
    }
}
