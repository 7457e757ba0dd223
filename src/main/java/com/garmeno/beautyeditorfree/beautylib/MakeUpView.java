/*
 * MakeUpView shows a photo scaled to fit the view and prepares per-region masks (lips, eyes,
 * brows, face contour, whole-face overlay) for makeup effects, working from face landmark lists
 * held in public fields. Each prepare method builds a Path in image coordinates, takes a rect of
 * workBitmap around it, shifts the path into rect-local coordinates, allocates the bitmaps,
 * canvases and pixel buffers for that rect, and sets a ready flag. paintLayer tints and blends a
 * region layer and draws it onto resultBitmap. onDraw shows resultBitmap through displayMatrix,
 * set by fitToView on each size change, with brush markers and a magnifier on top. resetResult
 * restores resultBitmap from originalCopy, and saveImage writes it to a PNG file.
 */
package com.garmeno.beautyeditorfree.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.garmeno.beautyeditorfree.R;

import app.beauty.image.AppConstants;
import app.beauty.image.BitmapUtils;
import app.beauty.image.FaceLandmarks;
import app.beauty.image.FacePoint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MakeUpView extends View {

    public int magnifierRadius;
    /**
     * sourceBitmap is the caller's bitmap itself. originalCopy, resultBitmap and workBitmap are
     * separate mutable ARGB_8888 copies of it: resultBitmap receives the edits, originalCopy feeds
     * the magnifier and resetResult, and workBitmap supplies the base pixels for clamping,
     * sampling and blending.
     */
    public Bitmap sourceBitmap, originalCopy, resultBitmap, workBitmap;
    public FaceLandmarks faceData;
    public Canvas originalCanvas, resultCanvas, brushCanvas;
    public Paint bitmapPaint, fillPaint, xferPaint;
    public Paint overlayPaint, contourBlurPaint, contourPaint;
    public Path lowerLipPath, upperLipPath;
    public Rect faceBounds, sourceRect;


    public Bitmap upperLipBitmap, lowerLipBitmap, eyeLensMaskBitmap, eyeLensBitmap, leftEyeBitmap, rightEyeBitmap, overlayBitmap, contourBitmap;
    public Canvas upperLipCanvas, lowerLipCanvas, overlayCanvas, blendCanvas, contourCanvas;
    public Paint lowerLipPaint, contourClearPaint, upperLipBlurPaint;
    public Path contourPath, leftEyePath, rightEyePath, contourHighlightPath;
    public int[] upperLipPixels, lowerLipPixels, eyeLensPixels, contourPixels, overlayPixels;
    /**
     * Only the constructor sets these flags false, and each one is set true by its matching
     * prepare method. Nothing in this class clears them again.
     */
    public boolean lowerLipReady, eyeBoundsReady, eyeReady, contourReady, overlayReady;
    public Rect upperLipRect, lowerLipRect, leftEyeRect, rightEyeRect, contourRect;
    /**
     * All seven lists start empty. Each prepare method returns early or skips work while the lists
     * it needs are empty or null.
     */
    public List<FacePoint> faceLandmarks, leftEyeLandmarks, rightEyeLandmarks, upperLipLandmarks, lowerLipLandmarks, overlapLandmarks, contourLandmarks;
    public Paint blurPaint;

    public Paint pointPaint, highlightPaint;
    /**
     * firstLayout makes prepareEyeLenses compute eyeRadius only on its first complete run.
     */
    public boolean firstLayout, faceRectsReady, browReady;
    public int padding;
    public Path rightEyeShadowPath, leftEyeShadowPath, rightBrowPath, leftBrowPath, contourShadowPath, cornerPathBottomLeft, cornerPathTopLeft, cornerPathBottomRight, cornerPathTopRight, fullFramePath;
    public Rect rightBrowRect, rightEyeBounds, leftBrowRect, leftEyeBounds, rightMagnifierArea, leftMagnifierArea, rightFaceRect, leftFaceRect, leftEyeSmallRect, rightEyeSmallRect;
    public Bitmap rightBrowBitmap, leftBrowBitmap;
    public Paint outlinePaint;
    /**
     * eyeRadius is fixed on the first prepareEyeLenses run as 1.5 times the left eye height. It is
     * then the side of the scaled lens bitmaps, and in onDraw it sizes the eye markers.
     */
    public int eyeRadius;
    public Point leftEyeCenter, rightEyeCenter;
    public TouchState touchState;
    /**
     * Both rects are written in place by drawMagnifier and are not allocated in this class.
     */
    public RectF mappedRect, touchRect;
    public Matrix displayMatrix, inverseMatrix;
    public Context context;

    /**
     * brushPoints are drawn as markers on every onDraw, and each entry of pendingBrushPoints
     * triggers one magnifier draw. A null set is skipped.
     */
    public HashSet<TouchPoint> brushPoints;
    public HashSet<TouchPoint> pendingBrushPoints;

    /**
     * Only showingLeft and showingRight are used. The constructor body allocates objects without
     * storing them.
     */
    public class TouchState {
        public boolean showingLeft = false;
        public boolean showingRight = false;

        public TouchState() {
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new Point();
            new Point();
        }
    }

    public enum Action {
        NONE, APPLY, CANCEL;
    }

    /**
     * originX/originY are mapped through displayMatrix in onDraw, so they are image coordinates.
     * imageX/imageY go to drawMagnifier, which treats them as view coordinates. kind -1 selects
     * the eye marker, tint is the marker colour, and size is a radius in image pixels.
     */
    public class TouchPoint {
        public int imageX, imageY, originX, originY, size, tint, kind;
    }

    /**
     * The bitmap must be non-null, because it is copied three times right away. Paths, rects and
     * region bitmaps stay null until the prepare methods run.
     */
    public MakeUpView(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        sourceBitmap = bitmap;
        eyeReady = false;
        lowerLipReady = false;
        eyeBoundsReady = false;
        contourReady = false;
        overlayReady = false;
        faceRectsReady = false;
        firstLayout = true;
        originalCopy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        originalCanvas = new Canvas(originalCopy);
        resultCanvas = new Canvas(resultBitmap);
        // brushCanvas starts without a bitmap. prepareBrows passes it to
        // BitmapUtils.applyLightenMask together with each brow bitmap.
        brushCanvas = new Canvas();
        touchState = new TouchState();
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        fillPaint = new Paint();
        xferPaint = new Paint();
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1f);
        outlinePaint.setColor(Color.BLACK);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(0x7FFF7F50);
        highlightPaint.setStyle(Paint.Style.FILL);
        pointPaint = new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStrokeWidth(3);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);

        leftEyeLandmarks = new ArrayList<FacePoint>();
        rightEyeLandmarks = new ArrayList<FacePoint>();
        faceLandmarks = new ArrayList<FacePoint>();
        upperLipLandmarks = new ArrayList<FacePoint>();
        lowerLipLandmarks = new ArrayList<FacePoint>();
        overlapLandmarks = new ArrayList<FacePoint>();
        contourLandmarks = new ArrayList<FacePoint>();
        browReady = false;
    }

    /**
     * Sets eyeBoundsReady and builds 5 px padded eye paths in rect-local coordinates. The right
     * eye is processed only when the left eye exists.
     */
    public void prepareEyeBounds() {
        eyeBoundsReady = true;
        // xferPaint is shared with prepareBrows, and both methods set it to SRC_IN.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0) {
            leftEyePath = BitmapUtils.buildPath(FacePoint.interpolateContour(leftEyeLandmarks, 2, 20, false));
            leftEyeSmallRect = BitmapUtils.expandBoundsToBitmap(leftEyePath, workBitmap, 5);
            // After this shift the path can be drawn on a bitmap sized to leftEyeSmallRect with
            // its top-left at 0,0.
            leftEyePath.offset(-leftEyeSmallRect.left, -leftEyeSmallRect.top);
            if (rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                rightEyePath = BitmapUtils.buildPath(FacePoint.interpolateContour(rightEyeLandmarks, 2, 20, false));
                rightEyeSmallRect = BitmapUtils.expandBoundsToBitmap(rightEyePath, workBitmap, 5);
                rightEyePath.offset(-rightEyeSmallRect.left, -rightEyeSmallRect.top);
            }
        }
    }

    /**
     * Builds the upper and lower lip paths for makeupStyle 1 to 4. Each path is padded and clamped
     * to a rect of workBitmap, shifted to rect-local coordinates and scaled down about a pivot
     * taken from its landmarks. A bitmap and a pixel buffer are then allocated for each rect.
     * Style 3 reads landmark index 4 and styles 1, 2 and 4 read up to index 3 after removals, so
     * each lip list needs at least five points for every style.
     */
    public void buildLipMask(int makeupStyle) {
        int size = 50;
        if (faceData != null){
            // size is both the padding around each lip and the blur radius. Integer division
            // applies, so a face 600 px wide gives 50, the same as the default.
            size = faceData.getBounds().width() / 12;
        }
        // With either lip list empty the method changes nothing, and lowerLipReady keeps its
        // previous value.
        if (upperLipLandmarks == null || upperLipLandmarks.size() == 0 || lowerLipLandmarks == null || lowerLipLandmarks.size() == 0) {
            return;
        }

        // The landmark lists are copied so that the remove calls below leave the shared fields
        // untouched.
        List<FacePoint> upperLip = new ArrayList<>();
        upperLip.addAll(upperLipLandmarks);
        List<FacePoint> lowerLip = new ArrayList<>();
        lowerLip.addAll(lowerLipLandmarks);

        if (upperLip.size() == 0) {
            if (faceData != null) {
                if (faceData.getRightEyeOutline().size() != 0) {
                    upperLip.addAll(faceData.getRightEyeOutline());
                }
            }
        }
        if (upperLip.size() == 0) {
            upperLipPath = new Path();
        } else if (makeupStyle == 3 || makeupStyle == 4) {
            upperLipPath = BitmapUtils.buildPath(upperLip);
        } else {
            if (makeupStyle == 2) {
                upperLip.remove(0);
                upperLipPath = BitmapUtils.buildPath(upperLip);
            } else if (makeupStyle == 1) {
                upperLip.remove(0);
                upperLip.remove(upperLip.size() - 1);
                upperLipPath = BitmapUtils.buildPath(upperLip);
            }
        }

        // The rect is the path bounds padded by size and clamped to workBitmap. The offset that
        // follows makes the path relative to it.
        upperLipRect = BitmapUtils.expandBoundsToBitmap(upperLipPath, workBitmap, size);
        upperLipPath.offset(-upperLipRect.left, -upperLipRect.top);
        if (upperLipBitmap != null) {
            upperLipBitmap.recycle();
        }
        upperLipBitmap = Bitmap.createBitmap(upperLipRect.width(), upperLipRect.height(), Bitmap.Config.ARGB_8888);
        if (upperLipBitmap == null || upperLipBitmap.isRecycled()) {
            return;
        }
        upperLipCanvas = new Canvas(upperLipBitmap);
        upperLipBlurPaint = new Paint();
        // The blur radius matches the padding, so a blur of this paint has room inside the bitmap.
        upperLipBlurPaint.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
        Matrix upperLipMatrix = new Matrix();

        if (upperLip.size() != 0) {
            if (makeupStyle == 4) {
                // The pivot is rect-local because the path was already offset. For example, with
                // point 1 at x=100, point 3 at x=180 and upperLipRect.left=40, the pivot x is 100
                // + 80/8 - 40 = 70. The path then shrinks to 45% width and 65% height toward that
                // point.
                upperLipMatrix.setScale(0.45f, 0.65f, upperLip.get(1).getPoint().x + (upperLip.get(3).getPoint().x - upperLip.get(1).getPoint().x) / 8.0f - upperLipRect.left, upperLip.get(3).getPoint().y + (upperLip.get(1).getPoint().y - upperLip.get(3).getPoint().y) / 4.0f - upperLipRect.top);
            } else if (makeupStyle == 2) {
                upperLipMatrix.setScale(0.45f, 0.55f, upperLip.get(1).getPoint().x + (upperLip.get(3).getPoint().x - upperLip.get(1).getPoint().x) / 4.0f - upperLipRect.left, upperLip.get(3).getPoint().y + (upperLip.get(1).getPoint().y - upperLip.get(3).getPoint().y) / 2.0f - upperLipRect.top);
            } else if (makeupStyle == 1) {
                upperLipMatrix.setScale(0.65f, 0.5f, upperLip.get(0).getPoint().x + (upperLip.get(2).getPoint().x - upperLip.get(0).getPoint().x) / 2.0f - upperLipRect.left, upperLip.get(0).getPoint().y - upperLipRect.top);
            } else if (makeupStyle == 3) {
                upperLipMatrix.setScale(0.45f, 0.55f, upperLip.get(1).getPoint().x + (upperLip.get(4).getPoint().x - upperLip.get(1).getPoint().x) / 3.0f - upperLipRect.left, upperLip.get(1).getPoint().y - upperLipRect.top);
            }
        }

        // With no style matched, upperLipMatrix is still identity and the path keeps its size.
        upperLipPath.transform(upperLipMatrix);
        lowerLipPaint = new Paint();
        // The buffer holds exactly one int per pixel of upperLipRect, matching the upper lip
        // bitmap.
        upperLipPixels = new int[upperLipRect.width() * upperLipRect.height()];

        if (lowerLip.size() == 0) {
            if (faceData != null) {
                if (faceData.getLeftEyeOutline().size() != 0) {
                    lowerLip.addAll(faceData.getLeftEyeOutline());
                }
            }
        }

        if (lowerLip.size() == 0) {
            lowerLipPath = new Path();
        } else if (makeupStyle == 3 || makeupStyle == 4) {
            lowerLipPath = BitmapUtils.buildPath(lowerLip);
        } else {
            if (makeupStyle == 2) {
                lowerLip.remove(0);
                lowerLipPath = BitmapUtils.buildPath(lowerLip);
            } else if (makeupStyle == 1) {
                lowerLip.remove(0);
                lowerLip.remove(lowerLip.size() - 1);
                lowerLipPath = BitmapUtils.buildPath(lowerLip);
            }
        }

        lowerLipRect = BitmapUtils.expandBoundsToBitmap(lowerLipPath, workBitmap, size);
        lowerLipPath.offset(-lowerLipRect.left, -lowerLipRect.top);
        lowerLipBitmap = Bitmap.createBitmap(lowerLipRect.width(), lowerLipRect.height(), Bitmap.Config.ARGB_8888);
        if (lowerLipBitmap == null || lowerLipBitmap.isRecycled()) {
            return;
        }
        lowerLipCanvas = new Canvas(lowerLipBitmap);
        Matrix lowerLipMatrix = new Matrix();
        if (lowerLip.size() != 0) {
            if (makeupStyle == 4) {
                // This pivot uses the same arithmetic as the upper lip, written as p1 - (p1 -
                // p3)/8, which equals p1 + (p3 - p1)/8.
                lowerLipMatrix.setScale(0.45f, 0.65f, lowerLip.get(1).getPoint().x - (lowerLip.get(1).getPoint().x - lowerLip.get(3).getPoint().x) / 8.0f - lowerLipRect.left, lowerLip.get(3).getPoint().y + (lowerLip.get(1).getPoint().y - lowerLip.get(3).getPoint().y) / 4.0f - lowerLipRect.top);
            } else if (makeupStyle == 2) {
                lowerLipMatrix.setScale(0.45f, 0.55f, lowerLip.get(1).getPoint().x - (lowerLip.get(1).getPoint().x - lowerLip.get(3).getPoint().x) / 4.0f - lowerLipRect.left, lowerLip.get(3).getPoint().y + (lowerLip.get(1).getPoint().y - lowerLip.get(3).getPoint().y) / 2.0f - lowerLipRect.top);
            } else if (makeupStyle == 1) {
                lowerLipMatrix.setScale(0.65f, 0.5f, lowerLip.get(0).getPoint().x - (lowerLip.get(0).getPoint().x - lowerLip.get(2).getPoint().x) / 2.0f - lowerLipRect.left, lowerLip.get(0).getPoint().y - lowerLipRect.top);
            } else if (makeupStyle == 3) {
                lowerLipMatrix.setScale(0.45f, 0.55f, lowerLip.get(1).getPoint().x - (lowerLip.get(1).getPoint().x - lowerLip.get(4).getPoint().x) / 3.0f - lowerLipRect.left, lowerLip.get(1).getPoint().y - lowerLipRect.top);
            }
        }

        lowerLipPath.transform(lowerLipMatrix);
        lowerLipPixels = new int[lowerLipRect.width() * lowerLipRect.height()];
        // The flag is set only when both lip bitmaps were created. Either early return above
        // leaves it unchanged.
        lowerLipReady = true;
    }

    /**
     * Fits the whole source inside the view, centred. For a 1000x500 image in an 800x800 view,
     * scale is min(0.8, 1.6) = 0.8, the image is drawn 800x400, and it is moved down by (800 -
     * 400) / 2 = 200. A zero width or height leaves displayMatrix as it was.
     */
    public final void fitToView(int width, int height) {
        if (width > 0 && height > 0) {
            float srcWidth = sourceBitmap.getWidth();
            float srcHeight = sourceBitmap.getHeight();
            float scale = Math.min(1f * width / srcWidth, 1f * height / srcHeight);
            displayMatrix = new Matrix();
            displayMatrix.postScale(scale, scale);
            displayMatrix.postTranslate(
                    (width - srcWidth * scale) / 2,
                    (height - srcHeight * scale) / 2
            );
            invalidate();
        }
    }

    /**
     * Draws a zoomed piece of originalCopy into leftMagnifierArea or rightMagnifierArea. x and y
     * are view coordinates. The square around them is mapped back through the inverse of
     * displayMatrix to find the image pixels to show.
     */
    public final void drawMagnifier(Canvas canvas, int x, int y) {
        // Small state machine for where the magnifier is drawn. It flips to the other area when
        // the finger enters the area currently showing the magnifier, so the finger never covers
        // it. Otherwise the last choice is kept, and the default is leftMagnifierArea.
        if (this.leftMagnifierArea.contains(x, y) && this.touchState.showingLeft) {
            this.touchState.showingLeft = false;
            this.touchState.showingRight = true;
        } else if (this.rightMagnifierArea.contains(x, y) && this.touchState.showingRight) {
            this.touchState.showingLeft = true;
            this.touchState.showingRight = false;
        } else if (this.touchState.showingLeft) {
            this.touchState.showingLeft = true;
            this.touchState.showingRight = false;
        } else if (this.touchState.showingRight) {
            this.touchState.showingLeft = false;
            this.touchState.showingRight = true;
        } else {
            this.touchState.showingLeft = true;
            this.touchState.showingRight = false;
        }

        // Builds a square of side 2 * magnifierRadius centred on the touch point. The left and top
        // edges are pinned at 0 near the view edge, and the square keeps its full size.
        float left = x < magnifierRadius ? 0.0f : x - magnifierRadius;
        float top = y < magnifierRadius ? 0.0f : y - magnifierRadius;
        float size = magnifierRadius * 2;
        float right = (left + size);
        float bottom = (top + size);
        touchRect.left = left;
        touchRect.top = top;
        touchRect.right = right;
        touchRect.bottom = bottom;
        displayMatrix.invert(inverseMatrix);           // screen -> image
        inverseMatrix.mapRect(mappedRect, touchRect);
        // keep the source rect inside the image
        if (mappedRect.left < 0) {
            mappedRect.right -= mappedRect.left;
            mappedRect.left = 0;
        }
        if (mappedRect.top < 0) {
            mappedRect.bottom -= mappedRect.top;
            mappedRect.top = 0;
        }
        if (mappedRect.right > sourceBitmap.getWidth()) {
            mappedRect.left -= (mappedRect.right - sourceBitmap.getWidth());
            mappedRect.right = sourceBitmap.getWidth();
        }
        if (mappedRect.bottom > sourceBitmap.getHeight()) {
            mappedRect.top -= (mappedRect.bottom - sourceBitmap.getHeight());
            mappedRect.bottom = sourceBitmap.getHeight();
        }
        // sourceRect is written in place, so it, touchRect, mappedRect, inverseMatrix,
        // leftMagnifierArea and rightMagnifierArea must all be non-null before the first draw that
        // reaches here.
        mappedRect.round(sourceRect);
        if (this.touchState.showingLeft) {
            // The source is originalCopy, so the magnifier shows the unedited photo rather than
            // resultBitmap.
            canvas.drawBitmap(this.originalCopy, sourceRect, this.leftMagnifierArea, bitmapPaint);
        } else {
            canvas.drawBitmap(this.originalCopy, sourceRect, this.rightMagnifierArea, bitmapPaint);
        }
    }

    /**
     * Builds brow paths and bitmaps from the eye landmark lists through FacePoint.buildContour.
     * browReady is set even when both lists are empty. When only the left list has points, the
     * left path and rect are built and the method returns before any bitmap is created.
     */
    public void prepareBrows() {
        browReady = true;
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0) {
            leftBrowPath = BitmapUtils.buildPathFromPoints(FacePoint.buildContour(leftEyeLandmarks, 2, 20));
            leftBrowRect = BitmapUtils.clampBoundsToBitmap(leftBrowPath, workBitmap);
            if (rightEyeLandmarks == null || rightEyeLandmarks.size() == 0) return;
            rightBrowPath = BitmapUtils.buildPathFromPoints(FacePoint.buildContour(rightEyeLandmarks, 2, 20));
            rightBrowRect = BitmapUtils.clampBoundsToBitmap(rightBrowPath, workBitmap);
            // Each brow is filled with the average colour of workBitmap inside its rect. The
            // helper receives the path while it is still in image coordinates, and the offsets
            // come afterwards so later drawing can use rect-local paths.
            fillPaint.setColor(BitmapUtils.averageColor(workBitmap, leftBrowRect));
            leftBrowBitmap = Bitmap.createBitmap(leftBrowRect.width(), leftBrowRect.height(), Bitmap.Config.ARGB_8888);
            BitmapUtils.applyLightenMask(brushCanvas, leftBrowPath, leftBrowRect, workBitmap, leftBrowBitmap, fillPaint);
            fillPaint.setColor(BitmapUtils.averageColor(workBitmap, rightBrowRect));
            rightBrowBitmap = Bitmap.createBitmap(rightBrowRect.width(), rightBrowRect.height(), Bitmap.Config.ARGB_8888);
            BitmapUtils.applyLightenMask(brushCanvas, rightBrowPath, rightBrowRect, workBitmap, rightBrowBitmap, fillPaint);
            leftBrowPath.offset(-leftBrowRect.left, -leftBrowRect.top);
            rightBrowPath.offset(-rightBrowRect.left, -rightBrowRect.top);
        }
    }

    /**
     * Each face rect is computed from one eye list plus the shared face list and sourceBitmap. The
     * flag is set whatever the helper returns.
     */
    public void computeFaceBounds() {
        leftFaceRect = BitmapUtils.computeFaceRect(leftEyeLandmarks, faceLandmarks, sourceBitmap);
        rightFaceRect = BitmapUtils.computeFaceRect(rightEyeLandmarks, faceLandmarks, sourceBitmap);
        faceRectsReady = true;
    }

    /**
     * Builds the eye regions and loads the lens and lens-mask drawables scaled to eyeRadius. Both
     * eye lists must be non-empty, or nothing happens. eyeRadius must come out positive, because
     * Bitmap.createScaledBitmap rejects zero sizes.
     */
    public void prepareEyeLenses() {
        if (leftEyeLandmarks == null || leftEyeLandmarks.size() == 0 || rightEyeLandmarks == null || rightEyeLandmarks.size() == 0) {
            return;
        }
        leftEyePath = BitmapUtils.buildPath(leftEyeLandmarks);
        rightEyePath = BitmapUtils.buildPath(rightEyeLandmarks);
        leftEyeBounds = BitmapUtils.clampBoundsToBitmap(leftEyePath, workBitmap);
        rightEyeBounds = BitmapUtils.clampBoundsToBitmap(rightEyePath, workBitmap);
        // For a left eye 20 px high, eyeRadius becomes 30 and keeps that value on later calls.
        if (firstLayout) {
            firstLayout = false;
            eyeRadius = (int) (leftEyeBounds.height() * 1.5f);
        }
        // The centres are set only once, so later calls keep the first centres even when the eye
        // bounds change.
        if (leftEyeCenter == null && leftEyeBounds != null)
            leftEyeCenter = new Point(leftEyeBounds.centerX(), leftEyeBounds.centerY());
        leftEyeRect = new Rect();
        // Each edge is pushed out to at least eyeRadius/2 from the centre, so the rect covers both
        // the eye bounds and the lens square. For centre x 200 and eyeRadius 30: bounds left 190 >
        // 185 gives 185, and bounds right 210 <= 215 gives 215.
        leftEyeRect.left = (leftEyeBounds.left > leftEyeCenter.x - eyeRadius / 2) ? leftEyeCenter.x - eyeRadius / 2 : leftEyeBounds.left;
        leftEyeRect.top = (leftEyeBounds.top > leftEyeCenter.y - eyeRadius / 2) ? leftEyeCenter.y - eyeRadius / 2 : leftEyeBounds.top;
        leftEyeRect.right = (leftEyeBounds.right <= leftEyeCenter.x + eyeRadius / 2) ? leftEyeCenter.x + eyeRadius / 2 : leftEyeBounds.right;
        leftEyeRect.bottom = (leftEyeBounds.bottom <= leftEyeCenter.y + eyeRadius / 2) ? leftEyeCenter.y + eyeRadius / 2 : leftEyeBounds.bottom;

        if (rightEyeCenter == null && rightEyeBounds != null)
            rightEyeCenter = new Point(rightEyeBounds.centerX(), rightEyeBounds.centerY());
        rightEyeRect = new Rect();
        rightEyeRect.left = (rightEyeBounds.left > rightEyeCenter.x - eyeRadius / 2) ? rightEyeCenter.x - eyeRadius / 2 : rightEyeBounds.left;
        rightEyeRect.top = (rightEyeBounds.top > rightEyeCenter.y - eyeRadius / 2) ? rightEyeCenter.y - eyeRadius / 2 : rightEyeBounds.top;
        rightEyeRect.right = (rightEyeBounds.right <= rightEyeCenter.x + eyeRadius / 2) ? rightEyeCenter.x + eyeRadius / 2 : rightEyeBounds.right;
        rightEyeRect.bottom = (rightEyeBounds.bottom <= rightEyeCenter.y + eyeRadius / 2) ? rightEyeCenter.y + eyeRadius / 2 : rightEyeBounds.bottom;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable asks for decoded bitmaps that can be modified.
        options.inMutable = true;
        if (eyeLensMaskBitmap != null && !eyeLensMaskBitmap.isRecycled()) eyeLensMaskBitmap.recycle();
        eyeLensMaskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.eyelensmask, options);
        eyeLensMaskBitmap = Bitmap.createScaledBitmap(eyeLensMaskBitmap, eyeRadius, eyeRadius, false);
        // The mask pixels are read once here into a buffer of exactly width times height ints.
        eyeLensPixels = new int[eyeLensMaskBitmap.getWidth() * eyeLensMaskBitmap.getHeight()];
        eyeLensMaskBitmap.getPixels(eyeLensPixels, 0, eyeLensMaskBitmap.getWidth(), 0, 0, eyeLensMaskBitmap.getWidth(), eyeLensMaskBitmap.getHeight());
        if (eyeLensBitmap != null && !eyeLensMaskBitmap.isRecycled()) eyeLensBitmap.recycle();
        eyeLensBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.eye_lens, options);
        eyeLensBitmap = Bitmap.createScaledBitmap(eyeLensBitmap, eyeRadius, eyeRadius, false);
        if (leftEyeBitmap != null && !leftEyeBitmap.isRecycled()) leftEyeBitmap.recycle();
        // The per-eye bitmaps match the enlarged eye rects, not the lens size.
        leftEyeBitmap = Bitmap.createBitmap(leftEyeRect.width(), leftEyeRect.height(), Bitmap.Config.ARGB_8888);
        if (rightEyeBitmap != null && !rightEyeBitmap.isRecycled()) rightEyeBitmap.recycle();
        rightEyeBitmap = Bitmap.createBitmap(rightEyeRect.width(), rightEyeRect.height(), Bitmap.Config.ARGB_8888);
        eyeReady = true;
    }

    /**
     * Adds a smooth cubic curve through the contour landmarks to contourPath, pads and clamps it
     * to contourRect, and shifts it and the highlight path into rect-local coordinates. It then
     * prepares the paints, the base pixels and the contour bitmap. With one contour point the
     * first iteration reads index 1, so at least two points are needed.
     */
    public void prepareContourPaths() {
        if (contourLandmarks == null || contourLandmarks.size() == 0) return;

        this.contourPath = BitmapUtils.buildPath(contourLandmarks);
        // With no overlap points, only contourPath is built, in image coordinates, and contourRect
        // stays unset.
        if (this.overlapLandmarks == null || this.overlapLandmarks.size() == 0) return;

        this.contourHighlightPath = BitmapUtils.buildPath(this.overlapLandmarks);
        // Computes Bezier handles as one third of the neighbour span: the forward difference at
        // the first point, the backward difference at the last point and the central difference
        // elsewhere. Each point and its handle is kept for the curve below.
        CurvePoint[] curvePoints = new CurvePoint[contourLandmarks.size()];
        for (int i = 0; i < contourLandmarks.size(); i++) {
            CurvePoint curvePoint = new CurvePoint();
            curvePoint.posX = contourLandmarks.get(i).getPoint().x;
            curvePoint.posY = contourLandmarks.get(i).getPoint().y;
            if (i == 0) {
                CurvePoint nextPoint = new CurvePoint();
                nextPoint.posX = contourLandmarks.get(i + 1).getPoint().x;
                nextPoint.posY = contourLandmarks.get(i + 1).getPoint().y;
                curvePoint.handleX = (nextPoint.posX - curvePoint.posX) / 3.0f;
                curvePoint.handleY = (nextPoint.posY - curvePoint.posY) / 3.0f;
            } else if (i == contourLandmarks.size() - 1) {
                CurvePoint prevPoint = new CurvePoint();
                prevPoint.posX = contourLandmarks.get(i - 1).getPoint().x;
                prevPoint.posY = contourLandmarks.get(i - 1).getPoint().y;
                curvePoint.handleX = (curvePoint.posX - prevPoint.posX) / 3.0f;
                curvePoint.handleY = (curvePoint.posY - prevPoint.posY) / 3.0f;
            } else {
                CurvePoint nextPoint = new CurvePoint();
                CurvePoint prevPoint = new CurvePoint();
                nextPoint.posX = contourLandmarks.get(i + 1).getPoint().x;
                nextPoint.posY = contourLandmarks.get(i + 1).getPoint().y;
                prevPoint.posX = contourLandmarks.get(i - 1).getPoint().x;
                prevPoint.posY = contourLandmarks.get(i - 1).getPoint().y;
                curvePoint.handleX = (nextPoint.posX - prevPoint.posX) / 3.0f;
                curvePoint.handleY = (nextPoint.posY - prevPoint.posY) / 3.0f;
            }
            curvePoints[i] = curvePoint;
        }

        // For points (0,0), (30,0), (60,30), the middle handle is (60/3, 30/3) = (20,10). The
        // first segment is then cubicTo((10,0), (10,-10), (30,0)), using the start handle (10,0).
        boolean isFirstPoint = true;
        for (int i = 0; i < contourLandmarks.size(); i++) {
            CurvePoint curvePoint = curvePoints[i];
            if (isFirstPoint) {
                isFirstPoint = false;
                // moveTo starts a new subpath, so the curve is added after whatever
                // BitmapUtils.buildPath already put in contourPath.
                this.contourPath.moveTo(curvePoint.posX, curvePoint.posY);
            } else {
                CurvePoint prevCurvePoint = curvePoints[i - 1];
                this.contourPath.cubicTo(prevCurvePoint.posX + prevCurvePoint.handleX, prevCurvePoint.posY + prevCurvePoint.handleY,
                        curvePoint.posX - curvePoint.handleX, curvePoint.posY - curvePoint.handleY, curvePoint.posX, curvePoint.posY);
            }
        }

        // Both paths are shifted by the same rect origin so the highlight stays aligned with the
        // contour.
        contourRect = BitmapUtils.expandBoundsToBitmap(this.contourPath, this.workBitmap, 5);
        contourPath.offset(-contourRect.left, -contourRect.top);
        contourHighlightPath.offset(-contourRect.left, -contourRect.top);

        contourBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        contourBlurPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Shapes drawn with this paint get a 5 px soft edge, which matches the 5 px padding of
        // contourRect.
        contourBlurPaint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL));

        contourClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        contourClearPaint.setColor(Color.TRANSPARENT);
        contourClearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // CLEAR erases whatever it covers on the target canvas, and the 2 px blur softens the edge
        // of the erased area.
        contourClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        contourClearPaint.setMaskFilter(new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.NORMAL));
        // A zero-area rect skips every allocation, so contourReady stays false.
        if (contourRect.width() * contourRect.height() > 0) {
            contourPixels = new int[contourRect.width() * contourRect.height()];
            // contourPixels holds the workBitmap pixels under contourRect, row stride equal to the
            // rect width.
            this.workBitmap.getPixels(contourPixels, 0, contourRect.width(), contourRect.left, contourRect.top, contourRect.width(), contourRect.height());

            if (contourBitmap != null && !contourBitmap.isRecycled()) {
                contourBitmap.recycle();
            }
            contourBitmap = Bitmap.createBitmap(contourRect.width(), contourRect.height(), Bitmap.Config.ARGB_8888);
            if (contourBitmap == null || contourBitmap.isRecycled()) {
                return;
            }
            contourCanvas = new Canvas(contourBitmap);
            contourPaint = new Paint();
            contourReady = true;
        }
    }

    /**
     * Drawing originalCopy over the whole resultBitmap discards every layer painted so far.
     */
    public void resetResult() {
        resultCanvas.drawBitmap(originalCopy, 0, 0, null);
    }

    /**
     * Tints the mask drawn on layer, blends it with the photo under rect (base, read from the
     * photo when null) by overlay or multiply, and draws it on resultBitmap; the mask's alpha is
     * kept.
     */
    public final void paintLayer(Bitmap layer, Rect rect, int[] pixels, int[] base, int color, boolean overlay, Paint paint) {
        // When base is read here, pixels.length must equal rect width times height, because that
        // length sizes the buffer.
        if (base == null) {
            base = new int[pixels.length];
            workBitmap.getPixels(base, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());
        }
        // layer must have rect's width and height, since its pixels are read at 0,0 with the
        // rect's stride.
        layer.getPixels(pixels, 0, rect.width(), 0, 0, rect.width(), rect.height());
        BitmapUtils.tintPixels(pixels, color);
        if (overlay) {
            BitmapUtils.overlayBlend(base, pixels);
        } else {
            BitmapUtils.multiplyBlend(base, pixels);
        }
        // The blended pixels overwrite the layer, so the mask that was drawn on it is gone after
        // this call.
        layer.setPixels(pixels, 0, rect.width(), 0, 0, rect.width(), rect.height());
        // The layer is rect-local, so it is placed at the rect's top-left in image coordinates.
        resultCanvas.drawBitmap(layer, rect.left, rect.top, paint);
    }

    /**
     * Builds the whole-face overlay: a bitmap the size of faceBounds, a frame path covering it, a
     * blur paint, the eye and contour shadow paths, and four corner triangles. It returns early on
     * an empty faceBounds or empty landmark lists. overlayReady is set only when every step
     * completes.
     */
    public void prepareOverlay() {
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
        // The overlay bitmap is recycled before this check, so an empty faceBounds leaves a
        // recycled overlayBitmap and overlayReady false.
        if (faceBounds == null || faceBounds.width() == 0 || faceBounds.height() == 0) return;
        if (faceBounds.width() * faceBounds.height() > 0) {
            overlayBitmap = Bitmap.createBitmap(faceBounds.width(), faceBounds.height(), Bitmap.Config.ARGB_8888);
            if (overlayBitmap == null || overlayBitmap.isRecycled()) {
                return;
            }
            overlayCanvas = new Canvas(overlayBitmap);
            fullFramePath = new Path();
            // The frame path traces the full overlay bitmap from 0,0 to its width and height.
            fullFramePath.moveTo(0.0f * faceBounds.width(), 0.0f * faceBounds.height());
            fullFramePath.lineTo(1.0f * faceBounds.width(), 0.0f * faceBounds.height());
            fullFramePath.lineTo(1.0f * faceBounds.width(), 1.0f * faceBounds.height());
            fullFramePath.lineTo(0.0f * faceBounds.width(), 1.0f * faceBounds.height());
            fullFramePath.lineTo(0.0f * faceBounds.width(), 0.0f * faceBounds.height());
            fullFramePath.close();
            blurPaint = new Paint();
            // The blur radius is one sixth of the face width, using integer division, so a 600 px
            // wide face gets 100.
            blurPaint.setMaskFilter(new BlurMaskFilter(faceBounds.width() / 6, BlurMaskFilter.Blur.NORMAL));

            // overlayPixels is allocated only once, so its size always comes from the first
            // faceBounds that reaches this line.
            if (overlayPixels == null) {
                overlayPixels = new int[faceBounds.width() * faceBounds.height()];
            }

            overlayPaint = new Paint();

            // Returning here or at the next two checks leaves the overlay bitmap, canvas and
            // paints created but overlayReady false.
            if (leftEyeLandmarks == null || leftEyeLandmarks.size() == 0) return;
            leftEyeShadowPath = BitmapUtils.buildPath(leftEyeLandmarks);
            if (rightEyeLandmarks == null || rightEyeLandmarks.size() == 0) return;
            rightEyeShadowPath = BitmapUtils.buildPath(rightEyeLandmarks);
            if (contourLandmarks == null || contourLandmarks.size() == 0) return;
            contourShadowPath = BitmapUtils.buildPath(contourLandmarks);


            // For a 600x900 face rect, this triangle is (0,0), (200,0), (0,450). The other three
            // cut similar triangles from their corners, spanning half the width along the top or
            // bottom edge (about two thirds of the width for the top-right one) and half the
            // height along the side edge.
            cornerPathTopLeft = new Path();
            cornerPathTopLeft.moveTo(0.0f, 0.0f);
            cornerPathTopLeft.lineTo(faceBounds.width() / 3, 0.0f);
            cornerPathTopLeft.lineTo(0.0f, faceBounds.height() / 2);
            cornerPathTopLeft.lineTo(0.0f, 0.0f);
            cornerPathTopLeft.close();

            cornerPathTopRight = new Path();
            cornerPathTopRight.moveTo(0.66f * faceBounds.width(), 0.0f);
            cornerPathTopRight.lineTo(faceBounds.width(), 0.0f);
            cornerPathTopRight.lineTo(faceBounds.width(), faceBounds.height() / 2);
            cornerPathTopRight.lineTo(0.66f * faceBounds.width(), 0.0f);
            cornerPathTopRight.close();

            cornerPathBottomRight = new Path();
            cornerPathBottomRight.moveTo(faceBounds.width(), faceBounds.height());
            cornerPathBottomRight.lineTo(faceBounds.width() / 2, faceBounds.height());
            cornerPathBottomRight.lineTo(faceBounds.width(), faceBounds.height() / 2);
            cornerPathBottomRight.lineTo(faceBounds.width(), faceBounds.height());
            cornerPathBottomRight.close();

            cornerPathBottomLeft = new Path();
            cornerPathBottomLeft.moveTo(0.0f, faceBounds.height());
            cornerPathBottomLeft.lineTo(faceBounds.width() / 2, faceBounds.height());
            cornerPathBottomLeft.lineTo(0.0f, faceBounds.height() / 2);
            cornerPathBottomLeft.lineTo(0.0f, faceBounds.height());
            cornerPathBottomLeft.close();

            // The landmarks are in image coordinates, so the shadow paths are shifted into
            // overlay-local coordinates by the faceBounds origin.
            leftEyeShadowPath.offset(-faceBounds.left, -faceBounds.top);
            rightEyeShadowPath.offset(-faceBounds.left, -faceBounds.top);
            contourShadowPath.offset(-faceBounds.left, -faceBounds.top);
            overlayReady = true;
            return;
        }
    }

    /**
     * The file is named after the current time in milliseconds, so two saves in the same
     * millisecond share a name. The path is returned even when writing fails, since the exception
     * is only printed.
     */
    public String saveImage() {
        String filePath = AppConstants.tempDir + File.separator + System.currentTimeMillis() + ".png";
        new File(filePath).getParentFile().mkdirs();
        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
            // For PNG the quality value is ignored, because the format is lossless.
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return filePath;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(resultBitmap, displayMatrix, bitmapPaint);
        // HashSet order is unspecified, so overlapping markers may stack in any order.
        if (brushPoints != null) for (TouchPoint point : brushPoints) {
            float[] pts = {point.originX, point.originY};
            displayMatrix.mapPoints(pts);
            pointPaint.setColor(point.tint);
            // An eye marker is a highlight circle of radius eyeRadius/2 with a small dot of radius
            // eyeRadius/10. Both radii are image pixels turned into view pixels by mapRadius.
            if (point.kind == -1 /*eye*/) {
                canvas.drawCircle(pts[0], pts[1], displayMatrix.mapRadius(eyeRadius / 2), highlightPaint);
                canvas.drawCircle(pts[0], pts[1], displayMatrix.mapRadius(eyeRadius / 10), pointPaint);
            } else {
                // Other points get a filled circle in their tint, then a 1 px black ring of the
                // same radius.
                canvas.drawCircle(pts[0], pts[1], displayMatrix.mapRadius(point.size), pointPaint);
                canvas.drawCircle(pts[0], pts[1], displayMatrix.mapRadius(point.size), outlinePaint);
            }
        }
        if (pendingBrushPoints != null) for (TouchPoint point : pendingBrushPoints) {
            drawMagnifier(canvas, point.imageX, point.imageY);
        }
    }

    /**
     * The display matrix is rebuilt on every size change, so the image stays fitted and centred.
     */
    @Override
    public void onSizeChanged(int newW, int newH, int oldW, int oldH) {
        super.onSizeChanged(newW, newH, oldW, oldH);
        fitToView(newW, newH);
    }

    /**
     * A contour point with its Bezier handle offset. The handle is added after the point for the
     * outgoing control point and subtracted before it for the incoming one.
     */
    public class CurvePoint {
        public float handleX;
        public float handleY;
        public float posX;
        public float posY;

        @Override
        public String toString() {
            return posX + ", " + posY;
        }
    }

}
