/*
 * Checks ViewTransformAnimation with Robolectric. The first test shows that of() installs the
 * animation on the view and returns that same instance again, and that a scale and translation set
 * on it reach the matrix used in the draw pass. The second test shows that setPivotX moves the
 * point the scale is taken from. Both tests use a 100 by 50 laid-out view.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransformAnimationTest {

    @Test
    public void transformSetThroughItReachesTheViewsDrawing() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        ViewTransformAnimation animation = ViewTransformAnimation.of(view);
        animation.setScaleX(2);
        animation.setTranslationX(30);
        // of attaches the animation to the view, and a second call reuses it instead of creating a
        // new one.
        assertSame(animation, view.getAnimation());
        assertSame(animation, ViewTransformAnimation.of(view));

        // The transformation the view's draw pass asks the animation for.
        animation.initialize(100, 50, 100, 50);
        Transformation transformation = new Transformation();
        // Time 0 is enough because the values set above are fixed, not interpolated over time.
        animation.getTransformation(0, transformation);
        float[] corners = {0, 0, 100, 50};
        transformation.getMatrix().mapPoints(corners);
        // Scaled about the centre (50) then shifted by 30: 0 -> -20, 100 -> 180; y unchanged.
        assertEquals(-20f, corners[0], 0.01f);
        assertEquals(180f, corners[2], 0.01f);
        // Only x was scaled, so the bottom edge stays at y 50.
        assertEquals(50f, corners[3], 0.01f);
    }

    @Test
    public void pivotMovesTheScaleOrigin() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        ViewTransformAnimation animation = ViewTransformAnimation.of(view);
        animation.setPivotX(0);
        animation.setScaleX(3);
        Matrix matrix = new Matrix();
        animation.applyMatrix(matrix, view);
        float[] point = {10, 0};
        matrix.mapPoints(point);
        // With the pivot at 0, x 10 scales to 3 times 10, which is 30; about the default centre of
        // 50 it would have been 50 plus 3 times (10 minus 50), which is -70.
        assertEquals(30f, point[0], 0.01f);
    }
}
