package app.beauty.image.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Builds the whitening filter of WhittenTeethActivity: colours are pulled towards their grey
 * (less yellow), then lifted, blue more than red and green, so teeth come out lighter and cooler.
 */
public class WhiteningFilterFactory {

    /** Share of a pixel's own colour that is kept; the rest is its luminance. */
    public static final float SATURATION = 0.4f;

    public GPUImageFilter create(Context context) {
        float s = SATURATION;
        // With s = 0.4: {0.1794, 0.3522, 0.0456}, the 60% of each output taken from luminance.
        float[] grey = {0.299f * (1 - s), 0.587f * (1 - s), 0.114f * (1 - s)};
        float[] lift = {1.1f, 1.1f, 1.25f};
        // Entries left unset stay 0, so alpha never feeds colour and colour never feeds alpha.
        float[] matrix = new float[16];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Each row sums to 1.0 before the lift, so grey 0.5 becomes (0.55, 0.55, 0.625).
                // The red diagonal is 1.1 × (0.1794 + 0.4) ≈ 0.637.
                matrix[row * 4 + col] = lift[row] * (grey[col] + (row == col ? s : 0));
            }
        }
        matrix[15] = 1.0f;
        return new GPUImageColorMatrixFilter(1.0f, matrix);
    }
}
