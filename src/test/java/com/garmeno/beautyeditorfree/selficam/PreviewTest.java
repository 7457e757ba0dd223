/*
 * Exercises the preview screen opened after a capture or for a pick from the device. Before each
 * test, an empty provider stands in for the media index and async tasks run inline, so loading and
 * saving work finishes inside the call that starts it. Idling the main looper then delivers any
 * work that was posted. Test pictures are JPEGs split into four coloured quadrants. Results are
 * read back as grey levels at the quadrant centres, which shows how the picture was turned,
 * mirrored and filtered. Tests cover a capture, rotate, edit, delete, an unreadable capture, and a
 * device pick, including recreating the screen and refusing a tiny image.
 */
package com.garmeno.beautyeditorfree.selficam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautyeditor.FaceTuneEditor;
import com.kbeanie.multipicker.api.ImagePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.beauty.image.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /** The device's media index, empty: MediaFileHelper then deletes files directly. */
    public static class EmptyMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a cursor with the requested columns and no rows, so every lookup finds nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Reports that no row was removed.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void device() {
        // "media" is the MediaStore authority, so queries against the media index reach the empty
        // provider.
        ShadowContentResolver.registerProviderInternal("media", new EmptyMediaStore());
        // Runnable::run executes each task on the calling thread right away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A width x height JPEG: top-left red, top-right green, bottom-left blue, bottom-right yellow. */
    public static byte[] quadrants(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colours[i]);
            // Index i picks column i%2 and row i/2. For 300x200, yellow (i 3) fills 150,100 to
            // 300,200.
            canvas.drawRect(i % 2 * width / 2, i / 2 * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 95 shifts colours slightly, hence the tolerance of 12 in the checks
        // below.
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Samples at fractions of the size, so .25 of a width of 300 is x 75. Red and blue must differ
     * by less than 12 for the pixel to count as grey, and green is returned as its level.
     */
    public static int grey(Bitmap bitmap, float fx, float fy) {
        int pixel = bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight()));
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 12);
        return Color.green(pixel);
    }

    /** Grey levels of the four quadrant centres, each within 12 of the expected. */
    public static void assertQuadrants(Bitmap bitmap, int tl, int tr, int bl, int br) {
        int[] expected = {tl, tr, bl, br};
        // Sampled in the same order as expected: top-left, top-right, bottom-left, bottom-right.
        int[] actual = {grey(bitmap, .25f, .25f), grey(bitmap, .75f, .25f), grey(bitmap, .25f, .75f), grey(bitmap, .75f, .75f)};
        for (int i = 0; i < 4; i++) {
            assertTrue("quadrant " + i + ": " + actual[i], Math.abs(expected[i] - actual[i]) < 12);
        }
    }

    /** Preview of a captured 300x200 picture: square, front camera (1), INKWELL (6, grey). */
    public Preview startCaptured(File captured) throws Exception {
        try (FileOutputStream out = new FileOutputStream(captured)) {
            out.write(quadrants(300, 200));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preview.class)
                .putExtra("file_cap", captured.getPath()).putExtra("flag", 1).putExtra("rotation", 0)
                .putExtra("cameraId", 1).putExtra("filterPos", 6);
        Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
        // Delivers posted work, so the image view and the saved file are ready when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    public String savedPath(Preview preview) {
        // The saved picture sits under rootDir, named by the screen's fileName with .jpg added.
        return AppConstants.rootDir + preview.fileName + ".jpg";
    }

    @Test
    public void capturedPictureIsTurnedCroppedMirroredFilteredAndSaved() throws Exception {
        Preview preview = startCaptured(new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg"));
        Bitmap shown = ((BitmapDrawable) preview.capImage.getDrawable()).getBitmap();
        // The picture is cropped square.
        assertEquals(shown.getWidth(), shown.getHeight());
        // Turned 270 degrees and mirrored: yellow, green / blue, red, in INKWELL's grey levels.
        assertQuadrants(shown, 226, 150, 29, 76);
        assertQuadrants(BitmapFactory.decodeFile(savedPath(preview)), 226, 150, 29, 76);

        // Rotate rewrites the saved file. The levels move one corner clockwise: top-left 226
        // becomes top-right, and bottom-left 29 becomes top-left.
        preview.findViewById(R.id.layoutRotate).performClick();
        assertQuadrants(BitmapFactory.decodeFile(savedPath(preview)), 29, 226, 76, 150);
    }

    @Test
    public void editOpensTheEditorWithTheSavedPicture() throws Exception {
        Preview preview = startCaptured(new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg"));
        // Edit must start FaceTuneEditor with the saved path as imagePath, and that file must
        // still exist.
        preview.findViewById(R.id.layoutEdit).performClick();
        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(FaceTuneEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(savedPath(preview), editor.getStringExtra("imagePath"));
        assertTrue(new File(savedPath(preview)).exists());
    }

    @Test
    public void deleteRemovesTheFilesAndCloses() throws Exception {
        File captured = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg");
        Preview preview = startCaptured(captured);
        // A file that is not a picture, placed in the files directory so delete can be shown to
        // leave it alone.
        File model = new File(preview.getFilesDir(), "shape_detector.dat");
        assertTrue(model.createNewFile());
        assertTrue(new File(savedPath(preview)).exists());
        preview.findViewById(R.id.layoutDelete).performClick();
        assertFalse(captured.exists());
        assertFalse(new File(savedPath(preview)).exists());
        assertTrue("only images are deleted", model.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aCapturedFileThatIsNoPictureIsRefused() throws Exception {
        File captured = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg");
        try (FileOutputStream out = new FileOutputStream(captured)) {
            // Bytes that do not decode as an image, so loading fails, a toast appears and the
            // screen closes.
            out.write("not a picture".getBytes());
        }
        // Only file_cap is given, so the other extras take their defaults.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preview.class).putExtra("file_cap", captured.getPath());
        Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
        assertEquals("couldn't load captured image.", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void withoutACaptureThePickerOpensAndTooSmallImagesAreRefused() throws Exception {
        // Content URIs served by the shadow resolver: big holds a 120x90 picture, tiny an 8x8 one.
        Uri big = Uri.parse("content://photos/big");
        Uri tiny = Uri.parse("content://photos/tiny");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStream(big, new ByteArrayInputStream(quadrants(120, 90)));
        resolver.registerInputStream(tiny, new ByteArrayInputStream(quadrants(8, 8)));

        // Without file_cap, the screen starts a chooser for a result as soon as it opens.
        ActivityController<Preview> controller = Robolectric.buildActivity(Preview.class).setup();
        Preview preview = controller.get();
        // The chooser wraps a GET_CONTENT intent in EXTRA_INTENT and uses
        // ImagePicker.PICK_IMAGE_DEVICE as its request code.
        ShadowActivity.IntentForResult chooser = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(ImagePicker.PICK_IMAGE_DEVICE, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning the big URI loads it, shows it at its full width of 120, saves it and keeps
        // the screen open.
        shadowOf(preview).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(big));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, ((BitmapDrawable) preview.capImage.getDrawable()).getBitmap().getWidth());
        assertEquals(120, BitmapFactory.decodeFile(savedPath(preview)).getWidth());
        assertFalse(preview.isFinishing());

        // Turning the device recreates the screen, which shows the picked image again.
        Preview turned = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(turned).getNextStartedActivityForResult());
        assertEquals(120, ((BitmapDrawable) turned.capImage.getDrawable()).getBitmap().getWidth());

        // On a fresh screen the 8x8 pick is refused with a toast and the screen closes, while
        // 120x90 was accepted.
        Preview refusing = Robolectric.buildActivity(Preview.class).setup().get();
        shadowOf(refusing).receiveResult(shadowOf(refusing).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(tiny));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unsupported image file..", ShadowToast.getTextOfLatestToast());
        assertTrue(refusing.isFinishing());
    }
}
