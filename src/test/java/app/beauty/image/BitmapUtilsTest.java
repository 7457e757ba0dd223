/*
 * Pins the blend helpers in BitmapUtils to exact pixel values, checking that zero blend pixels
 * stay untouched. It also checks that averageColor returns 0 when the sample strip would run off
 * the bitmap, and that FacePoint.buildContour returns null for a null or empty point list.
 */
package app.beauty.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    public void blendsWorkOnCoveredPixelsOnly() {
        int[] base = {Color.rgb(200, 100, 50), Color.rgb(200, 100, 50)};
        int[] blend = {Color.argb(128, 255, 128, 0), 0};
        // Multiply per channel: 255 times 200 over 255 gives 200, and 128 times 100 over 255 gives
        // 50; the blend's alpha of 128 is kept, and the zero pixel stays 0.
        BitmapUtils.multiplyBlend(base, blend);
        assertArrayEquals(new int[]{Color.argb(128, 200, 50, 0), 0}, blend);

        // Overlay: the base is squeezed to 64..191 (100 -> 114); dark channels scale it, light ones screen it
        blend = new int[]{Color.argb(255, 64, 192, 255), 0};
        BitmapUtils.overlayBlend(new int[]{Color.rgb(100, 100, 100), 0}, blend);
        // The dark channel is 2 times 114 times 64 over 255, about 57; a full 255 channel stays
        // 255.
        assertArrayEquals(new int[]{Color.rgb(57, 186, 255), 0}, blend);

        // Gradient overlay: a multiply whose alpha is 0 on the edges and 3000 * 0.2 * 0.2 in the middle band
        base = new int[100];
        blend = new int[100];
        java.util.Arrays.fill(base, Color.rgb(200, 100, 50));
        java.util.Arrays.fill(blend, Color.rgb(255, 128, 0));
        blend[99] = 0;
        // The 100 pixels form a 10 by 10 grid, so index 55 is mid-image and index 15 is row 1,
        // column 5.
        BitmapUtils.applyGradientOverlay(base, blend, 10, 10, 1);
        assertEquals(Color.argb(120, 200, 50, 0), blend[55]);
        // Index 0 lies on the edge, where the gradient alpha is 0.
        assertEquals(0, Color.alpha(blend[0]));
        assertEquals(Color.argb(60, 200, 50, 0), blend[15]); // 3000 * 0.2 * 0.1, one row in
        // A zero blend pixel counts as uncovered and stays 0.
        assertEquals(0, blend[99]);
    }

    @Test
    public void averageColorSamplesTheStripBelowOnlyWhenItFits() {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 100, 50));
        // Bounds covering rows 0 to 9 put the strip below at rows 10 to 19, which fits in 20, so a
        // uniform bitmap averages to its own colour.
        assertEquals(Color.rgb(200, 100, 50), BitmapUtils.averageColor(bitmap, new Rect(0, 0, 10, 10)));
        // The strip below these bounds would be rows 15..24 of 20
        assertEquals(0, BitmapUtils.averageColor(bitmap, new Rect(0, 5, 10, 15)));
    }

    @Test
    public void buildContourGivesNullForNoPoints() {
        // Null and an empty list both give null rather than an empty contour.
        assertNull(FacePoint.buildContour(null, 2, 20));
        assertNull(FacePoint.buildContour(new ArrayList<FacePoint>(), 2, 20));
    }
}
