// Stand-in for GPUImage's GPUImageOverlayBlendFilter (jp.co.cyberagent.android.gpuimage): the
// second bitmap overlay-blended over the picture (dark parts of the picture multiplied, light
// parts screened), on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PorterDuff;

public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageOverlayBlendFilter() {
        super(PorterDuff.Mode.OVERLAY);
    }
}
