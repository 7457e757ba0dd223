// Stand-in for GPUImage's GPUImageTwoInputFilter (jp.co.cyberagent.android.gpuimage), an OpenGL ES
// shader with a second texture. Here the second bitmap, scaled to the picture, is drawn over the
// picture on the CPU through android.graphics with the blend mode of the subclass.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    public Bitmap bitmap;
    public final PorterDuff.Mode mode;

    public GPUImageTwoInputFilter(PorterDuff.Mode mode) {
        this.mode = mode;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }
}
