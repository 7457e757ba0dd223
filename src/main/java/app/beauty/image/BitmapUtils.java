/*
 * Provides image helpers for face-region edits: color palettes, conversion of FacePoint lists into
 * closed Paths, clamping of bounding rects to a bitmap, Canvas-based layer rendering, a radial
 * bulge warp and in-place ARGB pixel blends. A typical flow builds a Path from points, derives a
 * clamped or expanded Rect, then renders into a bitmap sized to that Rect or blends int pixel
 * arrays. The Canvas helpers retarget the caller's Canvas with setBitmap and mutate the Paints
 * passed in, so callers must reset both before reuse.
 */
package app.beauty.image;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

public class BitmapUtils {

    /**
     * Serves both as the 0xFF channel mask in averageColor and as the divisor in the blends, so it
     * must stay 255; any other value corrupts the masking.
     */
    public static int maxChannelValue = 255;
    /**
     * These are packed ARGB color ints of the kind Color.parseColor returns; the values are
     * negative because the alpha byte sets the sign bit.
     */
    public static int[] lipColors = {-3800785, -51814, -2866599, -492098, -1016670, -2414307, -5308404, -10018014, -1424566, -3043354, -1703893, -7466410, -5240204, -5027445, -5483914, -4246940, -1071694, -2079108, -11204045, -14946595, -44719, -174040, -1409187, -2653841, -2714742, -12310990, -14848, -8841899, -4496545, -4818593, -7077376, -5826257, -2226104, -2024616, -15015915, -5546921, -5552813, -1893255, -2279839, -6539208, -9754313, -500667, -16164064, Color.parseColor("#723890"), -5131086};
    public static int[] blushColors = {-251761, -1142822, -6553596, -65536, -2543280, -1624490, -4177570, -1352083, -1082488, -2924936, -2526840, -1930340, -6083036};
    public static int[] eyeshadowColors = {-3082, -274484, -1261154, -2177866, -3103333, -1988751, -1144447, -2384766, -6791885, -4491697, -8169654, -10211050, -10535896, -12838650, -1988737};
    public static int[] eyelinerColors = {-16736513, -16726273, -8804330, -4349163, -1340927, -10937663, -3815995, -15066598, -8570600, -13421815};
    /**
     * After the nine parsed hex tones, the last ten entries repeat eyelinerColors in the same
     * order, 19 entries in all.
     */
    public static int[] skinToneColors = new int[]{Color.parseColor("#B55239"), Color.parseColor("#8D4843"), Color.parseColor("#977961"), Color.parseColor("#DEBC98"), Color.parseColor("#A7856A"), Color.parseColor("#A01900"), Color.parseColor("#D8C078"), Color.parseColor("#2C222B"), Color.parseColor("#71635A"), -16736513, -16726273, -8804330, -4349163, -1340927, -10937663, -3815995, -15066598, -8570600, -13421815};


    //Average color of the 10-pixel strip just below the bounds
    public static int averageColor(Bitmap bmp, Rect bounds) {
        // Null bitmaps and empty bounds return 0, which is also transparent black, so a caller
        // cannot tell a failure from a black average.
        if (bmp == null || bounds.width() == 0 || bounds.height() == 0) {
            return 0;
        }
        // The 10-row strip starts at bounds.bottom, so strips that would run past the bitmap bottom
        // are rejected.
        if (bounds.height() * bounds.width() < 0 || bounds.bottom + 10 > bmp.getHeight()) {
            return 0;
        }
        int[] samples = new int[bounds.width() * 10];
        // Only the bottom edge is checked, so bounds.left through bounds.right must already lie
        // inside the bitmap width or getPixels throws.
        bmp.getPixels(samples, 0, bounds.width(), bounds.left, bounds.bottom, bounds.width(), 10);
        int r = 0;
        int g = 0;
        int b = 0;
        boolean hasAlpha = bmp.hasAlpha();
        int a = 0;
        // Each channel is summed as an int and later divided by the 10*width sample count; for a
        // strip 4 pixels wide, each sum is divided by 40.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < bounds.width(); j++) {
                int rgb = samples[i * bounds.width() + j];
                b += rgb & maxChannelValue;
                r += rgb >> 16 & maxChannelValue;
                g += rgb >> 8 & maxChannelValue;
                if (hasAlpha) {
                    a += rgb >>> 24;
                }
            }
        }
        // Without an alpha channel the result is forced fully opaque instead of averaging alpha.
        return Color.argb((hasAlpha) ? (a / (10 * bounds.width())) : maxChannelValue, r / (10 * bounds.width()), g / (10 * bounds.width()), b / (10 * bounds.width()));
    }

    //Draws the path, then the bitmap over it, into a new bitmap of the same size
    public static Bitmap applyMaskedLayer(Canvas canvas, Bitmap resizedBitmap, Path path, Paint filledPaint, Paint paint, int intensity) {
        // setAlpha expects 0..255, so intensity 0..51 maps onto that range; intensity 20 gives
        // 100.
        filledPaint.setAlpha(intensity * 5);
        // This mutates the caller's paint, so the bitmap below and later draws with this paint are
        // not anti-aliased.
        paint.setAntiAlias(false);
        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
            Bitmap layer = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(), resizedBitmap.getConfig());
            // The caller's canvas now targets the new layer and keeps it as its target after
            // return; the caller owns the returned bitmap.
            canvas.setBitmap(layer);
            canvas.drawPath(path, filledPaint);
            if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                canvas.drawBitmap(resizedBitmap, 0, 0, paint);
            }
            return layer;
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null or empty list; the explicit lineTo back to the first point plus
     * close() yields a closed polygon in list order.
     */
    public static Path buildPath(List<FacePoint> facePoints) {
        if (facePoints == null || facePoints.size() == 0) {
            return null;
        }
        Path path = new Path();
        path.moveTo(facePoints.get(0).getPoint().x, facePoints.get(0).getPoint().y);
        for (int i = 1; i < facePoints.size(); i++) {
            path.lineTo(facePoints.get(i).getPoint().x, facePoints.get(i).getPoint().y);
        }
        path.lineTo(facePoints.get(0).getPoint().x, facePoints.get(0).getPoint().y);
        path.close();
        return path;
    }

    /**
     * Builds the same polygon as buildPath but without the guard: a null list throws
     * NullPointerException and an empty one IndexOutOfBoundsException.
     */
    public static Path buildPathFromPoints(List<FacePoint> facePoints) {
        Path face = new Path();
        face.moveTo(facePoints.get(0).getPoint().x, facePoints.get(0).getPoint().y);
        for (int i = 1; i < facePoints.size(); i++) {
            face.lineTo(facePoints.get(i).getPoint().x, facePoints.get(i).getPoint().y);
        }
        face.lineTo(facePoints.get(0).getPoint().x, facePoints.get(0).getPoint().y);
        face.close();
        return face;
    }

    /**
     * clamp the path bounds to bitmap bounds
     *
     * @param path   the input path
     * @param bitmap the target bitmap
     */
    public static Rect clampBoundsToBitmap(Path path, Bitmap bitmap) {
        RectF faceBounds = new RectF();
        // With exact set to false, computeBounds takes the box of the control points; for paths
        // made only of line segments, as buildPath produces, this equals the exact box.
        path.computeBounds(faceBounds, false);

        //clamp bounds
        faceBounds.left = faceBounds.left >= 0 ? faceBounds.left : 0;
        faceBounds.top = faceBounds.top >= 0 ? faceBounds.top : 0;
        faceBounds.right = faceBounds.right > bitmap.getWidth() ? bitmap.getWidth() : faceBounds.right;
        faceBounds.right = faceBounds.right >= 0 ? faceBounds.right : 0;
        faceBounds.bottom = faceBounds.bottom > bitmap.getHeight() ? bitmap.getHeight() : faceBounds.bottom;
        faceBounds.bottom = faceBounds.bottom >= 0 ? faceBounds.bottom : 0;
        // The int cast truncates the float edges; for example (-3.5, 10.7, 120.2, 80) on a 100x60
        // bitmap becomes (0, 10, 100, 60).
        return new Rect((int) faceBounds.left, (int) faceBounds.top, (int) faceBounds.right, (int) faceBounds.bottom);
    }

    /**
     * expand the path bounds by expandSize and clamp them to the bitmap bounds
     *
     * @param path       the input path
     * @param bitmap     the target bitmap
     * @param expandSize the margin added on every side
     */
    public static Rect expandBoundsToBitmap(Path path, Bitmap bitmap, int expandSize) {
        RectF faceBounds = new RectF();
        path.computeBounds(faceBounds, false);

        //expand and clamp bounds
        faceBounds.left -= expandSize;
        faceBounds.top -= expandSize;
        faceBounds.right += expandSize;
        faceBounds.bottom += expandSize;
        faceBounds.left = faceBounds.left >= 0 ? faceBounds.left : 0;
        faceBounds.top = faceBounds.top >= 0 ? faceBounds.top : 0;
        faceBounds.right = faceBounds.right > bitmap.getWidth() ? bitmap.getWidth() : faceBounds.right;
        faceBounds.right = faceBounds.right >= 0 ? faceBounds.right : 0;
        faceBounds.bottom = faceBounds.bottom > bitmap.getHeight() ? bitmap.getHeight() : faceBounds.bottom;
        faceBounds.bottom = faceBounds.bottom >= 0 ? faceBounds.bottom : 0;
        return new Rect((int) faceBounds.left, (int) faceBounds.top, (int) faceBounds.right, (int) faceBounds.bottom);
    }

    public static Rect computeFaceRect(List<FacePoint> listPoint, List<FacePoint> listIris, Bitmap photo) {
        // Minimums start at the photo size and maximums at 0, so during the scan a minimum never
        // exceeds the photo size and a maximum never drops below 0.
        int maxY = 0, minY = photo.getHeight(), maxX = 0, minX = photo.getWidth();
        double distanceEyePixel = 0;
        if (listPoint == null || listPoint.size() == 0) {
            return new Rect();
        } else {
            for (FacePoint point : listPoint) {
                if (point.getPoint().y > maxY)
                    maxY = (int) point.getPoint().y;

                if (point.getPoint().y < minY)
                    minY = (int) point.getPoint().y;

                if (point.getPoint().x > maxX)
                    maxX = (int) point.getPoint().x;

                if (point.getPoint().x < minX)
                    minX = (int) point.getPoint().x;

            }

            // A non-empty iris list must hold at least two points; only the first two are used, as
            // the distance between the eyes.
            if (listIris != null && listIris.size() != 0) {
                distanceEyePixel = Math.sqrt(Math.pow((listIris.get(0).getPoint().y - listIris.get(1).getPoint().y), 2) + Math.pow((listIris.get(0).getPoint().x - listIris.get(1).getPoint().x), 2));
            }
            // Widens the point box by 20% of its width on each side and raises its top by 10% of
            // its height; the bottom is the vertical midpoint plus half the iris distance.
            // Example: x 100..200, y 50..150 and iris distance 60 give (80, 40, 220, 130) before
            // clamping.
            Rect faceRect = new Rect((int) (minX + 0.2 * (minX - maxX)), (int) (minY + 0.1 * (minY - maxY)), (int) (maxX + 0.2 * (maxX - minX)), (int) ((maxY + minY) / 2 + distanceEyePixel / 2));
            faceRect.left = faceRect.left < 0 ? 0 : faceRect.left;
            faceRect.top = faceRect.top >= 0 ? faceRect.top : 0;
            faceRect.right = faceRect.right > photo.getWidth() ? photo.getWidth() : faceRect.right;
            faceRect.bottom = faceRect.bottom > photo.getHeight() ? photo.getHeight() : faceRect.bottom;
            return faceRect;
        }
    }

    public static void applyGlowEffect(Canvas backgroundCanvas, Bitmap resizedBitmap, Path path, int intensity, Rect bounds, Paint paint, Paint blurPaint) {
        // Scale factor for R, G and B, so intensity 100 gives 1.5; the 4x5 matrix leaves alpha
        // unchanged and adds no offset.
        float contrast = 1 + ((float) intensity / 200);
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{contrast, 0, 0, 0, 0, 0, contrast, 0, 0, 0, 0, 0, contrast, 0, 0, 0, 0, 0, 1, 0})));

        // The source's bounds region is drawn at the origin, so the canvas should target a bitmap
        // the size of bounds, as renderMaskedLayer sets up; the path itself is drawn at its own
        // coordinates, with no offset.
        Rect dst = new Rect(0, 0, bounds.width(), bounds.height());
        // Sets a normal blur of radius 5 on the caller's blurPaint, which feathers the path edge
        // before the bitmap is drawn over it.
        blurPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
        backgroundCanvas.drawPath(path, blurPaint);
        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
            backgroundCanvas.drawBitmap(resizedBitmap, bounds, dst, paint);
        }
    }

    public static void applyWarpEffect(Canvas backgroundCanvas, Bitmap resizedBitmap, List<FacePoint> listPoint, Rect rect, int strength, Paint paint) {
        // Delegates to applyBulgeWarp with the arguments reordered; strength becomes the warp
        // power there.
        BitmapUtils.applyBulgeWarp(backgroundCanvas, listPoint, resizedBitmap, rect, strength, paint);
    }

    public static void renderMaskedLayer(Canvas canvas, Canvas backgroundCanvas, Bitmap resizedBitmap, Path path, Rect bounds, Paint blurPaint, Paint paint, Paint filledPaint, int intensity) {
        // createBitmap rejects a zero width or height, so bounds must be non-empty.
        Bitmap temp = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        backgroundCanvas.setBitmap(temp);
        BitmapUtils.applyGlowEffect(backgroundCanvas, resizedBitmap, path, intensity, bounds, paint, blurPaint);
        if (temp != null && !temp.isRecycled()) {
            // Places the result, drawn in coordinates local to bounds, back at bounds.left and
            // bounds.top, with filledPaint controlling how it composites.
            canvas.drawBitmap(temp, bounds.left, bounds.top, filledPaint);
        }
        // After this call backgroundCanvas still targets the recycled bitmap, so callers must call
        // setBitmap again before drawing on it.
        temp.recycle();
    }

    public static void applyLightenMask(Canvas tempCanvas, Path path, Rect bounds, Bitmap resizedBitmap, Bitmap temp, Paint maskPaint) {
        int width = bounds.width(), height = bounds.height();
        tempCanvas.setBitmap(temp);
        Path localPath = new Path();
        // The three-argument offset writes a shifted copy into localPath, leaving the caller's
        // path unchanged, and moves it into temp's coordinates, which start at bounds' top-left.
        path.offset(-bounds.left, -bounds.top, localPath);
        maskPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        tempCanvas.drawPath(localPath, maskPaint);
        Paint lightenPaint = new Paint();
        // LIGHTEN keeps, per channel, the lighter of the blurred mask and the source region, so
        // the mask shows only where it is brighter than the photo.
        lightenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
            tempCanvas.drawBitmap(resizedBitmap, bounds, new Rect(0, 0, width, height), lightenPaint);
        }
    }

    //Radial warp around the centroid of the points; radius is half the horizontal span of the points
    public static void applyBulgeWarp(Canvas backgroundCanvas, List<FacePoint> listPoint, Bitmap resizedBitmap, Rect bounds, int strength, Paint paint) {
        if (listPoint == null || listPoint.size() == 0) {
            return;
        }
        // Strength 125 gives power 1, and strength 0 gives power 0, at which the mapping below
        // leaves every pixel in place.
        double power = (double) strength / 125;
        // Takes half the horizontal distance between the first point and the point at index
        // size/2; a single point gives radius 0, so nothing is warped.
        int radius = (int) Math.abs(listPoint.get(0).getPoint().x - listPoint.get(listPoint.size() / 2).getPoint().x) / 2;
        int centerX = 0;
        int centerY = 0;
        // Each int += float step truncates, so the centroid is approximate; it is then made
        // relative to bounds.
        for (FacePoint point : listPoint) {
            centerX += point.getPoint().x;
            centerY += point.getPoint().y;
        }
        centerX = centerX / listPoint.size() - bounds.left;
        centerY = centerY / listPoint.size() - bounds.top;
        int width = bounds.width(), height = bounds.height();
        int[] input = new int[width * height], pixels = new int[width * height];
        resizedBitmap.getPixels(input, 0, width, bounds.left, bounds.top, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int u = (i % width);
            int v = i / width;

            int tx = u - centerX;
            int ty = v - centerY;

            double r2 = tx * tx + ty * ty;

            // Inside the circle the source distance is (r/radius)^power * r, which is below r for
            // positive power, so pixels sample from nearer the center and the region bulges.
            // Example: radius 50, power 1 and r 25 sample at 12.5 along the same angle.
            if (r2 < radius * radius) {
                double r = Math.sqrt(r2);
                // r2 is reused here to hold the radius.
                r2 = radius;
                double a = Math.atan2(ty, tx);
                r = Math.pow(r / r2, power) * r;
                // The u and v terms cancel, leaving the source coordinate at the center plus r
                // along the angle, truncated to int.
                u = (int) (u + (r * Math.cos(a) + centerX - u));
                v = (int) (v + (r * Math.sin(a) + centerY - v));
            }
            // When the source falls outside the region, the output pixel stays 0, which is fully
            // transparent.
            if (u >= 0 && u < width && v >= 0 && v < height) {
                pixels[i] = input[v * width + u];
            }
        }
        // Writes back into the input bitmap, which must therefore be mutable, then draws the whole
        // bitmap at the origin.
        resizedBitmap.setPixels(pixels, 0, width, bounds.left, bounds.top, width, height);
        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
            backgroundCanvas.drawBitmap(resizedBitmap, 0, 0, paint);
        }
    }

    /**
     * Recolors in place: each nonzero pixel takes the RGB of color and keeps its own alpha, while
     * pixels exactly 0 stay transparent.
     */
    public static void tintPixels(int[] output, int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        for (int i = 0; i < output.length; i++) {
            if (output[i] != 0) {
                output[i] = Color.argb(Color.alpha(output[i]), red, green, blue);
            }
        }
    }

    /**
     * Writes the result into blend, keeping blend's alpha; base must be at least as long as blend.
     * Example: channels 200 and 128 give 200*128/255 = 100.
     */
    public static void multiplyBlend(int[] base, int[] blend) {
        for (int i = 0; i < blend.length; i++) {
            if (blend[i] != 0) {
                int a2 = Color.alpha(blend[i]);
                int r1 = Color.red(base[i]);
                int g1 = Color.green(base[i]);
                int b1 = Color.blue(base[i]);
                int r2 = Color.red(blend[i]);
                int g2 = Color.green(blend[i]);
                int b2 = Color.blue(blend[i]);
                r2 = r1 * r2 / maxChannelValue;
                g2 = g1 * g2 / maxChannelValue;
                b2 = b1 * b2 / maxChannelValue;
                blend[i] = Color.argb(a2, r2, g2, b2);
            }
        }
    }

    //Multiply blend whose alpha fades out towards the edges of the width x height area
    public static void applyGradientOverlay(int[] base, int[] overlay, int width, int height, int alpha) {
        for (int i = 0; i < overlay.length; i++) {
            if (overlay[i] != 0) {
                int rowIndex = i / width;
                int columnIndex = i % width;
                // Gives the fraction of the way across the area; because rows use height, overlay
                // must hold width*height pixels in row order.
                float posX = (float) columnIndex / width;
                float posY = (float) rowIndex / height;
                int r1 = Color.red(base[i]);
                int g1 = Color.green(base[i]);
                int b1 = Color.blue(base[i]);
                int r2 = Color.red(overlay[i]);
                int g2 = Color.green(overlay[i]);
                int b2 = Color.blue(overlay[i]);
                // The weight ramps from 0 at an edge to 0.2 at 20% in and stays 0.2 through the
                // middle; from 0.8 upward it mirrors as 1 - pos.
                posX = (posX > 0.2f && posX < 0.8f) ? 0.2f : (posX < 0.8f) ? posX : 1 - posX;
                posY = (posY > 0.2f && posY < 0.8f) ? 0.2f : (posY < 0.8f) ? posY : 1 - posY;
                // Alpha is 3000 times the two weights: 120 in the interior, 60 at 10% from one
                // edge and 0 on the border. The alpha argument scales the multiply product, which
                // is capped at 255.
                overlay[i] = Color.argb((int) (3000 * posX * posY), Math.min(maxChannelValue, r1 * alpha * r2 / maxChannelValue), Math.min(maxChannelValue, g1 * alpha * g2 / maxChannelValue), Math.min(maxChannelValue, b1 * alpha * b2 / maxChannelValue));
            }
        }
    }

    public static void overlayBlend(int[] base, int[] blend) {
        for (int i = 0; i < blend.length; i++) {
            if (blend[i] != 0) {
                int a2 = Color.alpha(blend[i]);
                int r1 = Color.red(base[i]);
                int g1 = Color.green(base[i]);
                int b1 = Color.blue(base[i]);
                int r2 = Color.red(blend[i]);
                int g2 = Color.green(blend[i]);
                int b2 = Color.blue(blend[i]);
                // Base channels are compressed into 64..191 before the usual overlay formula,
                // which branches on the blend value. Example: base 200 becomes 164; blend 100 then
                // gives 128 and blend 200 gives 216.
                r1 = (r1 >> 1) + 64;
                r2 = (r2 < 128) ? r1 * 2 * r2 / maxChannelValue : 255 - (255 - r1) * 2 * (255 - r2) / maxChannelValue;
                g1 = (g1 >> 1) + 64;
                g2 = (g2 < 128) ? g1 * 2 * g2 / maxChannelValue : 255 - (255 - g1) * 2 * (255 - g2) / maxChannelValue;
                b1 = (b1 >> 1) + 64;
                b2 = (b2 < 128) ? b1 * 2 * b2 / maxChannelValue : 255 - (255 - b1) * 2 * (255 - b2) / maxChannelValue;
                blend[i] = Color.argb(a2, r2, g2, b2);
            }
        }
    }


}
