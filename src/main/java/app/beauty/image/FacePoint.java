/*
 * Wraps a PointF and provides static helpers that turn a few key points into a dense closed
 * polygon. buildContour derives extra points from a landmark list, then passes the ordered list to
 * interpolateContour. interpolateContour walks each edge, including the closing edge, through
 * interpolateBetween, which inserts evenly spaced points shifted vertically by a percentage of the
 * edge's height.
 */
package app.beauty.image;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class FacePoint {
    public PointF point;


    public FacePoint(PointF point, int type) {
        this.point = point;
    }

    public PointF getPoint() {
        return point;
    }

    /**
     * Returns source followed by parts new points at fractions (i+1)/(parts+1) from source toward
     * dest; dest itself is not included because the next edge starts with it. Every inserted point
     * on an edge gets the same vertical shift. Example: source (0,0), dest (10,20), parts 1,
     * curvePercent 10, up false: the midpoint (5,10) has y lowered by 20/100*10=2 to 8.
     */
    public static List<FacePoint> interpolateBetween(FacePoint source, FacePoint dest, int parts,
                                                     int curvePercent, boolean up) {
        List<FacePoint> points = new ArrayList<>();

        float xOffset = source.getPoint().x - dest.getPoint().x;
        float yOffset = source.getPoint().y - dest.getPoint().y;

        points.add(source);
        for (int i = 0; i < parts; i++) {
            PointF point = new PointF();
            point.x = source.getPoint().x - xOffset / (parts + 1) * (i + 1);
            point.y = source.getPoint().y - yOffset / (parts + 1) * (i + 1);
            // The shift is skipped only when xOffset is 0 and up is false; with up true every
            // point is moved down by the shift.
            if (xOffset < 0 && !up) {
                point.y -= Math.abs(yOffset) / 100f * curvePercent;
            } else if (xOffset > 0 || up) {
                point.y += Math.abs(yOffset) / 100f * curvePercent;
            }

            points.add(new FacePoint(point, 43));
        }

        return points;
    }


    /**
     * Returns null for a null or empty list; otherwise it needs at least five points because of
     * subList(3, 5). The middle element points[size/2] is the pivot for the derived points.
     */
    public static List<FacePoint> buildContour(List<FacePoint> points, int parts, int curvePercent) {
        if (points == null || points.size() == 0) {
            return null;
        }

        List<FacePoint> result = new ArrayList<>();

        float xOffset = points.get(0).getPoint().x - points.get(points.size() / 2).getPoint().x;
        float yOffset = points.get(0).getPoint().y - points.get(points.size() / 2).getPoint().y;

        //Chin
        PointF chin = new PointF(
                points.get(points.size() / 2).getPoint().x + (float) (-xOffset * 0.2),
                points.get(points.size() / 2).getPoint().y + (float) (-yOffset * 0.2)
        );
        FacePoint chinPoint = new FacePoint(chin, 37);

        result.add(points.get(0));
        //Left throat
        PointF leftThroat = new PointF(points.get(0).getPoint().x + (float) (xOffset * 0.2), points.get(0).getPoint().y + (float) (-yOffset * 1.2));
        result.add(new FacePoint(leftThroat, 37));

        // Walks from the last index down to just past the middle and pushes each point away from
        // its mirror at index size-i, 1.5 times the gap in x and 2 times in y. Example: with 10
        // points, i runs 9 down to 6 against mirrors 1 to 4.
        for (int i = points.size() - 1; i > points.size() / 2; i--) {
            PointF gen = new PointF(
                    points.get(i).getPoint().x + (float) (1.50 * (points.get(i).getPoint().x - points.get(points.size() - i).getPoint().x)),
                    points.get(i).getPoint().y + (2.0f) * (points.get(i).getPoint().y - points.get(points.size() - i).getPoint().y)
            );
            result.add(new FacePoint(gen, 43));
        }

        //Chin
        result.add(chinPoint);
        // Adds points 3 and 4 after the chin, giving the order: first point, throat, generated
        // points, chin, 3, 4.
        result.addAll(points.subList(3, 5));

        return interpolateContour(result, parts, curvePercent, true);
    }

    /**
     * Output has size*(parts+1) points; the last call closes the shape back to the first point, so
     * an empty list throws at get(-1).
     */
    public static List<FacePoint> interpolateContour(List<FacePoint> points, int parts, int curvePercent, boolean up) {
        List<FacePoint> resultPoints = new ArrayList<>();
        for (int i = 0; i < points.size() - 1; i++) {
            resultPoints.addAll(interpolateBetween(points.get(i), points.get(i + 1), parts, curvePercent, up));
        }


        resultPoints.addAll(interpolateBetween(points.get(points.size() - 1), points.get(0), parts, curvePercent, up));

        return resultPoints;
    }


}
