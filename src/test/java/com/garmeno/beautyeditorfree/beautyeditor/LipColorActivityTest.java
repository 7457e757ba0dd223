/*
 * Robolectric tests of the lip, blush and foundation tools of LipColorActivity, each opened
 * through MakeUpScreens.open from the face editor on FaceTuneEditorTest's photo. Each test copies
 * the result bitmap, taps a swatch, then compares fixed sample points: the target area must change
 * and areas outside it must keep their exact pixels. The last test clears the face landmarks and
 * checks that nothing is painted and that back cancels.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.garmeno.beautyeditorfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LipColorActivityTest {

    // On FaceTuneEditorTest's photo: lower lip, the skin between nose and mouth, forehead, right cheek, eye, background
    static final int[][] LIP = {{120, 188}}, NEAR_MOUTH = {{120, 165}}, FOREHEAD = {{120, 90}}, CHEEK = {{82, 144}},
            EYE = {{100, 123}}, BACKGROUND = {{20, 20}};

    static int pixel(Bitmap bitmap, int[][] at) {
        return bitmap.getPixel(at[0][0], at[0][1]);
    }

    /** The largest change of one colour channel at x, y. */
    static int change(Bitmap before, Bitmap after, int x, int y) {
        int a = before.getPixel(x, y), b = after.getPixel(x, y);
        // Alpha is ignored. For before (200, 100, 50) and after (180, 130, 50) the channel changes
        // are 20, 30 and 0, so the result is 30.
        return Math.max(Math.abs(Color.red(a) - Color.red(b)), Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    @Test
    public void lipsTintTheLipsOnlyAndANewColourReplacesTheLast() throws Exception {
        LipColorActivity screen = MakeUpScreens.open(LipColorActivity.class, R.id.layoutLips, true);
        // resultBitmap is repainted in place on each tap, as the later asserts on the same result
        // object show. The copy keeps the untinted pixels.
        Bitmap before = screen.makeUpView.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        MakeUpScreens.tapColor(screen, 5); // #DB291D, red
        Bitmap result = screen.makeUpView.resultBitmap;
        int lip = pixel(result, LIP);
        // Red must cut green below half of the untinted lip and keep red above three quarters. For
        // a lip at (180, 120, 110), green must drop under 60 while red stays over 135.
        assertTrue(Color.green(lip) < Color.green(pixel(before, LIP)) / 2 && Color.red(lip) > Color.red(pixel(before, LIP)) * 3 / 4);
        assertEquals(pixel(before, NEAR_MOUTH), pixel(result, NEAR_MOUTH));
        assertEquals(pixel(before, FOREHEAD), pixel(result, FOREHEAD));
        MakeUpScreens.tapColor(screen, 1);
        // Going back to colour 5 gives exactly the first tinted pixel, so each colour is painted
        // over the untinted photo rather than on top of the last tint.
        assertNotEquals(lip, pixel(result, LIP));
        MakeUpScreens.tapColor(screen, 5);
        assertEquals(lip, pixel(result, LIP));

        // Done: the saved image goes back to the editor, which shows it
        screen.findViewById(R.id.makeup_done_btn).performClick();
        // The same result code is handed to the editor below, which then adopts the saved file's
        // path.
        assertEquals(200, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        // Decoding the saved file gives the same lip pixel, so the file holds the tinted result.
        assertEquals(lip, pixel(BitmapFactory.decodeFile(data.getData().getPath()), LIP));
        shadowOf(MakeUpScreens.editor).receiveResult(MakeUpScreens.request, 200, data);
        assertEquals(data.getData().getPath(), MakeUpScreens.editor.imagePath);
    }

    @Test
    public void blushTintsTheCheeksWithSoftEdges() throws Exception {
        LipColorActivity screen = MakeUpScreens.open(LipColorActivity.class, R.id.layoutBlush, true);
        Bitmap before = screen.makeUpView.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        MakeUpScreens.tapColor(screen, 3); // #FF0000
        Bitmap result = screen.makeUpView.resultBitmap;
        // The edge sample is 14 px to the right of the cheek point. A soft edge means it changes
        // by more than 10 but by less than half the centre's change.
        int centre = change(before, result, CHEEK[0][0], CHEEK[0][1]), edge = change(before, result, CHEEK[0][0] + 14, CHEEK[0][1]);
        assertTrue(centre > 100);
        assertTrue(edge > 10 && edge < centre / 2);
        assertEquals(pixel(before, FOREHEAD), pixel(result, FOREHEAD));
        assertEquals(pixel(before, LIP), pixel(result, LIP));
    }

    @Test
    public void foundationChangesTheFaceAreaOnly() throws Exception {
        LipColorActivity screen = MakeUpScreens.open(LipColorActivity.class, R.id.layoutFoundation, true);
        Bitmap before = screen.makeUpView.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        MakeUpScreens.tapColor(screen, 3); // #DEBC98
        Bitmap result = screen.makeUpView.resultBitmap;
        assertTrue(change(before, result, FOREHEAD[0][0], FOREHEAD[0][1]) > 15);
        // The eyes are cut out of the face area, with an edge blurred by 2 px
        assertTrue(change(before, result, EYE[0][0], EYE[0][1]) < 5);
        // Background and the point at (55, 135) must keep their exact pixels: foundation stays
        // inside the face area.
        assertEquals(pixel(before, BACKGROUND), pixel(result, BACKGROUND));
        assertEquals(before.getPixel(55, 135), result.getPixel(55, 135));
    }

    @Test
    public void withoutLandmarksItSaysSoAndPaintsNothing() throws Exception {
        // Passing false clears FaceTuneEditor.facePoints before the tool opens, so the screen has
        // no landmarks.
        LipColorActivity screen = MakeUpScreens.open(LipColorActivity.class, R.id.layoutLips, false);
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        Bitmap before = screen.makeUpView.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        MakeUpScreens.tapColor(screen, 5);
        // sameAs compares pixels, so the tap must leave the whole result unchanged.
        assertTrue(before.sameAs(screen.makeUpView.resultBitmap));
        screen.onBackPressed();
        // Back without Done returns RESULT_CANCELED to the editor.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
