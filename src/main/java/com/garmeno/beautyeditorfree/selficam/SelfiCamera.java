/*
 * Runs a live selfie camera screen with filters. CameraManager opens a Camera, picks preview and
 * picture sizes, and hands the camera to the GPUImage renderer, which draws the chosen filter onto
 * the GLSurfaceView. The capture button starts a fading countdown and posts captureRunnable after
 * timerSeconds seconds. That runnable focuses when needed, takes the picture, saves it as a
 * temporary JPEG and starts Preview with the path, aspect mode, orientation, camera id and filter
 * index. onStart and onStop open and release the camera, onPause and onResume carry the countdown
 * over through pausedCountdown, and a native pop-up ad blocks other clicks while it is open.
 */
package com.garmeno.beautyeditorfree.selficam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

import app.beauty.image.camera.CameraHelper;
import app.beauty.image.camera.FilterTools;
import app.beauty.image.AppConstants;
import app.lanvitec.MediaFileHelper;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import java.util.List;
import java.util.Random;

/**
 * The activity is its own click listener, and onClick dispatches on the clicked view's id.
 */
public class SelfiCamera extends Activity implements View.OnClickListener {

	public CameraManager cameraManager;
	public ImageView  filterButton, timerButton, rectangleButton, squareButton,
			galleryButton, switchCameraButton, randomButton;
	public GLSurfaceView glSurfaceView;
	public GPUImageFilter currentFilter;
	public GPUImage renderer;
    public CameraHelper capabilities;
	public ImageButton hideButton;
	public LinearLayout effectsGallery;
	/**
	 * Code refers to these by index: 0 is the camera permission and 1 is the storage permission.
	 */
	public String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public TextView filterNameView;
	/**
	 * Parallel to filterIcons, with 16 entries each. An index here is also the thumbnail's view id
	 * and the position handed to FilterTools.
	 */
	public String[] filterNames = { "1977", "AMARO", "BRANNAN", "EARLYBIRD",
			"HEFE", "HUDSON", "INKWELL", "LOMO", "LORD KELVIN","NASHVILLE", "RISE", "SIERRA", "SUTRO", "TOASTER", "VALENCIAL","XPROLL" };
	
	public static int orientation ; // Value to store the orientation at the time of capture
	public OrientationEventListener myOrientationEventListener;
	public int aspectMode = 0; // Aspect mode of the capture: 0 for square, 1 for rectangle
    public MediaFileHelper imageProcessor; // Saves the captured pictures

	public int filterIndex = 0;
	/**
	 * Being static, the value outlives this activity instance. startPreview reads it, and
	 * switchCameraId writes 0 when the id becomes 1 and 1 otherwise.
	 */
	public static int cameraFacing; //Check The Camera is Facing the Front or it is Facing to Back
	public LinearLayout mainBar;
	public LinearLayout sideBar;

	public LinearLayout filterPanel;
	/**
	 * Holds the number most recently shown by startCountdown; onPause copies it into
	 * pausedCountdown.
	 */
	public int countdownValue = 0;
	/**
	 * The remaining seconds saved at pause. onResume restarts both the countdown and the delayed
	 * capture from it.
	 */
	public int pausedCountdown = 0;
	public View currentOverlay;
	public RelativeLayout previewLayout;
	public ImageView overlayImage;
	public View topStrip;
	public View bottomStrip;
	public View backgroundView;
	public int timerSeconds = 0; // Value to set to store the time set by the
									// user
	public int selectedFilter = 0;
	public LinearLayout timerBar;
	public Bitmap capturedBitmap = null;
	public TextView timeView;
	/**
	 * True from startTimerCapture until openPreview. onPause and onResume use it to decide whether
	 * a countdown must be suspended and restarted.
	 */
	public boolean timerRunning = false;
	public int inactiveColor;
	public int activeColor;
	/**
	 * Measured with SystemClock.elapsedRealtime() in milliseconds; switchCamera ignores taps
	 * within 2500 ms of it.
	 */
	public long lastSwitchTime = 0; // Time of the last camera switch
	public SeekBar timerSeekBar;
	public ImageView captureButton;
	public ImageView lineView;
	public ImageView selectedItemView;
	/**
	 * Assigned only in startTimerCapture, then shared by onPause, onResume and resetCapture to
	 * cancel or repost captureRunnable.
	 */
	public Handler handler;
	public Integer[] filterIcons = { R.drawable.first, R.drawable.amaro,
			R.drawable.brannan, R.drawable.earlybird, R.drawable.hefe,
			R.drawable.hudson, R.drawable.inkwell, R.drawable.lomo,
			R.drawable.lordkelvin,R.drawable.nashville, 
			R.drawable.rise, R.drawable.sierra, R.drawable.sutro,R.drawable.toaster,
			R.drawable.valencial, R.drawable.xproll };

	/**
	 * The view most recently passed to startCountdown. The animation chain continues on it, and
	 * pause and reset stop its animation.
	 */
	public TextView activeCountdownView = null;
	/**
	 * Blocks repeated gallery taps; onGalleryClicked clears it again 2000 ms after setting it.
	 */
	public boolean galleryBusy = false;
	public Dialog progressDialog = null;

	// Below advertisement related variables declare here
	public UnifiedNativeAd mAd;
	public InterstitialAd mInterstitialAd;
	public LinearLayout layoutContainer;
	/**
	 * While true, onClick returns at once, so every toolbar button is inert behind the ad pop-up.
	 */
	public boolean isAdPopUpOpen = false;

	public Animation animationScale;
	public ImageView popUpImage;
	/**
	 * Set in the native ad load callback. The pop-up button fills the container only after it
	 * becomes true.
	 */
	public boolean isPopUpAdLoaded;
	public LinearLayout popupButton;
	/**
	 * Set to the activity in onCreate before initViews runs, because loadNativeAd builds its
	 * AdLoader from this field.
	 */
	public Context context;

	/**
	 * Returns a uniform index from 0 to length minus 1, so 16 icons give 0 to 15. Random.nextInt
	 * throws for an empty array.
	 */
	public static int pickRandomIndex(Integer[] filterIcons) {
		return new Random().nextInt(filterIcons.length);
	}

    /* Takes the picture, saves it and opens it in the preview screen */
	public final void takePicture() {
		// Only the JPEG callback is supplied; the shutter and raw callbacks are null. The JPEG
		// data is decoded at full size (inSampleSize 1) as ARGB_8888.
		cameraManager.camera.takePicture(null, null, new Camera.PictureCallback() {
		    @Override
		    public void onPictureTaken(byte[] data, Camera camera) {
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inSampleSize = 1;
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        options.inPurgeable = true; 
		        options.inInputShareable = true;
		        capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		        // Switches the GL view to redraw only on request once a frame has been captured.
		        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		        // The storage permission has to be in place to save the file. If it is missing,
		        // request 110 is raised and onRequestPermissionsResult saves capturedBitmap later,
		        // so the bitmap must not be recycled before that answer arrives.
		        if (isPermissionGranted(permissions[1])) {
                    String  filePath = imageProcessor.saveTempJpeg(capturedBitmap);
		            openPreview(filePath);
		        } else {
		            ActivityCompat.requestPermissions(SelfiCamera.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
		        }
		    }
		});
	}

	/**
	 * Chooses from the camera's supported picture sizes, capped at a width of 1280.
	 */
	public final Size getPictureSize(Camera.Parameters params) {
		List<Size> sizes = params.getSupportedPictureSizes();
		return pickPictureSize(sizes, 1280);
	}

	/**
	 * Keeps the widest size no wider than 1280 whose width/4 equals height/3 in integer division.
	 * For example, 1280x960 gives 320 and 320 and is kept, 1280x720 gives 320 and 240 and is
	 * skipped, and 1024x768 loses to 1280x960 on width. If nothing matches, the first listed size
	 * is used, and an empty list throws at get(0).
	 */
	public Size pickPictureSize(List<Size> sizes, int wanted) {
		Size result = null;

		for (Size size : sizes) {
			boolean isProperRatio = size.width / 4 == size.height / 3;
			boolean isBetterSize = (result == null) || size.width > result.width;
			boolean isSmallerThanWant = size.width <= 1280;
			
			if (isProperRatio && isSmallerThanWant
					&& isBetterSize) {
				result = size;
			}
		}

		if (result == null) {
			result = sizes.get(0);
		}

		return result;
	}

	// Below method to select Preview Size according to the specified width or
	// height parameters or can change according to the requirements
	public final Size pickPreviewSize(List<Size> sizes, int w, int h) {

		// Uses two passes. The first keeps sizes whose ratio is within 0.1 of w/h and takes the
		// one with the nearest height. With 640x480 (1.333), 1280x720 (1.778) is skipped and
		// 640x480 wins with a difference of 0. If no size passes the ratio test, the second pass
		// takes the nearest height at any ratio. On a tie the strict less-than keeps the earlier
		// size.
		double aspectRatio = (double) w / h;
		// A null list yields null, and so does an empty list after both passes.
		if (sizes == null) {
			return null;
		}

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - aspectRatio) > 0.1) {
				continue;
			}
			if (Math.abs(size.height - h) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Greys all five tool icons before a timed capture starts.
	 */
	public final void resetIconColors() {
		randomButton.setColorFilter(inactiveColor);
		galleryButton.setColorFilter(inactiveColor);
		rectangleButton.setColorFilter(inactiveColor);
		squareButton.setColorFilter(inactiveColor);
		timerButton.setColorFilter(inactiveColor);
	}

	
	/*
	 * Below method to select filter specified by the Position and it consist of
	 * callback which also provides the facility of changing the filter
	 */
    
	public void selectFilter(int position) {
		// The listener records the position and applies the filter, then requests a render so the
		// preview picks it up without waiting for a new camera frame.
		new FilterTools().createFilter(position,getApplicationContext(), new FilterTools.OnFilterCreatedListener() {

			@Override
			public void onFilterCreated(GPUImageFilter filter) {
				selectedFilter = position;
				setFilter(filter);
				renderer.requestRender();
			
			}
		});
	}
	
	/*
	 * Below method recycles the given bitmap if it is still alive
	 */
	public final void recycleBitmap(Bitmap bmp) {
		// Null-tolerant, and skips bitmaps that are already recycled, so callers can pass
		// capturedBitmap whether or not a picture was taken.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	
	/*
	 * Below method opens the preview screen without a captured picture
	 * once the storage permission is granted.
	 */
	public final void onGalleryClicked(final View v) {
		// The highlight and the disabling run before the busy check, so a second tap inside the
		// window still greys the controls. onResume enables them again through enableControls when
		// no timer is running.
		highlightGallery();
		disableControls();
		if (galleryBusy) {
			return;
		}
		galleryBusy = true;
		// Clears the busy flag two seconds later, so taps during that time do nothing further.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				galleryBusy = false;
			}
		}, 2000);
		// Drops any captured bitmap and clears the timer, then opens Preview with no extras.
		// Without storage permission, request 100 repeats these steps once permission is granted.
		if (isPermissionGranted(permissions[1])) {
			recycleBitmap(capturedBitmap);
			resetTimer();
			startActivity(new Intent(SelfiCamera.this, Preview.class));
		}
		else  ActivityCompat.requestPermissions(SelfiCamera.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
	}

	/*
	 * Below method is to start the Timer Display 
	 * onAnimationEnd() method is used to show the remaining time
	 */
	public final void startCountdown(final TextView countdownView, final int seconds) {
		// Counts down recursively. Each step shows the number and fades it out over 1000 ms, and
		// the animation end calls this method with one less. With 3 it shows 3, 2 and 1 about a
		// second apart, then clears the text at roughly 3 s, matching the 3000 ms capture delay.
		// The chain stops only on reaching 0, so callers pass zero or a positive count.
		this.activeCountdownView = countdownView;
		// At zero the seek bar returns to 0 and the label goes blank.
		if (seconds == 0) {
			timerSeekBar.setProgress(seconds);
			countdownView.setText("");
		} else {
			countdownView.setText(String.valueOf(seconds));
			final Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(1000);
			countdownValue = seconds;
			fadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Uses activeCountdownView rather than the captured view so that the latest
					// view handed to startCountdown receives the next step.
					startCountdown(activeCountdownView, seconds - 1);
				}
			});
			countdownView.startAnimation(fadeOut);
		}
	}


	/**
	 * Binds the loaded native ad's headline, body, call-to-action, icon and media to the views of
	 * the inflated ad layout, then wires the close button.
	 */
	@SuppressWarnings("deprecation")
	public void populateNativeAdView(final UnifiedNativeAd nativeAd,
			UnifiedNativeAdView adView) {
		VideoController vc = nativeAd.getVideoController();

		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		// Gives the media view a third of the screen height; a 1920 px tall display gives 640 px.
		int displayHeight = getResources().getDisplayMetrics().heightPixels;

		MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
		layoutParams.height = (int) (displayHeight / 3F);
		mediaView.setLayoutParams(layoutParams);

		adView.setMediaView(mediaView);
		adView.setHeadlineView(adView
				.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action));

		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		// Closing empties and hides the container, clears the pop-up flag and starts loading a
		// fresh ad, whose load callback shows the pulsing pop-up button again.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						layoutContainer.removeAllViews();
						layoutContainer.setVisibility(View.GONE);
						isAdPopUpOpen = false;
						loadNativeAd();
					}
				});

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		// Without an icon asset, the icon view is hidden so no empty image slot is shown.
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

			adView.getIconView().setVisibility(View.VISIBLE);
		}

		// Registers the ad after every asset view has been assigned and filled.
		adView.setNativeAd(nativeAd);
	}

	/**
	 * This method applies the filter to the renderer when it differs from the current one
	 */
	public final void setFilter(GPUImageFilter filter) {
		// Applies the filter when no filter is current yet, or when the new filter is non-null and
		// of a different class. A null filter is ignored once a current one exists, and a filter
		// of the same class as the current one is not reapplied.
		if (currentFilter == null
				|| (filter != null && !currentFilter.getClass().equals(
						filter.getClass()))) {
			currentFilter = filter;
			renderer.setFilter(filter);
		}
	}
	
	/** This method is to called to pass the file path to the Preview Page as we want to show in the Preview Page*/
    public void openPreview(String filePath) {

		// Dismisses a progress dialog only if one exists and is on screen.
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
		// The picture is already on disk at filePath, so the in-memory bitmap is released before
		// leaving.
		recycleBitmap(capturedBitmap);
		final Intent i = new Intent(SelfiCamera.this, Preview.class);
		i.putExtra("file_cap", filePath);
		// Extras for Preview: aspectMode (0 square, 1 rectangle), the last sensor orientation in
		// degrees, the camera index, and the filter position.
		i.putExtra("flag", aspectMode);
		i.putExtra("rotation", orientation);
		i.putExtra("cameraId", cameraManager.cameraId);
		i.putExtra("filterPos", selectedFilter);
		startActivity(i);
        // The interstitial appears only if it finished loading. Its onAdClosed listener from
        // onCreate loads the next one.
        if (mInterstitialAd.isLoaded())  mInterstitialAd.show();
		// Cleared so that onResume, on return, enables the controls instead of restarting a
		// countdown.
		timerRunning = false;
	}

	/** This method checks whether the given permission is granted; before Marshmallow it always is*/
	public final boolean isPermissionGranted(String permission) {
		// Short-circuits to true below API 23, where permissions are granted at install.
		return !isMarshmallowOrLater() || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Greys all five tool icons; openFilterPanel calls it before showing the filter strip.
	 */
	public final void resetIconColorsAlt() {
		randomButton.setColorFilter(inactiveColor);
		galleryButton.setColorFilter(inactiveColor);
		rectangleButton.setColorFilter(inactiveColor);
		squareButton.setColorFilter(inactiveColor);
		timerButton.setColorFilter(inactiveColor);
	}

	
	/**
	 * Below method to know the Position of the current filter by passing through the filter position to the filterIcons array
	 * 
	 */
	public final void highlightFilter(int currentfilterIndex) {
		// Depends on populateFilterList having given each thumbnail the view id equal to its
		// index. The chosen thumbnail gets a black background and every other one gets white.
		for (int i = 0; i < filterIcons.length; i++) {
			selectedItemView = (ImageView) findViewById(i);
			if (currentfilterIndex == i) {
				selectedItemView.setBackgroundColor(Color.BLACK); // to highlight need to change the background color
			} else {
				selectedItemView.setBackgroundColor(Color.WHITE);
			}
		}
	}

	public final boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Marks only the gallery icon as active.
	 */
	public final void highlightGallery() {
		randomButton.setColorFilter(inactiveColor);
		galleryButton.setColorFilter(activeColor);  // Sets the color of the galley icon in the drawable as active color
		rectangleButton.setColorFilter(inactiveColor);
		squareButton.setColorFilter(inactiveColor);
		timerButton.setColorFilter(inactiveColor);
	}

	/** This method highlights the thumbnail of the given filter in the Filter Views list**/
	public final void selectFilterItem(int currentfilterIndex) {
		// Blackens only the given thumbnail and leaves the others unchanged; it is used once at
		// startup after the list is built.
		selectedItemView = (ImageView) findViewById(currentfilterIndex);
		selectedItemView.setBackgroundColor(Color.BLACK);
	}

	/**
	 * Marks only the shuffle icon as active.
	 */
	public final void highlightRandom() {
		randomButton.setColorFilter(activeColor);
		galleryButton.setColorFilter(inactiveColor);
		rectangleButton.setColorFilter(inactiveColor);
		squareButton.setColorFilter(inactiveColor);
		timerButton.setColorFilter(inactiveColor);
	}

	/**
	 * Colours both aspect buttons active and the rest inactive. setRectangleMode and setSquareMode
	 * show only one of the two buttons at a time.
	 */
	public final void highlightRectangleTools() {
		randomButton.setColorFilter(inactiveColor);
		galleryButton.setColorFilter(inactiveColor);
		rectangleButton.setColorFilter(activeColor); // Highlighting the rectangle button to the active color
		squareButton.setColorFilter(activeColor);
		timerButton.setColorFilter(inactiveColor);
	}

	/**
	 * Same colouring as highlightRectangleTools; setSquareMode calls it.
	 */
	public final void highlightSquareTools() {
		randomButton.setColorFilter(inactiveColor);
		galleryButton.setColorFilter(inactiveColor);
		rectangleButton.setColorFilter(activeColor);
		squareButton.setColorFilter(activeColor);
		timerButton.setColorFilter(inactiveColor);
	}

	/**
	 * Marks only the timer icon as active.
	 */
	public final void highlightTimer() {
		randomButton.setColorFilter(inactiveColor);
		galleryButton.setColorFilter(inactiveColor);
		rectangleButton.setColorFilter(inactiveColor);
		squareButton.setColorFilter(inactiveColor);
		timerButton.setColorFilter(activeColor);
	}
	

	/**
	 * Must run after setContentView and after context is set, since it looks up views and ends by
	 * calling loadNativeAd.
	 */
	public final void initViews() {
		// Initialises the Mobile Ads SDK before any ad request is made.
		MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");
		popupButton = (LinearLayout) findViewById(R.id.popupButton);
		layoutContainer = (LinearLayout) findViewById(R.id.layoutContainer);
		
		animationScale = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.scale);
		popUpImage = (ImageView) findViewById(R.id.popUpImageView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Sizes the pop-up image to a square 1.2 times the gallery icon's width; a 100 px wide
		// icon gives 120x120.
		Bitmap bMap = BitmapFactory.decodeResource(getResources(),R.drawable.selfie_gallery);
		lp.width = (int) (1.2f * bMap.getWidth());
		lp.height = (int) (1.2f * bMap.getWidth());
		popUpImage.setLayoutParams(lp);
		// The ad container stays hidden until the pop-up button is pressed.
		layoutContainer.setVisibility(View.INVISIBLE);

		popupButton.setOnClickListener(this);

		// Repeats the scale animation forever, so the pop-up button pulses until onClick clears
		// and cancels it.
		animationScale.setRepeatCount(Animation.INFINITE);

		loadNativeAd();
	}

	/**
	 * Zeroes the timer value, the seek bar and the label, and hides the timer bar.
	 */
	public final void resetTimer() {
		timerSeconds = 0;
		timerSeekBar.setProgress(0);
		timeView.setText("");
		timerBar.setVisibility(View.GONE);
	}

	/**
	 * Disables the eight camera controls during a countdown or while the gallery opens;
	 * enableControls undoes exactly this set.
	 */
	public void disableControls() {
		switchCameraButton.setEnabled(false);
		captureButton.setEnabled(false);
		timerButton.setEnabled(false);
		rectangleButton.setEnabled(false);
		squareButton.setEnabled(false);
		randomButton.setEnabled(false);
		filterButton.setEnabled(false);
		galleryButton.setEnabled(false);
	}

	public void enableControls() {
		switchCameraButton.setEnabled(true);
		captureButton.setEnabled(true);
		timerButton.setEnabled(true);
		rectangleButton.setEnabled(true);
		squareButton.setEnabled(true);
		randomButton.setEnabled(true);
		filterButton.setEnabled(true);
		galleryButton.setEnabled(true);
	}

	/**
	 * Returns from the filter strip to the main and side bars, and re-enables capture, which
	 * openFilterPanel had disabled.
	 */
	public final void showBottomBars() {
		filterPanel.setVisibility(View.INVISIBLE);
		mainBar.setVisibility(View.VISIBLE);
		sideBar.setVisibility(View.VISIBLE);
		lineView.setVisibility(View.VISIBLE);
		captureButton.setEnabled(true);
	}
	
	//Below Method is used to check is there any data is connected	or not
	public final boolean isNetworkConnected() {
		// Returns true as soon as any network reports CONNECTED. A null service, a null array or
		// any exception gives false.
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] netInfo = cm.getAllNetworkInfo();
				if (netInfo != null) {
					for (int i = 0; i < netInfo.length; i++) {
						if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}

	public final void loadNativeAd() {
		// Nothing is requested while offline, so the pop-up button stays hidden.
		if (isNetworkConnected()) {
			AdLoader.Builder builder = new AdLoader.Builder(context,"YOUR_NATIVE_AD_UNIT_ID");
			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
				@Override
				public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
					// Uses the ad's icon as the pop-up image when its drawable is a
					// BitmapDrawable. A missing icon, or a cast failure, falls back to a bundled
					// resource. An icon without a drawable leaves the bitmap null, so the image is
					// cleared.
					isPopUpAdLoaded = true;
					Bitmap bMapPopUpImage = null;
					try {
						if (unifiedNativeAd.getIcon() != null) {
							if (unifiedNativeAd.getIcon().getDrawable() != null) {
								BitmapDrawable bitmapDrawable = (BitmapDrawable) unifiedNativeAd.getIcon().getDrawable();
								bMapPopUpImage = bitmapDrawable.getBitmap();
							}
						} else {
							bMapPopUpImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
						}
					} catch (Exception e) {
						bMapPopUpImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
					popUpImage.setImageBitmap(bMapPopUpImage);
					// Keeps the ad for the pop-up click, then reveals the button, enables it and
					// starts its pulse.
					mAd = unifiedNativeAd;
					popupButton.setVisibility(View.VISIBLE);
					popupButton.setEnabled(true);
					popupButton.startAnimation(animationScale);
				}
			});

			// Video assets in the native ad start muted.
			VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

			NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

			builder.withNativeAdOptions(adOptions);

			AdLoader adLoader = builder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// A failed load requests again at once. Each retry passes through the
					// connectivity check, so retries stop once the device is offline.
					loadNativeAd();
				}
			}).build();

			adLoader.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	public void onBackPressed() {
		// The back key works in three levels: it first closes an open ad pop-up and reloads an ad,
		// then closes the filter strip, and only then performs the default back action.
		if (layoutContainer.getVisibility() == View.VISIBLE) {
			loadNativeAd();
			layoutContainer.removeAllViews();
			layoutContainer.setVisibility(View.GONE);
			isAdPopUpOpen = false;
		} else {
			if (filterPanel.getVisibility() == View.VISIBLE) {
				mainBar.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
				filterPanel.setVisibility(View.INVISIBLE);
				captureButton.setEnabled(true);
			} else {
				super.onBackPressed();
				// Restores the default tool icons after the default back action.
				squareButton.setImageResource(R.drawable.square);
				rectangleButton.setImageResource(R.drawable.rect);
				galleryButton.setImageResource(R.drawable.selfie_gallery);
				randomButton.setImageResource(R.drawable.shuffle);
				timerButton.setImageResource(R.drawable.timer);
			}
		}
	}

	@Override
	public void onClick(View view) {

		// Clicks on the ad layout's close button use their own listener, so they still work while
		// this guard is active.
		if (isAdPopUpOpen) {
			return;
		}
		switch (view.getId()) {
		case R.id.hide:
			showBottomBars();
			break;
		case R.id.random:
			pickRandomFilter();
			break;
		case R.id.filter:
			openFilterPanel();
			break;
		case R.id.img_switch_camera:
			switchCamera();
			break;
		case R.id.button_capture:
			startTimerCapture();
			break;
		case R.id.timer:
			showTimerSeekBar();
			break;
		case R.id.gallery:
			onGalleryClicked(view);
			break;
		case R.id.square:
			setSquareMode();
			break;
		case R.id.rectangle:
			setRectangleMode();
			break;
		// Stops the pulse, hides the button, shows the container and marks the pop-up open. The
		// container is filled only once an ad has loaded. Otherwise it stays visible and empty,
		// and only the back key closes it.
		case R.id.popupButton:
			popupButton.clearAnimation();
			animationScale.cancel();
			animationScale.reset();
			popupButton.setVisibility(View.INVISIBLE);
			popupButton.setEnabled(false);

			layoutContainer.setVisibility(View.VISIBLE);
			isAdPopUpOpen = true;
			if (layoutContainer.getVisibility() == View.VISIBLE) {
				if (isPopUpAdLoaded) {
					// Inflates a new ad view on each open and replaces whatever the container held
					// before.
					UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
					populateNativeAdView(mAd, adView);
					layoutContainer.removeAllViews();
					layoutContainer.setVisibility(View.VISIBLE);
					layoutContainer.setBackgroundResource(R.drawable.shape_roundedwhite);
					layoutContainer.addView(adView);
				}
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. The layout is set first, then context, because the helpers built
		// below depend on it. The camera permission prompt uses code 111.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selficam);
		context = this;
        //here we check is there any permission own by the user or not if there is no one then we are again asking for the permission again
		if (!isPermissionGranted(permissions[0])) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 111);
		}
        imageProcessor = new MediaFileHelper(context);
		// The interstitial reloads itself after every close, so openPreview usually finds one
		// ready.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(AppConstants.adUnitIdPrimary); // provides unit id of ad

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitial();
			}
		});

		// initViews needs context, which is assigned above.
		initViews();

		loadInterstitial();

		activeColor = getResources().getColor(R.color.drawable_active);
		inactiveColor = getResources().getColor(R.color.drawable_deactive);

		timerButton = (ImageView) findViewById(R.id.timer);
		filterButton = (ImageView) findViewById(R.id.filter);
		switchCameraButton = (ImageView) findViewById(R.id.img_switch_camera);
		captureButton = (ImageView) findViewById(R.id.button_capture);

		randomButton = (ImageView) findViewById(R.id.random);

		squareButton = (ImageView) findViewById(R.id.square);
		rectangleButton = (ImageView) findViewById(R.id.rectangle);

		galleryButton = (ImageView) findViewById(R.id.gallery);

		effectsGallery = (LinearLayout) findViewById(R.id.effects_gallery);
		filterPanel = (LinearLayout) findViewById(R.id.fil_layout);
		hideButton = (ImageButton) findViewById(R.id.hide);
		// The camera itself is opened later in onStart through cameraManager.startPreview.
		capabilities = new CameraHelper(context);
		cameraManager = new CameraManager();
		glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);

		previewLayout = (RelativeLayout) findViewById(R.id.rl);
		filterNameView = (TextView) findViewById(R.id.filter_name);
		timeView = (TextView) findViewById(R.id.time_set);
		topStrip = findViewById(R.id.strip1);
		bottomStrip = findViewById(R.id.strip2);

		backgroundView = findViewById(R.id.background);
		timerSeekBar = (SeekBar) findViewById(R.id.seekBar);
		timerBar = (LinearLayout) findViewById(R.id.bar1);
		mainBar = (LinearLayout) findViewById(R.id.bar2);
		sideBar = (LinearLayout) findViewById(R.id.bar3);
		lineView = (ImageView) findViewById(R.id.line);

		
		// Binds GPUImage to the GL surface; configurePreview later gives it the camera frames.
		renderer = new GPUImage(context);
		renderer.setGLSurfaceView(glSurfaceView);

		// Keeps the static orientation updated in degrees for every sensor change. onDestroy
		// disables the listener.
		myOrientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int degrees) {
				orientation = degrees;  // Sets the value of orientation according to value passed by argument to the variable orientation
			}
		};
		myOrientationEventListener.enable();

		// The switch button is shown only when both a back and a front camera exist.
		if (!capabilities.hasBackCamera() || !capabilities.hasFrontCamera()) {
			switchCameraButton.setVisibility(View.GONE);
		}

		// Starts with filter 0 and shows its name at size 30 for five seconds.
		selectFilter(0);

		filterNameView.setVisibility(View.VISIBLE);
		filterNameView.setText(filterNames[0]);

		filterNameView.setTextSize(30.0f);
		filterNameView.postDelayed(new Runnable() {

			@Override
			public void run() {
				filterNameView.setVisibility(View.INVISIBLE);
			}
		}, 5000);

		// Hides the background view one second after creation.
		backgroundView.postDelayed(new Runnable() {
			public void run() {
				backgroundView.setVisibility(View.INVISIBLE);
			}
		}, 1000);
		setClickListeners();
		// Must precede selectFilterItem, because thumbnail ids 0 to 15 only exist once the list is
		// built.
		populateFilterList();
		selectFilterItem(filterIndex);
	}

	/*
	 * Below Method Sets the clickListeners for the different Buttons
	 */
	public final void setClickListeners() {

		// Nine views route to onClick here; popupButton was wired in initViews.
		timerButton.setOnClickListener(this);
		randomButton.setOnClickListener(this);
		squareButton.setOnClickListener(this);
		rectangleButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		hideButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
	}

	/**
	 * Hides the bars and disables capture while the filter strip is open. The thumbnail listeners
	 * are attached again on every open.
	 */
	public final void openFilterPanel() {
		resetIconColorsAlt();
		mainBar.setVisibility(View.GONE);
		sideBar.setVisibility(View.INVISIBLE);
		lineView.setVisibility(View.GONE);
		timerBar.setVisibility(View.GONE);
		filterPanel.setVisibility(View.VISIBLE);
		captureButton.setEnabled(false);
		setFilterClickListeners();
	}

	/** This method is to populate the filter list to the view*/
	public final void populateFilterList() {
		// Inflates one overlay per filter into the effects gallery. Each image's id is set to its
		// index, so findViewById(index) locates it later.
		for (int index = 0; index < filterIcons.length; index++) {
			currentOverlay = getLayoutInflater().inflate(R.layout.overlay_layout, null);
			overlayImage = (ImageView) currentOverlay.findViewById(R.id.overlay_img);
			final TextView filterNameLabel = (TextView) currentOverlay.findViewById(R.id.fil_name);
			filterNameLabel.setText(filterNames[index]);
			filterNameLabel.setTextSize(8.0f);
			LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); //Parameter object reference to set the params
			filterNameLabel.setLayoutParams(rp);
			overlayImage.setId(index);
			overlayImage.setImageResource(filterIcons[index]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			overlayImage.setLayoutParams(lp);
			overlayImage.setPadding(5, 5, 5, 5);
			effectsGallery.addView(currentOverlay); // Adds the view to populate
		}
	}
	
	
	/**  Shows appropriate clickListener for the image thumbnails of the filters shown up at the panel*/
	public final void setFilterClickListeners() {
		// Looks up each thumbnail by its index id and attaches a listener that reads that id once
		// into filterId.
		for (int index = 0; index < filterIcons.length; index++) {
			final ImageView imageView = (ImageView) findViewById(index);
			imageView.setOnClickListener(new OnClickListener() {

				int filterId = imageView.getId();

				@Override
				public void onClick(View view) {
					// Highlights the tapped thumbnail in black and all others in white.
					for (int i = 0; i < filterIcons.length; i++) {
						ImageView itemView = (ImageView) findViewById(i);
						if (view.getId() == i) {
							itemView.setBackgroundColor(Color.BLACK);
						} else
							itemView.setBackgroundColor(Color.WHITE);
					}

					// Shows the chosen filter's name for five seconds, then applies the filter.
					filterNameView.setVisibility(View.VISIBLE);
					filterNameView.setText(filterNames[filterId]);
					filterNameView.setTextSize(30.0f);
					filterNameView.postDelayed(new Runnable() {
						@Override
						public void run() {
							filterNameView.setVisibility(View.INVISIBLE);
						}
					}, 5000);
					selectFilter(filterId);
					System.gc(); // Calls the garbage collector
				}
			});
		}
	}

	/**
	 * Shows two strips, each (h-w)/2 tall and w wide, above and below, which leaves a w by w area
	 * between them. On a 1080x1920 preview each strip is 420 px tall and the gap is 1080x1080.
	 * Reads sizes after layout, so it is meant for use from a click.
	 */
	public final void setRectangleMode() {
		highlightRectangleTools();
		aspectMode = 1;
		int w = previewLayout.getWidth();
		int h = previewLayout.getHeight();
		int stripHeight = (h - w) / 2;
		ViewGroup.LayoutParams topParams = topStrip.getLayoutParams();
		topParams.height = stripHeight;
		topParams.width = w;
		topStrip.setLayoutParams(topParams);
		ViewGroup.LayoutParams bottomParams = bottomStrip.getLayoutParams();
		bottomParams.height = stripHeight;
		bottomParams.width = w;
		bottomStrip.setLayoutParams(bottomParams);
		squareButton.setVisibility(View.VISIBLE);
		rectangleButton.setVisibility(View.INVISIBLE);
		topStrip.setVisibility(View.VISIBLE);
		bottomStrip.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides both strips and shows the rectangle button in place of the square button.
	 */
	public final void setSquareMode() {
		highlightSquareTools();
		aspectMode = 0;
		squareButton.setVisibility(View.INVISIBLE);
		rectangleButton.setVisibility(View.VISIBLE);
		topStrip.setVisibility(View.INVISIBLE);
		bottomStrip.setVisibility(View.INVISIBLE);
	}

	/**
	 * Chooses a random filter index, applies it, shows its name for five seconds and highlights
	 * its thumbnail.
	 */
	public final void pickRandomFilter() {
		highlightRandom();
		filterIndex = pickRandomIndex(filterIcons);
		selectFilter(filterIndex);
		filterNameView.setVisibility(View.VISIBLE);
		filterNameView.setText(filterNames[filterIndex]);
		filterNameView.setTextSize(30.0f);
		filterNameView.postDelayed(new Runnable() {
			@Override
			public void run() {
				filterNameView.setVisibility(View.INVISIBLE);
			}
		}, 5000);
		highlightFilter(filterIndex);
	}

	/**
	 * Shows the seek bar and mirrors every progress change into the label and timerSeconds.
	 * Reading back the label's text yields the same integer as progress.
	 */
	public final void showTimerSeekBar() {
		highlightTimer();
		timerBar.setVisibility(View.VISIBLE);
		timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				timeView.setText(String.valueOf(progress));
				timerSeconds = Integer.parseInt(timeView.getText().toString());
			}
		});
	}

	/**
	 * The countdown and the capture delay both come from timerSeconds. With 5 the capture is
	 * posted at 5000 ms, and with 0 it runs on the next loop pass while the countdown only clears
	 * the label.
	 */
	public final void startTimerCapture() {
		timerRunning = true;
		resetIconColors();
		disableControls();
		timerBar.setVisibility(View.GONE);
		galleryButton.setEnabled(false);
		startCountdown(timeView, timerSeconds);
		handler = new Handler();
		handler.postDelayed(captureRunnable, timerSeconds * 1000);
	}

	/**
	 * With continuous-picture focus, which configurePreview sets when supported, the shot is taken
	 * at once. Otherwise the shot follows an autofocus pass, whatever its success.
	 */
	public Runnable captureRunnable = new Runnable() {
		@Override
		public void run() {
			if (cameraManager.camera != null) {
				if (cameraManager.camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					try {
						takePicture();
					} catch (RuntimeException e) {
						// A capture failure shows a message, resets the countdown, releases the
						// camera and restarts this activity with its original intent.
						Toast.makeText(getApplicationContext(),"There is some problem in capturing the image, try again",Toast.LENGTH_SHORT).show();
						resetCapture();
						finish();
						startActivity(getIntent());
					}
				} else {
					cameraManager.camera.autoFocus(new Camera.AutoFocusCallback() {

						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							try {
								takePicture();
							} catch (RuntimeException e) {
								Toast.makeText(getApplicationContext(),"There is some problem in capturing the image, try again",Toast.LENGTH_SHORT).show();
								resetCapture();
								finish();
								startActivity(getIntent());
							}
						}
					});
				}
			}
		}
	};

	/** Switch the camera From front to back or back to front 
	 * according to the necessary*/
	public final void switchCamera() {

		// Debounces camera switching. A tap at 10000 ms followed by one at 11500 is ignored (1500
		// is under 2500), while one at 12600 switches.
		if (SystemClock.elapsedRealtime() - lastSwitchTime < 2500) {
			return;
		}

		lastSwitchTime = SystemClock.elapsedRealtime();
		cameraManager.switchCameraId();
	}

	
	/** This class CameraManager is used to open the camera for both front and back and also releasing the camera
	 * We have to set preview size and picture size for the camera which will be captured and also allows to handle focus of the camera
	 */
  
	public class CameraManager {
		/**
		 * Camera index used for open, orientation and mirroring; the camera field is null whenever
		 * the camera is released.
		 */
		public int cameraId = 0;
		public Camera camera = null;

		/**
		 * Releases the camera completely; onStop calls it, and onStart reopens the camera.
		 */
		public void stopPreview() {
			releaseCamera();
		}

		/**
		 * On a two-camera device, cameraFacing 0 selects index 1 and anything else selects index
		 * 0. Since a static int starts at 0, the first start on such a device uses index 1.
		 */
		public void startPreview() {
			if(capabilities.getNumberOfCameras() == 2 && cameraFacing == 0){
				cameraId = 1;
			}else{
				cameraId = 0;
			}
			configurePreview(cameraId);
		}

		/**
		 * Opens the camera if none is held. It picks a preview size near 640x480 and a picture
		 * size from getPictureSize, and enables continuous-picture focus when supported. Then it
		 * computes display rotation and mirrors front cameras before passing the camera to
		 * GPUImage. Any exception stops setup without a message. Callers pass this.cameraId, so
		 * the parameter and the field agree.
		 */
		public final void configurePreview(int cameraId) {
			Camera.Parameters parameters;
			try {
				if (camera == null) {
					camera = openCamera(cameraId);
				}
				parameters = camera.getParameters();
				List<Size> previewSizes = parameters.getSupportedPreviewSizes();
				Size previewSize = pickPreviewSize(previewSizes, 640, 480);
				Size pictureSize = getPictureSize(parameters);
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				parameters.setPictureSize(pictureSize.width, pictureSize.height);

				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				camera.setParameters(parameters);
				boolean mirror = false;
				int degrees = capabilities.getCameraDisplayOrientation(SelfiCamera.this, this.cameraId);
				CameraHelper.FacingInfo info = new CameraHelper.FacingInfo();
				capabilities.getCameraInfo(this.cameraId, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mirror = true;
				}
				if (camera != null) {
					renderer.setUpCamera(camera, degrees, mirror, false);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Returns null when opening fails. configurePreview then fails at getParameters, and its
		 * catch ends setup.
		 */
		public final Camera openCamera(int index) {
			Camera mCam = null;
			try {
				mCam = capabilities.openCamera(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mCam;
		}

		/**
		 * Clears the preview callback, stops and releases the camera, then nulls the field so the
		 * next configurePreview opens a new one.
		 */
		public final void releaseCamera() {
			try {
				if (camera != null) {
					cameraManager.camera.setPreviewCallback(null);
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			} catch (NullPointerException e) {
			}
		}

		public void switchCameraId() {
			releaseCamera();
			// Cycles the index modulo the camera count, so with two cameras it goes 0, 1, 0.
			// Setting cameraFacing to 0 for index 1 means that after onStop and onStart,
			// startPreview reopens the same camera. With one camera the index stays 0.
			cameraId = (cameraId + 1) % capabilities.getNumberOfCameras();
			if(cameraId == 1){
				SelfiCamera.cameraFacing = 0;
			}else{
				SelfiCamera.cameraFacing = 1;
			}
			configurePreview(cameraId);
		}
	}

	/**
	 * Stops orientation updates and releases the camera; a failed release is ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		myOrientationEventListener.disable();
		try {
			cameraManager.releaseCamera();
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels any pending capture, stops the countdown animation, clears the label and seek bar,
	 * and releases the camera. Exceptions are ignored, for example when no capture has run yet and
	 * handler and activeCountdownView are still null.
	 */
	public final void resetCapture() {
		try{
			handler.removeCallbacks(captureRunnable);
			handler.removeMessages(0);
			activeCountdownView.setAnimation(null);
			activeCountdownView.setText("");
			timeView.setText("");
			timerSeekBar.setProgress(0);
			timeView.setText(String.valueOf(0));
			startCountdown(timeView, 0);
			cameraManager.releaseCamera();
		} catch(Exception e) {}
	}

	/** This method is called when there is an intersititial ad to be loaded*/
	public final void loadInterstitial() {

		// Builds a request that registers a test device before loading the interstitial.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void onPause() {
		// A running countdown is suspended by cancelling the delayed capture and the fade. The
		// last number shown is saved so onResume can continue from it.
		if (timerRunning) {
			handler.removeCallbacks(captureRunnable);
			handler.removeMessages(0);
			activeCountdownView.clearAnimation();
			pausedCountdown = countdownValue;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a timer longer than zero is resumed. The count and the capture delay restart from
		// pausedCountdown, for example 3 becomes a 3000 ms delay. Every other return, such as
		// coming back from Preview or the gallery, re-enables the controls.
		if (timerSeconds > 0 && timerRunning) {
			disableControls();
			timeView.setText(String.valueOf(pausedCountdown));
			startCountdown(timeView, pausedCountdown);
			handler.postDelayed(captureRunnable, pausedCountdown * 1000);
		} else {
			enableControls();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Opens and configures the camera each time the activity becomes visible; onStop releases
		// it.
		cameraManager.startPreview();
	}

	@Override
	public void onStop() {
		super.onStop();
		cameraManager.stopPreview();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request 110 is storage after a capture: it saves and previews, or resets and closes.
		// Request 100 is storage for the gallery. Request 111 is the camera: it starts the
		// preview, or resets and closes.
		switch (requestCode) {
			case 110: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String  filePath = imageProcessor.saveTempJpeg(capturedBitmap);
					openPreview(filePath);
				}
				else {
					resetCapture();
					finish();
				}
				break;
			}
			case 100: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					recycleBitmap(capturedBitmap);
					resetTimer();
					startActivity(new Intent(SelfiCamera.this, Preview.class));
				}
				break;
			}
			case 111: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					cameraManager.startPreview();
				} else {
					resetCapture();
					finish();
				}
				break;
			}
		}
	}

}
