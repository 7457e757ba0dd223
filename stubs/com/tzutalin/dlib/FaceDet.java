package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for dlib for Android's FaceDet (not served; no served package gives 68 landmarks).
 * The face is the largest connected region of skin-toned pixels, if it is big enough and shaped
 * like a face; its 68 landmarks, in dlib's order (jaw 0-16, brows 17-26, nose 27-35, eyes 36-47,
 * mouth 48-67), are a generic face shape laid out in that region's box. The model file is not
 * read: its path is only kept.
 */
public class FaceDet {

    /** Longest side of the grid the image is sampled on. */
    private static final int GRID = 160;
    /** The region must cover at least this share of the image. */
    private static final float MIN_AREA = 0.01f;

    /** Generic face: x, y as shares of the face box, for the landmarks past the jaw (17-67). */
    private static final float[] SHAPE = {
            // brows 17-21, 22-26
            0.17f, 0.36f, 0.23f, 0.33f, 0.30f, 0.32f, 0.37f, 0.33f, 0.44f, 0.35f,
            0.56f, 0.35f, 0.63f, 0.33f, 0.70f, 0.32f, 0.77f, 0.33f, 0.83f, 0.36f,
            // nose bridge 27-30, nose bottom 31-35
            0.50f, 0.41f, 0.50f, 0.48f, 0.50f, 0.55f, 0.50f, 0.62f,
            0.42f, 0.66f, 0.46f, 0.675f, 0.50f, 0.68f, 0.54f, 0.675f, 0.58f, 0.66f,
            // eyes 36-41, 42-47 (corner, two upper, corner, two lower)
            0.23f, 0.43f, 0.29f, 0.405f, 0.35f, 0.405f, 0.41f, 0.43f, 0.35f, 0.455f, 0.29f, 0.455f,
            0.59f, 0.43f, 0.65f, 0.405f, 0.71f, 0.405f, 0.77f, 0.43f, 0.71f, 0.455f, 0.65f, 0.455f,
            // outer lips 48-59
            0.34f, 0.78f, 0.39f, 0.755f, 0.45f, 0.74f, 0.50f, 0.745f, 0.55f, 0.74f, 0.61f, 0.755f,
            0.66f, 0.78f, 0.61f, 0.81f, 0.555f, 0.825f, 0.50f, 0.83f, 0.445f, 0.825f, 0.39f, 0.81f,
            // inner lips 60-67
            0.37f, 0.78f, 0.44f, 0.77f, 0.50f, 0.772f, 0.56f, 0.77f,
            0.63f, 0.78f, 0.56f, 0.79f, 0.50f, 0.792f, 0.44f, 0.79f
    };

    public final String modelPath;

    public FaceDet(String modelPath) {
        this.modelPath = modelPath;
    }

    public List<VisionDetRet> detect(Bitmap bitmap) {
        List<VisionDetRet> faces = new ArrayList<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, Math.max(width, height) / GRID);
        int cols = (width + step - 1) / step;
        int rows = (height + step - 1) / step;
        boolean[] skin = new boolean[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                skin[r * cols + c] = isSkin(bitmap.getPixel(c * step, r * step));
            }
        }
        // Largest 4-connected skin region and its box, in grid cells
        int[] label = new int[skin.length];
        int bestSize = 0;
        int[] best = null;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || label[start] != 0) {
                continue;
            }
            int size = 0;
            int[] box = {cols, rows, -1, -1};
            label[start] = 1;
            queue.add(start);
            while (!queue.isEmpty()) {
                int cell = queue.poll();
                int c = cell % cols;
                int r = cell / cols;
                size++;
                box[0] = Math.min(box[0], c);
                box[1] = Math.min(box[1], r);
                box[2] = Math.max(box[2], c);
                box[3] = Math.max(box[3], r);
                int[] next = {c > 0 ? cell - 1 : -1, c < cols - 1 ? cell + 1 : -1,
                        r > 0 ? cell - cols : -1, r < rows - 1 ? cell + cols : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && label[n] == 0) {
                        label[n] = 1;
                        queue.add(n);
                    }
                }
            }
            if (size > bestSize) {
                bestSize = size;
                best = box;
            }
        }
        if (best == null || bestSize < MIN_AREA * skin.length) {
            return faces;
        }
        int left = best[0] * step;
        int top = best[1] * step;
        int right = Math.min(width - 1, best[2] * step + step - 1);
        int bottom = Math.min(height - 1, best[3] * step + step - 1);
        float boxWidth = right - left;
        float boxHeight = bottom - top;
        // A face is an upright oval-ish patch that fills a good part of its box
        float aspect = boxHeight / Math.max(1f, boxWidth);
        float fill = bestSize / (float) ((best[2] - best[0] + 1) * (best[3] - best[1] + 1));
        if (aspect < 0.7f || aspect > 2.2f || fill < 0.45f) {
            return faces;
        }
        // This stub returns at most one face, the largest skin region, unlike dlib's detector,
        // which returns every face it finds.
        faces.add(new VisionDetRet(left, top, right, bottom, landmarks(left, top, boxWidth, boxHeight)));
        return faces;
    }

    /** Jaw 0-16 along the lower part of the oval inscribed in the box, then the generic shape. */
    private static ArrayList<Point> landmarks(int left, int top, float w, float h) {
        ArrayList<Point> points = new ArrayList<>(68);
        double a = Math.asin(0.2);
        for (int i = 0; i <= 16; i++) {
            double angle = Math.PI + a - i * (Math.PI + 2 * a) / 16;
            float x = 0.5f + 0.48f * (float) Math.cos(angle);
            float y = 0.5f + 0.48f * (float) Math.sin(angle);
            points.add(new Point(Math.round(left + x * w), Math.round(top + y * h)));
        }
        for (int i = 0; i < SHAPE.length; i += 2) {
            points.add(new Point(Math.round(left + SHAPE[i] * w), Math.round(top + SHAPE[i + 1] * h)));
        }
        return points;
    }

    /** Skin tone by the usual RGB rule: reddish, not grey, red above green and blue. */
    private static boolean isSkin(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }
}
