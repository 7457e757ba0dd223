/*
 * Runs the selfie camera screen under Robolectric with two cameras registered: a back one, and a
 * front one mounted at 270 degrees. A camera shadow's takePicture returns a real JPEG that is red
 * on the left and blue on the right. Tests tap the screen's buttons and read its fields. They
 * cover the sixteen-entry filter panel, random filter choice, the framing strips for square and
 * rectangle, capture leading to Preview with the saved file and settings as extras, the gallery
 * route, release of the orientation sensor, and closing when camera permission is refused. A final
 * test applies each of FilterTools' sixteen filters to one small bitmap and requires sixteen
 * distinct outputs.
 */
package com.garmeno.beautyeditorfree.selficam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.garmeno.beautyeditorfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import app.beauty.image.AppConstants;
import app.beauty.image.camera.FilterTools;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfiCameraTest.PhotoCamera.class)
public class SelfiCameraTest {

    /** Robolectric's camera, handing the picture callback a real 640x480 JPEG (left red, right blue). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Ignores the shutter and raw callbacks and calls only the jpeg callback, before
         * returning.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            Canvas canvas = new Canvas(photo);
            // The clip limits drawColor to x 320..640, so the left half stays red.
            canvas.clipRect(320, 0, 640, 480);
            canvas.drawColor(Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Before
    public void cameras() {
        // Id 0 is the back camera and id 1 the front one. The capture test expects id 1 in the
        // Preview extras.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * Storage write permission is always granted, but camera permission only when asked for, so
     * start(false) sets up the refusal test.
     */
    public SelfiCamera start(boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SelfiCamera.class).setup().get();
    }

    @Test
    public void filterPanelListsSixteenAndATapSelectsOne() {
        SelfiCamera camera = start(true);
        camera.findViewById(R.id.filter).performClick();
        assertEquals(View.VISIBLE, camera.filterPanel.getVisibility());
        // The gallery must hold one child per filter, sixteen in all.
        assertEquals(16, camera.effectsGallery.getChildCount());

        // Finds the entry by an id equal to its position, so 5 selects HUDSON.
        camera.findViewById(5).performClick();
        assertEquals("HUDSON", camera.filterNameView.getText().toString());
        assertEquals(View.VISIBLE, camera.filterNameView.getVisibility());
        assertEquals(5, camera.selectedFilter);
        assertEquals(FilterTools.filterAt(5).getClass(), camera.currentFilter.getClass());
    }

    @Test
    public void randomPicksAFilterAndShowsItsName() {
        SelfiCamera camera = start(true);
        Set<Integer> picked = new HashSet<>();
        // Twenty taps must each keep filterIndex and selectedFilter equal and show the matching
        // name, and must pick at least two different filters between them.
        for (int i = 0; i < 20; i++) {
            camera.findViewById(R.id.random).performClick();
            assertEquals(camera.filterIndex, camera.selectedFilter);
            assertEquals(camera.filterNames[camera.selectedFilter], camera.filterNameView.getText().toString());
            picked.add(camera.selectedFilter);
        }
        assertTrue(picked.size() > 1);
    }

    @Test
    public void rectangleShowsTheStripsAndSquareHidesThem() {
        SelfiCamera camera = start(true);
        camera.findViewById(R.id.rectangle).performClick();
        assertEquals(1, camera.aspectMode);
        assertEquals(View.VISIBLE, camera.topStrip.getVisibility());
        // The strip height is half the spare height. For example, a layout 1000 high and 600 wide
        // gives strips of 200.
        int expected = (camera.previewLayout.getHeight() - camera.previewLayout.getWidth()) / 2;
        assertEquals(expected, camera.bottomStrip.getLayoutParams().height);

        camera.findViewById(R.id.square).performClick();
        assertEquals(0, camera.aspectMode);
        // Square mode hides the strips as INVISIBLE, which keeps their space, not GONE.
        assertEquals(View.INVISIBLE, camera.topStrip.getVisibility());
        assertEquals(View.INVISIBLE, camera.bottomStrip.getVisibility());
    }

    @Test
    public void captureSavesThePictureAndOpensPreview() {
        SelfiCamera camera = start(true);
        // Picks filter 3 and closes the panel with back, without finishing the screen, then
        // switches to rectangle before capturing. The extras below are checked against these
        // choices.
        camera.findViewById(R.id.filter).performClick();
        camera.findViewById(3).performClick();
        camera.onBackPressed();
        camera.findViewById(R.id.rectangle).performClick();
        camera.findViewById(R.id.button_capture).performClick();
        // Runs posted work, so the camera is open and focusing before the focus callback is fired.
        shadowOf(Looper.getMainLooper()).idle();
        // The camera focuses in "auto" mode; the picture is taken when focusing ends.
        shadowOf(camera.cameraManager.camera).invokeAutoFocusCallback(true, camera.cameraManager.camera);

        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("file_cap");
        // Saved as temp.jpg under rootDir at its full width of 640, with red still on the left and
        // blue on the right. The thresholds allow for JPEG error.
        assertEquals(AppConstants.rootDir + "temp.jpg", path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(640, saved.getWidth());
        assertTrue(Color.red(saved.getPixel(100, 240)) > 230 && Color.blue(saved.getPixel(100, 240)) < 30);
        assertTrue(Color.blue(saved.getPixel(540, 240)) > 230 && Color.red(saved.getPixel(540, 240)) < 30);
        assertEquals(1, preview.getIntExtra("flag", -1));
        assertEquals(1, preview.getIntExtra("cameraId", -1));
        assertEquals(3, preview.getIntExtra("filterPos", -1));
        // The rotation extra must equal the screen's static orientation field.
        assertEquals(SelfiCamera.orientation, preview.getIntExtra("rotation", -1));
    }

    @Test
    public void galleryOpensPreviewWithoutAFile() {
        SelfiCamera camera = start(true);
        camera.findViewById(R.id.gallery).performClick();
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        // No file_cap extra is sent, which makes Preview open the device picker.
        assertNull(preview.getStringExtra("file_cap"));
    }

    @Test
    public void closingTheScreenStopsTheOrientationSensor() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the screen has a sensor to listen to. Exactly one listener
        // must be registered while the screen runs.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<SelfiCamera> controller = Robolectric.buildActivity(SelfiCamera.class).setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Once the screen is torn down, no sensor listener may remain.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void refusedCameraPermissionClosesTheScreen() {
        SelfiCamera camera = start(false);
        assertFalse(camera.isFinishing());
        // The denial is delivered by calling the method directly with request code 111, and the
        // screen must then close.
        camera.onRequestPermissionsResult(111, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(camera.isFinishing());
    }

    @Test
    public void differentFiltersGiveDifferentPixelsOnTheSameBitmap() {
        // Reddish, greenish, bluish and mid-grey pixels, so a filter that changes only some hues
        // still shows a difference.
        Bitmap photo = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        photo.setPixel(0, 0, Color.rgb(200, 60, 40));
        photo.setPixel(1, 0, Color.rgb(40, 160, 90));
        photo.setPixel(2, 0, Color.rgb(50, 70, 210));
        photo.setPixel(3, 0, Color.rgb(128, 128, 128));
        Set<String> results = new HashSet<>();
        for (int position = 0; position < 16; position++) {
            // A new GPUImage for each position, so no filter carries over from the previous one.
            final GPUImage image = new GPUImage(RuntimeEnvironment.getApplication());
            // The filter is set inside the listener, and the bitmap is filtered right after
            // createFilter returns, so the listener must have been called by then.
            new FilterTools().createFilter(position, RuntimeEnvironment.getApplication(),
                    new FilterTools.OnFilterCreatedListener() {
                        @Override
                        public void onFilterCreated(GPUImageFilter filter) {
                            image.setFilter(filter);
                        }
                    });
            Bitmap filtered = image.getBitmapWithFilterApplied(photo);
            StringBuilder pixels = new StringBuilder();
            for (int x = 0; x < 4; x++) {
                // The four pixels in hex form one key. Sixteen distinct keys mean every filter's
                // output differs from all the others.
                pixels.append(Integer.toHexString(filtered.getPixel(x, 0))).append(' ');
            }
            results.add(pixels.toString());
        }
        assertEquals(16, results.size());
    }
}
