/*
 * Gives a View transform properties (translation, scale, rotation on three axes, pivot, alpha) by
 * attaching a zero-duration, fill-after Animation. Its applyTransformation rebuilds the matrix
 * from the current field values on each draw. Every setter that changes geometry follows one
 * order: refreshBounds records the old on-screen rectangle, the field is written, then
 * invalidateParent asks the parent to redraw the union of the old and new rectangles, so no stale
 * pixels remain. calculateBounds and applyMatrix share the scratch matrix and bounds rectangles
 * held in fields. The view is held weakly, so each call first checks that it is still reachable
 * and otherwise does nothing or returns 0.
 */
package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * True below API level 11. The string SDK field is parsed, and Integer.parseInt throws
     * NumberFormatException if it is not numeric.
     */
    public static final boolean legacyApi = Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Keys are weak so a discarded view can be collected, and an animation reaches its view only
     * through a weak reference, so a value does not keep its own key alive.
     */
    public static final WeakHashMap<View, ViewTransformAnimation> cache = new WeakHashMap<>();

    public final WeakReference<View> viewRef;
    public final Camera camera = new Camera();
    public float alpha = 1f;

    /**
     * Returns the cached animation only while it is still the one attached to the view. If another
     * animation replaced it, or none is cached, a fresh instance with default values is built,
     * attached and cached, so earlier transform values are lost in that case.
     */
    public static ViewTransformAnimation of(View view) {
        ViewTransformAnimation animation = cache.get(view);
        if (animation != null && animation == view.getAnimation()) {
            return animation;
        }

        animation = new ViewTransformAnimation(view);
        cache.put(view, animation);
        return animation;
    }

    public ViewTransformAnimation(View view) {
        // Zero duration with fill-after keeps the last transformation applied indefinitely, so the
        // matrix acts as a standing transform rather than a timed animation.
        setDuration(0);
        setFillAfter(true);
        // Attaching here means that constructing an instance replaces any animation the view
        // already had.
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Alpha does not move the view's bounds, so only the view itself is invalidated, unlike
        // the geometric setters that go through invalidateParent.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }


    public void setScrollX(int scrollX) {
        View view = viewRef.get();
        if (view != null) {
            view.scrollTo(scrollX, view.getScrollY());
        }
    }

    /**
     * Reads 0 once the view has been collected, as getScrollY does.
     */
    public int getScrollX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    public void setScrollY(int scrollY) {
        View view = viewRef.get();
        if (view != null) {
            view.scrollTo(view.getScrollX(), scrollY);
        }
    }

    public int getScrollY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    /**
     * False until a pivot setter runs; until then applyMatrix pivots about the view's center, and
     * afterwards it uses both stored pivot values.
     */
    public boolean usePivot;
    public float pivotX;

    public void setPivotX(float x) {
        // The test also passes while usePivot is false, so the first call switches to explicit
        // pivots even when x equals the stored 0.
        if (!usePivot || pivotX != x) {
            // Must run before the field changes, so bounds still holds the old rectangle for
            // invalidateParent to union with; every geometric setter follows this order.
            refreshBounds();
            usePivot = true;
            pivotX = x;
            invalidateParent();
        }
    }

    public float getPivotX() {
        return pivotX;
    }

    public float pivotY;

    public void setPivotY(float y) {
        if (!usePivot || pivotY != y) {
            refreshBounds();
            usePivot = true;
            pivotY = y;
            invalidateParent();
        }
    }

    public float getPivotY() {
        return pivotY;
    }

    public float rotationX;

    public void setRotationX(float x) {
        if (rotationX != x) {
            refreshBounds();
            rotationX = x;
            invalidateParent();
        }
    }

    public float getRotationX() {
        return rotationX;
    }

    public float rotationY;

    public void setRotationY(float y) {
        if (rotationY != y) {
            refreshBounds();
            rotationY = y;
            invalidateParent();
        }
    }

    public float getRotationY() {
        return rotationY;
    }


    public float rotationZ;

    public void setRotationZ(float z) {
        if (rotationZ != z) {
            refreshBounds();
            rotationZ = z;
            invalidateParent();
        }
    }

    public float getRotationZ() {
        return rotationZ;
    }

    /**
     * Scale defaults to 1, meaning unscaled; applyMatrix skips the scaling step while both factors
     * are 1.
     */
    public float scaleX = 1;

    public void setScaleX(float x) {
        if (scaleX != x) {
            refreshBounds();
            scaleX = x;
            invalidateParent();
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public float scaleY = 1;

    public void setScaleY(float y) {
        if (scaleY != y) {
            refreshBounds();
            scaleY = y;
            invalidateParent();
        }
    }

    public float getScaleY() {
        return scaleY;
    }

    public float translationX;

    public void setTranslationX(float x) {
        if (translationX != x) {
            refreshBounds();
            translationX = x;
            invalidateParent();
        }
    }

    public float getTranslationX() {
        return translationX;
    }

    public float translationY;

    public void setTranslationY(float y) {
        if (translationY != y) {
            refreshBounds();
            translationY = y;
            invalidateParent();
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    /**
     * Converts a position in the parent to a translation from the layout position; for example,
     * left 40 and x 100 set translationX to 60.
     */
    public void setX(float x) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationX(x - view.getLeft());
        }
    }

    public float getX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getLeft() + translationX;
    }

    public void setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    public float getY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    /**
     * Builds the transform in local view coordinates: rotation about the pivot, then a scale kept
     * anchored at the pivot, then translation. camera.getMatrix overwrites the matrix only when
     * some rotation is set; otherwise the later post operations compose onto whatever the matrix
     * already holds, so calculateBounds resets it first.
     */
    public final void applyMatrix(Matrix matrix, View view) {
        float w = view.getWidth();
        float h = view.getHeight();

        // Without an explicit pivot the center is used; for a 100 by 60 view that is (50, 30).
        float x = usePivot ? pivotX : w / 2;
        float y = usePivot ? pivotY : h / 2;

        float rotationX = this.rotationX;
        float rotationY = this.rotationY;
        float rotationZ = this.rotationZ;
        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            Camera camera = this.camera;
            // save and restore return the Camera to its neutral state between calls, so rotations
            // do not accumulate.
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Camera rotates about the origin; shifting by the pivot before and after centers the
            // rotation on (x, y).
            matrix.preTranslate(-x, -y);
            matrix.postTranslate(x, y);
        }

        float sx = scaleX, sy = scaleY;
        if (sx != 1 || sy != 1) {
            matrix.postScale(sx, sy);
            // Scaling about the origin moves the pivot, and this shift puts it back. With width
            // 100, pivot 50 and sx 2, 0..100 maps to 0..200, then -(50/100)*(200-100) = -50 gives
            // -50..150, still centered on 50.
            matrix.postTranslate(-(x / w) * (sx * w - w), -(y / h) * (sy * h - h));
        }

        matrix.postTranslate(translationX, translationY);
    }


    /**
     * bounds holds the rectangle recorded by refreshBounds before a change; tempBounds is scratch
     * space for the new rectangle in invalidateParent.
     */
    public final RectF bounds = new RectF(), tempBounds = new RectF();
    public final Matrix matrix = new Matrix();

    /**
     * Maps the view's own rectangle through applyMatrix and shifts it by the layout left and top
     * to get parent coordinates. The swaps keep left no greater than right and top no greater than
     * bottom, so union and invalidate get an ordered rectangle.
     */
    public final void calculateBounds(RectF rect, View view) {
        rect.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = this.matrix;
        // Reset to identity is required because applyMatrix composes onto the matrix.
        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(rect);
        rect.offset(view.getLeft(), view.getTop());

        if (rect.right < rect.left) {
            float f = rect.left;
            rect.left = rect.right;
            rect.right = f;
        }
        if (rect.bottom < rect.top) {
            float f = rect.top;
            rect.top = rect.bottom;
            rect.bottom = f;
        }
    }

    /**
     * interpolatedTime is ignored because the transform is the current field state, not a function
     * of time.
     */
    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = viewRef.get();
        if (view != null) {
            transformation.setAlpha(alpha);
            applyMatrix(transformation.getMatrix(), view);
        }
    }

    // Invalidates the union of the previous and the current bounds in the parent.
    public final void invalidateParent() {
        View view = viewRef.get();
        // A detached view is skipped, leaving nothing invalidated.
        if (view != null && view.getParent() != null) {
            RectF invalidRect = tempBounds;
            calculateBounds(invalidRect, view);
            // The union covers both the vacated and the newly covered areas; floor and ceil round
            // outward, so left 10.4 and right 50.2 invalidate 10 to 51.
            invalidRect.union(bounds);

            ((View) view.getParent()).invalidate(
                    (int) Math.floor(invalidRect.left), (int) Math.floor(invalidRect.top),
                    (int) Math.ceil(invalidRect.right), (int) Math.ceil(invalidRect.bottom));
        }
    }

    // Remembers the bounds before a transform value changes.
    public final void refreshBounds() {
        View view = viewRef.get();
        if (view != null) {
            calculateBounds(bounds, view);
        }
    }
}
