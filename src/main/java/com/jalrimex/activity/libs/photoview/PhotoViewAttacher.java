/*
 * Adds zoom, panning and photo taps to an ImageView by driving its image matrix. The shown matrix
 * drawMatrix is baseMatrix, a centred fit of the drawable into the padded view that update
 * rebuilds, followed by suppMatrix, which holds the user's zoom and pan. Touches go to a scale
 * detector and a gesture detector; these change suppMatrix and call applyMatrix. applyMatrix
 * clamps the image to the view, keeps that correction in suppMatrix and pushes the result to the
 * view. Layout changes and new images call update, which drops any zoom.
 */
package com.jalrimex.activity.libs.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Adds zoom (pinch, double tap), panning of a zoomed image and photo taps to an ImageView.
 * The image is fitted centred; the user's zoom and pan sit on top of that fit.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * These are bounds on the suppMatrix scale. Pinching is clamped to 1..3, and double tap
     * toggles between 1 and 2.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Tap on the image; x and y are the tap position as a fraction (0..1) of the shown photo.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * A scratch array for Matrix.getValues, reused so getScale allocates nothing per call.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // MATRIX is needed for setImageMatrix in applyMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Taps outside the displayed image, such as on the bars beside a fitted photo, are
                // not reported. Example: with the image spanning x from 0 to 1080, a tap at x =
                // 540 gives 0.5.
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at scale 1.5 the target is 2, so the factor is 2/1.5 ≈ 1.33. At scale
                // 2.5 (reached by pinching) the target is 1, so the factor is 0.4.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging does nothing at scale 1. The scroll distance is the previous position
                // minus the current one, so it is negated to move the image with the finger;
                // applyMatrix then clamps the result.
                if (getScale() > MIN_SCALE) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Example: at scale 2.5 with a gesture factor of 1.5, the target 3.75 is clamped
                // to 3, so zoomBy receives 1.2.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomBy(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /**
     * The user's zoom on top of the fitted image; 1 when not zoomed.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        // The x scale alone gives the zoom, because suppMatrix only ever receives uniform scales
        // and translations.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Refits the image to the view and drops any zoom; called when the drawable or size changes.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // With no drawable, a zero-size drawable, or a view not yet laid out (size 0), the base
        // stays the identity. The layout change that follows calls update again.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        if (parent != null) {
            // A zoomed image keeps the moves for panning; otherwise the parent may page.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // The event is always consumed, so the later MOVE and UP events of the gesture reach both
        // detectors.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The image is refitted only when the bounds really change, because update throws away the
        // user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Scaling around the focus point keeps the spot under the fingers fixed on screen.
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Mapping the drawable's intrinsic rectangle through drawMatrix gives the image's current
        // bounds on screen.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the zoomed image inside the view (centred where it is smaller) and shows it.
     */
    private void applyMatrix() {
        // Steps: build drawMatrix, measure the bounds, fold the correction into suppMatrix so it
        // lasts through later gestures, then rebuild drawMatrix.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0, dy = 0;
            if (rect.width() <= viewWidth) {
                // Example: in a view 1080 wide, an 800-wide image at left 100 gets dx = 140 - 100
                // = 40, which centres it. A 2160-wide image at left 50 gets dx = -50, so no gap
                // shows at the left.
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }
}
