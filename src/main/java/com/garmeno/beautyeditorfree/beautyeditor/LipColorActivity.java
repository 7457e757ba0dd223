/*
 * Colours one region of the face in the photo passed as "imagePath" and returns the result.
 * onCreate reads the target, builds a MakeUpView over the decoded photo, and picks the matching
 * palette. It then fetches the face from FaceTuneEditor.detectedFace and prepares the target's
 * masks on the view. Swatch taps go to applyColor, which redraws the prepared mask and blends the
 * colour through paintLayer. Done saves the view's image and returns its file URI under lipResult.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * Lip colour, blush or foundation, as FaceTuneEditor asks under "isBlushChecked". Each colour tap
 * paints the mode's region again over the unedited photo, so a new colour replaces the last one.
 */
public class LipColorActivity extends Activity implements View.OnClickListener {

    public MakeUpView makeUpView;
    public FaceLandmarks faceData;
    public FaceTuneEditor.ColorTarget colorTarget;
    public ColorSwatchAdapter colorAdapter;
    /**
     * Used as the result code in setResult, so the caller matches 200 rather than RESULT_OK.
     */
    public int lipResult = 200;
    // Blush shape passed to buildLipMask; style 3 keeps every cheek landmark
    public int blushStyle = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lip_color);
        // Null when the extra is missing; null matches neither BLUSH nor FOUNDATION, so it gets
        // the lip palette here and the lip branch in applyColor.
        colorTarget = (FaceTuneEditor.ColorTarget) getIntent().getSerializableExtra("isBlushChecked");
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        makeUpView = new MakeUpView(this, bitmap);
        ((FrameLayout) findViewById(R.id.makeup_container)).addView(makeUpView);
        findViewById(R.id.makeup_done_btn).setOnClickListener(this);

        // Lip colours are the default, replaced only for the blush and foundation targets.
        int[] colors = BitmapUtils.lipColors;
        if (colorTarget == FaceTuneEditor.ColorTarget.BLUSH) {
            colors = BitmapUtils.blushColors;
        } else if (colorTarget == FaceTuneEditor.ColorTarget.FOUNDATION) {
            colors = BitmapUtils.skinToneColors;
        }
        colorAdapter = new ColorSwatchAdapter(this, colors, false);
        RecyclerView colorList = (RecyclerView) findViewById(R.id.color_list);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);
        colorList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's own colors array, the same palette chosen above.
                applyColor(colorAdapter.colors[position]);
            }
        }));

        // With no face, the swatches still show but applyColor returns at once, and done saves the
        // photo unchanged.
        faceData = FaceTuneEditor.detectedFace(this);
        if (faceData == null) {
            return;
        }
        makeUpView.faceData = faceData;
        makeUpView.faceLandmarks = faceData.points;
        if (colorTarget == FaceTuneEditor.ColorTarget.BLUSH) {
            // The cheek rings take the two lip lists of the blurred mask
            makeUpView.upperLipLandmarks = faceData.getRightEyeOutline();
            makeUpView.lowerLipLandmarks = faceData.getLeftEyeOutline();
            // Builds the blurred masks and paths from the two outlines just assigned; applyColor's
            // blush branch only paints once lowerLipReady is set.
            makeUpView.buildLipMask(blushStyle);
        } else {
            // Outer lip line, with the inner mouth cut out of it
            makeUpView.contourLandmarks = faceData.getMouth();
            makeUpView.overlapLandmarks = faceData.getLips();
            // Runs for foundation as well as lips; foundation then adds eye outlines and the face
            // bounds before prepareOverlay.
            makeUpView.prepareContourPaths();
            if (colorTarget == FaceTuneEditor.ColorTarget.FOUNDATION) {
                makeUpView.leftEyeLandmarks = faceData.getLeftEye();
                makeUpView.rightEyeLandmarks = faceData.getRightEye();
                makeUpView.faceBounds = faceData.getBounds();
                makeUpView.prepareOverlay();
            }
        }
    }

    /**
     * Lips: the lip ring multiplied with the colour. Blush: both blurred cheek masks multiplied.
     * Foundation: the face area without corners, eyes and mouth, overlay-blended.
     */
    public final void applyColor(int color) {
        // Guards every tap when detection failed in onCreate, since none of the masks were
        // prepared.
        if (faceData == null) {
            return;
        }
        MakeUpView view = makeUpView;
        // Comes before every paintLayer call, so each tap starts from the reset result rather than
        // adding to the last colour.
        view.resetResult();
        // True only for foundation and passed to each paintLayer call; lips and blush blend with
        // overlay false.
        boolean overlay = colorTarget == FaceTuneEditor.ColorTarget.FOUNDATION;
        if (colorTarget == FaceTuneEditor.ColorTarget.BLUSH) {
            // lowerLipReady gates both cheeks, so an unbuilt blush mask paints nothing, though
            // invalidate still runs.
            if (view.lowerLipReady) {
                // Each mask bitmap is erased before its path is redrawn, so pixels from the
                // previous tap do not carry over.
                view.upperLipBitmap.eraseColor(Color.TRANSPARENT);
                view.upperLipCanvas.drawPath(view.upperLipPath, view.upperLipBlurPaint);
                view.paintLayer(view.upperLipBitmap, view.upperLipRect, view.upperLipPixels, null, color, overlay, view.lowerLipPaint);
                view.lowerLipBitmap.eraseColor(Color.TRANSPARENT);
                view.lowerLipCanvas.drawPath(view.lowerLipPath, view.upperLipBlurPaint);
                view.paintLayer(view.lowerLipBitmap, view.lowerLipRect, view.lowerLipPixels, null, color, overlay, view.lowerLipPaint);
            }
        } else if (colorTarget == FaceTuneEditor.ColorTarget.FOUNDATION) {
            if (view.overlayReady) {
                view.overlayBitmap.eraseColor(Color.TRANSPARENT);
                view.overlayCanvas.drawPath(view.fullFramePath, view.blurPaint);
                // The blurred full frame goes down first, then each of these paths is drawn with
                // the clear paint to cut it out; reversing the order would leave the cut areas
                // coloured.
                for (Path path : new Path[]{view.cornerPathTopLeft, view.cornerPathTopRight, view.cornerPathBottomRight,
                        view.cornerPathBottomLeft, view.leftEyeShadowPath, view.rightEyeShadowPath, view.contourShadowPath}) {
                    view.overlayCanvas.drawPath(path, view.contourClearPaint);
                }
                view.paintLayer(view.overlayBitmap, view.faceBounds, view.overlayPixels, null, color, overlay, view.overlayPaint);
            }
        } else if (view.contourReady) {
            view.contourBitmap.eraseColor(Color.TRANSPARENT);
            view.contourCanvas.drawPath(view.contourPath, view.contourBlurPaint);
            view.contourCanvas.drawPath(view.contourHighlightPath, view.contourClearPaint);
            // Unlike the other branches, this call passes a fresh zero-filled array sized like
            // contourPixels as the third argument and contourPixels itself as the fourth, where
            // the others pass null.
            view.paintLayer(view.contourBitmap, view.contourRect, new int[view.contourPixels.length], view.contourPixels, color, overlay, view.contourPaint);
        }
        view.invalidate();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.makeup_done_btn) {
            Intent data = new Intent();
            // saveImage returns a file path, which is wrapped as a file URI in the result intent's
            // data.
            data.setData(Uri.fromFile(new File(makeUpView.saveImage())));
            setResult(lipResult, data);
            finish();
        }
    }
}
