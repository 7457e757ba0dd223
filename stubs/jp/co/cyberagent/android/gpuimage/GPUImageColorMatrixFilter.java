// Stand-in for GPUImage's GPUImageColorMatrixFilter (jp.co.cyberagent.android.gpuimage): the
// 4x4 colour matrix (rows give output R, G, B, A from input R, G, B, A, values 0..1) mixed with
// the original by intensity, drawn on the CPU through android.graphics ColorMatrixColorFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    public float intensity;
    public float[] colorMatrix;

    /** The identity matrix at full intensity: the picture stays as it is. */
    public GPUImageColorMatrixFilter() {
        this(1.0f, new float[]{
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f});
    }

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    /** The android.graphics 4x5 form of intensity * matrix + (1 - intensity) * identity. */
    public ColorMatrix toColorMatrix() {
        float[] m = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float identity = row == col ? 1.0f : 0.0f;
                m[row * 5 + col] = intensity * colorMatrix[row * 4 + col] + (1.0f - intensity) * identity;
            }
        }
        return new ColorMatrix(m);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(toColorMatrix()));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
