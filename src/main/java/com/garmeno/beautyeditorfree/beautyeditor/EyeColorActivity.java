/*
 * Decodes the imagePath photo into a MakeUpView, fills it with the landmarks from
 * FaceTuneEditor.detectedFace and has it prepare its eye layers. With no face found, the swatches
 * still show, but redraw paints nothing and drags are not listened for. The mode buttons swap the
 * swatch list, a swatch tap stores a colour for the current mode, and redraw rebuilds the picture
 * from all three stored colours. Done saves through MakeUpView.saveImage and returns the file URI
 * with eyeResult.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautylib.MakeUpView;

import app.beauty.image.BitmapUtils;
import app.beauty.image.ColorSwatchAdapter;
import app.beauty.image.FaceLandmarks;
import app.beauty.image.RecyclerItemClickListener;

import java.io.File;
import java.util.HashSet;

/**
 * Lens colour, eyeshadow and eyeliner on the photo FaceTuneEditor passes. The three colours are
 * kept apart and painted again over the unedited photo on each change, so a new colour of one mode
 * replaces its last one. The eye-centre markers move the lenses when dragged.
 */
public class EyeColorActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Only MODE_SHADOW gets a swatch list of its own; lens and liner both use the eyeliner
     * colours.
     */
    public static final int MODE_LENS = 0, MODE_SHADOW = 1, MODE_LINER = 2;

    public MakeUpView makeUpView;
    public FaceLandmarks faceData;
    public ColorSwatchAdapter colorAdapter;
    public RecyclerView colorList;
    public int eyeResult = 100;
    public int mode = MODE_LENS;
    // 0 = mode not applied
    public int lensColor, shadowColor, linerColor;
    /**
     * During a drag this is the very Point that MakeUpView holds as leftEyeCenter or
     * rightEyeCenter, so setting it moves that centre; it is null otherwise.
     */
    public Point draggedCenter;
    /**
     * The two markers live in brushPoints; magnifierPoint is made per drag and stays in
     * pendingBrushPoints only until the finger lifts.
     */
    public MakeUpView.TouchPoint leftMarker, rightMarker, draggedMarker, magnifierPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eye_color);
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        makeUpView = new MakeUpView(this, bitmap);
        ((FrameLayout) findViewById(R.id.makeup_container)).addView(makeUpView);
        findViewById(R.id.makeup_done_btn).setOnClickListener(this);
        findViewById(R.id.eye_lens_btn).setOnClickListener(this);
        findViewById(R.id.eye_shadow_btn).setOnClickListener(this);
        findViewById(R.id.eye_liner_btn).setOnClickListener(this);

        colorList = (RecyclerView) findViewById(R.id.color_list);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the colours of the adapter that setMode last installed, so
                // a tap always picks a colour from the current mode's list.
                applyColor(colorAdapter.colors[position]);
            }
        }));
        // Called before the face check so the swatches fill even without a face; colorList must
        // already be found here.
        setMode(MODE_LENS);

        faceData = FaceTuneEditor.detectedFace(this);
        if (faceData == null) {
            // Leaves the view without landmarks or a touch listener, and redraw returns early for
            // every later tap.
            return;
        }
        makeUpView.faceData = faceData;
        makeUpView.faceLandmarks = faceData.points;
        makeUpView.leftEyeLandmarks = faceData.getLeftEye();
        makeUpView.rightEyeLandmarks = faceData.getRightEye();
        makeUpView.contourLandmarks = faceData.getMouth();
        makeUpView.faceBounds = faceData.getBounds();
        makeUpView.prepareEyeLenses();
        makeUpView.prepareEyeBounds();
        makeUpView.prepareOverlay();

        // Markers copy the centre coordinates rather than sharing the Point, which is why a drag
        // writes originX and originY again.
        leftMarker = makeMarker(makeUpView.leftEyeCenter);
        rightMarker = makeMarker(makeUpView.rightEyeCenter);
        // onTouch reuses inverseMatrix on every event instead of allocating one.
        makeUpView.brushPoints = new HashSet<>();
        makeUpView.brushPoints.add(leftMarker);
        makeUpView.brushPoints.add(rightMarker);
        makeUpView.pendingBrushPoints = new HashSet<>();
        makeUpView.touchRect = new RectF();
        makeUpView.mappedRect = new RectF();
        makeUpView.inverseMatrix = new Matrix();
        makeUpView.sourceRect = new Rect();
        makeUpView.setOnTouchListener(this);
    }

    /**
     * x and y are copied, so later moves of center do not carry the marker with them.
     */
    public final MakeUpView.TouchPoint makeMarker(Point center) {
        MakeUpView.TouchPoint marker = makeUpView.new TouchPoint();
        marker.kind = -1;
        marker.tint = Color.WHITE;
        marker.originX = center.x;
        marker.originY = center.y;
        return marker;
    }

    public final void setMode(int newMode) {
        mode = newMode;
        int[] colors = BitmapUtils.eyelinerColors;
        if (mode == MODE_SHADOW) {
            colors = BitmapUtils.eyeshadowColors;
        }
        colorAdapter = new ColorSwatchAdapter(this, colors, false);
        colorList.setAdapter(colorAdapter);
    }

    public final void applyColor(int color) {
        if (mode == MODE_LENS) {
            // Only the current mode's colour changes; redraw repaints the other two as they were.
            lensColor = color;
        } else if (mode == MODE_SHADOW) {
            shadowColor = color;
        } else {
            linerColor = color;
        }
        redraw();
    }

    /**
     * Eyeshadow: the blurred eye shapes of the overlay, multiplied. Eyeliner: the smoothed eye
     * outline, multiplied. Lens: the round lens at each eye centre, overlay-blended.
     */
    public final void redraw() {
        if (faceData == null) {
            return;
        }
        MakeUpView view = makeUpView;
        // Starting from the reset picture each time lets a new colour replace the old one instead
        // of stacking on it. Layers go on in the order shadow, liner, lens, so the lens ends on
        // top.
        view.resetResult();
        if (shadowColor != 0 && view.overlayReady) {
            // Cleared first so shapes from an earlier redraw do not accumulate.
            view.overlayBitmap.eraseColor(Color.TRANSPARENT);
            view.overlayCanvas.drawPath(view.leftEyeShadowPath, view.blurPaint);
            view.overlayCanvas.drawPath(view.rightEyeShadowPath, view.blurPaint);
            view.paintLayer(view.overlayBitmap, view.faceBounds, view.overlayPixels, null, shadowColor, false, view.bitmapPaint);
        }
        // Only the right path is checked, yet both eyes are painted once it exists.
        if (linerColor != 0 && view.rightEyePath != null) {
            paintLiner(view.leftEyePath, view.leftEyeSmallRect);
            paintLiner(view.rightEyePath, view.rightEyeSmallRect);
        }
        if (lensColor != 0 && view.eyeReady) {
            paintLens(view.leftEyeBitmap, view.leftEyeRect, view.leftEyeCenter);
            paintLens(view.rightEyeBitmap, view.rightEyeRect, view.rightEyeCenter);
        }
        view.invalidate();
    }

    public final void paintLiner(Path path, Rect rect) {
        // A new layer per eye, sized to the small rect; the pixel array holds width times height
        // ints, 800 for a 40 by 20 rect, and the layer is recycled once painted.
        Bitmap layer = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        makeUpView.brushCanvas.setBitmap(layer);
        makeUpView.brushCanvas.drawPath(path, makeUpView.outlinePaint);
        makeUpView.paintLayer(layer, rect, new int[rect.width() * rect.height()], null, linerColor, false, makeUpView.bitmapPaint);
        layer.recycle();
    }

    /**
     * Unlike the liner, the lens draws into the view's own eye bitmaps, so the layer is erased
     * rather than created and is not recycled.
     */
    public final void paintLens(Bitmap layer, Rect rect, Point center) {
        // Top-left corner of the lens inside the eye rect: with a centre x of 200, eyeRadius 60
        // and rect.left 160, x is 200 - 30 - 160 = 10.
        float x = center.x - makeUpView.eyeRadius / 2 - rect.left;
        float y = center.y - makeUpView.eyeRadius / 2 - rect.top;
        layer.eraseColor(Color.TRANSPARENT);
        makeUpView.brushCanvas.setBitmap(layer);
        makeUpView.brushCanvas.drawBitmap(makeUpView.eyeLensMaskBitmap, x, y, null);
        // The mask goes down first, and the lens is drawn over it through xferPaint, whose
        // transfer mode decides how the two combine.
        makeUpView.brushCanvas.drawBitmap(makeUpView.eyeLensBitmap, x, y, makeUpView.xferPaint);
        makeUpView.paintLayer(layer, rect, new int[rect.width() * rect.height()], null, lensColor, true, makeUpView.bitmapPaint);
    }

    /**
     * A finger put down on an eye-centre marker drags it, with the magnifier showing the spot; on
     * lifting, the lenses are prepared again around the new centres.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MakeUpView view = makeUpView;
        // Without a display matrix a touch cannot be mapped onto the image, so it is left alone.
        if (view.displayMatrix == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // Inverting the display matrix turns view coordinates into image coordinates, the space
        // that the eye centres and eyeRadius use.
        view.displayMatrix.invert(view.inverseMatrix);
        view.inverseMatrix.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggedCenter = null;
                // A hit lies within half of eyeRadius of a centre, so within 30 image pixels for
                // eyeRadius 60; the left eye wins where both circles overlap.
                if (Math.hypot(point[0] - view.leftEyeCenter.x, point[1] - view.leftEyeCenter.y) < view.eyeRadius / 2) {
                    draggedCenter = view.leftEyeCenter;
                    draggedMarker = leftMarker;
                } else if (Math.hypot(point[0] - view.rightEyeCenter.x, point[1] - view.rightEyeCenter.y) < view.eyeRadius / 2) {
                    draggedCenter = view.rightEyeCenter;
                    draggedMarker = rightMarker;
                }
                if (draggedCenter == null) {
                    return false;
                }
                // The magnifier shows in one of two top corners of the view
                view.magnifierRadius = v.getWidth() / 8;
                // For a view 800 wide the radius is 100, giving two 200 by 200 squares at x 0 and
                // x 600.
                view.leftMagnifierArea = new Rect(0, 0, 2 * view.magnifierRadius, 2 * view.magnifierRadius);
                view.rightMagnifierArea = new Rect(v.getWidth() - 2 * view.magnifierRadius, 0, v.getWidth(), 2 * view.magnifierRadius);
                magnifierPoint = view.new TouchPoint();
                view.pendingBrushPoints.add(magnifierPoint);
                // fall through: the marker follows the finger from the first touch
            case MotionEvent.ACTION_MOVE:
                if (draggedCenter == null) {
                    return false;
                }
                // Casting truncates toward zero; this moves the view's eye centre itself.
                draggedCenter.set((int) point[0], (int) point[1]);
                draggedMarker.originX = draggedCenter.x;
                draggedMarker.originY = draggedCenter.y;
                // drawMagnifier takes the point in view coordinates
                magnifierPoint.imageX = (int) event.getX();
                magnifierPoint.imageY = (int) event.getY();
                // Only the markers and the magnifier move now; the lenses are repainted when the
                // finger lifts.
                view.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedCenter == null) {
                    return false;
                }
                // Removing the magnifier point hides the magnifier.
                view.pendingBrushPoints.clear();
                draggedCenter = null;
                // prepareEyeLenses keeps the centres and rebuilds the lens rects around them; it
                // also rebuilds the eye paths, which prepareEyeBounds smooths again.
                view.prepareEyeLenses();
                view.prepareEyeBounds();
                // Repaints every stored colour, with the lenses at the new centres.
                redraw();
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.makeup_done_btn:
                Intent data = new Intent();
                data.setData(Uri.fromFile(new File(makeUpView.saveImage())));
                setResult(eyeResult, data);
                finish();
                break;
            case R.id.eye_lens_btn:
                setMode(MODE_LENS);
                break;
            case R.id.eye_shadow_btn:
                setMode(MODE_SHADOW);
                break;
            case R.id.eye_liner_btn:
                setMode(MODE_LINER);
                break;
        }
    }
}
