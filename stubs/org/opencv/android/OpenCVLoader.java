package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader (the Android classes are not served in a form that runs
 * on a JVM): initDebug loads the native library of the served desktop OpenCV (org.openpnp) for
 * this machine, bound to the class loader of OpenCV's own classes.
 */
public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
