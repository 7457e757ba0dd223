package app.beauty.image;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FaceLandmarks {
    public List<FacePoint> points;
    public Rect bounds;

    /**
     * rect holds left, top, right, bottom in that order and must have at least four entries.
     */
    public FaceLandmarks(List<FacePoint> points, int[] rect) {
        bounds = new Rect();
        bounds.left = rect[0];
        bounds.top = rect[1];
        bounds.right = rect[2];
        bounds.bottom = rect[3];
        this.points = new ArrayList<>();
        // The list passed in is kept as is, not copied, so later changes to it show through here.
        this.points = points;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * These ranges are views backed by points and need at least 43 points; for example,
     * subList(11, 17) yields the six points at indices 11 to 16.
     */
    public List<FacePoint> getRightEye() {
        return points.subList(11, 17);
    }

    public List<FacePoint> getLeftEye() {
        return points.subList(17, 23);
    }

    public List<FacePoint> getMouth() {
        return points.subList(23, 35);
    }

    public List<FacePoint> getLips() {
        return points.subList(35, 43);
    }

    /**
     * Builds a six-point ring from fixed indices; the order of the adds gives the order in which
     * the outline is traced.
     */
    public List<FacePoint> getRightEyeOutline() {
        List<FacePoint> outline = new ArrayList<>();
        outline.add(points.get(2));
        outline.add(points.get(1));
        outline.add(points.get(0));
        outline.add(points.get(16));
        outline.add(points.get(8));
        outline.add(points.get(23));
        return outline;
    }

    public List<FacePoint> getLeftEyeOutline() {
        List<FacePoint> outline = new ArrayList<>();
        outline.add(points.get(3));
        outline.add(points.get(4));
        outline.add(points.get(5));
        outline.add(points.get(21));
        outline.add(points.get(10));
        outline.add(points.get(29));
        return outline;
    }

}
