/*
 * Wraps a face's landmark points and its bounding box, and hands out named groups of points by
 * fixed index. The getters index straight into the list, so it must hold at least 68 points or
 * they throw IndexOutOfBoundsException.
 */
package app.beauty.image;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FaceLandmarks {
    public List<FacePoint> points;
    public Rect bounds;

    /**
     * rect is read as left, top, right, bottom and needs at least four entries; the caller's list
     * is kept as given, not copied.
     */
    public FaceLandmarks(List<FacePoint> points, int[] rect) {
        bounds = new Rect();
        bounds.left = rect[0];
        bounds.top = rect[1];
        bounds.right = rect[2];
        bounds.bottom = rect[3];
        this.points = points;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * These ranges are views backed by points, read in dlib's 68-landmark order; for example,
     * subList(36, 42) yields the six points at indices 36 to 41.
     */
    public List<FacePoint> getRightEye() {
        return points.subList(36, 42);
    }

    public List<FacePoint> getLeftEye() {
        return points.subList(42, 48);
    }

    public List<FacePoint> getMouth() {
        // Twelve points, indices 48 through 59.
        return points.subList(48, 60);
    }

    public List<FacePoint> getLips() {
        // Eight points, indices 60 through 67, which is why the list needs at least 68 entries.
        return points.subList(60, 68);
    }

    /**
     * Unlike the subList getters, this returns a fresh list that does not track points, ordered 2,
     * 1, 0, 41, 31, 48.
     */
    public List<FacePoint> getRightEyeOutline() {
        List<FacePoint> outline = new ArrayList<>();
        outline.add(points.get(2));
        outline.add(points.get(1));
        outline.add(points.get(0));
        outline.add(points.get(41));
        outline.add(points.get(31));
        outline.add(points.get(48));
        return outline;
    }

    /**
     * Mirrors the right-side outline with indices 14, 15, 16, 46, 35, 54.
     */
    public List<FacePoint> getLeftEyeOutline() {
        List<FacePoint> outline = new ArrayList<>();
        outline.add(points.get(14));
        outline.add(points.get(15));
        outline.add(points.get(16));
        outline.add(points.get(46));
        outline.add(points.get(35));
        outline.add(points.get(54));
        return outline;
    }

}
