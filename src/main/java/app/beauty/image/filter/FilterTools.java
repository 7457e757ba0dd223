package app.beauty.image.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garmeno.beautyeditorfree.beautyeditor.ShapesActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;

/**
 * Filters of the shapes screen. Position 24 is the vintage look: the full-size preset picked in
 * ShapesActivity blended over the photo.
 */
public class FilterTools {

    /**
     * The decoded preset the vintage filter blends. ShapesActivity recycles it before the next
     * preset is chosen.
     */
    public static Bitmap filterBitmap;

    public interface OnFilterChosenListener {
        void onFilterChosen(GPUImageFilter filter);
    }

    /**
     * Only position 24 gives a filter; for any other position the listener is never called.
     */
    public static void chooseFilter(int position, Context context, OnFilterChosenListener listener) {
        if (position == 24) {
            // ShapesActivity.selectedPreset must hold a drawable id. BitmapFactory returns null
            // when it cannot decode it, and the blend then gets no second image.
            filterBitmap = BitmapFactory.decodeResource(context.getResources(), ShapesActivity.selectedPreset);
            // The photo is the base input and filterBitmap the second texture of the overlay
            // blend.
            GPUImageOverlayBlendFilter vintage = new GPUImageOverlayBlendFilter();
            vintage.setBitmap(filterBitmap);
            listener.onFilterChosen(vintage);
        }
    }

    /** Holds the filter last handed to the GPUImage. */
    public static class FilterAdjuster {
        public final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }
    }
}
