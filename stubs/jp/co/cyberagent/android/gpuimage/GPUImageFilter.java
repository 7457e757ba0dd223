// Stand-in for GPUImage's GPUImageFilter (jp.co.cyberagent.android.gpuimage), an OpenGL ES
// shader that cannot run under Robolectric. A filter here works on the CPU: apply returns a new
// bitmap with the filter applied. This base filter leaves the picture unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /**
     * Returns a new bitmap holding source with this filter applied; source itself is not changed.
     */
    public Bitmap apply(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
