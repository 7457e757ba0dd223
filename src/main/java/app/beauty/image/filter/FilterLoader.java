/*
 * Passes a camera filter position to app.beauty.image.camera.FilterTools and relays the result to
 * the callback, within the same call and on the same thread.
 */
package app.beauty.image.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Gives Preview the camera filter chosen in SelfiCamera, from the one mapping in
 * app.beauty.image.camera.FilterTools.
 */
public class FilterLoader {

    public interface FilterCallback {
        void onFilterLoaded(GPUImageFilter filter);
    }

    public void loadFilter(int position, Context context, final FilterCallback callback) {
        // A new FilterTools is built per call; it has no fields, so nothing carries over between
        // loads.
        new app.beauty.image.camera.FilterTools().createFilter(position, context,
                new app.beauty.image.camera.FilterTools.OnFilterCreatedListener() {
                    @Override
                    public void onFilterCreated(GPUImageFilter filter) {
                        // A position outside 0..15 reaches the callback as null.
                        callback.onFilterLoaded(filter);
                    }
                });
    }
}
