/*
 * Drives the teeth-whitening screen under Robolectric on a 160x120 photo that is skin-coloured all
 * over, with a yellowish band where teeth would be. Each test starts the activity with the photo's
 * path as the "imagePath" extra and taps a mode button. It then sends touch strokes to the top
 * view, mapping image coordinates to screen coordinates through the result view's image matrix.
 * Finishing through the done button must give result code 500 and a temp.png in the app's temp
 * directory, which is decoded so its pixels can be compared. Other tests check that pinch zoom
 * moves both views alike, that a whitening that runs out of memory leaves the photo as it was, and
 * that leaving without changes answers 0.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.garmeno.beautyeditorfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import app.beauty.image.AppConstants;
import jp.co.cyberagent.android.gpuimage.GPUImage;

@RunWith(RobolectricTestRunner.class)
public class WhittenTeethActivityTest {

    /**
     * Saved pixels outside the strokes are compared against this colour exactly, so the result
     * must keep untouched colours unchanged.
     */
    static final int SKIN = Color.rgb(150, 90, 70);
    /**
     * Yellowish because red and green are high and blue is low: yellowness is (220+200)/2-120 = 90
     * and brightness is 540.
     */
    static final int TEETH = Color.rgb(220, 200, 120);
    /**
     * Written anew before each test and passed to the activity by path in start.
     */
    File photo;

    /** A skin-toned picture with a yellowish band for teeth across y 50..70. */
    @Before
    public void makePhoto() throws Exception {
        // The band covers x 10..150 and y 50..70. Strokes run along y 60 from x 30 to 130, so they
        // stay inside it, while rows 5 and 115 lie well outside.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(SKIN);
        Paint paint = new Paint();
        paint.setColor(TEETH);
        canvas.drawRect(10, 50, 150, 70, paint);
        // Written to a file because the activity loads its picture by path.
        photo = FaceTuneEditorTest.save(bitmap, "teeth.png");
    }

    /**
     * setup() runs create, start and resume, so the views and their image matrices exist before
     * any touch is sent.
     */
    WhittenTeethActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhittenTeethActivity.class);
        intent.putExtra("imagePath", photo.getPath());
        return Robolectric.buildActivity(WhittenTeethActivity.class, intent).setup().get();
    }

    /**
     * Builds one MotionEvent from x,y pairs, giving the pointers ids 0, 1, … in pair order. Four
     * values make two pointers, and an odd trailing value is dropped because count is length/2.
     */
    static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger drawn along the band's middle (image y 60) from image x fromX to toX. */
    static void stroke(WhittenTeethActivity activity, float fromX, float toX) {
        float[] ends = {fromX, 60, toX, 60};
        // mapPoints rewrites the array in place with view coordinates, so the touches land on
        // those image pixels whatever scale the view fitted the picture to.
        activity.resultView.getImageMatrix().mapPoints(ends);
        View top = activity.findViewById(R.id.whittenimg1);
        top.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, ends[0], ends[1]));
        // Twenty evenly spaced moves. From image x 30 to 130, each step advances 5 image pixels,
        // times the view's scale.
        for (int step = 1; step <= 20; step++) {
            top.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, ends[0] + (ends[2] - ends[0]) * step / 20, ends[1]));
        }
        top.dispatchTouchEvent(event(MotionEvent.ACTION_UP, ends[2], ends[1]));
    }

    /**
     * Fails the test unless done answers 500 with temp.png as its data, and returns that file
     * decoded.
     */
    static Bitmap done(WhittenTeethActivity activity) {
        activity.findViewById(R.id.whittenteeth_done_btn).performClick();
        assertEquals(500, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getData().getPath());
        assertEquals(new File(AppConstants.tempDir, "temp.png"), saved);
        return BitmapFactory.decodeFile(saved.getPath());
    }

    /**
     * Ranges from 0 to 765. TEETH gives 540.
     */
    static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    /**
     * Average of red and green minus blue. Grey or white gives 0 and TEETH gives 90, so whitening
     * must lower it.
     */
    static int yellowness(int color) {
        return (Color.red(color) + Color.green(color)) / 2 - Color.blue(color);
    }

    @Test
    public void whitenedTeethShowWhereDrawnAndAreSaved() {
        WhittenTeethActivity activity = start();
        // Selects whitening mode, so the stroke that follows whitens.
        activity.findViewById(R.id.whitten_button_apply_whitten).performClick();
        stroke(activity, 30, 130);

        Bitmap result = done(activity);
        // Taken from the middle of the band, under the stroke.
        int teeth = result.getPixel(80, 60);
        // Requires a sum above 580 and a yellowness below 50 for the whitened pixel.
        assertTrue(brightness(teeth) > brightness(TEETH) + 40);
        assertTrue(yellowness(teeth) < yellowness(TEETH) - 40);
        assertEquals(SKIN, result.getPixel(80, 5));
        assertEquals(SKIN, result.getPixel(80, 115));
    }

    @Test
    public void eraseBringsTheOriginalBackWhereDrawn() {
        WhittenTeethActivity activity = start();
        activity.findViewById(R.id.whitten_button_apply_whitten).performClick();
        stroke(activity, 30, 130);
        // The eraser stroke over x 20..50 overlaps the start of the whitening stroke at x 30.
        activity.findViewById(R.id.whitten_button_erasor_img).performClick();
        stroke(activity, 20, 50);

        Bitmap result = done(activity);
        // Where the strokes overlap the original colour must return exactly, while x 120, beyond
        // the erased part, stays whitened.
        assertEquals(TEETH, result.getPixel(30, 60));
        assertTrue(brightness(result.getPixel(120, 60)) > brightness(TEETH) + 40);
    }

    @Test
    public void zoomPansAndZoomsBothViewsTogether() {
        WhittenTeethActivity activity = start();
        // Copied, so the baseline stays fixed while the view's own matrix changes.
        Matrix before = new Matrix(activity.originalView.getImageMatrix());
        activity.findViewById(R.id.whitten_button_zoom_img).performClick();
        View top = activity.findViewById(R.id.whittenimg1);
        top.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A second finger goes down with pointer index 1 placed in the action's index bits,
        // starting the pinch.
        top.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100));
        for (int step = 1; step <= 10; step++) {
            // Each step moves each finger 4 outward and 3 down. Step 10 puts them at x 60 and 180,
            // y 130.
            top.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100 - 4 * step, 100 + 3 * step, 140 + 4 * step, 100 + 3 * step));
        }

        float[] zoomed = new float[9];
        activity.originalView.getImageMatrix().getValues(zoomed);
        float[] was = new float[9];
        before.getValues(was);
        // The fingers spread from 40 to 120 px apart: three times the zoom; the pair moved 30 down.
        assertEquals(3 * was[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.01f);
        // The vertical translation must differ by more than 1.
        assertNotEquals(was[Matrix.MTRANS_Y], zoomed[Matrix.MTRANS_Y], 1f);
        float[] top9 = new float[9];
        activity.resultView.getImageMatrix().getValues(top9);
        // The result view must carry the same matrix as the original view, value for value.
        assertArrayEquals(zoomed, top9, 0.001f);
    }

    /** Whitening that runs out of memory. */
    @Implements(GPUImage.class)
    public static class ShadowGPUImageOutOfMemory {
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            throw new OutOfMemoryError();
        }
    }

    @Test
    @Config(shadows = ShadowGPUImageOutOfMemory.class)
    public void whenWhiteningFailsApplyAndDoneKeepThePhoto() {
        WhittenTeethActivity activity = start();
        activity.findViewById(R.id.whitten_button_apply_whitten).performClick();
        stroke(activity, 30, 130);
        // Done still answers 500 with temp.png, but the band pixel keeps its original colour.
        assertEquals(TEETH, done(activity).getPixel(80, 60));
    }

    @Test
    public void doneWithoutChangeAndBackAnswerZero() {
        WhittenTeethActivity activity = start();
        // Without any stroke, done answers 0 and hands back the original photo's path instead of
        // temp.png.
        activity.findViewById(R.id.whittenteeth_done_btn).performClick();
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals(photo.getPath(), shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(activity.isFinishing());

        WhittenTeethActivity other = start();
        // Back also answers 0 and closes the screen.
        other.onBackPressed();
        assertEquals(0, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }
}
