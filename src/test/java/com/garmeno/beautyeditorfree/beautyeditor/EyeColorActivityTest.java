/*
 * Robolectric tests for the eye make-up screen, opened through MakeUpScreens on a photo with or
 * without a face. Each test copies the result bitmap, applies a swatch with
 * MakeUpScreens.tapColor, and compares pixels at chosen points using LipColorActivityTest.change,
 * where 0 means unchanged. They cover lens colour and dragging its marker, eyeshadow followed by
 * eyeliner, Done's result reaching the editor, and the case with no landmarks.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import static com.garmeno.beautyeditorfree.beautyeditor.LipColorActivityTest.change;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.garmeno.beautyeditorfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EyeColorActivityTest {

    /** Drags the right eye's marker by dx image pixels, as a finger on the view does. */
    static void dragRightMarker(EyeColorActivity screen, int dx) {
        // The right eye's centre in image coordinates is mapped through displayMatrix to the view
        // position where the touch events land.
        float[] from = {screen.makeUpView.rightEyeCenter.x, screen.makeUpView.rightEyeCenter.y};
        screen.makeUpView.displayMatrix.mapPoints(from);
        // mapRadius turns dx image pixels into a view distance.
        float step = screen.makeUpView.displayMatrix.mapRadius(dx);
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN lands on the marker, then MOVE and UP come at the shifted point, 50 ms apart.
            screen.makeUpView.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, actions[i], from[0] + (i == 0 ? 0 : step), from[1], 0));
        }
    }

    @Test
    public void lensColoursTheLensCircleOnlyAndFollowsItsMarker() throws Exception {
        EyeColorActivity screen = MakeUpScreens.open(EyeColorActivity.class, R.id.layoutEyes, true);
        // The copy freezes the starting pixels, while result stays the live bitmap that later
        // edits paint into.
        Bitmap before = screen.makeUpView.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        MakeUpScreens.tapColor(screen, 0); // #009EFF
        Bitmap result = screen.makeUpView.resultBitmap;
        // Right eye centre (98, 123), lens radius 6
        assertTrue(change(before, result, 98, 123) > 100);
        assertTrue(change(before, result, 141, 123) > 100);
        // Points 10 px to the right and 8 px below the centre lie outside radius 6 and must stay
        // untouched.
        assertEquals(0, change(before, result, 108, 123));
        assertEquals(0, change(before, result, 98, 131));

        // Moving by 8 puts the lens centre at x 106, so 108 (2 px away) is now coloured and 92 (14
        // px away) is restored.
        dragRightMarker(screen, 8);
        // result is the same bitmap object read before the drag, so the lens must be repainted
        // into it in place.
        assertTrue(change(before, result, 108, 123) > 100);
        assertEquals(0, change(before, result, 92, 123));

        screen.findViewById(R.id.makeup_done_btn).performClick();
        // 100 is the code the editor uses for this screen, and receiveResult makes the editor
        // adopt the returned path.
        assertEquals(100, shadowOf(screen).getResultCode());
        shadowOf(MakeUpScreens.editor).receiveResult(MakeUpScreens.request, 100, shadowOf(screen).getResultIntent());
        assertEquals(shadowOf(screen).getResultIntent().getData().getPath(), MakeUpScreens.editor.imagePath);
    }

    @Test
    public void eyeshadowTintsAboveTheEyesAndEyelinerDarkensTheOutline() throws Exception {
        EyeColorActivity screen = MakeUpScreens.open(EyeColorActivity.class, R.id.layoutEyes, true);
        Bitmap before = screen.makeUpView.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        screen.findViewById(R.id.eye_shadow_btn).performClick();
        MakeUpScreens.tapColor(screen, 12); // #5F3C28
        Bitmap result = screen.makeUpView.resultBitmap;
        assertTrue(change(before, result, 98, 113) > 8);
        // (98, 113) lies 10 px above the right eye and is only lightly tinted, while (120, 90),
        // higher up and between the eyes, stays untouched.
        assertEquals(0, change(before, result, 120, 90));
        // The eyeshadowed copy is the baseline for the eyeliner comparison.
        Bitmap shadowed = result.copy(Bitmap.Config.ARGB_8888, false);
        screen.findViewById(R.id.eye_liner_btn).performClick();
        MakeUpScreens.tapColor(screen, 7); // #1A1A1A
        // The outer corner of the right eye's outline darkens; the skin below keeps the eyeshadow
        assertTrue(change(shadowed, result, 87, 123) > 100);
        assertEquals(0, change(shadowed, result, 98, 140));
    }

    @Test
    public void withoutLandmarksItSaysSoAndPaintsNothing() throws Exception {
        EyeColorActivity screen = MakeUpScreens.open(EyeColorActivity.class, R.id.layoutEyes, false);
        // The no-face toast appears on opening, before any colour is tapped.
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        Bitmap before = screen.makeUpView.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        MakeUpScreens.tapColor(screen, 0);
        assertTrue(before.sameAs(screen.makeUpView.resultBitmap));
    }
}
