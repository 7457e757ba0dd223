package com.garmeno.beautyeditorfree.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Image view for spot retouching. In IMAGE mode a drag pans and a pinch zooms; in DRAW mode a
 * tap is reported to the OnTapListener in image pixels. The patches handed to updatePatches are
 * drawn over the image, each centred on its point.
 */
public class ImageViewSpotSingleTap extends ImageViewTouchBase {

    public enum DrawMode {
        IMAGE, DRAW
    }

    public interface OnTapListener {
        void onTap(float[] point, float scale);
    }

    /**
     * DRAW is the default, so taps report spots until setDrawMode(IMAGE) is called.
     */
    public DrawMode drawMode = DrawMode.DRAW;
    public OnTapListener onTapListener;
    public int brushSize;
    public boolean finished;
    public List<Point> patchPoints = new ArrayList<>();
    public List<Bitmap> patchBitmaps = new ArrayList<>();
    public List<Integer> patchSizes = new ArrayList<>();
    public boolean showingOriginal;
    public Bitmap originalBitmap;

    public Paint patchPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Finger position while a tap is in progress in DRAW mode; null when none
    public float[] touchPoint;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public ImageViewSpotSingleTap(Context context) {
        this(context, null);
    }

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(2);
        brushPaint.setColor(Color.WHITE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch result is clamped to the base view's min and max scale, then zoomed
                // about the fingers' focus.
                float scale = Math.max(getMinScale(), Math.min(getMaxScale(), getScale() * detector.getScaleFactor()));
                zoomTo(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are old position minus new, so they are negated to move the
                // image with the finger.
                scrollBy(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public DrawMode getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
        // Switching mode drops any tap in progress so that it cannot fire in the new mode.
        touchPoint = null;
        invalidate();
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    /**
     * Patch i is bitmaps[i] drawn sizes[i] pixels wide, centred on points[i] (image pixels).
     */
    public void updatePatches(boolean finished, ArrayList<Path> paths, ArrayList<Point> points,
                              ArrayList<Bitmap> bitmaps, ArrayList<Integer> sizes) {
        this.finished = finished;
        // The lists are copied, so later changes by the caller do not alter what is drawn. Paths
        // are not kept.
        patchPoints = new ArrayList<>(points);
        patchBitmaps = new ArrayList<>(bitmaps);
        patchSizes = new ArrayList<>(sizes);
        invalidate();
    }

    /** While show is true the original bitmap is drawn in place of the edited image and patches. */
    public void showOriginal(boolean show, Bitmap original) {
        showingOriginal = show;
        originalBitmap = original;
        invalidate();
    }

    /** Back to the whole image at its fitted scale, with no brush mark, ready to be drawn to a file. */
    public void prepareForSave() {
        touchPoint = null;
        showingOriginal = false;
        resetMatrix();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawMode == DrawMode.IMAGE) {
            scaleDetector.onTouchEvent(event);
            // Panning is fed only while no pinch runs, so a two-finger gesture does not also
            // scroll.
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
        // A tap is a down then an up with no move past touch slop. A cancel or a second finger
        // drops it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint = new float[]{event.getX(), event.getY()};
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag is not a tap
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (touchPoint != null && Math.hypot(event.getX() - touchPoint[0], event.getY() - touchPoint[1]) > slop) {
                    touchPoint = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchPoint != null && onTapListener != null) {
                    // The point is in image pixels; getScale is the current zoom.
                    onTapListener.onTap(toImagePoint(touchPoint[0], touchPoint[1]), getScale());
                }
                touchPoint = null;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                touchPoint = null;
                break;
        }
        invalidate();
        return true;
    }

    /** View coordinates to image pixels, through the inverse of the display matrix. */
    public float[] toImagePoint(float x, float y) {
        Matrix inverse = new Matrix();
        getImageViewMatrix().invert(inverse);
        // Padding is taken off first because onDraw translates by the padding before it applies
        // the display matrix.
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageViewMatrix());
        if (showingOriginal && originalBitmap != null) {
            canvas.drawBitmap(originalBitmap, 0, 0, patchPaint);
        } else {
            // Only as many patches are drawn as all three lists have entries, so lists of unequal
            // length do not throw.
            int count = Math.min(patchBitmaps.size(), Math.min(patchPoints.size(), patchSizes.size()));
            for (int i = 0; i < count; i++) {
                Point point = patchPoints.get(i);
                float half = patchSizes.get(i) / 2f;
                // Point (100, 80) with size 40 fills x 80..120, y 60..100.
                canvas.drawBitmap(patchBitmaps.get(i), null,
                        new RectF(point.x - half, point.y - half, point.x + half, point.y + half), patchPaint);
            }
        }
        canvas.restore();
        // The brush outline under the finger while a tap is made
        if (touchPoint != null && !finished && brushSize > 0) {
            canvas.drawCircle(touchPoint[0], touchPoint[1], getImageViewMatrix().mapRadius(brushSize / 2f), brushPaint);
        }
    }
}
