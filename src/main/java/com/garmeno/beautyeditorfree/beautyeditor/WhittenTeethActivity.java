/*
 * Lets the user brush teeth whitening onto a photo by stacking two zoomable views: the lower one
 * shows a whitened or untouched copy, and the upper one shows a mask bitmap that starts as a copy
 * of the photo. Touch strokes clear the mask with a soft transparent brush, so the lower layer
 * shows through. Apply and Erase first flatten both layers into a new mask, then set the lower
 * layer to the whitened or original photo. Zoom switches touches from painting to pan and zoom of
 * both views. Done flattens the layers, writes a PNG to the temp folder and returns its URI to the
 * caller.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmeno.beautyeditorfree.R;
import com.glowlabels.android.ImageViewTouch;
import com.glowlabels.android.ImageViewTouchAndDraw;

import app.beauty.image.filter.WhiteningFilterFactory;
import app.beauty.image.AppConstants;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WhittenTeethActivity extends Activity implements View.OnTouchListener {

    /**
     * Static, so it outlives one screen; in this class it is only read and recycled in onDestroy.
     */
    public static Bitmap sharedBitmap;
    public ImageView zoomImage;
    public ImageView applyImage;
    public ImageView eraseImage;
    public TextView zoomLabel;
    public TextView applyLabel;
    public TextView eraseLabel;
    public TextView editLabel;

    public int activeColor;
    public int inactiveColor;

    public String imagePath;
    public File tempFile;
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Sent by finishWithImage when the user made any change.
     */
    public int resultCode = 500;
    /**
     * True after Zoom: touches pan and zoom both views. False after Apply or Erase: touches paint
     * on the mask.
     */
    public boolean imageMode = false;
    /**
     * Upper layer shown in resultView and the target of strokeCanvas; strokes punch transparent
     * holes in it.
     */
    public Bitmap maskBitmap = null;
    public Bitmap compositeBitmap = null;
    public Canvas compositeCanvas = null;
    /**
     * Whitened copy of originalBitmap, or the same object if whitening failed.
     */
    public Bitmap processedBitmap = null;
    /**
     * Set by initEditor so the first updateViews call loads both views with a fresh reset instead
     * of composing layers.
     */
    public boolean pendingReset = false;
    public int defaultMode = 1;
    public Bitmap originalBitmap = null;
    /**
     * Set by any touch on the result view or by Apply and Erase; decides whether Done saves a new
     * file.
     */
    public Boolean changed = false;

    public Path strokePath;
    public Paint strokePaint;
    public Canvas strokeCanvas;
    /**
     * Last accepted touch point in view coordinates, used as the curve control point for the next
     * segment.
     */
    public float lastX;
    public float lastY;
    public Context context;

    public LinearLayout zoomButton;
    public LinearLayout applyButton;
    public LinearLayout eraseButton;
    public LinearLayout doneButton;

    public ImageViewTouch originalView;
    public ImageViewTouch resultView;

    /**
     * The nine values are row-major, so index 0 is scale X, 2 is translate X, 4 is scale Y and 5
     * is translate Y, as onTouch relies on.
     */
    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    public String saveBitmapToTemp(Bitmap bitmap) {
        String tempDir = AppConstants.tempDir;
        new File(tempDir).mkdirs();
        try {
            // The same file name is reused on every save, so each save replaces the previous temp
            // image.
            imagePath = tempDir + File.separator + "temp.png";
            tempFile = new File(imagePath);
            if (!tempFile.exists()) {
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                tempFile.delete();
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
            try {
                // PNG is lossless, so the quality argument of 100 has no effect; a false return is
                // turned into an IOException so the outer catch deletes the partial file.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)) {
                    throw new IOException("PNG not written");
                }
                bos.flush();
            } catch (NullPointerException e) {
            } finally {
                bos.close();
            }
            // Registers the new file with the media store; the empty callback means nothing waits
            // for the scan.
            MediaScannerConnection.scanFile(this, new String[]{tempFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            tempFile.delete();
        }
        // A failed write leaves no file at the returned path, so finishWithImage keeps the screen
        // open.
        return imagePath;
    }

    /**
     * Each highlight method colours exactly one of the three tools with activeColor and the other
     * two with inactiveColor.
     */
    public final void highlightApply() {
        applyImage.setColorFilter(activeColor);
        applyLabel.setTextColor(activeColor);
        zoomImage.setColorFilter(inactiveColor);
        zoomLabel.setTextColor(inactiveColor);
        eraseImage.setColorFilter(inactiveColor);
        eraseLabel.setTextColor(inactiveColor);
    }

    /**
     * Moves under 1 pixel on both axes are ignored. Otherwise one quadratic segment is drawn from
     * the previous midpoint, with the last point as control, to the new midpoint, and the path
     * restarts there. Example: last (10,10), new (20,14) gives a curve ending at (15,12), where
     * the next segment starts. Each piece is drawn once and then cleared from the path, and the
     * clearing brush zeroes alpha however often it passes, so overlaps do no harm.
     */
    public final void continueStroke(float x, float y) {
        float tolerance = 1.0f;
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= tolerance || dy >= tolerance) {
            strokePath.quadTo(lastX, lastY, (x + lastX) / 2.0f, (y + lastY) / 2.0f);
            strokeCanvas.drawPath(strokePath, strokePaint);
            strokePath.reset();
            strokePath.moveTo((lastX + x) / 2.0f, (lastY + y) / 2.0f);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * redoCompose nonzero flattens the current lower and upper bitmaps into a fresh mask before
     * swapping layers. Mode 1 puts the whitened bitmap underneath, and mode 2 the original. Any
     * other mode returns before either view is updated.
     */
    public void updateViews(int redoCompose, int mode) {
        if (pendingReset) {
            // Cleared before the mode check, so the reset happens once even if the mode is not 1
            // or 2.
            pendingReset = false;
            if (mode != 1) {
                if (mode == 2) {
                    originalView.setImageBitmapReset(originalBitmap, true, null);
                } else {
                    return;
                }
            } else {
                originalView.setImageBitmapReset(processedBitmap, true, null);
            }
            resultView.setImageBitmapReset(maskBitmap, true, null);
            return;
        }
        if (redoCompose != 0) {
            // Both views must already hold BitmapDrawables, which initEditor sets up through the
            // reset branch.
            composeLayers(((BitmapDrawable) originalView.getDrawable()).getBitmap(), ((BitmapDrawable) resultView.getDrawable()).getBitmap());
        }
        if (mode != 1) {
            if (mode == 2) {
                originalView.setImageBitmap(originalBitmap);
            } else {
                return;
            }
        } else {
            originalView.setImageBitmap(processedBitmap);
        }
        resultView.setImageBitmap(maskBitmap);
        // Registered again on each update so the result view keeps routing touches to onTouch.
        resultView.setOnTouchListener(this);
    }

    /**
     * Draws topLayer over bottomLayer at the origin into a new image-sized bitmap. It then
     * replaces maskBitmap with a blank bitmap holding that flattened image and points strokeCanvas
     * at it, so later strokes reveal whatever the caller puts underneath next. topLayer is drawn
     * before maskBitmap is recycled, because topLayer is normally the current mask.
     */
    public void composeLayers(Bitmap bottomLayer, Bitmap topLayer) {
        if (compositeBitmap != null) {
            compositeBitmap.recycle();
            compositeBitmap = null;
        }
        compositeBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        compositeCanvas = new Canvas();
        compositeCanvas.setBitmap(compositeBitmap);
        compositeCanvas.drawBitmap(bottomLayer, 0.0f, 0.0f, null);
        compositeCanvas.drawBitmap(topLayer, 0.0f, 0.0f, null);
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
            // Only recreated when a mask already exists; with a null mask strokeCanvas is pointed
            // at null.
            maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        }
        strokeCanvas = new Canvas();
        strokeCanvas.setBitmap(maskBitmap);
        strokeCanvas.drawBitmap(compositeBitmap, 0.0f, 0.0f, null);
    }

    public final void finishWithImage(String path) {
        File file = new File(path);
        // No file means nothing is returned and the screen stays open.
        if (file.exists()) {
            Uri data = Uri.fromFile(file);
            Intent intent = new Intent();
            intent.setData(data);
            // Result code 500 means the image changed. RESULT_CANCELED is the cancel code. The
            // intent carries the file URI in both cases.
            if (changed) {
                setResult(resultCode, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            // Cleared before finishing so a later call on this instance is treated as unchanged.
            changed = false;
            finish();
        }
    }

    /**
     * Returns the photo unwhitened on any exception or when memory runs out.
     */
    public Bitmap whitenTeeth(Bitmap source) {
        try {
            WhiteningFilterFactory filterFactory = new WhiteningFilterFactory();
            // GPUImage renders the filter from the factory and returns a new bitmap.
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
            GPUImage whitening = new GPUImage(this);
            whitening.setFilter(filterFactory.create(context));
            whitening.setImage(source);
            return whitening.getBitmapWithFilterApplied(source);
        } catch (Exception ex) {
            return source;
        } catch (OutOfMemoryError error) {
            return source;
        }
    }

    public final void highlightErase() {
        applyImage.setColorFilter(inactiveColor);
        applyLabel.setTextColor(inactiveColor);
        zoomImage.setColorFilter(inactiveColor);
        zoomLabel.setTextColor(inactiveColor);
        eraseImage.setColorFilter(activeColor);
        eraseLabel.setTextColor(activeColor);
    }

    /**
     * Width 55 replaces the 30 set in initEditor. The width is in view pixels, because onTouch
     * scales the canvas by the inverse zoom: at zoom 2 the stroke covers 27.5 bitmap pixels.
     */
    public final void startStroke(float x, float y) {
        strokePath.reset();
        strokePath.moveTo(x, y);
        lastX = x;
        lastY = y;
        strokePaint.setStrokeWidth(55.0f);
    }

    public final void highlightZoom() {
        applyImage.setColorFilter(inactiveColor);
        applyLabel.setTextColor(inactiveColor);
        zoomImage.setColorFilter(activeColor);
        zoomLabel.setTextColor(activeColor);
        eraseImage.setColorFilter(inactiveColor);
        eraseLabel.setTextColor(inactiveColor);
    }

    /**
     * Sized from originalBitmap and not from the views, with the mask drawn over the current lower
     * layer. After Apply, holes in the mask therefore show whitened pixels in the saved image.
     */
    public final Bitmap composeBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap originalImage = ((BitmapDrawable) originalView.getDrawable()).getBitmap();
        Canvas c = new Canvas();
        c.setBitmap(bitmap);
        c.drawBitmap(originalImage, 0.0f, 0.0f, null);
        c.drawBitmap(maskBitmap, 0.0f, 0.0f, null);
        return bitmap;
    }


    public final void initViews() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
        activeColor = getResources().getColor(R.color.drawable_active);
        inactiveColor = getResources().getColor(R.color.drawable_deactive);
        zoomImage = (ImageView) findViewById(R.id.img_whittenZoom);
        applyImage = (ImageView) findViewById(R.id.img_whittenApply);
        eraseImage = (ImageView) findViewById(R.id.img_whittenErase);
        zoomLabel = (TextView) findViewById(R.id.txt_whittenZoom);
        zoomLabel.setTypeface(typeface);
        applyLabel = (TextView) findViewById(R.id.txt_whittenApply);
        applyLabel.setTypeface(typeface);
        eraseLabel = (TextView) findViewById(R.id.txt_whittenErase);
        eraseLabel.setTypeface(typeface);
        editLabel = (TextView) findViewById(R.id.txt_whittenEdit);
        editLabel.setTypeface(typeface);
    }


    /**
     * A DST_IN paint with alpha 0 multiplies the mask alpha by zero wherever it draws, and the
     * blur softens the stroke edges. The mask starts as a copy of originalBitmap, and pendingReset
     * plus defaultMode 1 put the whitened bitmap underneath. Needs imageWidth, imageHeight,
     * originalBitmap and processedBitmap already set.
     */
    public void initEditor() {
        // Transparent DST_IN stroke erases the mask where the user draws.
        strokePaint = new Paint();
        strokePaint.setAlpha(0);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(30.0f);
        strokePaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        strokePaint.setFilterBitmap(false);
        strokePath = new Path();
        maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        this.strokeCanvas = new Canvas();
        this.strokeCanvas.setBitmap(this.maskBitmap);
        this.strokeCanvas.drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
        this.pendingReset = true;
        updateViews(0, this.defaultMode);
    }

    public final void resetPath() {
        strokePath.reset();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports a cancel with an intent carrying no URI.
        setResult(RESULT_CANCELED, new Intent());
        changed = false;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitten_teeth);
        context = this;
        imagePath = getIntent().getStringExtra("imagePath");
        // decodeFile returns null for a missing or unreadable path, and the width lookup on the
        // next line needs a decoded bitmap.
        originalBitmap = BitmapFactory.decodeFile(imagePath);
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        zoomButton = (LinearLayout) findViewById(R.id.whitten_button_zoom_img);
        applyButton = (LinearLayout) findViewById(R.id.whitten_button_apply_whitten);
        eraseButton = (LinearLayout) findViewById(R.id.whitten_button_erasor_img);
        originalView = (ImageViewTouchAndDraw) findViewById(R.id.whittenimg);
        resultView = (ImageViewTouchAndDraw) findViewById(R.id.whittenimg1);
        doneButton = (LinearLayout) findViewById(R.id.whittenteeth_done_btn);
        resultView.setOnTouchListener(this);
        // Whitening runs once, before initEditor, because the first view update shows
        // processedBitmap.
        processedBitmap = whitenTeeth(originalBitmap);
        initEditor();
        initViews();
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WhittenTeethActivity.this.highlightApply();
                WhittenTeethActivity.this.changed = true;
                WhittenTeethActivity.this.imageMode = false;
                WhittenTeethActivity.this.updateViews(1, 1);
            }
        });
        eraseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WhittenTeethActivity.this.highlightErase();
                WhittenTeethActivity.this.changed = true;
                WhittenTeethActivity.this.imageMode = false;
                WhittenTeethActivity.this.updateViews(1, 2);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unchanged sessions skip saving and hand back the incoming path, which
                // finishWithImage reports with RESULT_CANCELED.
                if (WhittenTeethActivity.this.changed) {
                    // The flattened bitmap takes the place of the mask before it is written out.
                    WhittenTeethActivity.this.maskBitmap = WhittenTeethActivity.this.composeBitmap();
                    WhittenTeethActivity.this.imagePath = WhittenTeethActivity.this.saveBitmapToTemp(WhittenTeethActivity.this.maskBitmap);
                }
                WhittenTeethActivity.this.finishWithImage(WhittenTeethActivity.this.imagePath);
            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WhittenTeethActivity.this.highlightZoom();
                // Does not set changed; the first touch in onTouch sets it.
                WhittenTeethActivity.this.imageMode = true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each bitmap is checked with isRecycled because processedBitmap can be the same object as
        // originalBitmap when whitening fell back, and recycling it twice is avoided.
        if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
            this.maskBitmap = null;
            System.gc();
        }
        if (sharedBitmap != null && !sharedBitmap.isRecycled()) {
            sharedBitmap.recycle();
            sharedBitmap = null;
            System.gc();
        }
        if (this.compositeBitmap != null && !this.compositeBitmap.isRecycled()) {
            this.compositeBitmap.recycle();
            this.compositeBitmap = null;
            System.gc();
        }
        if (this.processedBitmap != null && !this.processedBitmap.isRecycled()) {
            this.processedBitmap.recycle();
            this.processedBitmap = null;
            System.gc();
        }
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
            System.gc();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Set for any touch, including pan and zoom in Zoom mode.
        this.changed = true;
        ImageViewTouchAndDraw touchedView = (ImageViewTouchAndDraw) v;
        if (!this.imageMode) {
            // Map view touch coordinates onto the mask bitmap.
            Matrix matrixInverse = new Matrix();
            // Copied so that inverting it does not change the view's own matrix.
            Matrix srcMatrix = new Matrix(touchedView.getImageMatrix());
            float[] m = getMatrixValues(srcMatrix);
            srcMatrix.invert(srcMatrix);
            float[] mInverse = getMatrixValues(srcMatrix);
            // The mapping is bitmapX = (viewX - translateX) * inverseScaleX, and the same for Y.
            // Example: scale 2 and translation (100,50) map a touch at (300,250) to (100,100).
            // Only translate and scale are used, so rotation or skew in the view matrix is
            // ignored.
            matrixInverse.postTranslate(-m[2], -m[5]);
            matrixInverse.postScale(mInverse[0], mInverse[4]);
            this.strokeCanvas.setMatrix(matrixInverse);
            // Other actions draw nothing, but the view still gets the mask again below.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    resetPath();
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(event.getX(), event.getY());
                    break;
            }
            // Setting the same bitmap again makes the view show the pixels the stroke just
            // changed.
            touchedView.setImageBitmap(this.maskBitmap);
            return true;
        }
        // Zoom mode forwards the same event to both views so they pan and zoom together and stay
        // aligned for painting.
        touchedView.setScaleType(ImageView.ScaleType.MATRIX);
        this.originalView.setScaleType(ImageView.ScaleType.MATRIX);
        try {
            ((ImageViewTouchAndDraw) this.originalView).setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
            ((ImageViewTouchAndDraw) this.resultView).setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
            this.originalView.onTouchEvent(event);
            return touchedView.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // Reports the event as not handled instead of letting the exception leave the
            // listener.
            return false;
        }
    }


}
