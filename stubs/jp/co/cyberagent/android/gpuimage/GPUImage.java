// Stand-in for GPUImage's GPUImage (jp.co.cyberagent.android.gpuimage), which renders camera
// frames and pictures through OpenGL ES, not available under Robolectric. The live camera calls
// keep the surface, camera and filter but draw nothing; a picture set with setImage is filtered
// on the CPU by the filter's apply.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    public Context context;
    public GLSurfaceView glSurfaceView;
    public Camera camera;
    public GPUImageFilter filter = new GPUImageFilter();
    public Bitmap currentBitmap;

    public GPUImage(Context context) {
        this.context = context;
    }

    /** Gives the view a renderer that draws nothing, so the view's render calls work. */
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
    }

    /** Takes the camera whose frames would be shown; this stand-in starts its preview only. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Degrees and both flips are ignored here, unlike GPUImage, which rotates and mirrors the
        // camera frames by them.
        this.camera = camera;
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Nothing is drawn on the surface here. */
    public void requestRender() {
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(currentBitmap);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
