/*
 * Shows one image, taken from the camera screen or chosen from the device, and lets the user
 * delete it, rotate it or send it to FaceTuneEditor. A captured photo arrives as the "file_cap"
 * extra. ImageLoadTask rotates, crops and mirrors it off the UI thread, then applies the filter
 * chosen by "filterPos". Without that extra, ImagePicker is launched, and its result reaches
 * showPickedImage through onActivityResult, onImagesChosen and loadImage. Each path leaves the
 * shown bitmap in currentBitmap and saves it as a JPEG named by fileName. That JPEG is the file
 * openEditor passes on and the file deleteTempFilesAndFinish removes.
 */
package com.garmeno.beautyeditorfree.selficam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautyeditor.FaceTuneEditor;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import app.beauty.image.AppConstants;
import app.beauty.image.filter.FilterLoader;
import app.lanvitec.BitmapLoader;
import app.lanvitec.MediaFileHelper;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class Preview extends Activity implements View.OnClickListener, ImagePickerCallback {
  /**
   * Static, so it is shared by every Preview instance and lets showToast cancel a toast raised by
   * an earlier one.
   */
  public static Toast lastToast = null;
  /**
   * Set by the delete and edit handlers and cleared 2000 ms later by a posted runnable, so
   * repeated taps within that window are ignored.
   */
  public boolean busy = false;
  /**
   * 1 crops the captured photo to a centered square and 0 keeps the whole frame; set from the
   * "flag" extra.
   */
  public int cropMode = 0;
  /**
   * Orientation value from the "rotation" extra, mapped in ImageLoadTask to a rotation of 0, 90,
   * 180 or 270 degrees.
   */
  public int rotation = 0;
  /**
   * 1 is treated as the camera whose photos are mirrored and rotated 270 instead of 90 in the
   * upright range.
   */
  public int cameraId = 0;
  public int filterPos=0;
  /**
   * Random per instance, so each preview saves to its own JPEG name under AppConstants.rootDir.
   */
  public String fileName = UUID.randomUUID().toString();
  public BitmapLoader imageUtils;
  public String selectedImagePath;
  public int activeColor, inactiveColor;
  public DisplayMetrics displayMetrics;
  public ProgressDialog progressDialog;
  /**
   * The bitmap on screen; rotate and delete check that it is non-null and not recycled before
   * acting on it.
   */
  public Bitmap currentBitmap = null;
  public Context context;
  /**
   * capturedPath is the camera file from the intent; both paths are deleted on cleanup when
   * non-null.
   */
  public String capturedPath = null, secondaryPath = null;
  public MediaFileHelper fileCleaner;
  public ImagePicker imagePicker;
  public ImageView deleteImage, rotateImage, editImage, capImage;
  public LinearLayout deleteLayout, rotateLayout, editLayout, shareLayout;
  public TextView deleteText, rotateText, editText;

  public enum FlipMode {
    no_flip, HORIZONTAL
  }

  /**
   * Static helpers that let the anonymous runnables and ImageLoadTask reach instance state through
   * an explicit Preview reference.
   */
  public static Context contextOf(Preview ctx){
    return ctx.context;
  }

  public static void invokeFilter(Preview ctx,GPUImage gpuImage,int pos){
    ctx.applyFilter(gpuImage,pos);
  }

  public static void setFilterResult(Preview ctx,GPUImage gpuImage,GPUImageFilter filter){
    ctx.applyFilterResult(gpuImage,filter);
  }

  public static  boolean setBusy(Preview ctx, boolean busy){
    ctx.busy=busy;
    return ctx.busy;
  }

  /**
   * Returns src itself for no_flip, so callers may get back the same object; HORIZONTAL returns a
   * new mirrored bitmap.
   */
  public Bitmap flipBitmap(Bitmap src, FlipMode type) {
    Matrix matrix = new Matrix();
    if (type == FlipMode.no_flip) {
      return src;
    } else if (type == FlipMode.HORIZONTAL) {
      // A -1 x-scale mirrors left to right; createBitmap applies it over the whole source with
      // filtering on.
      matrix.preScale(-1, 1);
    }
    return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix,
        true);
  }

  public void closeActivity() {
    Preview.this.finish();
  }

  public final void applyFilter(final GPUImage gpuImage,int pos) {

    // The filter for position pos is loaded asynchronously by FilterLoader, and the GPUImage is
    // asked to render again once the callback sets it.
    new FilterLoader().loadFilter(pos, this.getApplicationContext(), new FilterLoader.FilterCallback() {
      @Override
      public void onFilterLoaded(GPUImageFilter filter) {
        setFilterResult(Preview.this,gpuImage,filter);
       gpuImage.requestRender();
      }
    });
  }

  /**
   * A null filter leaves whatever filter the GPUImage already has.
   */
  public final void applyFilterResult(GPUImage gpuImage,GPUImageFilter filter){
    if (filter != null) {
      gpuImage.setFilter(filter);
    }
  }


  /**
   * Rejects a null path or an image under 10 pixels on either side by toasting and closing. Images
   * wider than the screen are decoded scaled to the screen width; others are decoded at full size.
   * Either way the result is shown and saved.
   */
  public void showPickedImage(String filePath) {
    if (filePath != null) {
      Log.i("picked image path", filePath);
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Fills options.outWidth and outHeight, which choose the branch below.
      BitmapFactory.decodeFile(filePath, options);
      // Covers failed decodes as well, since those leave the dimensions below 10.
      if (options.outWidth < 10 || options.outHeight < 10) {
        showToast("Unsupported image file..");
        Preview.this.finish();
        return;
      } else
      if (options.outWidth > displayMetrics.widthPixels) {
        // For example a 4000-pixel-wide photo on a 1080-pixel screen is decoded through
        // BitmapLoader at width 1080.
        currentBitmap = imageUtils.decodeBitmap(filePath, displayMetrics.widthPixels);
        shareLayout.setVisibility(View.VISIBLE);
        capImage.setImageBitmap(currentBitmap);
      } else {
        shareLayout.setVisibility(View.VISIBLE);
        options.inJustDecodeBounds = false;
        currentBitmap = BitmapFactory.decodeFile(filePath, options);
        capImage.setImageBitmap(currentBitmap);
      }
      // Saving here is what gives openEditor and the cleanup methods a file at rootDir plus
      // fileName plus ".jpg".
      imageUtils.saveAsJpg(currentBitmap, fileName);
    } else {
      showToast("Unsupported image file..");
      Preview.this.finish();
    }
  }

  public void highlightDelete() {
    deleteImage.setColorFilter(activeColor);
    rotateImage.setColorFilter(inactiveColor);
    editImage.setColorFilter(inactiveColor);
    deleteText.setTextColor(activeColor);
    rotateText.setTextColor(inactiveColor);
    editText.setTextColor(inactiveColor);
  }

  /**
   * Canceling the previous toast first keeps rapid messages from queuing up one after another.
   */
  public final void showToast(String txt) {
    if (lastToast != null) {
      lastToast.cancel();
      lastToast = null;
    }
    lastToast = Toast.makeText(this.getApplicationContext(), txt, Toast.LENGTH_SHORT);
    lastToast.show();
  }

  public final void highlightEdit() {
    deleteImage.setColorFilter(inactiveColor);
    rotateImage.setColorFilter(inactiveColor);
    editImage.setColorFilter(activeColor);
    deleteText.setTextColor(inactiveColor);
    rotateText.setTextColor(inactiveColor);
    editText.setTextColor(activeColor);
  }

  /**
   * Only the first chosen image is used. An empty list or any failure while loading closes the
   * activity with a toast.
   */
  @Override
  public void onImagesChosen(List<ChosenImage> list) {
    try {
      selectedImagePath = list.get(0).getOriginalPath();
      dismissProgress();
      loadImage(selectedImagePath);
    }catch (Exception e){
      dismissProgress();
      Toast.makeText(this,"image format not supported",Toast.LENGTH_LONG).show();
      finish();
    }
  }

  /**
   * Reads only the image bounds, not the pixels. A zero width or height means the file was not
   * decodable as an image.
   */
  public final boolean isValidImage(String photoPath) {
    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
    // Get the dimensions of the bitmap
    bmOptions.inJustDecodeBounds = true;
    try {
      FileInputStream in = new FileInputStream(photoPath);
      BitmapFactory.decodeStream(in, null, bmOptions);
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    int imageWidth = bmOptions.outWidth;
    int imageHeight = bmOptions.outHeight;
    if (imageHeight == 0||imageWidth==0) {
      return false;
    }
    return true;
  }

  public final void highlightRotate() {
    deleteImage.setColorFilter(inactiveColor);
    rotateImage.setColorFilter(activeColor);
    editImage.setColorFilter(inactiveColor);
    deleteText.setTextColor(inactiveColor);
    rotateText.setTextColor(activeColor);
    editText.setTextColor(inactiveColor);
  }


  /**
   * Called from the picker callback and from onCreate after recreation. All UI work is posted with
   * runOnUiThread so it runs on the main thread either way. An invalid or null path toasts and
   * closes the activity.
   */
  public final void loadImage(final String path) {
    if (path != null) {
      if (!isValidImage(path)){
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(contextOf(Preview.this),"Image format not supported..",Toast.LENGTH_SHORT).show();
        Preview.this.finish();
          }
        });
       return;
      }else {
        runOnUiThread(new Runnable() {
          public void run() {
            showPickedImage(path);
          }
        });
      }

    } else {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(contextOf(Preview.this),"Image format not supported..",Toast.LENGTH_SHORT).show();
          Preview.this.finish();
        }
      });

    }
  }

  /**
   * Removes the camera file, the secondary file, this preview's saved JPEG and the app's files
   * directory, then closes the activity. A failure part way skips the remaining deletions.
   */
  public final void deleteTempFilesAndFinish() {
    try {
      if (capturedPath != null) {
        File file = new File(capturedPath);
        fileCleaner.delete(file);
      }
      if (secondaryPath != null) {
        File file = new File(secondaryPath);
        fileCleaner.delete(file);
      }
      fileCleaner.delete(new File(AppConstants.rootDir + fileName + ".jpg"));

      // Deletes the whole internal files directory, not just files created by this screen.
      fileCleaner.delete(new File(context.getFilesDir().getPath()));



    } catch (Exception e) {
      e.printStackTrace();
      finish();
    }
    finish();
  }

  /**
   * Exceptions are swallowed, so it can be called when no dialog was ever shown or it is already
   * gone.
   */
  public final void dismissProgress(){
    try {
      progressDialog.dismiss();
    }catch (Exception e){}
  }

  /**
   * Clears the files directory and the source files but keeps the saved JPEG, since openEditor
   * hands that file to the editor.
   */
  public final void cleanupAndEdit() {
    try {
      fileCleaner.delete(new File(context.getFilesDir().getPath()));

      if (capturedPath != null) {
        File file = new File(capturedPath);
        fileCleaner.delete(file);
      }
      if (secondaryPath != null) {
        File file = new File(secondaryPath);
        fileCleaner.delete(file);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    openEditor();
  }


  /**
   * Must run after setContentView, because it looks up the toolbar views and registers this
   * activity as their click listener.
   */
  public final void bindViews() {

    activeColor = getResources().getColor(R.color.drawable_active);
    inactiveColor = getResources().getColor(R.color.drawable_deactive);
    Typeface typeface = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
    deleteLayout = findViewById(R.id.layoutDelete);
    rotateLayout = findViewById(R.id.layoutRotate);
    editLayout = findViewById(R.id.layoutEdit);

    deleteImage = findViewById(R.id.img_delete);
    rotateImage = findViewById(R.id.img_rotate);
    editImage = findViewById(R.id.img_edit);

    deleteText = findViewById(R.id.txt_delete);
    rotateText = findViewById(R.id.txt_rotate);
    editText = findViewById(R.id.txt_edit);
    deleteText.setTypeface(typeface);
    rotateText.setTypeface(typeface);
    editText.setTypeface(typeface);
    deleteLayout.setOnClickListener(this);
    rotateLayout.setOnClickListener(this);
    editLayout.setOnClickListener(this);
  }

  /**
   * The path is rebuilt from fileName rather than stored, so it matches where saveAsJpg wrote only
   * if both use AppConstants.rootDir.
   */
  public final void openEditor() {
    String path = AppConstants.rootDir + fileName + ".jpg";

    Intent intent = new Intent(Preview.this, FaceTuneEditor.class);
    intent.putExtra("imagePath", path);
    startActivity(intent);
    System.gc();
  }

  /**
   * Each call turns the image a further 90 degrees and overwrites the saved JPEG, so the editor
   * receives the rotated result.
   */
  public final void rotateCapturedImage() {
    currentBitmap = imageUtils.rotate(currentBitmap, 90);
    capImage.setImageBitmap(currentBitmap);
    imageUtils.saveAsJpg(currentBitmap, fileName);
    // After a rotation the secondary file no longer matches the saved image, so it is removed.
    if (secondaryPath != null) {
      File file = new File(secondaryPath);
      fileCleaner.delete(file);
    }
  }

  /**
   * Uses the activity context stored in onCreate, so it must not be called before onCreate has
   * run.
   */
  public final void showProgressDialog() {
    progressDialog = new ProgressDialog(context);
    progressDialog.setTitle("Downloading file");
    progressDialog.setMessage("please wait.");
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setIndeterminate(false);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      // Only ImagePicker.PICK_IMAGE_DEVICE, the request code pickImage uses, is handled. Any
      // cancelled result closes the activity.
      if (requestCode == ImagePicker.PICK_IMAGE_DEVICE) {
        showProgressDialog();
        if (imagePicker == null) {
          imagePicker = new ImagePicker(this);
          imagePicker.setImagePickerCallback(this);
        }
        imagePicker.submit(data);
      }
    } else if (resultCode == Activity.RESULT_CANCELED) {
      finish();
    }
  }

  /**
   * Back both finishes through the superclass and runs the same cleanup as the delete button.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    deleteTempFilesAndFinish();
  }

  /**
   * Delete and edit are debounced through busy; rotate is not and acts on every tap. Delete and
   * rotate close the activity when no usable bitmap is shown.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.layoutDelete:
        if (busy) {
          return;
        }
        busy = true;
        // Clears busy after 2000 ms, so a second tap on delete or edit within that time returns
        // early.
        v.postDelayed(new Runnable() {
          @Override
          public void run() {
            busy = false;
          }
        }, 2000);
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
          highlightDelete();
          deleteTempFilesAndFinish();
          break;
        }
        this.finish();
        break;
      case R.id.layoutRotate:
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
          highlightRotate();
          rotateCapturedImage();
          break;
        }
        this.finish();
        break;
      // Edit does not check currentBitmap; it relies on the JPEG saved earlier.
      case R.id.layoutEdit:
        if (busy) {
          return;
        }
        busy = true;
        v.postDelayed(new Runnable() {
          @Override
          public void run() {
            busy = false;
          }
        }, 2000);

          highlightEdit();
        cleanupAndEdit();
        break;
    }
  }



  /**
   * Decides the image source in order: a camera file from the intent, then a path saved across
   * recreation, and otherwise a new device pick.
   */
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.preview);
    context = this;
    displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    imageUtils = new BitmapLoader();
    fileCleaner = new MediaFileHelper(context);
    bindViews();
    imagePicker = new ImagePicker(this);
    imagePicker.shouldGenerateMetadata(false);
    imagePicker.shouldGenerateThumbnails(false);
    imagePicker.setImagePickerCallback(this);

    activeColor = getResources().getColor(R.color.drawable_active);
    inactiveColor = getResources().getColor(R.color.drawable_deactive);
    capImage = findViewById(R.id.cap_image);
    shareLayout = findViewById(R.id.share_layout);
    shareLayout.setVisibility(View.INVISIBLE);
    Intent cameraIntent = getIntent();
    // Each numeric extra replaces its field only when it is non-zero, so a missing extra leaves
    // the field default of 0.
    int extraValue = cameraIntent.getIntExtra("flag", 0);
    if (extraValue != 0)
      cropMode = cameraIntent.getIntExtra("flag", 0);
    extraValue = cameraIntent.getIntExtra("rotation", 0);
    if (extraValue != 0)
      rotation = cameraIntent.getIntExtra("rotation", 0);
    extraValue = cameraIntent.getIntExtra("cameraId", 0);
    if (extraValue != 0)
      cameraId = cameraIntent.getIntExtra("cameraId", 0);
    String filePath = cameraIntent.getStringExtra("file_cap");
    if (filePath != null)
      capturedPath = cameraIntent.getStringExtra("file_cap");
    filterPos=cameraIntent.getIntExtra("filterPos",0);
    if (capturedPath != null) {
      shareLayout.setVisibility(View.VISIBLE);
      // Decoded scaled to the screen width before rotation and cropping, which bounds the memory
      // used by ImageLoadTask.
      Bitmap bm = imageUtils.decodeBitmap(capturedPath, displayMetrics.widthPixels);
      // A null or empty decode means the camera file is missing or unreadable, so the screen
      // closes instead of starting the task.
      if (bm == null || bm.getWidth() <= 0) {
        Toast.makeText(context, "couldn't load captured image.", Toast.LENGTH_SHORT).show();
        closeActivity();
      } else {
        new ImageLoadTask(context, bm).execute();
      }
    } else if (icicle != null && icicle.getString("selectedImagePath") != null) {
      // Recreated, for example on rotation, after an image was picked: that image is shown again.
      selectedImagePath = icicle.getString("selectedImagePath");
      loadImage(selectedImagePath);
    } else {
      // The result arrives in onActivityResult and is handed back to ImagePicker, which calls
      // onImagesChosen or onError.
      imagePicker.pickImage();
    }
  }

  /**
   * Recycles the shown bitmap to free its pixel memory as soon as the screen is destroyed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (currentBitmap != null && !currentBitmap.isRecycled()) {
      currentBitmap.recycle();
      currentBitmap = null;
      System.gc();
    }
  }

  /**
   * Picker failure: removes the progress dialog, shows the message and closes the screen.
   */
  @Override
  public void onError(String message) {
    dismissProgress();
    Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    finish();
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      selectedImagePath = savedInstanceState.getString("selectedImagePath");
    }
  }

  /**
   * Only the picked path is saved; a camera capture is restored from the intent extras instead.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (selectedImagePath != null) {
      outState.putString("selectedImagePath", selectedImagePath);
    }
  }

  /**
   * Turns the screen-sized camera bitmap into the final image off the UI thread: rotate, then
   * crop, then mirror, then copy through disk. onPostExecute applies the filter on the UI thread
   * and shows and saves the result.
   */
  public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public Bitmap bitmap, flipped_bitmap, cropped_bitmap, rotated_bitmap;
    public ProgressDialog progressDialog;

    public ImageLoadTask(Context ctx, Bitmap bm) {
      bitmap = bm;
    }

    @Override
    public Bitmap doInBackground(Void... params) {

      // The four ranges together cover every int, so rotated_bitmap is always assigned. For
      // example rotation 30 gives 90 degrees for camera 0 and 270 for camera 1, and rotation 100
      // gives 180.
      if (rotation > 315 || rotation <= 45) {
        if (cameraId != 1)
          rotated_bitmap = imageUtils.rotate(bitmap, 90);
        else
          rotated_bitmap = imageUtils.rotate(bitmap, 270);
      } else if (rotation > 45 && rotation <= 135) {
        rotated_bitmap = imageUtils.rotate(bitmap, 180);
      } else if (rotation > 135 && rotation <= 225) {
        rotated_bitmap = imageUtils.rotate(bitmap, 270);
      } else if (rotation > 225 && rotation <= 315) {
        rotated_bitmap = imageUtils.rotate(bitmap, 0);
      }

      // DENSITY_NONE stops the bitmap from being scaled for screen density when it is drawn.
      rotated_bitmap.setDensity(Bitmap.DENSITY_NONE);

      if (cropMode == 1) {
        // Cuts the centered square whose side is the shorter edge. For example 1280x720 gives x =
        // (1280 - 720) / 2 = 280 and width 1280 - 560 = 720, a 720x720 square.
        if (rotated_bitmap.getWidth() > rotated_bitmap.getHeight()) {
          cropped_bitmap = Bitmap.createBitmap(rotated_bitmap,
                  (rotated_bitmap.getWidth() - rotated_bitmap.getHeight()) / 2, 0,
                  rotated_bitmap.getWidth()
                          - (rotated_bitmap.getWidth() - rotated_bitmap.getHeight()),
                  rotated_bitmap.getHeight());
        } else {
          // Portrait case: for 720x1280, y = 280 and height 720, again a centered 720x720 square.
          cropped_bitmap = Bitmap.createBitmap(rotated_bitmap, 0,
                  (rotated_bitmap.getHeight() - rotated_bitmap.getWidth()) / 2,
                  rotated_bitmap.getWidth(),
                  rotated_bitmap.getHeight()
                          - (rotated_bitmap.getHeight() - rotated_bitmap.getWidth()));
        }
      } else if (cropMode == 0) {
        // Whole-frame copy, so the crop step always yields a bitmap separate from rotated_bitmap.
        cropped_bitmap = Bitmap.createBitmap(rotated_bitmap, 0, 0, rotated_bitmap.getWidth(),
                rotated_bitmap.getHeight());
      }
      // Photos from camera 1 are mirrored horizontally; for any other id flipBitmap returns
      // cropped_bitmap unchanged.
      if (cameraId == 1) {
        flipped_bitmap = flipBitmap(cropped_bitmap, FlipMode.HORIZONTAL);
      } else {
        flipped_bitmap = flipBitmap(cropped_bitmap, FlipMode.no_flip);
      }

      // The result is copied through BitmapLoader's disk round trip before it is handed to the UI
      // thread.
      flipped_bitmap = imageUtils.copyThroughDisk(flipped_bitmap);
      return flipped_bitmap;
    }

    @Override
    public void onPostExecute(Bitmap result) {

      try {
        // The filter chosen on the camera screen is applied through an off-screen GPUImage, and
        // the filtered copy becomes currentBitmap.
        GPUImage gpuImage=new GPUImage(Preview.this);
        gpuImage.setImage(result);
        invokeFilter(Preview.this,gpuImage,filterPos);
        currentBitmap=gpuImage.getBitmapWithFilterApplied();
        capImage.setImageBitmap(currentBitmap);
        imageUtils.saveAsJpg(currentBitmap, fileName);
        // On success the dialog is dismissed only if still showing. Any exception or
        // OutOfMemoryError instead dismisses it and closes the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }

      }catch (Exception e){
        progressDialog.dismiss();
        finish();
      }catch (OutOfMemoryError e) {
        progressDialog.dismiss();
        finish();
      }

    }

    /**
     * Shows a non-cancelable dialog for the whole run of the task, on the UI thread before
     * doInBackground starts.
     */
    @Override
    public void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(Preview.this);
      progressDialog.setMessage("Please wait..");
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(false);
      progressDialog.show();
    }
  }

}
