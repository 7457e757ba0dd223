/*
 * Places a sticker bitmap in a frame and lets touch gestures transform it. The constructor sizes
 * the view to the bitmap and sets its starting position and rotation. Touch events are copied and
 * mapped through the view's matrix into frame coordinates. One finger then drags the view through
 * setX and setY, while two fingers change scaleX, scaleY and rotation. lastX, lastY, lastSpan and
 * lastAngle carry the previous readings between events, and each action type rebases them so the
 * next move does not jump.
 */
package com.garmeno.beautyeditorfree.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A sticker placed at x, y in its frame at the given rotation (degrees). One finger moves it, two
 * fingers scale and rotate it; a touch selects it and shows its borders.
 */
public class StickerImageView extends ImageView {
    public Bitmap imageBitmap;
    /**
     * hideBorders clears only bordersShown, so a sticker can stay selected with no border drawn.
     */
    public boolean selected, bordersShown;
    public Paint borderPaint;
    /**
     * Previous finger position, finger distance and finger angle in degrees, measured in frame
     * coordinates.
     */
    public float lastX, lastY, lastSpan, lastAngle;

    public StickerImageView(Context context, int x, int y, Bitmap bitmap, int rotation) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        // The view is laid out at the bitmap's pixel size; later resizing goes through scaleX and
        // scaleY, not through the layout size.
        setLayoutParams(new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        setX(x);
        setY(y);
        setRotation(rotation);
        setImageBitmap(bitmap);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Stored before the super call so getImageBitmap returns the same bitmap the view
        // displays.
        imageBitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void deselect() {
        selected = false;
        hideBorders();
    }

    public void hideBorders() {
        bordersShown = false;
        invalidate();
    }

    /** Selects this sticker and deselects the other stickers of its frame. */
    public void select() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup frame = (ViewGroup) getParent();
            // This loop deselects this sticker too, which is why selected and bordersShown are set
            // again afterwards.
            for (int i = 0; i < frame.getChildCount(); i++) {
                if (frame.getChildAt(i) instanceof StickerImageView) {
                    ((StickerImageView) frame.getChildAt(i)).deselect();
                }
            }
        }
        selected = true;
        bordersShown = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bordersShown) {
            // With a stroke width of 2 centred on a 1-pixel inset, the border covers pixels 0 to 2
            // and stays inside the view.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Points are taken in the frame's coordinates so moving, scaling and rotating the view
        // does not change the measured finger positions.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(getMatrix());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                select();
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Sets the baseline when a second finger lands, so the first two-finger move
                // compares against it instead of a stale span.
                lastSpan = span(e);
                lastAngle = angle(e);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Whichever of pointers 0 and 1 stays down becomes the drag anchor, so the
                // one-finger drag continues from that finger without a jump.
                int remaining = e.getActionIndex() == 0 ? 1 : 0;
                lastX = e.getX(remaining);
                lastY = e.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() > 1) {
                    float span = span(e);
                    float angle = angle(e);
                    // Skipped while the baseline span is 0, which avoids dividing by zero.
                    if (lastSpan > 0) {
                        // Scale follows the change in finger distance: a span going from 100 to
                        // 150 multiplies both scales by 1.5.
                        setScaleX(getScaleX() * span / lastSpan);
                        setScaleY(getScaleY() * span / lastSpan);
                    }
                    // Rotation adds the change in the angle between the fingers, for example 30 to
                    // 45 degrees adds 15.
                    setRotation(getRotation() + angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    // Moves the view by the finger's step in frame coordinates, then records that
                    // point as the new anchor.
                    setX(getX() + e.getX() - lastX);
                    setY(getY() + e.getY() - lastY);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                break;
        }
        // The copy came from obtain, so it is recycled here; the original event is left untouched.
        e.recycle();
        return true;
    }

    /**
     * Measures only pointers 0 and 1, so a third finger does not change the span.
     */
    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
