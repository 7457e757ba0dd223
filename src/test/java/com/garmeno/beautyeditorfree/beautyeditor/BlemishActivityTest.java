/*
 * Robolectric tests, run with OpenCvTestRunner, for the blemish screen: automatic denoising,
 * manual spot patching with undo, the before/after hold, the PNG saved by Done, and an unreadable
 * file. Each test builds a 400 x 200 skin-toned photo with two small dark spots. open starts the
 * activity with AsyncTasks run inline and the main looper idled. tapImage and spotness map image
 * pixels through the view's image matrix, so they work however the view fits the photo, and
 * spotness reads what is drawn rather than the bitmap.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautylib.ImageViewSpotSingleTap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.beauty.image.AppConstants;

@RunWith(OpenCvTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class BlemishActivityTest {

    /**
     * The photo's background tone, which spotness measures distance from.
     */
    static final int SKIN = Color.rgb(225, 180, 150);
    File photo;

    /** Smooth skin, 400x200 (wider than the screen, so the image is fitted with a band above and below), with small dark spots. */
    @Before
    public void makePhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(SKIN);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(110, 60, 45));
        // The two spots are anti-aliased circles of radius 1.5 at (100, 100) and (300, 60).
        canvas.drawCircle(100, 100, 1.5f, paint);
        canvas.drawCircle(300, 60, 1.5f, paint);
        photo = FaceTuneEditorTest.save(bitmap, "spots.png");
    }

    static BlemishActivity open(Intent intent) {
        // AsyncTasks run inline on the calling thread, and the later idle runs anything posted
        // during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BlemishActivity activity = Robolectric.buildActivity(BlemishActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    BlemishActivity open() {
        return open(new Intent().putExtra("imagePath", photo.getPath()));
    }

    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the view where image pixel (x, y) is shown. */
    static void tapImage(ImageViewSpotSingleTap view, float x, float y) {
        float[] point = {x, y};
        // mapPoints converts image coordinates to view coordinates in place, using the matrix the
        // view displays the image with.
        view.getImageViewMatrix().mapPoints(point);
        tap(view, point[0], point[1]);
    }

    /** What the view shows at image pixel (x, y): its distance from skin tone (sum over R, G, B). */
    static int spotness(ImageViewSpotSingleTap view, float x, float y) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn so the test reads what is displayed, including the fit scaling and any
        // patches.
        view.draw(new Canvas(shown));
        float[] point = {x, y};
        view.getImageViewMatrix().mapPoints(point);
        return distance(shown.getPixel(Math.round(point[0]), Math.round(point[1])), SKIN);
    }

    static int distance(int a, int b) {
        // Manhattan distance over R, G and B, from 0 to 765; the spot colour is 115 + 120 + 105 =
        // 340 from SKIN.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void autoShowsADenoisedImageWithFainterSpots() {
        BlemishActivity activity = open();
        int before = spotness(activity.imageView, 100, 100);
        activity.findViewById(R.id.txtAuto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.denoised);
        assertFalse(activity.processedBitmap.sameAs(activity.originalBitmap));
        // A value over 200 shows the spot is visible before Auto, and afterwards both spots must
        // fall below half of it.
        assertTrue(before > 200);
        assertTrue(spotness(activity.imageView, 100, 100) < before / 2);
        assertTrue(spotness(activity.imageView, 300, 60) < before / 2);
    }

    @Test
    public void aManualTapPatchesTheSpotUndoRemovesItAndATapOutsideAddsNone() {
        BlemishActivity activity = open();
        ImageViewSpotSingleTap view = activity.imageView;
        activity.findViewById(R.id.txtManual).performClick();
        int before = spotness(view, 300, 60);
        // The band above the fitted image is outside it
        tap(view, view.getWidth() / 2f, 2);
        // A tap that misses the image records nothing in bitmaps or points.
        assertEquals(0, activity.bitmaps.size());
        assertEquals(0, activity.points.size());

        tapImage(view, 300, 60);
        // A hit records one entry in bitmaps and must bring the spot below a quarter of its
        // earlier value.
        assertEquals(1, activity.bitmaps.size());
        assertTrue(spotness(view, 300, 60) < before / 4);
        // Only the tapped spot is patched; the other spot stays dark.
        assertTrue(spotness(view, 100, 100) > 200);

        activity.findViewById(R.id.undoLayout).performClick();
        assertEquals(0, activity.bitmaps.size());
        // Undo must restore exactly the earlier drawn value.
        assertEquals(before, spotness(view, 300, 60));
    }

    @Test
    public void zoomingBeforeChoosingManualStillPatchesWithTheDefaultBrush() {
        BlemishActivity activity = open();
        View zoom = activity.findViewById(R.id.zoomView);
        zoom.performClick();
        zoom.performClick(); // back from pan and zoom to drawing
        tapImage(activity.imageView, 300, 60);
        assertEquals(1, activity.bitmaps.size());
        // sizes holds the brush size of each patch, and it must be the default 20 even though
        // Manual was never chosen.
        assertEquals(20, (int) activity.sizes.get(0));
    }

    @Test
    public void holdingBeforeAfterShowsTheOriginal() {
        BlemishActivity activity = open();
        activity.findViewById(R.id.txtManual).performClick();
        int before = spotness(activity.imageView, 300, 60);
        tapImage(activity.imageView, 300, 60);
        View beforeAfter = activity.findViewById(R.id.beforeAfterLayout);
        // Holding DOWN on the before/after control shows the original, and UP brings the patched
        // image back.
        beforeAfter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(before, spotness(activity.imageView, 300, 60));
        beforeAfter.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(spotness(activity.imageView, 300, 60) < before / 4);
    }

    @Test
    public void doneSavesAPngAndTheEditorShowsIt() throws Exception {
        FaceTuneEditor editor = FaceTuneEditorTest.open(photo).get();
        editor.findViewById(R.id.layoutBlemish).performClick();
        // The activity is opened with the intent the editor started, so it works on the editor's
        // copy of the photo.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        BlemishActivity activity = open(request);
        // The editor's copy is 320 px wide, so the spot at (300, 60) is at (240, 48)
        activity.findViewById(R.id.txtManual).performClick();
        tapImage(activity.imageView, 240, 48);
        activity.findViewById(R.id.blemishDone).performClick();

        assertTrue(activity.isFinishing());
        // Result code 300 matches the request code the editor uses for this screen.
        assertEquals(300, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        File saved = new File(result.getData().getPath());
        assertTrue(saved.getPath().startsWith(AppConstants.tempDir) && saved.getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The patched pixel in the saved PNG must be within 40 of SKIN.
        assertTrue(distance(png.getPixel(240, 48), SKIN) < 40);

        shadowOf(editor).receiveResult(request, 300, result);
        Bitmap shown = ((BitmapDrawable) editor.editorImage.getDrawable()).getBitmap();
        // The editor must show a bitmap whose pixels match the saved PNG.
        assertTrue(shown.sameAs(png));
    }

    @Test
    public void anUnreadableFileIsRefused() throws Exception {
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Text bytes in place of image data make decoding fail.
            out.write("not an image".getBytes());
        }
        BlemishActivity activity = open();
        // The toast text, including its trailing space, must match exactly.
        assertEquals("Image not supported ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
