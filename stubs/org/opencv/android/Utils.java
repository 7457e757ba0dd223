package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android Utils (not served in a form that runs on a JVM): copies a
 * Bitmap's ARGB pixels into an RGBA Mat (CV_8UC4) and back.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            data[i * 4] = (byte) (p >> 16);
            data[i * 4 + 1] = (byte) (p >> 8);
            data[i * 4 + 2] = (byte) p;
            data[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /** The Mat is CV_8UC4 RGBA of the bitmap's size. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols();
        int height = mat.rows();
        // Only CV_8UC4 is taken here, unlike OpenCV, which also converts CV_8UC1 and CV_8UC3 Mats.
        if (mat.type() != CvType.CV_8UC4 || width != bitmap.getWidth() || height != bitmap.getHeight()) {
            throw new IllegalArgumentException("matToBitmap needs a CV_8UC4 Mat of the bitmap's size");
        }
        byte[] data = new byte[width * height * 4];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (data[i * 4 + 3] & 0xff) << 24 | (data[i * 4] & 0xff) << 16
                    | (data[i * 4 + 1] & 0xff) << 8 | (data[i * 4 + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
