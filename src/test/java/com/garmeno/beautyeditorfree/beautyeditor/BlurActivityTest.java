/*
 * A Robolectric test, run with OpenCvTestRunner, for the blur screen opened from the editor. It
 * builds a seeded noisy photo and uses roughness to measure smoothness. It checks that a higher
 * amount smooths more, that the photo's file is written only on Done, that Done answers code 400
 * with a temp-folder PNG which the editor then shows, and that back cancels.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.garmeno.beautyeditorfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Random;

import app.beauty.image.AppConstants;

@RunWith(OpenCvTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class BlurActivityTest {

    /** Mean difference of the green channel between horizontal neighbours: lower is smoother. */
    static double roughness(Bitmap bitmap) {
        // A long sum avoids overflow: a 200 x 150 image has 29,850 neighbour pairs, each differing
        // by up to 255.
        long sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 1; x < bitmap.getWidth(); x++) {
                sum += Math.abs(Color.green(bitmap.getPixel(x, y)) - Color.green(bitmap.getPixel(x - 1, y)));
            }
        }
        // The divisor is height * (width - 1), so a one-pixel-wide bitmap gives 0 / 0.0, which is
        // NaN.
        return sum / (double) (bitmap.getHeight() * (bitmap.getWidth() - 1));
    }

    static Bitmap shown(BlurActivity activity) {
        return ((BitmapDrawable) activity.blurImage.getDrawable()).getBitmap();
    }

    @Test
    public void aHigherAmountSmoothsMoreAndDoneAnswersTheSavedPng() throws Exception {
        // A noisy skin-toned photo, opened from the editor as the user does
        Bitmap noisy = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // Seed 7 makes the noise the same on every run.
        Random random = new Random(7);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 200; x++) {
                // n lies in -30 to 30; green and blue vary by the full n and red by n / 2, so the
                // green channel that roughness reads carries the full noise.
                int n = random.nextInt(61) - 30;
                noisy.setPixel(x, y, Color.rgb(200 + n / 2, 150 + n, 120 + n));
            }
        }
        File photo = FaceTuneEditorTest.save(noisy, "noisy.png");
        FaceTuneEditor editor = FaceTuneEditorTest.open(photo).get();
        editor.findViewById(R.id.layoutBlur).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        BlurActivity activity = Robolectric.buildActivity(BlurActivity.class, request).setup().get();
        Bitmap original = BitmapFactory.decodeFile(activity.imagePath);

        // The preview is read right after setProgress without idling the looper, so the shown
        // bitmap must update during setProgress.
        activity.amountBar.setProgress(2);
        double low = roughness(shown(activity));
        activity.amountBar.setProgress(10);
        Bitmap high = shown(activity);
        // Amount 2 must at least halve the original's roughness, and amount 10 must halve it
        // again.
        assertTrue(roughness(original) > 2 * low);
        assertTrue(low > 2 * roughness(high));
        // The photo's file is untouched until Done
        assertTrue(BitmapFactory.decodeFile(activity.imagePath).sameAs(original));

        activity.findViewById(R.id.blurDone).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(400, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getData().getPath().startsWith(AppConstants.tempDir));
        // The saved PNG must match the preview at amount 10, pixel for pixel.
        assertTrue(BitmapFactory.decodeFile(result.getData().getPath()).sameAs(high));
        shadowOf(editor).receiveResult(request, 400, result);
        assertTrue(((BitmapDrawable) editor.editorImage.getDrawable()).getBitmap().sameAs(high));

        // Back answers RESULT_CANCELED
        BlurActivity again = Robolectric.buildActivity(BlurActivity.class, request).setup().get();
        // A second instance on the same request checks that back leaves without a result file.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
