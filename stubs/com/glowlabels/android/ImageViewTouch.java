// Stand-in for the glowlabels ImageViewTouch (com.glowlabels.android), an image view that pans
// and zooms its picture. The picture is fitted into the view, then moved with one finger and
// zoomed with two, all through the image matrix (scale type MATRIX).
package com.glowlabels.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

    /** Fits the picture into the view. */
    public final Matrix baseMatrix = new Matrix();
    /** The user's pan and zoom on top of the fit. */
    public final Matrix suppMatrix = new Matrix();
    public float lastX, lastY, lastSpan;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap; with reset the pan and zoom start again from the given matrix, or from
     * none when it is null. Without reset the current pan and zoom are kept.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset, Matrix matrix) {
        if (reset) {
            suppMatrix.reset();
            if (matrix != null) {
                suppMatrix.set(matrix);
            }
        }
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    public void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        Matrix display = new Matrix(baseMatrix);
        display.postConcat(suppMatrix);
        setImageMatrix(display);
    }

    /** One finger pans; two fingers zoom about their midpoint and pan with it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        float span = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            suppMatrix.postTranslate(x - lastX, y - lastY);
            if (count > 1 && lastSpan > 0) {
                suppMatrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            updateMatrix();
        }
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // The lifted finger no longer counts for the midpoint of the next move.
            int up = event.getActionIndex();
            x = (x * count - event.getX(up)) / (count - 1);
            y = (y * count - event.getY(up)) / (count - 1);
            span = 0;
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
