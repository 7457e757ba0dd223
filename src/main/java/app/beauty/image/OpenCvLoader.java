/*
 * Loads the OpenCV native library through OpenCVLoader.initDebug and only logs the outcome under
 * the "ly" tag; callers get no success flag.
 */
package app.beauty.image;

import android.content.Context;
import android.util.Log;

import org.opencv.android.OpenCVLoader;

public class OpenCvLoader {

    public static void initOpenCv(Context context) {
        Log.i("ly", "OpenCV library load!");
        if (!OpenCVLoader.initDebug()) {
            Log.e("ly", "OpenCV load not successfully");
        } else {
            Log.i("ly", "OpenCV load  successfully");
        }
    }
}
