/*
 * Robolectric tests for the main editor, plus helpers that other tests share. photo draws a
 * synthetic face or a plain scene, save writes a PNG to the cache folder, open starts the editor
 * with AsyncTasks inline and the looper idled, and ShadowFullDisk makes raw resource reads fail.
 * The tests check face detection into the static facePoints and faceRect, the tool tabs that
 * launch screens with request codes, results that replace the image, Done, back removing temp
 * files, a failed model copy, unreadable input, and the native ad popup. Since facePoints and
 * faceRect are static, each open replaces what an earlier one left.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garmeno.beautyeditorfree.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.beauty.image.AppConstants;
import app.beauty.image.FacePoint;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class FaceTuneEditorTest {

    /** A photo: a skin-toned oval (in faceBox) with dark eyes and a red mouth on a plain background, or no face. */
    static File photo(String name, boolean face) throws Exception {
        // A 240 x 320 canvas: the face oval spans (60, 50) to (180, 220), the eyes are centred at
        // (100, 123) and (140, 123), and the mouth at (120, 183).
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(210, 225, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (face) {
            paint.setColor(Color.rgb(225, 175, 145));
            canvas.drawOval(new RectF(60, 50, 180, 220), paint);
            paint.setColor(Color.rgb(50, 35, 30));
            canvas.drawOval(new RectF(90, 118, 110, 128), paint);
            canvas.drawOval(new RectF(130, 118, 150, 128), paint);
            paint.setColor(Color.rgb(160, 50, 60));
            canvas.drawOval(new RectF(100, 176, 140, 190), paint);
        }
        return save(bitmap, name);
    }

    /** Writes bitmap as a PNG named name in the app's cache folder. */
    static File save(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static ActivityController<FaceTuneEditor> open(File file) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceTuneEditor.class)
                .putExtra("imagePath", file.getPath());
        ActivityController<FaceTuneEditor> controller = Robolectric.buildActivity(FaceTuneEditor.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void detectsTheFaceAndItsLandmarksOnlyOnAFacePhoto() throws Exception {
        open(photo("face.png", true)).get();
        // Exactly 68 landmarks are expected, and the box must match the oval within 3 px.
        assertEquals(68, FaceTuneEditor.facePoints.size());
        // The box is the drawn oval, with every landmark inside it
        assertEquals(60, FaceTuneEditor.faceRect.left, 3);
        assertEquals(50, FaceTuneEditor.faceRect.top, 3);
        assertEquals(180, FaceTuneEditor.faceRect.right, 3);
        assertEquals(220, FaceTuneEditor.faceRect.bottom, 3);
        for (FacePoint point : FaceTuneEditor.facePoints) {
            assertTrue(FaceTuneEditor.faceRect.contains((int) point.getPoint().x, (int) point.getPoint().y));
        }
        // Eye centres (36/39, 42/45) lie on the drawn eyes, mouth corners 48/54 around the mouth
        assertEquals(100, (FaceTuneEditor.facePoints.get(36).getPoint().x + FaceTuneEditor.facePoints.get(39).getPoint().x) / 2, 6);
        assertEquals(140, (FaceTuneEditor.facePoints.get(42).getPoint().x + FaceTuneEditor.facePoints.get(45).getPoint().x) / 2, 6);
        assertEquals(123, FaceTuneEditor.facePoints.get(36).getPoint().y, 6);
        // Point 48 must sit on the mouth's centre row, 183, within 6 px.
        assertEquals(183, FaceTuneEditor.facePoints.get(48).getPoint().y, 6);

        // A second open on a photo with no face must empty both statics, not keep the first face's
        // values.
        open(photo("scene.png", false)).get();
        assertTrue(FaceTuneEditor.facePoints.isEmpty());
        assertTrue(FaceTuneEditor.faceRect.isEmpty());
    }

    @Test
    public void eachToolHighlightsItselfAndOpensItsScreen() throws Exception {
        FaceTuneEditor editor = open(photo("face.png", true)).get();
        // The arrays are parallel: index i gives a tab, its label, its screen, its request code
        // and its isBlushChecked extra. Lips, blush and foundation share LipColorActivity and code
        // 200 and differ only in their ColorTarget.
        int[] layouts = {R.id.layoutBlemish, R.id.layoutLips, R.id.layoutEyes, R.id.layoutBlush,
                R.id.layoutWhitten, R.id.layoutBlur, R.id.layoutFoundation};
        TextView[] labels = {editor.blemishLabel, editor.lipsLabel, editor.eyesLabel, editor.blushLabel,
                editor.whittenLabel, editor.blurLabel, editor.foundationLabel};
        Class<?>[] screens = {BlemishActivity.class, LipColorActivity.class, EyeColorActivity.class,
                LipColorActivity.class, WhittenTeethActivity.class, BlurActivity.class, LipColorActivity.class};
        int[] requests = {300, 200, 100, 200, 500, 400, 200};
        Object[] targets = {null, FaceTuneEditor.ColorTarget.LIPCOLOR, null, FaceTuneEditor.ColorTarget.BLUSH,
                null, null, FaceTuneEditor.ColorTarget.FOUNDATION};
        for (int i = 0; i < layouts.length; i++) {
            editor.findViewById(layouts[i]).performClick();
            for (int j = 0; j < labels.length; j++) {
                assertEquals(i == j ? editor.activeColor : editor.inactiveColor, labels[j].getCurrentTextColor());
            }
            // getNextStartedActivityForResult removes the entry it returns, so each round sees
            // only the intent from its own click.
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(requests[i], started.requestCode);
            assertEquals(editor.imagePath, started.intent.getStringExtra("imagePath"));
            // The photo file must still exist when a tool is opened.
            assertTrue(new File(editor.imagePath).exists());
            assertEquals(targets[i], started.intent.getSerializableExtra("isBlushChecked"));
        }
    }

    @Test
    public void aToolResultReplacesTheImageAndACancelledOneKeepsIt() throws Exception {
        FaceTuneEditor editor = open(photo("face.png", true)).get();
        Bitmap shown = editor.currentBitmap;
        editor.findViewById(R.id.layoutBlur).performClick();
        // peek leaves the entry queued, and the same request intent is reused for both results.
        Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled result with null data must keep the very same bitmap on screen.
        assertSame(shown, ((BitmapDrawable) editor.editorImage.getDrawable()).getBitmap());

        File edited = photo("scene.png", false);
        shadowOf(editor).receiveResult(request, 400, new Intent().setData(Uri.fromFile(edited)));
        Bitmap now = ((BitmapDrawable) editor.editorImage.getDrawable()).getBitmap();
        assertNotSame(shown, now);
        // The returned photo has no face, so its centre pixel is the plain background colour,
        // which shows that the new file was loaded.
        assertEquals(Color.rgb(210, 225, 240), now.getPixel(120, 160));
        assertEquals(edited.getPath(), editor.imagePath);
    }

    @Test
    public void doneOpensShapesWithTheImage() throws Exception {
        FaceTuneEditor editor = open(photo("face.png", true)).get();
        editor.findViewById(R.id.facetuneditor_done_btn).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShapesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(editor.imagePath, started.getStringExtra("imagePath"));
    }

    @Test
    public void backClosesAndDeletesTheTempImages() throws Exception {
        FaceTuneEditor editor = open(photo("face.png", true)).get();
        File copy = new File(editor.imagePath);
        // The editor works on a copy in tempDir, not on the input file.
        assertTrue(copy.getPath().startsWith(AppConstants.tempDir) && copy.exists());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertFalse(copy.exists());
        // Back also clears the static landmarks.
        assertTrue(FaceTuneEditor.facePoints.isEmpty());
    }

    @Test
    public void afterBackTheScreenCanStillBeDrawn() throws Exception {
        FaceTuneEditor editor = open(photo("face.png", true)).get();
        editor.onBackPressed();
        View window = editor.getWindow().getDecorView();
        // This passes as long as drawing the window after back does not throw.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The raw landmark model breaks off after a few bytes, as a copy onto a full disk does. */
    @Implements(Resources.class)
    public static class ShadowFullDisk extends ShadowResources {
        @Implementation
        protected InputStream openRawResource(int id) {
            return new InputStream() {
                // Each raw resource yields 16 bytes of 'x' and then throws IOException.
                int left = 16;

                @Override
                public int read() throws IOException {
                    // The post-decrement returns a byte while left was still positive, which
                    // happens exactly 16 times.
                    if (left-- > 0) {
                        return 'x';
                    }
                    throw new IOException("No space left on device");
                }
            };
        }
    }

    @Test
    @Config(shadows = ShadowFullDisk.class)
    public void aModelCopyThatBreaksOffLeavesNoFile() throws Exception {
        FaceTuneEditor editor = open(photo("face.png", true)).get();
        // The model file must not remain after its copy fails partway.
        assertFalse(new File(editor.modelPath).exists());
    }

    @Test
    public void anUnreadableFileIsRefused() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not an image".getBytes());
        }
        FaceTuneEditor editor = open(file).get();
        // The toast text must match exactly, and the editor must close.
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aServedNativeAdOpensInThePopup() throws Exception {
        // The ad is set before open, so the load the editor makes during setup receives it.
        AdLoader.serveNextLoad = new UnifiedNativeAd("Headline", "Body", "Install", new ColorDrawable(Color.RED));
        FaceTuneEditor editor = open(photo("face.png", true)).get();
        assertEquals(View.VISIBLE, editor.popupButton.getVisibility());
        editor.popupButton.performClick();
        assertTrue(editor.popupShowing);
        assertEquals(1, editor.adContainer.getChildCount());
        // The popup's inflated layout must show the ad's headline.
        TextView headline = (TextView) editor.adContainer.findViewById(R.id.popup_appinstall_headline);
        assertEquals("Headline", headline.getText().toString());
        // While the popup shows, the tools do nothing; back closes the popup, not the editor
        editor.findViewById(R.id.layoutBlur).performClick();
        // null shows that the tool tap started nothing while the popup was open.
        assertEquals(null, shadowOf(editor).getNextStartedActivityForResult());
        editor.onBackPressed();
        assertEquals(View.GONE, editor.adContainer.getVisibility());
        // Back only hides the ad container and leaves the editor open.
        assertFalse(editor.isFinishing());
    }
}
