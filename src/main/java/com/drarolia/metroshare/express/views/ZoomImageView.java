/*
 * Shows a drawable fitted and centred, then lets the user pinch between one and four times that
 * fit and drag the image while zoomed. One Matrix holds the whole transform: fitCenter rebuilds it
 * when the drawable or the view size changes, pinches post-scale it about the focus point, and
 * drags post-translate it.
 */
package com.drarolia.metroshare.express.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的ImageView(初始居中完整显示)
 */
public class ZoomImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The requested zoom is clamped before it is used: at scale 3 a gesture factor of
                // 1.5 asks for 4.5, which is cut to 4, so the matrix then grows by only 4/3.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // Reaching the floor rebuilds the fit with fitCenter instead of scaling, so the
                // image comes back centred rather than staying wherever scaling about the focus
                // left it.
                if (target <= MIN_SCALE) {
                    fitCenter();
                    return true;
                }
                float factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    /**
     * 图片居中完整显示
     */
    private void fitCenter() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0, and drawables without an intrinsic size report -1; in both
        // cases the matrix is left alone until a later call.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // There is no drag at fit size or during a pinch, so finger movement in a pinch is
                // not also applied as a pan; lastX/lastY still follow the pointer, so the next
                // drag starts from the current spot.
                if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }
}
