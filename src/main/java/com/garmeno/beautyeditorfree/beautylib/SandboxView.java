package com.garmeno.beautyeditorfree.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.beauty.image.TouchTracker;
import app.beauty.image.Vector2;

/**
 * Shows a bitmap that one finger moves and two fingers scale and rotate. The bitmap starts
 * centred and fitted into the view.
 */
public class SandboxView extends View implements View.OnTouchListener {

    public final Bitmap bitmap;
    public final Matrix transform = new Matrix();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final TouchTracker touchTracker = new TouchTracker(2);

    /** Where the bitmap's centre is, in view pixels. */
    public Vector2 position = new Vector2();
    public float scale = 1;
    /** In radians. */
    public float angle = 0;
    public boolean placed = false;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Placement waits for the first draw with a non-zero size, since the size is unknown in
        // the constructor. Later draws keep the user's moves.
        if (!placed && getWidth() > 0 && getHeight() > 0) {
            position.set(getWidth() / 2f, getHeight() / 2f);
            // Fit scale: a 2000x1000 bitmap in a 1000x1000 view gives min(0.5, 1) = 0.5.
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            placed = true;
        }
        // Order matters. The bitmap's centre is moved to the origin, rotated and scaled about it,
        // then moved to position.
        transform.reset();
        transform.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        transform.postRotate((float) Math.toDegrees(angle));
        transform.postScale(scale, scale);
        transform.postTranslate(position.getX(), position.getY());
        canvas.drawBitmap(bitmap, transform, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchTracker.updatePointers(event);
        // Only pointer 0 alone drags. A lone remaining pointer 1 moves nothing.
        if (touchTracker.getActivePointerCount() == 1 && touchTracker.isPointerDown(0)) {
            position.add(touchTracker.getPointerOffset(0));
        } else if (touchTracker.isPointerDown(0) && touchTracker.isPointerDown(1)) {
            // The step of the pair's midpoint moves the bitmap; the change of the vector between
            // the two fingers scales and turns it.
            Vector2 step0 = touchTracker.getPointerOffset(0);
            Vector2 step1 = touchTracker.getPointerOffset(1);
            position.add(new Vector2((step0.getX() + step1.getX()) / 2, (step0.getY() + step1.getY()) / 2));
            Vector2 before = touchTracker.getOffsetBetween(0, 1);
            Vector2 now = touchTracker.getStartOffsetBetween(0, 1);
            // Skipped when the fingers coincide, so the scale never becomes infinite or NaN.
            if (before.length() > 0) {
                scale *= now.length() / before.length();
            }
            angle += Vector2.angleBetween(before, now);
        }
        invalidate();
        return true;
    }
}
