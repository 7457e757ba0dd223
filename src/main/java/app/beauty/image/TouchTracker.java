/*
 * Tracks touch pointers across MotionEvents, keeping per-pointer slots indexed by pointer id.
 * updatePointers is expected to run for every event: startPoints holds each pointer's latest
 * accepted position and lastPoints the position before it, so getPointerOffset gives the most
 * recent movement and getOffsetBetween the vector between two fingers. Pointer ids must be below
 * the count given to the constructor, or the array writes throw.
 */
package app.beauty.image;

import android.view.MotionEvent;

public class TouchTracker {
    public final Vector2[] startPoints;
    public final Vector2[] lastPoints;

    public final int pointerCount;

    /**
     * Returns v2 minus v1, the vector from the first point to the second.
     */
    public static Vector2 subtractVectors(Vector2 v1, Vector2 v2) {
        if (v1 == null || v2 == null)
            throw new RuntimeException("can't do this on nulls");

        return Vector2.subtract(v2, v1);

    }

    public TouchTracker(int touchCount) {
        pointerCount = touchCount;
        this.startPoints = new Vector2[touchCount];
        this.lastPoints = new Vector2[touchCount];
    }

    public void updatePointers(MotionEvent event) {
        // The mask strips the pointer-index bits so multi-touch up events compare equal to the
        // plain constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_POINTER_UP ||
                action == MotionEvent.ACTION_UP) {
            // The pointer that went up, by id, as the slots are indexed.
            int upPointer = event.getPointerId(event.getActionIndex());
            startPoints[upPointer] = null;
            lastPoints[upPointer] = null;
            return;
        }


        // Slots whose index is at or above the event's pointer count are cleared, while slots
        // below it are written by pointer id.
        for (int i = 0; i < pointerCount; ++i) {
            if (i < event.getPointerCount()) {
                int pointerId = event.getPointerId(i);
                Vector2 currentPoint = new Vector2(event.getX(i), event.getY(i));
                // On first sighting only the position is stored, so lastPoints stays null and the
                // pointer offset is zero.
                if (startPoints[pointerId] == null) {
                    startPoints[pointerId] = currentPoint;
                } else {
                    // The previous accepted position is copied into the existing lastPoints object
                    // before startPoints changes, so references handed out earlier see the new
                    // values.
                    if (lastPoints[pointerId] != null) {
                        lastPoints[pointerId].copyFrom(startPoints[pointerId]);
                    } else {
                        lastPoints[pointerId] = new Vector2(currentPoint);

                    }

                    // Example: stored (100,100), current (130,140) gives length 50 and is
                    // accepted; current (100,200) gives 100 and startPoints stays put, though
                    // lastPoints was already overwritten above.
                    Vector2 offset = Vector2.subtract(startPoints[pointerId], currentPoint);

                    // only follow moves shorter than 64 pixels
                    if (offset.length() < 64) {
                        startPoints[pointerId].copyFrom(currentPoint);
                    }

                }
            } else {
                startPoints[i] = null;
                lastPoints[i] = null;
            }
        }
    }

    public boolean isPointerDown(int pointerIdx) {
        return (startPoints[pointerIdx] != null);
    }

    /**
     * Counts non-null start slots, which is the number of pointers seen since their last up event.
     */
    public int getActivePointerCount() {
        int count = 0;
        for (Vector2 point : startPoints)
            if (point != null)
                ++count;

        return count;
    }

    /**
     * Returns the live slot object, which later updates modify in place; a missing pointer yields
     * a new zero vector.
     */
    public Vector2 getStartPoint(int pointerIdx) {
        return (startPoints[pointerIdx] != null) ? startPoints[pointerIdx] :
                new Vector2();

    }

    public Vector2 getLastPoint(int pointerIdx) {
        return (lastPoints[pointerIdx] != null) ? lastPoints[pointerIdx]
                : new Vector2();
    }

    /**
     * Uses the previous positions only when both pointers have them, else the latest ones; if
     * either start slot is null the call throws.
     */
    public Vector2 getOffsetBetween(int pointer1,
                                    int pointer2) {
        Vector2 v1, v2;

        if (lastPoints[pointer1] != null && lastPoints[pointer2] != null) {
            v1 = lastPoints[pointer1];
            v2 = lastPoints[pointer2];
        } else {
            v1 = startPoints[pointer1];
            v2 = startPoints[pointer2];
        }

        return subtractVectors(v1, v2);
    }

    public Vector2 getStartOffsetBetween(int pointer1,
                                         int pointer2) {
        return subtractVectors(startPoints[pointer1], startPoints[pointer2]);
    }

    /**
     * Gives the latest accepted position minus the previous one, which is zero until a pointer has
     * moved once.
     */
    public Vector2 getPointerOffset(int pointerIdx) {
        if (isPointerDown(pointerIdx)) {
            Vector2 lastPoint = (lastPoints[pointerIdx] != null) ?
                    lastPoints[pointerIdx] : startPoints[pointerIdx];
            return Vector2.subtract(startPoints[pointerIdx],
                    lastPoint);
        } else {
            return new Vector2();
        }
    }
}
