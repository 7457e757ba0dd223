package app.beauty.image.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Answers questions about the device cameras through android.hardware.Camera and opens them.
 */
public class CameraHelper {

    public Context context;

    public CameraHelper(Context context) {
        this.context = context;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * facing is one of Camera.CameraInfo.CAMERA_FACING_*; a device with no cameras gives false.
     */
    public boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Camera.open throws a RuntimeException when the camera is busy or cannot be connected; the
     * caller owns the returned Camera and must release it.
     */
    public Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    /**
     * Writes into the caller's facingInfo instead of returning a new object.
     */
    public void getCameraInfo(int cameraId, FacingInfo facingInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        facingInfo.facing = info.facing;
        facingInfo.orientation = info.orientation;
    }

    /**
     * Degrees to turn the camera image so it stands upright on the screen of the activity: the
     * sensor orientation corrected by the display rotation, mirrored for a front camera.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        FacingInfo info = new FacingInfo();
        getCameraInfo(cameraId, info);
        // ROTATION_0 leaves degrees at 0.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front image is mirrored, so the sum is negated. Orientation 270 with rotation 0:
            // (360 - 270) % 360 = 90; the outer % 360 turns a result of 360 into 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // The added 360 keeps the value non-negative: orientation 90 with rotation 90 gives 360 %
        // 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    /** Which way a camera faces (Camera.CameraInfo.CAMERA_FACING_*) and its sensor orientation. */
    public static class FacingInfo {
        public int facing;
        public int orientation;
    }
}
