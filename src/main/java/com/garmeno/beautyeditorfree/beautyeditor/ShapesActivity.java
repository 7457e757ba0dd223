/*
 * Hosts a photo editing screen with three tabs: a shapes tab that shows the picture in a
 * SandboxView over a recolorable shape background, an edit tab that applies vintage GPUImage
 * presets, and a share tab that saves a PNG and opens Photoshare. onCreate decodes the path from
 * the launching intent into originalBitmap, which is only ever replaced by a new decode and never
 * filtered. currentBitmap holds the filtered result, and cachedBitmap holds a drawing-cache
 * snapshot of the shape screen. Clicks on the tabs set the sandboxMode and useShapeCache flags,
 * and these later decide which bitmap the share tab saves. A native ad loads in the background and
 * opens in a popup behind a pulsing button, and an interstitial is requested before sharing and
 * shown when the share screen returns.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.beauty.image.AppConstants;
import app.beauty.image.filter.FilterTools;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautylib.SandboxView;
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
import com.photo.sharekit.Photoshare;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles its own tab, color and popup buttons through onClick, and gives each gallery thumbnail
 * its own listener.
 */
public class ShapesActivity extends Activity implements View.OnClickListener {
	//-------------------- Declaration Start -----------------------//
	public GPUImageFilter currentFilter;
	/**
	 * Created in onCreate and shared by setCurrentFilter and the vintage thumbnails, so a preset
	 * is rendered with the filter loaded just before it.
	 */
	public GPUImage gpuImage;
	/**
	 * Last color returned by the picker, reapplied whenever another shape is chosen after a color
	 * was picked.
	 */
	public int selectedColor;
	/**
	 * Drawable id of the current shape background, not an index; it starts as the first entry of
	 * shapeImages.
	 */
	public int baseImageRes = 0;
	public String imagePath = null;
	/**
	 * editedBitmap is the recolored shape background and is recycled whenever applyColorFilter
	 * replaces it.
	 */
	public Bitmap currentBitmap, editedBitmap;
	public ImageView shapesIcon, editIcon, shareIcon, colorButton;
	public TextView shapesLabel, editLabel, shareLabel, editShareTitle, shapesTitle;
	public RelativeLayout parentLayout, shapeScreen;
	public FrameLayout backgroundFrame, imageFrame;
	public LinearLayout facetuneGallery, vintageGallery, scrollLayout;
	public View shapeView = null;
	public Context context;
	/**
	 * Decoded from the file path and used as the unfiltered source each time a preset is applied.
	 */
	public Bitmap originalBitmap = null;
	/**
	 * Snapshot of the shape screen taken by captureDrawingCache, saved instead of currentBitmap
	 * while useShapeCache is set.
	 */
	public Bitmap cachedBitmap = null;
	public ImageView previewImage;
	/**
	 * Static, so showToast can cancel a message still on screen before it shows the next one.
	 */
	public static Toast toast = null;
	public int activeColor, inactiveColor;

	public LinearLayout adContainer, popupButton;
	/**
	 * Thumbnails for the shape gallery; position i shows shapeImages[i], so both arrays hold 20
	 * entries in the same order.
	 */
	public int[] facetuneImages = new int[]{ R.drawable.facetune2, R.drawable.facetune1, R.drawable.facetune3, R.drawable.facetune4, R.drawable.facetune5, R.drawable.facetune6,
			R.drawable.facetune7,
			R.drawable.facetune8, R.drawable.faceutne9, R.drawable.facetune10, R.drawable.facetune11, R.drawable.facetune12, R.drawable.facetune13,
			R.drawable.facetune14,
			R.drawable.facetune15, R.drawable.facetune16, R.drawable.facetune17, R.drawable.faceutne18, R.drawable.facetune19, R.drawable.facetune20 };
	public InterstitialAd interstitialAd;
	public AdRequest adRequest;
	public Animation scaleAnimation;
	public ImageView popUpImage;

	public boolean popupShowing = false;
	public UnifiedNativeAd nativeAd;
	public boolean adLoaded;
	/**
	 * Full backgrounds chosen through the shape gallery; a thumbnail's view id is its index into
	 * this array.
	 */
	public final int[] shapeImages = new int[]{ R.drawable.genda, R.drawable.cloud, R.drawable.tree, R.drawable.butterfly, R.drawable.flower, R.drawable.rabbit,
			R.drawable.deer, R.drawable.zebra,
			R.drawable.lion, R.drawable.snale, R.drawable.crushedheart, R.drawable.heartcld,
			R.drawable.complte2hrt, R.drawable.heartbulb, R.drawable.bettlehert, R.drawable.bettle,
			R.drawable.ocatgon, R.drawable.shape_circle, R.drawable.star, R.drawable.rhombous };
	/**
	 * Thumbnails for the vintage gallery, paired by index with vintageImages; both hold 13
	 * entries.
	 */
	public int[] vintageThumbs = new int[]{ R.drawable.vintage_pic_small1, R.drawable.vintage_pic_small2, R.drawable.vintage_pic_small3, R.drawable.vintage_pic_small4, R.drawable.vintage_pic_small5,
			R.drawable.vintage_pic_small6, R.drawable.vintage_pic_small7, R.drawable.vintage_pic_small8,
			R.drawable.vintage_pic_small9, R.drawable.vintage_pic_small10, R.drawable.vintage_pic_small11,
			R.drawable.vintage_pic_small12, R.drawable.vintage_pic_small13 };
	public int[] vintageImages = new int[]{ R.drawable.vintage_pic1, R.drawable.vintage_pic2, R.drawable.vintage_pic3, R.drawable.vintage_pic4, R.drawable.vintage_pic5,
			R.drawable.vintage_pic6, R.drawable.vintage_pic7, R.drawable.vintage_pic8,
			R.drawable.vintage_pic9, R.drawable.vintage_pic10, R.drawable.vintage_pic11, R.drawable.vintage_pic12, R.drawable.vintage_pic13 };

	/**
	 * The value -1 matches no drawable id, so the first preset tapped always runs.
	 */
	public static int selectedPreset = -1;
	/**
	 * sandboxReady becomes true once a SandboxView has been built from a filtered or reloaded
	 * bitmap, and from then on each new preset first releases FilterTools.filterBitmap.
	 */
	public boolean sandboxReady = false, sandboxMode = false;
	/**
	 * Picks the bitmap that sharing saves: true means the shape screen snapshot, false means
	 * currentBitmap.
	 */
	public boolean useShapeCache = false;
	/**
	 * Request code for Photoshare; onActivityResult matches it to show the interstitial.
	 */
	public int shareRequestCode = 700;
	/**
	 * shareLocked blocks a second share tap for one second, so one tap saves only one file.
	 */
	public boolean colorPicked = false, shareLocked = false;

	//-------------------- Declaration End -----------------------//

	public final void initLayouts() {
		// Must run before loadNativeAd at the end of this method.
		MobileAds.initialize(ShapesActivity.this, "ca-app-pub-0000000000000000~0000000000");
		popupButton = findViewById(R.id.popupButton);
		adContainer = findViewById(R.id.layoutContainer);
		scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
		popUpImage = findViewById(R.id.popUpImageView);
		// Makes the popup icon a square 1.2 times the width of the share drawable; a 50 px
		// drawable gives 60 by 60 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Bitmap shareIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share);
		layoutParams.width = (int) (shareIconBitmap.getWidth() * 1.2f);
		layoutParams.height = (int) (shareIconBitmap.getWidth() * 1.2f);
		popUpImage.setLayoutParams(layoutParams);
		// INVISIBLE rather than GONE, so the container keeps its place in the layout until the
		// popup button reveals it.
		adContainer.setVisibility(View.INVISIBLE);
		popupButton.setOnClickListener(this);
		// The pulse runs until the popup button is tapped.
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		// Runs last because it reads the context field, which onCreate sets before it calls this
		// method.
		loadNativeAd();
	}

	/**
	 * Opens with green preselected; Cancel leaves the color unchanged, while OK stores the color
	 * and repaints the current shape with it.
	 */
	public final void showColorPicker() {
		new AmbilWarnaDialog(this, Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {

			}

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				colorPicked = true;
				selectedColor = color;
				applyColorFilter(color);
			}
		}).show();
	}

	/**
	 * Looks up the three tab icons and labels that the highlight methods recolor, and sets the
	 * asset font on the labels.
	 */
	public final void initTabs() {
		Typeface type = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
		activeColor = ContextCompat.getColor(this, R.color.drawable_active);
		inactiveColor = ContextCompat.getColor(this, R.color.drawable_deactive);
		editIcon = (ImageView) findViewById(R.id.img_edit);
		shareIcon = (ImageView) findViewById(R.id.img_share);
		shapesIcon = (ImageView) findViewById(R.id.img_shapesEdit);
		editLabel = (TextView) findViewById(R.id.txt_edit);
		editLabel.setTypeface(type);
		shareLabel = (TextView) findViewById(R.id.txt_share);
		shareLabel.setTypeface(type);
		shapesLabel = (TextView) findViewById(R.id.txt_shapesEdit);
		shapesLabel.setTypeface(type);
	}

	/**
	 * Returns true once any network reports CONNECTED. A missing ConnectivityManager, a null
	 * network list or an exception all give false.
	 */
	@SuppressWarnings("deprecation") public boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] info;
			if (connectivityManager != null) {
				info = connectivityManager.getAllNetworkInfo();
				if (info != null) {
					// One connected network is enough; e.g. mobile data connected while Wi-Fi is
					// off still returns true.
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) { return true; }
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Skips loading when offline, so without a network the popup button stays hidden.
	 */
	public final void loadNativeAd() {
		if (isNetworkAvailable()) {
			AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
				@Override
				public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
					// Marks the ad ready for the popup button, which only inflates the ad view
					// while adLoaded is true.
					ShapesActivity.this.adLoaded = true;
					Bitmap bm;
					try {
						if (ad.getIcon() != null) {
							// Uses the ad's own icon when one exists; an icon whose drawable is
							// null leaves bm null, which clears the popup image.
							bm = ad.getIcon().getDrawable() != null ? ((BitmapDrawable) ad.getIcon().getDrawable()).getBitmap() : null;
						} else {
							bm = BitmapFactory.decodeResource(ShapesActivity.this.getResources(), R.drawable.ic_action_ads);
						}
					} catch (Exception e) {
						// Falls back to the default ad icon when reading the icon throws, for
						// example when the drawable is not a BitmapDrawable.
						bm = BitmapFactory.decodeResource(ShapesActivity.this.getResources(), R.drawable.ic_action_ads);
					}

					ShapesActivity.this.popUpImage.setImageBitmap(bm);
					// setNativeAd destroys any earlier ad before storing this one, so one ad is
					// held at a time.
					ShapesActivity.this.setNativeAd(ad);
					getAdButton().setVisibility(View.VISIBLE);
					getAdButton().setEnabled(true);
					// Starts the infinite pulse set up in initLayouts.
					getAdButton().startAnimation(scaleAnimation);
				}
			});
			// Video ads in the popup start muted.
			VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

			NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

			builder.withNativeAdOptions(adOptions);

			AdLoader adLoader = builder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// A failed load starts a new load at once through refreshAd, so loading
					// repeats for as long as the network check passes.
					ShapesActivity.this.refreshAd();
				}
			}).build();

			adLoader.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Must run after the shape screen has been laid out, because the snapshot is whatever the view
	 * has drawn so far.
	 */
	public final void captureDrawingCache() {
		// Drops the old cache and recycles the old snapshot first, so each share captures the
		// screen as it is now.
		if (shapeView != null) { shapeView.destroyDrawingCache(); }
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
			System.gc();
		}

		// Looked up on every call instead of being kept from an earlier call.
		shapeView = parentLayout.findViewById(R.id.facetune_shape_screen);
		shapeView.setDrawingCacheEnabled(true);
		cachedBitmap = shapeView.getDrawingCache();
	}

	/**
	 * Inflates one item per vintage thumbnail; each view id is set to its index, so the click
	 * handler can find the matching full-size preset.
	 */
	public final void populateVintageGallery() {
		for (int i = 0; i < vintageThumbs.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.pic_lookup_layout, null);
			final ImageView thumb = (ImageView) view.findViewById(R.id.lookup_img);
			thumb.setId(i);
			thumb.setImageResource(vintageThumbs[i]);
			thumb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			vintageGallery.addView(view);

			thumb.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {

					// selectedPreset holds the full-size resource id, not the index, so tapping
					// the same preset again does nothing. It is static, so onCreate clears the
					// last choice for a new instance of this activity.
					if (selectedPreset != vintageImages[thumb.getId()]) {
						selectedPreset = vintageImages[thumb.getId()];
						// Starts from the unfiltered original, so presets replace each other
						// instead of stacking.
						setCurrentBitmap(getOriginalBitmap());

						// Only after a SandboxView has been built is the bitmap held by
						// FilterTools released before a new filter is made.
						if (sandboxReady) {
							try {
								final Bitmap cached = FilterTools.filterBitmap;
								if (cached != null && !cached.isRecycled()) {
									cached.recycle();
									FilterTools.filterBitmap = null;
									System.gc();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Loads the filter at position 24 of FilterTools; the preset chosen above
						// is not passed in.
						loadFilter(24);

						try {
							// On NullPointerException or OutOfMemoryError the GPUImage is handed
							// the original bitmap. Other exceptions are swallowed and the preview
							// stays as it was.
							setCurrentBitmap(getGpuImage().getBitmapWithFilterApplied(getCurrentBitmap()));
							if (isSandboxMode()) {
								getImageFrame().removeAllViews();
								SandboxView sandBox = new SandboxView(ShapesActivity.this, getCurrentBitmap());
								getImageFrame().addView(sandBox);
								sandboxReady = true;
							} else {
								getPreviewImage().setImageBitmap(getCurrentBitmap());
							}
						} catch (NullPointerException e) {
							getGpuImage().setImage(getOriginalBitmap());
						} catch (OutOfMemoryError e) {
							getGpuImage().setImage(getOriginalBitmap());
							System.gc();
						} catch (Exception e) {

						}
					}
				}
			});
		}
	}

	/**
	 * Fills the shape gallery; each thumbnail's view id is its index into shapeImages.
	 */
	public final void populateFacetuneGallery() {
		for (int i = 0; i < facetuneImages.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.gallery_images, null);
			final ImageView thumb = (ImageView) view.findViewById(R.id.gallery_img);
			thumb.setId(i);
			thumb.setImageResource(facetuneImages[i]);
			thumb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			facetuneGallery.addView(view);

			thumb.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {

					// Tapping the shape already shown does nothing.
					if (getBaseImageRes() != shapeImages[thumb.getId()]) {
						setBaseImageRes(shapeImages[thumb.getId()]);
						// After a color has been picked, every new shape is drawn in that color
						// instead of its own colors.
						if (isColorPicked()) {

							applyColorFilter(getSelectedColor());
						} else
							getBackgroundFrame().setBackgroundResource(getBaseImageRes());
						// Runs on both branches so the frame redraws with the new background.
						getBackgroundFrame().invalidate();
					}
				}
			});
		}
	}

	/**
	 * Handles both the return from Photoshare and request code 15, which reloads the image from an
	 * imagePath extra.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The interstitial requested in openShare is shown only if it finished loading while the
		// share screen was open.
		if (requestCode == shareRequestCode) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		} else if (requestCode == 15) {
			// The old original is recycled before the new file is decoded, so only one full-size
			// original is kept in memory.
			if (resultCode == Activity.RESULT_OK) {
				if (originalBitmap != null && !originalBitmap.isRecycled()) {
					originalBitmap.recycle();
					originalBitmap = null;
					System.gc();
				}
				originalBitmap = BitmapFactory.decodeFile(data.getStringExtra("imagePath"));
				// The new image starts unfiltered until a preset is tapped again.
				currentBitmap = originalBitmap;

				// Refreshes whichever view is active: a new SandboxView while in shapes mode, or
				// the plain preview otherwise.
				if (sandboxMode) {
					shapeScreen.setVisibility(View.VISIBLE);
					imageFrame.removeAllViews();
					SandboxView sandbox = new SandboxView(ShapesActivity.this, currentBitmap);
					imageFrame.addView(sandbox);
					sandboxReady = true;
				} else
					previewImage.setImageBitmap(currentBitmap);
			}
		}
	}

	/**
	 * While the ad popup is open, Back closes it and requests a fresh ad instead of leaving the
	 * screen.
	 */
	@Override public void onBackPressed() {
		if (getAdContainer().getVisibility() == View.VISIBLE) {
			refreshAd();
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
			popupShowing = false;
		} else {
			super.onBackPressed();
		}
	}

	// facetune shape methods for sharing and other methods

	@Override public void onClick(View view) {
		// While the ad popup is open, every button handled here is ignored, the popup button
		// included.
		if (popupShowing) { return; }
		switch (view.getId()) {

			case R.id.facetune_share:
				// The share tab is highlighted even when the tap is then ignored as a repeat.
				highlightShareTab();
				if (shareLocked)
					return;
				else
					shareLocked = true;
				// Clears the lock after 1000 ms; a second tap within that second returns early.
				view.postDelayed(new Runnable() {
					@Override public void run() {
						setShareLocked(false);
					}
				}, 1000);
				if (useShapeCache)
					captureDrawingCache();
				// In shapes mode the saved image is the screen snapshot with background and
				// picture together; otherwise it is the filtered bitmap alone.
				Bitmap toSave = useShapeCache ? cachedBitmap : currentBitmap;
				imagePath = saveBitmap(toSave, AppConstants.rootDir);
				openShare(imagePath);
				break;

			case R.id.facetune_edit:
				highlightEditTab();
				// Once shapes mode has been entered, the edit tab keeps showing the shape screen
				// with the vintage gallery, and sharing still saves the snapshot.
				if (sandboxMode) {
					useShapeCache = true;

					colorButton.setVisibility(View.GONE);
					shapeScreen.setVisibility(View.VISIBLE);
					facetuneGallery.setVisibility(View.GONE);
					scrollLayout.setVisibility(View.VISIBLE);
					vintageGallery.setVisibility(View.VISIBLE);
					previewImage.setVisibility(View.GONE);

				} else {
					useShapeCache = false;

					colorButton.setVisibility(View.GONE);
					shapeScreen.setVisibility(View.GONE);
					facetuneGallery.setVisibility(View.GONE);
					scrollLayout.setVisibility(View.VISIBLE);
					vintageGallery.setVisibility(View.VISIBLE);
					previewImage.setVisibility(View.VISIBLE);
				}
				break;

			// Rebuilds the SandboxView from currentBitmap so any preset applied on the edit tab
			// shows in the shape screen.
			case R.id.shapesEdit:
				highlightShapesTab();
				if (currentBitmap != null) {
					imageFrame.removeAllViews();
					SandboxView sandbox = new SandboxView(ShapesActivity.this, currentBitmap);
					imageFrame.addView(sandbox);
				}
				useShapeCache = true;
				// Nothing here sets sandboxMode back to false, so after the first visit to this
				// tab the editing views stay in shapes mode.
				sandboxMode = true;
				colorButton.setVisibility(View.VISIBLE);
				shapeScreen.setVisibility(View.VISIBLE);
				scrollLayout.setVisibility(View.VISIBLE);
				facetuneGallery.setVisibility(View.VISIBLE);
				vintageGallery.setVisibility(View.GONE);
				previewImage.setVisibility(View.GONE);

				break;
			case R.id.factune_shapes_color:
				showColorPicker();
				break;
			case R.id.popupButton:
				// Stops the pulse and disables the button so the popup can only be opened once per
				// loaded ad.
				popupButton.clearAnimation();
				scaleAnimation.cancel();
				scaleAnimation.reset();
				popupButton.setVisibility(View.INVISIBLE);
				popupButton.setEnabled(false);
				getAdContainer().setVisibility(View.VISIBLE);
				popupShowing = true;

				if (getAdContainer().getVisibility() == View.VISIBLE) {
					// If no ad has loaded yet, the container is shown empty and Back or a new ad
					// is needed to close it.
					if (adLoaded) {
						UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
						populateNativeAd(ShapesActivity.this.nativeAd, adView);
						adContainer.removeAllViews();
						adContainer.addView(adView);
					}
				}
				break;
		}
	}

	/**
	 * Binds the native ad's headline, body, call to action and icon to the views of the ad_unified
	 * layout, then registers the ad with the view.
	 */
	public void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});
		final int screenHeight = getResources().getDisplayMetrics().heightPixels;
		MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams params = mediaView.getLayoutParams();
		// The media view takes a third of the screen height; on a 1920 px tall screen that is 640
		// px.
		params.height = (int) (screenHeight / 3f);

		mediaView.setLayoutParams(params);
		adView.setMediaView(mediaView);
		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
		// Closing the popup empties and hides the container, allows clicks again and starts
		// loading the next ad.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
				popupShowing = false;
				refreshAd();
			}
		});
		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		// Hides the icon view when the ad has no icon, so no empty space is left for it.
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

			adView.getIconView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeAd);
	}

	/**
	 * Writes the bitmap as a PNG into savePath, creating the directory if needed, and stores and
	 * returns the file path in imagePath.
	 */
	public String saveBitmap(Bitmap bmp, String savePath) {
		File dir = new File(savePath);
		if (!dir.exists())
			dir.mkdirs();

		try {

			// Names the file after the current time in whole seconds; 12345678 ms gives
			// "12345.png", so two saves in the same second use the same name.
			imagePath = dir + "/" + System.currentTimeMillis() / 1000 + ".png";
			File file = new File(imagePath);

			// An existing file of that name is deleted and created again, so a second save within
			// one second overwrites the first.
			if (!file.exists()) {
				try {
					file.createNewFile();

				} catch (IOException e) {

					e.printStackTrace();
				}
			} else {
				file.delete();
				try {
					file.createNewFile();

				} catch (IOException e) {

					e.printStackTrace();
				}
			}

			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			try {
				// PNG is lossless, so the quality value of 100 has no effect on the output. A null
				// bitmap skips writing and the empty file is deleted, so openShare asks to try again.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			} catch (NullPointerException e) {
				file.delete();
			} finally {
				bos.close();
			}

			// Asks the media scanner to index the new file so it shows up in galleries; the
			// completion callback does nothing.
			MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return imagePath;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shapes_activity);
		// Must be set before initLayouts, since loadNativeAd and isNetworkAvailable read this
		// field.
		context = this;
		baseImageRes = R.drawable.genda;
		// selectedPreset is static and would otherwise keep the previous instance's choice.
		selectedPreset = -1;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		initLayouts();
		imagePath = getIntent().getStringExtra("imagePath");

		// Decodes the image named by the intent's imagePath extra; an unreadable or missing file
		// gives null and the activity closes below.
		originalBitmap = BitmapFactory.decodeFile(imagePath);
		gpuImage = new GPUImage(this);
		currentBitmap = originalBitmap;

		parentLayout = (RelativeLayout) findViewById(R.id.facetuneshapeparentLayout);

		backgroundFrame = (FrameLayout) findViewById(R.id.facetuneshapes_background);
		colorButton = (ImageView) findViewById(R.id.factune_shapes_color);
		shapeScreen = (RelativeLayout) findViewById(R.id.facetune_shape_screen);
		imageFrame = (FrameLayout) findViewById(R.id.facetuneimg_frame);
		facetuneGallery = (LinearLayout) findViewById(R.id.factuneshapeslayout);
		vintageGallery = (LinearLayout) findViewById(R.id.vintage_gallery);
		shapesTitle = (TextView) findViewById(R.id.txt_shapesEdit);
		editShareTitle = (TextView) findViewById(R.id.txt_editShare);

		scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		scrollLayout.setVisibility(View.GONE);

		findViewById(R.id.facetune_share).setOnClickListener(this);

		findViewById(R.id.facetune_edit).setOnClickListener(this);
		findViewById(R.id.shapesEdit).setOnClickListener(this);
		previewImage = (ImageView) findViewById(R.id.previewImage);
		previewImage.setImageBitmap(originalBitmap);
		shapeScreen.setVisibility(View.GONE);
		initTabs();
		adRequest = new AdRequest.Builder().build();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AppConstants.adUnitIdSecondary);

		Typeface tf = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
		shapesTitle.setTypeface(tf);
		editShareTitle.setTypeface(tf);

		colorButton.setOnClickListener(this);

		populateFacetuneGallery();
		populateVintageGallery();
		// Sets the shape screen's height to the screen width and centers it; on a 1080 px wide
		// screen the area is 1080 px tall.
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) shapeScreen.getLayoutParams();
		relativeParams.height = metrics.widthPixels;
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		shapeScreen.setLayoutParams(relativeParams);

		// Without a decodable image the screen shows a message and closes instead of staying open
		// with nothing to edit.
		if (originalBitmap != null) {
			SandboxView sandbox = new SandboxView(ShapesActivity.this, currentBitmap);
			imageFrame.addView(sandbox);
		} else {
			this.showToast("unsupported image file");
			finish();
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Destroys the native ad and recycles the bitmaps this activity decoded or created.
		if (nativeAd != null) nativeAd.destroy();

		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
			System.gc();
		}

		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
			System.gc();
		}
		if (editedBitmap != null && !editedBitmap.isRecycled()) {
			editedBitmap.recycle();
			editedBitmap = null;
			System.gc();
		}

	}

	public void setCurrentFilter(GPUImageFilter filter) {
		// Accepts any non-null filter, and null only while no filter is held yet. Once a filter is
		// set, passing null is ignored, so the GPUImage keeps its last filter.
		if (this.currentFilter == null || filter != null) {
			this.currentFilter = filter;
			gpuImage.setFilter(filter);
			// The adjuster is built from the field just assigned, so it always matches what the
			// GPUImage received.
			new FilterTools.FilterAdjuster(this.currentFilter);
		}
	}

	public void loadFilter(int position) {
		// The callback stores the chosen filter on the shared GPUImage and asks it to render
		// again.
		FilterTools.chooseFilter(position, this, new FilterTools.OnFilterChosenListener() {

			@Override public void onFilterChosen(GPUImageFilter filter) {
				setCurrentFilter(filter);
				gpuImage.requestRender();
			}
		});
	}


//### facetune shape methods ###

	public final void applyColorFilter(int color) {
		// The old background bitmap is kept until the new one is set on the frame, so the frame
		// never draws a recycled bitmap.
		Bitmap prevBitmap = editedBitmap;
		try {
			// LightingColorFilter multiplies each pixel's RGB by the first value and adds the
			// second, keeping alpha; with 0 every visible pixel takes the picked color, e.g.
			// 0xFF00FF00 fills the shape solid green and leaves its transparent areas clear.
			LightingColorFilter lighting = new LightingColorFilter(0, color);

			Paint paint = new Paint();
			paint.setColorFilter(lighting);

			// Decodes the shape again every time so colors never build up, and copies it to a
			// mutable ARGB_8888 bitmap because a Canvas can only draw into a mutable bitmap.
			editedBitmap = BitmapFactory.decodeResource(getResources(), baseImageRes).copy(Bitmap.Config.ARGB_8888, true);

			Canvas canvas = new Canvas(editedBitmap);
			canvas.drawBitmap(editedBitmap, 0, 0, paint);

			backgroundFrame.setBackgroundDrawable(new BitmapDrawable(editedBitmap));
			if (prevBitmap != null && !prevBitmap.isRecycled()) {
				prevBitmap.recycle();
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//custom toast

	public final void showToast(String msg) {
		// Cancels any toast still showing, so fast repeated messages replace each other instead of
		// queuing.
		if (toast != null) toast.cancel();
		toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	//hightlights icon on different tabs having similar code

	public final void highlightShapesTab() {
		// Each highlight method gives one tab the active color and the other two the inactive
		// color.
		shapesIcon.setColorFilter(activeColor);
		shapesLabel.setTextColor(activeColor);

		editIcon.setColorFilter(inactiveColor);
		editLabel.setTextColor(inactiveColor);

		shareIcon.setColorFilter(inactiveColor);
		shareLabel.setTextColor(inactiveColor);
	}

	public final void highlightEditTab() {
		shapesIcon.setColorFilter(inactiveColor);
		shapesLabel.setTextColor(inactiveColor);

		editIcon.setColorFilter(activeColor);
		editLabel.setTextColor(activeColor);

		shareIcon.setColorFilter(inactiveColor);
		shareLabel.setTextColor(inactiveColor);
	}

	public final void highlightShareTab() {
		shapesIcon.setColorFilter(inactiveColor);
		shapesLabel.setTextColor(inactiveColor);

		editIcon.setColorFilter(inactiveColor);
		editLabel.setTextColor(inactiveColor);

		shareIcon.setColorFilter(activeColor);
		shareLabel.setTextColor(activeColor);
	}

	//### util getters setters and flags ###//

	public FrameLayout getBackgroundFrame() {
		return backgroundFrame;
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	public int getBaseImageRes() {
		return baseImageRes;
	}

	public void setBaseImageRes(int baseImageRes) {
		this.baseImageRes = baseImageRes;
	}

	public boolean isColorPicked() {
		return colorPicked;
	}

	public LinearLayout getAdContainer() {
		return adContainer;
	}

	/**
	 * The popup button, shown and pulsed when an ad loads.
	 */
	public LinearLayout getAdButton() {
		return popupButton;
	}

	public void setNativeAd(UnifiedNativeAd nativeAd) {
		// Destroys the ad being replaced, so at most one native ad is held at a time.
		if (this.nativeAd != null) this.nativeAd.destroy();
		this.nativeAd = nativeAd;
	}

	private void refreshAd() {

		// Any new load replaces the stored ad through setNativeAd.
		this.loadNativeAd();
	}

	public final void openShare(String path) {
		File shareFile = new File(path);
		if (shareFile.exists()) {
			// Requests the interstitial before launching Photoshare, so it can load while sharing
			// and be shown in onActivityResult.
			interstitialAd.loadAd(adRequest);
			Uri uri = Uri.fromFile(shareFile);
			Intent shareIntent = new Intent(this, Photoshare.class);
			shareIntent.setData(uri);
			// Photoshare also receives its own native ad unit id through this extra.
			shareIntent.putExtra("NativeAdId", AppConstants.nativeAdId);
			startActivityForResult(shareIntent, shareRequestCode);
		} else {

			this.showToast("Please try again.");
		}
	}

	public boolean isSandboxMode() {
		return sandboxMode;
	}

	public ImageView getPreviewImage() {
		return previewImage;
	}

	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	/**
	 * Vintage presets first set this to the original bitmap, then to the filtered result.
	 */
	public void setCurrentBitmap(Bitmap currentBitmap) {
		this.currentBitmap = currentBitmap;
	}

	public Bitmap getOriginalBitmap() {
		return originalBitmap;
	}

	public FrameLayout getImageFrame() {
		return imageFrame;
	}

	public GPUImage getGpuImage() {
		return gpuImage;
	}

	/**
	 * Called from the delayed runnable in onClick to allow sharing again.
	 */
	public void setShareLocked(boolean shareLocked) {
		this.shareLocked = shareLocked;
	}
}
