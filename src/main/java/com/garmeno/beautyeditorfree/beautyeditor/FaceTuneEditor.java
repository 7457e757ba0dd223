/*
 * Shows a photo passed by path, copies it as a PNG into the temp directory, and runs dlib face
 * detection in the background to fill the static landmark list and face rectangle that the tool
 * screens read through detectedFace. Each tool tap highlights its icon and label and starts a
 * child activity with the current imagePath. When a tool replies, its image URI replaces both the
 * shown bitmap and imagePath, so the next tool builds on the edited result. A native ad can open
 * as a popup, and while it shows, tool taps are ignored and back closes the popup first. Leaving
 * with back clears the landmarks, recycles the bitmap and deletes the temp directory.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmeno.beautyeditorfree.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import app.beauty.image.AppConstants;
import app.beauty.image.FaceLandmarks;
import app.beauty.image.FacePoint;
import app.lanvitec.BitmapLoader;
import app.lanvitec.MediaFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One click listener serves every button, the popup button included, and onClick dispatches on the
 * view id.
 */
public class FaceTuneEditor extends Activity implements View.OnClickListener {

    /**
     * The highlight methods recolour these labels together with the icons on the next line, so
     * that exactly one tool shows activeColor.
     */
    public TextView blemishLabel, lipsLabel, eyesLabel, blushLabel, blurLabel, whittenLabel, foundationLabel;
    public ImageView blemishIcon, lipsIcon, eyesIcon, blushIcon, blurIcon, whittenIcon, foundationIcon;
    /**
     * Static so the tool activities can reach the landmarks through detectedFace without them
     * travelling in an intent. FaceDetectTask fills the list on its background thread, onCreate
     * replaces it, and back-exit clears it.
     */
    public static List<FacePoint> facePoints;
    /**
     * Holds left, top, right, bottom of the last face the detector returned, and the same four
     * values are mirrored into faceRect.
     */
    public static int[] faceBounds;
    public static Rect faceRect;
    public Context context;
    public ImageView editorImage;
    public Bitmap currentBitmap;
    public InterstitialAd interstitialAd;
    public String imagePath;
    /**
     * These request codes are also matched against result codes in onActivityResult. Lips, blush
     * and foundation all use lipRequest (200).
     */
    public int blemishRequest = 300;
    public int lipRequest = 200;
    public int eyeRequest = 100;
    public int blurRequest = 400;
    public int whittenRequest = 500;
    /**
     * Resolved from colour resources in initEditorViews, which must run before any highlight
     * method.
     */
    public int inactiveColor, activeColor;
    /**
     * Set only by getBitmapFromIntent when a tool returns an image URI.
     */
    public Uri imageUri = null;
    public String modelPath;
    public MediaFileHelper mediaFileHelper;

    /**
     * The landmarks this editor's detection left, for the lip and eye tools. Without them nothing
     * can be painted, so the tool says so and gets null.
     */
    public static FaceLandmarks detectedFace(Context context) {
        // The list is empty when detection found no face or threw. onCreate always assigns a new
        // list, so after that it is not null.
        if (facePoints == null || facePoints.isEmpty()) {
            Toast.makeText(context, "Could not find face...", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Repacks faceRect in left, top, right, bottom order, so with several faces detected the
        // bounds are those of the last face in the detector's list.
        return new FaceLandmarks(facePoints, new int[]{faceRect.left, faceRect.top, faceRect.right, faceRect.bottom});
    }

    /**
     * The order of steps matters. Ad views come first because the native ad callback touches the
     * popup views. The bitmap must be decoded before detection starts, since the task reads
     * currentBitmap. adRequest must be built before the first loadInterstitial.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facetune_editor);
        context = this;
        // The statics are reset on each creation so that points from an earlier editor session are
        // not mixed into this one.
        facePoints = new ArrayList<>();
        faceBounds = new int[4];
        faceRect = new Rect();
        mediaFileHelper = new MediaFileHelper(context);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final BitmapLoader bitmapLoader = new BitmapLoader();

        // The launching activity supplies the source image as the "imagePath" extra.
        imagePath = getIntent().getStringExtra("imagePath");

        initAdViews();

        // decodeBitmap gets the screen width in pixels as its size argument. Either an exception
        // or a null result shows a toast and finishes, and the return skips the rest of setup, all
        // of which needs the bitmap.
        try {
            currentBitmap = bitmapLoader.decodeBitmap(imagePath, metrics.widthPixels);
            if (currentBitmap == null) throw new IllegalArgumentException(imagePath);
        } catch (Exception e) {
            showToast("unsupported image file");
            finish();
            return;
        }
        // From here imagePath points at the PNG copy in the temp directory, so tools and the done
        // screen receive this copy, and back-exit deletes it with the directory.
        imagePath = bitmapLoader.saveAsPng(context, AppConstants.tempDir, currentBitmap);

        editorImage = (ImageView) findViewById(R.id.editor_image_view);
        editorImage.setImageBitmap(currentBitmap);

        initEditorViews();

        //Finish Button
        findViewById(R.id.facetuneditor_done_btn).setOnClickListener(this);
        findViewById(R.id.layoutBlemish).setOnClickListener(this);
        findViewById(R.id.layoutLips).setOnClickListener(this);
        findViewById(R.id.layoutEyes).setOnClickListener(this);
        findViewById(R.id.layoutBlush).setOnClickListener(this);
        findViewById(R.id.layoutWhitten).setOnClickListener(this);
        findViewById(R.id.layoutBlur).setOnClickListener(this);
        findViewById(R.id.layoutFoundation).setOnClickListener(this);

        // Started only after currentBitmap is set; its dialog blocks touches until detection ends.
        new FaceDetectTask().execute();

        // This single request object is reused by every loadInterstitial call, including the
        // reload after each close.
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConstants.adUnitIdPrimary);
        // Reloading on close means the next done tap can show a fresh interstitial.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    /**
     * Runs detection off the UI thread and shows a non-cancelable progress dialog for its whole
     * run.
     */
    public class FaceDetectTask extends AsyncTask<Void, Void, Void> {

        public AlertDialog progressDialog;

        public FaceDetectTask() {
            // The dialog is built in the constructor, which runs on the UI thread where execute is
            // called.
            progressDialog = new SpotsDialog(context, R.style.DetectFace);
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // The model lives in the app's private files directory and is copied from the raw
                // resource only when the file is absent.
                modelPath = new File(getFilesDir().getAbsolutePath()
                        + "/shape_detector.dat").toString();
                if (!new File(modelPath).exists()) {
                    copyModelFile();
                }
                // Loading the model and running detect on the full currentBitmap both happen here
                // on the background thread.
                FaceDet faceDet = new FaceDet(modelPath);
                List<VisionDetRet> faces = faceDet.detect(currentBitmap);
                // Each face overwrites the bounds, but its landmarks are appended, so after
                // several faces the list holds every face's points, and the index i restarts at 0
                // for each face.
                for (VisionDetRet face : faces) {
                    faceBounds[0] = face.getLeft();
                    faceBounds[1] = face.getTop();
                    faceBounds[2] = face.getRight();
                    faceBounds[3] = face.getBottom();
                    faceRect.left = faceBounds[0];
                    faceRect.top = faceBounds[1];
                    faceRect.right = faceBounds[2];
                    faceRect.bottom = faceBounds[3];
                    final ArrayList<Point> landmarkList = face.getFaceLandmarks();
                    for (int i = 0; i != landmarkList.size(); i++) {
                        PointF point = new PointF();
                        point.set(landmarkList.get(i).x, landmarkList.get(i).y);
                        // The landmark index travels with each point so that tools can look points
                        // up by number.
                        facePoints.add(new FacePoint(point, i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The toast is posted to the UI thread because doInBackground runs on a worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("Could not find face...");
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Making the dialog non-cancelable keeps a tool from being opened before the landmarks
            // are written.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Loads the font asset once and applies it to every tool label and the editor title, then
     * caches the icon views the highlight methods recolour.
     */
    public final void initEditorViews() {
        Typeface tf = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
        activeColor = getResources().getColor(R.color.drawable_active);
        inactiveColor = getResources().getColor(R.color.drawable_deactive);
        blemishIcon = (ImageView) findViewById(R.id.img_blemish);
        eyesIcon = (ImageView) findViewById(R.id.img_eyes);
        lipsIcon = (ImageView) findViewById(R.id.img_lips);
        blushIcon = (ImageView) findViewById(R.id.img_blush);
        blurIcon = (ImageView) findViewById(R.id.img_blur);
        whittenIcon = (ImageView) findViewById(R.id.img_whitten);
        foundationIcon = (ImageView) findViewById(R.id.img_foundation);

        blemishLabel = (TextView) findViewById(R.id.txt_blemish);
        blemishLabel.setTypeface(tf);
        eyesLabel = (TextView) findViewById(R.id.txt_eyes);
        eyesLabel.setTypeface(tf);
        lipsLabel = (TextView) findViewById(R.id.txt_lips);
        lipsLabel.setTypeface(tf);
        blushLabel = (TextView) findViewById(R.id.txt_blush);
        blushLabel.setTypeface(tf);
        blurLabel = (TextView) findViewById(R.id.txt_blur);
        blurLabel.setTypeface(tf);
        whittenLabel = (TextView) findViewById(R.id.txt_whitten);
        whittenLabel.setTypeface(tf);
        TextView editorLabel = (TextView) findViewById(R.id.txt_editor);
        editorLabel.setTypeface(tf);
        foundationLabel = (TextView) findViewById(R.id.txt_foundation);
        foundationLabel.setTypeface(tf);
    }

    /**
     * Matches resultCode, not requestCode, against the request constants: a reply of 100, 200,
     * 300, 400 or 500 replaces the image whichever tool was opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == blemishRequest || resultCode == blurRequest || resultCode == lipRequest
                || resultCode == eyeRequest || resultCode == whittenRequest) {
            // The old bitmap is recycled before the replacement is decoded, so that two full
            // images are not held at once.
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
                currentBitmap = null;
                System.gc();
            }
            // A null intent, a missing URI or a failed decode yields null, which leaves the image
            // view empty.
            currentBitmap = getBitmapFromIntent(data);
            editorImage.setImageBitmap(currentBitmap);
        }
        // On cancel the existing bitmap is shown again unchanged.
        if (resultCode == RESULT_CANCELED) {
            editorImage.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Decodes the returned URI through MediaStore via the content resolver. On success it also
     * updates imageUri and imagePath; on any exception it returns null and leaves both unchanged.
     */
    public final Bitmap getBitmapFromIntent(Intent intent) {
        Bitmap bitmap = null;
        try {
            Uri selectedImage = intent.getData();
            if (selectedImage != null) {
                bitmap = MediaStore.Images.Media.
                        getBitmap(getContentResolver(), selectedImage);
                imageUri = selectedImage;
                // getPath gives the URI's path component, which becomes the imagePath passed to
                // the next tool and to the done screen.
                imagePath = imageUri.getPath();
            }
        } catch (Exception ignored) {

        }
        return bitmap;
    }

    /**
     * Back works in two stages: if the ad popup is showing, it closes the popup and requests a new
     * native ad; otherwise it finishes and cleans up.
     */
    @Override
    public void onBackPressed() {
        if (adContainer.getVisibility() == View.VISIBLE) {
            // Asks for the next ad before the container is emptied; loadNativeAd does nothing
            // without a connected network.
            loadNativeAd();
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            popupShowing = false;
        } else {
            // super finishes the activity first, and the cleanup below runs afterwards inside one
            // try, so a failure is only logged.
            super.onBackPressed();
            try {
                // Clears the static landmark list shared with the tool activities.
                facePoints.clear();
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    // The view lets go of the bitmap first, so no redraw during exit uses it.
                    editorImage.setImageDrawable(null);
                    currentBitmap.recycle();
                    currentBitmap = null;
                    System.gc();
                }
                // Removes the PNG copy made in onCreate together with anything else in
                // AppConstants.tempDir.
                File dir = new File(AppConstants.tempDir);
                if (dir.exists()) {
                    mediaFileHelper.deleteImagesRecursively(dir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depends on adRequest, which onCreate builds before the first call.
     */
    public final void loadInterstitial() {
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Static, so a new toast cancels the previous one even across instances, and messages replace
     * each other instead of queuing.
     */
    public static Toast lastToast;

    public final void showToast(String message) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        // Uses the application context, so the toast does not hold a reference to this activity.
        lastToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    /**
     * Tool cases highlight their entry, build an intent carrying imagePath, pick a request code
     * and break to the shared startActivityForResult below. The done and popup cases return early.
     */
    @Override
    public void onClick(View view) {
        // While the ad popup is open, every tap is ignored, the popup button included.
        if (popupShowing) {
            return;
        }
        Intent intent;
        int requestCode = 0;
        switch (view.getId()) {
            // Starts the shapes screen without waiting for a result, and this editor stays in the
            // back stack. The interstitial shows over it only if one has finished loading.
            case R.id.facetuneditor_done_btn:
                intent = new Intent(this, ShapesActivity.class);
                intent.putExtra("imagePath", imagePath);
                startActivity(intent);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                return;
            case R.id.layoutBlemish:
                highlightBlemish();
                intent = new Intent(this, BlemishActivity.class);
                intent.putExtra("imagePath", imagePath);
                requestCode = blemishRequest;
                break;
            case R.id.layoutLips:
                highlightLips();
                intent = new Intent(this, LipColorActivity.class);
                intent.putExtra("imagePath", imagePath);
                // Lips, blush and foundation share LipColorActivity and code 200. The ColorTarget
                // value in "isBlushChecked" tells it which area to colour.
                intent.putExtra("isBlushChecked", ColorTarget.LIPCOLOR);
                requestCode = lipRequest;
                break;
            case R.id.layoutEyes:
                highlightEyes();
                intent = new Intent(this, EyeColorActivity.class);
                intent.putExtra("imagePath", imagePath);
                requestCode = eyeRequest;
                break;
            case R.id.layoutBlush:
                highlightBlush();
                intent = new Intent(this, LipColorActivity.class);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("isBlushChecked", ColorTarget.BLUSH);
                requestCode = lipRequest;
                break;
            case R.id.layoutWhitten:
                highlightWhitten();
                intent = new Intent(this, WhittenTeethActivity.class);
                intent.putExtra("imagePath", imagePath);
                requestCode = whittenRequest;
                break;
            case R.id.layoutBlur:
                highlightBlur();
                intent = new Intent(this, BlurActivity.class);
                intent.putExtra("imagePath", imagePath);
                requestCode = blurRequest;
                break;
            case R.id.layoutFoundation:
                highlightFoundation();
                intent = new Intent(this, LipColorActivity.class);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("isBlushChecked", ColorTarget.FOUNDATION);
                requestCode = lipRequest;
                break;
            // Stops the pulse animation and hides and disables the button, then shows the
            // container. The ad view is inflated only once a native ad has loaded; otherwise the
            // container opens empty.
            case R.id.popupButton:
                popupButton.clearAnimation();
                scaleAnimation.cancel();
                scaleAnimation.reset();
                popupButton.setVisibility(View.INVISIBLE);
                popupButton.setEnabled(false);
                adContainer.setVisibility(View.VISIBLE);
                popupShowing = true;
                if (adContainer.getVisibility() == View.VISIBLE && adLoaded) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAd(nativeAd, adView);
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.setBackgroundResource(R.drawable.shape_roundedwhite);
                    adContainer.addView(adView);
                }
                return;
            default:
                return;
        }
        // Only the tool cases reach this line, each with its own intent and request code.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Every highlight method sets all seven icons and all seven labels, active colour on its own
     * tool and inactive on the rest. A new tool must be added to each of them.
     */
    public final void highlightBlemish() {
        blemishIcon.setColorFilter(activeColor);
        eyesIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(inactiveColor);

        blemishLabel.setTextColor(activeColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    /**
     * Same pattern as highlightBlemish, with the eyes entry active.
     */
    public final void highlightEyes() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(activeColor);

        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(activeColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    /**
     * Same pattern, with the lips entry active.
     */
    public final void highlightLips() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(activeColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(inactiveColor);

        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(activeColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    /**
     * Same pattern, with the whitening entry active.
     */
    public final void highlightWhitten() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(activeColor);
        eyesIcon.setColorFilter(inactiveColor);

        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(activeColor);
    }

    /**
     * Same pattern, with the blush entry active; the blush button calls this, not highlightLips.
     */
    public final void highlightBlush() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(activeColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(inactiveColor);

        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(activeColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    /**
     * Same pattern, with the blur entry active.
     */
    public final void highlightBlur() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(activeColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(inactiveColor);

        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(activeColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    /**
     * Same pattern, with the foundation entry active.
     */
    public final void highlightFoundation() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(activeColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(inactiveColor);

        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(activeColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    /**
     * Streams the raw model resource to modelPath in 4 KB chunks until read returns no more bytes.
     * Errors are logged and the partial file is deleted, so the next launch copies it again.
     */
    public final void copyModelFile() {
        // Called from doInBackground on the worker thread. The resource is opened outside the try,
        // so if it is missing the exception propagates to doInBackground's catch and the face
        // toast is shown.
        InputStream inputStream = this.getResources().openRawResource(
                R.raw.shape_predictor_68_face_landmarks);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(modelPath);
            // A 4096-byte buffer, so a 100 MB model takes about 25,600 reads.
            byte[] buff = new byte[1024 * 4];
            int read;
            while ((read = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(modelPath).delete();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sent as the "isBlushChecked" extra so that the shared colour screen knows which area to
     * paint.
     */
    public enum ColorTarget {
        LIPCOLOR, BLUSH, FOUNDATION
    }

    //Native Ads
    public UnifiedNativeAd nativeAd;
    /**
     * Pulses via scaleAnimation once a native ad is ready, and opens the ad container when tapped.
     */
    public LinearLayout popupButton;
    public Animation scaleAnimation;
    public ImageView popUpImage;
    /**
     * Gate checked by onClick; set when the popup opens and cleared by the close button and by
     * back.
     */
    public boolean popupShowing = false;
    public LinearLayout adContainer;
    /**
     * Set true by the first successful native ad load; nothing in this class sets it back to
     * false.
     */
    public boolean adLoaded;
    public AdRequest adRequest;

    /**
     * Initialises the Mobile Ads SDK with the app id, sizes the popup image, hides the ad
     * container and starts the first native ad load.
     */
    public final void initAdViews() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        popupButton = (LinearLayout) findViewById(R.id.popupButton);
        adContainer = (LinearLayout) findViewById(R.id.layoutContainer);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImage = (ImageView) findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams popupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap doneIcon = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        // Both sides come from the icon's width, so the image is square: a 100-pixel-wide icon
        // gives 120 by 120.
        popupParams.width = (int) (doneIcon.getWidth() * 1.2f);
        popupParams.height = (int) (doneIcon.getWidth() * 1.2f);
        popUpImage.setLayoutParams(popupParams);
        // INVISIBLE keeps the container's layout space until the popup button opens it.
        adContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(this);
        // The pulse repeats until the popup button is tapped and clears it.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAd();
    }

    /**
     * Does nothing when no network is connected. On success it stores the ad, shows its icon and
     * pulses the popup button; on failure it calls itself again right away, and this repeats until
     * a load succeeds or the network drops.
     */
    public final void loadNativeAd() {
        if (isNetworkAvailable()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
            builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            adLoaded = true;
                            Bitmap icon;
                            try {
                                // Icon choice: the ad's bitmap when its icon has a drawable; null,
                                // which clears the image, when the icon has no drawable; and the
                                // bundled ic_action_ads when there is no icon or any exception,
                                // such as a drawable that is not a BitmapDrawable.
                                if (unifiedNativeAd.getIcon() != null) {
                                    if (unifiedNativeAd.getIcon().getDrawable() != null) {
                                        icon = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
                                    } else {
                                        icon = null;
                                    }
                                } else {
                                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                                }
                            } catch (Exception e) {
                                icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                            }
                            popUpImage.setImageBitmap(icon);
                            nativeAd = unifiedNativeAd;
                            popupButton.setVisibility(View.VISIBLE);
                            popupButton.setEnabled(true);
                            popupButton.startAnimation(scaleAnimation);
                        }
                    });
            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loadNativeAd();
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing service, a null array or
     * any exception gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Sizes the media view to one third of the screen height (1920 pixels gives 640), registers
     * each asset view, fills in the text and icon, and binds the ad last, after every asset view
     * is set.
     */
    public void populateNativeAd(UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView) {
        VideoController videoController = nativeAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaViewParams = mediaView.getLayoutParams();
        mediaViewParams.height = (int) (screenHeight / 3f);
        mediaView.setLayoutParams(mediaViewParams);
        adView.setMediaView(mediaView);
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        // The close button hides the popup like back does, but it does not request a new ad, so
        // the popup button stays hidden until another load succeeds.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                popupShowing = false;
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Only show the icon if it exists.
        if (nativeAd.getIcon() == null) {
            // With no icon, the view is removed from layout instead of showing an empty slot.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }
}
