/*
 * Decodes the photo named by the imagePath extra and converts it once into an OpenCV Mat. Every
 * bar change blurs that unchanged Mat afresh, so amounts never stack. Each result replaces
 * blurredBitmap, which Done writes through BitmapLoader.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmeno.beautyeditorfree.R;

import app.beauty.image.AppConstants;
import app.beauty.image.OpenCvLoader;
import app.lanvitec.BitmapLoader;

import java.io.File;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Smooths the photo by the amount set on the bar (a Gaussian blur whose sigma is the amount).
 * Done saves the shown picture as a PNG and answers resultCode with its file URI; back answers
 * RESULT_CANCELED.
 */
public class BlurActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Sent back with the saved picture's URI when Done is pressed.
     */
    public int resultCode = 400;
    public Context context;
    public String imagePath;
    public Bitmap originalBitmap;
    // The shown picture: originalBitmap at amount 0, else a blurred copy
    public Bitmap blurredBitmap;
    public Mat image;
    public ImageView blurImage;
    public SeekBar amountBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blur_activity);
        context = this;
        // OpenCV must be initialised before the Mat below is created and filled.
        OpenCvLoader.initOpenCv(this);
        imagePath = getIntent().getStringExtra("imagePath");
        originalBitmap = BitmapFactory.decodeFile(imagePath);
        blurredBitmap = originalBitmap;
        image = new Mat();
        // Utils.bitmapToMat fills a four-channel RGBA Mat, which stays the blur source for every
        // later amount.
        Utils.bitmapToMat(originalBitmap, image);

        blurImage = (ImageView) findViewById(R.id.blurImage);
        blurImage.setImageBitmap(blurredBitmap);
        amountBar = (SeekBar) findViewById(R.id.blurAmount);
        amountBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.blurDone).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.txt_blurEdit);
        titleText.setTypeface(Typeface.createFromAsset(getAssets(), AppConstants.fontPath));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int amount, boolean fromUser) {
        if (amount == 0) {
            // Zero shows the decoded picture itself rather than running a blur with sigma 0.
            blurredBitmap = originalBitmap;
        } else {
            Mat blurred = new Mat();
            // A zero kernel size makes OpenCV derive the kernel from the sigma; amount 5 means
            // sigma 5 in both directions.
            Imgproc.GaussianBlur(image, blurred, new Size(0, 0), amount);
            // The target bitmap takes the Mat's width and height, which matToBitmap requires.
            blurredBitmap = Bitmap.createBitmap(image.cols(), image.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(blurred, blurredBitmap);
            // Frees the temporary Mat's native memory; only image outlives the call.
            blurred.release();
        }
        blurImage.setImageBitmap(blurredBitmap);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.blurDone) {
            // Writes whatever is shown, so at amount 0 the unblurred photo is saved.
            String filePath = (new BitmapLoader()).saveAsPng(context, AppConstants.tempDir, blurredBitmap);
            Intent data = new Intent();
            data.setData(Uri.fromFile(new File(filePath)));
            setResult(resultCode, data);
            finish();
        }
    }
}
