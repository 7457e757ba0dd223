/*
 * Maps a list position to a newly built colour-matrix filter: filterAt holds the switch, and
 * createFilter passes its result straight to the listener on the calling thread before it returns.
 * Each call constructs a new instance, so two callers never hold the same filter object. All
 * sixteen pass intensity 1.0, so GPUImage applies the matrix in full rather than mixing it with
 * the source colour. The last row and the last column are the same in every class, so alpha passes
 * through unchanged and never feeds into red, green or blue.
 */
package app.beauty.image.camera;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The 16 camera filters, in the order of SelfiCamera.filterNames. Each is a colour matrix of its
 * own class (rows give output red, green, blue, alpha from the input channels), since
 * SelfiCamera.setFilter tells filters apart by class. app.beauty.image.filter.FilterLoader reads
 * the same mapping.
 */
public class FilterTools {

    /**
     * Called once and synchronously for every createFilter call.
     */
    public interface OnFilterCreatedListener {
        void onFilterCreated(GPUImageFilter filter);
    }

    /** Hands the filter at position to the listener; a position outside 0..15 gives null. */
    public void createFilter(int position, Context context, OnFilterCreatedListener listener) {
        listener.onFilterCreated(filterAt(position));
    }

    /**
     * Static, so FilterLoader's route through createFilter and any direct caller share one table.
     * The case numbers must stay in step with SelfiCamera.filterNames, because a position is only
     * an index into that list.
     */
    public static GPUImageFilter filterAt(int position) {
        switch (position) {
            case 0: return new Filter1977();
            case 1: return new AmaroFilter();
            case 2: return new BrannanFilter();
            case 3: return new EarlybirdFilter();
            case 4: return new HefeFilter();
            case 5: return new HudsonFilter();
            case 6: return new InkwellFilter();
            case 7: return new LomoFilter();
            case 8: return new LordKelvinFilter();
            case 9: return new NashvilleFilter();
            case 10: return new RiseFilter();
            case 11: return new SierraFilter();
            case 12: return new SutroFilter();
            case 13: return new ToasterFilter();
            case 14: return new ValenciaFilter();
            case 15: return new XproFilter();
            // Positions past 15 or below 0 end here, so callers must be ready for null.
            default: return null;
        }
    }

    /** 1977: pink, a little faded. */
    public static class Filter1977 extends GPUImageColorMatrixFilter {
        public Filter1977() {
            // Row sums are 1.25, 1.0 and 1.1, so white becomes (1.25, 1.0, 1.1), with red and blue
            // raised over green.
            super(1.0f, new float[]{
                    1.1f, 0.1f, 0.05f, 0.0f,
                    0.05f, 0.9f, 0.05f, 0.0f,
                    0.1f, 0.05f, 0.95f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** AMARO: brighter, blue lifted. */
    public static class AmaroFilter extends GPUImageColorMatrixFilter {
        public AmaroFilter() {
            // A mid-grey of 0.5 comes out as (0.55, 0.575, 0.675), with blue gaining most.
            super(1.0f, new float[]{
                    1.1f, 0.0f, 0.0f, 0.0f,
                    0.0f, 1.1f, 0.05f, 0.0f,
                    0.05f, 0.1f, 1.2f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** BRANNAN: yellowed with strong red. */
    public static class BrannanFilter extends GPUImageColorMatrixFilter {
        public BrannanFilter() {
            // Blue keeps only 0.8 of the input blue, while red gathers 1.3 from white; white
            // becomes (1.3, 1.1, 0.8).
            super(1.0f, new float[]{
                    1.2f, 0.1f, 0.0f, 0.0f,
                    0.05f, 1.05f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.8f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** EARLYBIRD: warm sepia mix. */
    public static class EarlybirdFilter extends GPUImageColorMatrixFilter {
        public EarlybirdFilter() {
            // Every output channel mixes all three inputs, so pure red (1, 0, 0) becomes (0.6,
            // 0.4, 0.25), a brownish tone.
            super(1.0f, new float[]{
                    0.6f, 0.45f, 0.1f, 0.0f,
                    0.4f, 0.5f, 0.1f, 0.0f,
                    0.25f, 0.35f, 0.2f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** HEFE: warm and saturated. */
    public static class HefeFilter extends GPUImageColorMatrixFilter {
        public HefeFilter() {
            // Negative off-diagonal terms push the channels apart; pure green (0, 1, 0) gives
            // (-0.1, 1.1, -0.1), so colours grow more saturated.
            super(1.0f, new float[]{
                    1.25f, -0.1f, -0.05f, 0.0f,
                    -0.05f, 1.1f, -0.05f, 0.0f,
                    -0.1f, -0.1f, 0.9f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** HUDSON: cool blue. */
    public static class HudsonFilter extends GPUImageColorMatrixFilter {
        public HudsonFilter() {
            // White becomes (0.95, 1.1, 1.4): red is trimmed and blue raised.
            super(1.0f, new float[]{
                    0.9f, 0.0f, 0.05f, 0.0f,
                    0.0f, 1.0f, 0.1f, 0.0f,
                    0.05f, 0.1f, 1.25f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** INKWELL: black and white. */
    public static class InkwellFilter extends GPUImageColorMatrixFilter {
        public InkwellFilter() {
            // All three rows are identical, so every channel receives the same luminance
            // weighting; pure red (1, 0, 0) turns into a grey of 0.299.
            super(1.0f, new float[]{
                    0.299f, 0.587f, 0.114f, 0.0f,
                    0.299f, 0.587f, 0.114f, 0.0f,
                    0.299f, 0.587f, 0.114f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** LOMO: strong saturation. */
    public static class LomoFilter extends GPUImageColorMatrixFilter {
        public LomoFilter() {
            // Each row sums to 1.0, so greys pass through unchanged, while pure red becomes (1.4,
            // -0.2, -0.2).
            super(1.0f, new float[]{
                    1.4f, -0.2f, -0.2f, 0.0f,
                    -0.2f, 1.4f, -0.2f, 0.0f,
                    -0.2f, -0.2f, 1.4f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** LORD KELVIN: strong orange. */
    public static class LordKelvinFilter extends GPUImageColorMatrixFilter {
        public LordKelvinFilter() {
            // White becomes (1.4, 1.15, 0.55); blue drops to 0.55 of its input, with nothing added
            // from the other channels.
            super(1.0f, new float[]{
                    1.3f, 0.1f, 0.0f, 0.0f,
                    0.15f, 1.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 0.55f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** NASHVILLE: pink with lifted blue. */
    public static class NashvilleFilter extends GPUImageColorMatrixFilter {
        public NashvilleFilter() {
            // White becomes (1.25, 1.05, 1.15), with green kept lowest of the three.
            super(1.0f, new float[]{
                    1.0f, 0.1f, 0.15f, 0.0f,
                    0.05f, 0.85f, 0.15f, 0.0f,
                    0.15f, 0.1f, 0.9f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** RISE: soft warm glow. */
    public static class RiseFilter extends GPUImageColorMatrixFilter {
        public RiseFilter() {
            // A mid-grey of 0.5 comes out as (0.6, 0.55, 0.475), a little warmer and brighter.
            super(1.0f, new float[]{
                    1.05f, 0.1f, 0.05f, 0.0f,
                    0.05f, 1.0f, 0.05f, 0.0f,
                    0.0f, 0.05f, 0.9f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** SIERRA: desaturated and faded. */
    public static class SierraFilter extends GPUImageColorMatrixFilter {
        public SierraFilter() {
            // Red and green rows sum to 1.0 and blue to 0.95, so brightness stays close, while the
            // diagonals of 0.8 and 0.75 pull the channels towards each other.
            super(1.0f, new float[]{
                    0.8f, 0.15f, 0.05f, 0.0f,
                    0.1f, 0.8f, 0.1f, 0.0f,
                    0.05f, 0.15f, 0.75f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** SUTRO: dark and muted. */
    public static class SutroFilter extends GPUImageColorMatrixFilter {
        public SutroFilter() {
            // Row sums are 0.95, 0.85 and 0.9, so white darkens to (0.95, 0.85, 0.9).
            super(1.0f, new float[]{
                    0.7f, 0.15f, 0.1f, 0.0f,
                    0.15f, 0.6f, 0.1f, 0.0f,
                    0.15f, 0.1f, 0.65f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** TOASTER: warm red, blue held back. */
    public static class ToasterFilter extends GPUImageColorMatrixFilter {
        public ToasterFilter() {
            // White becomes (1.45, 0.85, 0.7); blue also loses 0.05 of the green input.
            super(1.0f, new float[]{
                    1.2f, 0.15f, 0.1f, 0.0f,
                    0.0f, 0.85f, 0.0f, 0.0f,
                    0.0f, -0.05f, 0.75f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** VALENCIAL: faded warm. */
    public static class ValenciaFilter extends GPUImageColorMatrixFilter {
        public ValenciaFilter() {
            // Row sums of 1.1, 1.0 and 0.9 take white to (1.1, 1.0, 0.9), a mild shift towards
            // red.
            super(1.0f, new float[]{
                    0.95f, 0.1f, 0.05f, 0.0f,
                    0.05f, 0.9f, 0.05f, 0.0f,
                    0.05f, 0.05f, 0.8f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    /** XPROLL: greenish yellow, blue cut. */
    public static class XproFilter extends GPUImageColorMatrixFilter {
        public XproFilter() {
            // White becomes (1.1, 1.2, 0.8): green leads and blue is cut to 0.8.
            super(1.0f, new float[]{
                    1.1f, 0.0f, 0.0f, 0.0f,
                    0.05f, 1.15f, 0.0f, 0.0f,
                    0.0f, 0.1f, 0.7f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f});
        }
    }
}
