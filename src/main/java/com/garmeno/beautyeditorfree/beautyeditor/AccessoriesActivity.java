/*
 * Loads the picture named by the "imagePath" extra, finds face landmarks with dlib on a background
 * task, and lets the user place accessory stickers over the face. Each category tab picks a
 * drawable set and calls a layout method. That method turns the detected eye points or face box
 * into stickerX/Y/Width/Height, which the gallery item click then uses to build a StickerImageView
 * inside stickersView. Saving takes a snapshot of stickersView into resultBitmap. Done also writes
 * that bitmap to a PNG and opens the share screen; an interstitial is shown when the share screen
 * returns. The layout methods need FaceDetectTask to have filled the eye lists and faceBounds
 * first. A native-ad popup, toggled by popupOpen, blocks every other click while it is open.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautylib.StickerImageView;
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
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import app.beauty.image.AppConstants;
import app.beauty.image.BitmapUtils;
import app.beauty.image.ColorSwatchAdapter;
import app.beauty.image.FaceLandmarks;
import app.beauty.image.FacePoint;
import app.beauty.image.GalleryAdapter;
import app.beauty.image.RecyclerItemClickListener;
import app.lanvitec.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AccessoriesActivity extends Activity implements OnClickListener {
	public ImageView sourceImageView;
	public Bitmap sourceBitmap;
	/**
	 * Set to sourceBitmap in onCreate and replaced by each commitResult; saveTempImage writes
	 * whichever bitmap it holds at that time.
	 */
	public Bitmap resultBitmap = null;
	public GalleryAdapter galleryAdapter;
	public RecyclerView stickersRecycler;
	public FrameLayout stickersView;
	/**
	 * Full-size drawables for the current category, indexed by the gallery position, so they must
	 * line up one-to-one with the thumbnail array given to the adapter.
	 */
	public int[] stickerDrawables;
	public StickerImageView currentSticker;
	/**
	 * Used as the request code for the share activity; onActivityResult also accepts it as a
	 * result code.
	 */
	public int shareRequestCode = 700;
	public LinearLayout gogglesLayout, hairLayout, crownLayout, necklaceLayout,
			hairbandLayout, accessoriesDoneLayout, earLayout,hairColorLayout,hairPatternLayout,saveStickerLayout,closeStickerLayout;
	public ImageView gogglesImage, hairImage, hairbandImage, crownImage,
			necklaceImage, earImage;
	public TextView gogglesText, hairText, hairbandText, crownText,
			necklaceText, accessoriesText, earText,hairColorText,patternText;
	public RelativeLayout bottomLayout,accessoriesRelative;
	public HorizontalScrollView stickerScrollView;
	public LinearLayout popupButton;
	public LinearLayout adContainer;
	public LinearLayout colorPatternLayout;
	public Bitmap stickerBitmap = null;
	public int activeColor, inactiveColor;
	public boolean nativeAdLoaded;
	/**
	 * Static: holds left, top, right, bottom of the last detected face and is replaced in onCreate
	 * before detection starts.
	 */
	public static int[] faceCoords;
	public Context context;
	/**
	 * Static list that detection adds to. onCreate replaces it with a new list so points from an
	 * earlier run are not mixed in.
	 */
	public static List<FacePoint> facePoints;
	public List<FacePoint> rightEyePoints = new ArrayList<FacePoint>();
	public List<FacePoint> leftEyePoints = new ArrayList<FacePoint>();
	public List<FacePoint> rightEyeOutline = new ArrayList<FacePoint>();
	public List<FacePoint> leftEyeOutline = new ArrayList<FacePoint>();
	public String detectorPath;
	public Rect faceBounds;
	public int leftEarX, leftEarY, rightEarX, rightEarY;
	public Animation popupAnimation;
	public ImageView popUpImage;
	public InterstitialAd interstitialAd;
	public AdRequest adRequest;
	public ColorSwatchAdapter colorAdapter;
	/**
	 * Placement computed by the layout methods and read by the gallery item click. Every layout
	 * method resets the rotation to 0.
	 */
	public int initialRotation, stickerX, stickerY, stickerWidth, stickerHeight;
	public UnifiedNativeAd nativeAd;
	/**
	 * Boxed flags: hairPatternActive marks that hair patterns are on show, and hairPatternSelected
	 * records that a hair sticker was added, which the color tab requires.
	 */
	public Boolean hairPatternActive,hairPatternSelected=false;
	/**
	 * Static, so showToast can cancel the message still on screen before it shows the next one.
	 */
	public static Toast toast;
	/**
	 * True while the native-ad popup is open; onClick and the gallery item click return at once
	 * while it is set.
	 */
	public boolean popupOpen;

	/**
	 * In ear mode one gallery tap adds two stickers at the ear positions instead of one sticker at
	 * stickerX/stickerY.
	 */
	public boolean earMode = false;
	public static Rect faceRect;
	/**
	 * When false, gallery taps recolor currentSticker instead of adding a sticker; only the hair
	 * color tab clears it.
	 */
	public boolean addingNewSticker = true;
	/**
	 * Debounce for the done button, cleared 1000 ms after a press.
	 */
	public boolean doneInProgress=false;

    /**
     * Scales the drawable to exactly width by height on a new ARGB_8888 bitmap;
     * Bitmap.createBitmap throws if either size is 0 or less.
     */
    public Bitmap drawableToBitmap (Drawable drawable, int width, int height) {
             Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
             Canvas canvas = new Canvas(bitmap);
             drawable.setBounds(0, 0, width, height);
             drawable.draw(canvas);

             return bitmap;
    } 
	/**
	 * Each highlight method gives its own icon and label activeColor and gives the other five
	 * categories inactiveColor.
	 */
	public final void highlightEar() {
		gogglesImage.setColorFilter(inactiveColor);
		necklaceImage.setColorFilter(inactiveColor);
		crownImage.setColorFilter(inactiveColor);
		hairImage.setColorFilter(inactiveColor);
		hairbandImage.setColorFilter(inactiveColor);
		earImage.setColorFilter(activeColor);

		earText.setTextColor(activeColor);
		hairbandText.setTextColor(inactiveColor);
		gogglesText.setTextColor(inactiveColor);
		necklaceText.setTextColor(inactiveColor);
		crownText.setTextColor(inactiveColor);
		hairText.setTextColor(inactiveColor);
	}

	/**
	 * Binds the native ad's headline, body, call to action and icon into the inflated ad view. The
	 * media view is given a third of the screen height, so 1920 px gives 640 px. setNativeAd is
	 * called last, after all asset views are registered.
	 */
	public void populateAdView(UnifiedNativeAd unifiedNativeAd,
			UnifiedNativeAdView adView) {
		unifiedNativeAd.getVideoController().setVideoLifecycleCallbacks(
				new VideoController.VideoLifecycleCallbacks() {
					public void onVideoEnd() {
						super.onVideoEnd();
					}
				});
		int height = context.getResources().getDisplayMetrics().heightPixels;
		MediaView mediaView = (MediaView) adView
				.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
		layoutParams.height = (int) (height / 3.0f);
		mediaView.setLayoutParams(layoutParams);

		adView.setMediaView(mediaView);
		adView.setHeadlineView(adView
				.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		// Closing the popup empties and hides the container, unblocks clicks, and requests a fresh
		// ad for the next popup.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
				popupOpen = false;
				loadNativeAd();
			}
		});

		((TextView) adView.getHeadlineView()).setText(unifiedNativeAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(unifiedNativeAd
				.getCallToAction());

		// The icon is optional in a native ad, so its view is hidden when none was supplied.
		if (unifiedNativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd
					.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		adView.setNativeAd(unifiedNativeAd);
	}

	/**
	 * Requests the interstitial before opening the share screen so that it may be loaded by the
	 * time onActivityResult tries to show it. If the file is missing, only a toast is shown.
	 */
	public final void shareImage(String outputImagePath) {

		File outputImage = new File(outputImagePath);
		if (outputImage.exists()) {
			interstitialAd.loadAd(adRequest);
			Uri uri = Uri.fromFile(outputImage);
			Intent shareIntent = new Intent(this, Photoshare.class);
			shareIntent.setData(uri);
			shareIntent.putExtra("NativeAdId", AppConstants.adUnitIdSecondary);
			startActivityForResult(shareIntent, shareRequestCode);
		} else {
			showToast("Please try again.");
		}
	}

	public final void highlightGoggles() {
		gogglesImage.setColorFilter(activeColor);
		earImage.setColorFilter(inactiveColor);
		hairImage.setColorFilter(inactiveColor);
		crownImage.setColorFilter(inactiveColor);
		hairbandImage.setColorFilter(inactiveColor);
		necklaceImage.setColorFilter(inactiveColor);

		earText.setTextColor(inactiveColor);
		hairbandText.setTextColor(inactiveColor);
		gogglesText.setTextColor(activeColor);
		necklaceText.setTextColor(inactiveColor);
		crownText.setTextColor(inactiveColor);
		hairText.setTextColor(inactiveColor);
	}

	public final void showToast(String message) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	public final void highlightHair() {
		gogglesImage.setColorFilter(inactiveColor);
		earImage.setColorFilter(inactiveColor);
		hairImage.setColorFilter(activeColor);
		crownImage.setColorFilter(inactiveColor);
		hairbandImage.setColorFilter(inactiveColor);
		necklaceImage.setColorFilter(inactiveColor);

		earText.setTextColor(inactiveColor);
		gogglesText.setTextColor(inactiveColor);
		hairbandText.setTextColor(inactiveColor);
		necklaceText.setTextColor(inactiveColor);
		crownText.setTextColor(inactiveColor);
		hairText.setTextColor(activeColor);
	}
	
	/**
	 * The hair sub-tabs only swap label colors; their icons are not tinted.
	 */
	public final void highlightHairColorTab() {
		hairColorText.setTextColor(activeColor);
		patternText.setTextColor(inactiveColor);
	}
	
	public final void highlightPatternTab() {
		hairColorText.setTextColor(inactiveColor);
		patternText.setTextColor(activeColor);
	}
	

	public final void highlightHairband() {
		gogglesImage.setColorFilter(inactiveColor);
		earImage.setColorFilter(inactiveColor);
		hairImage.setColorFilter(inactiveColor);
		crownImage.setColorFilter(inactiveColor);
		hairbandImage.setColorFilter(activeColor);
		necklaceImage.setColorFilter(inactiveColor);

		earText.setTextColor(inactiveColor);
		gogglesText.setTextColor(inactiveColor);
		hairbandText.setTextColor(activeColor);
		necklaceText.setTextColor(inactiveColor);
		crownText.setTextColor(inactiveColor);
		hairText.setTextColor(inactiveColor);
	}

	public final void highlightNecklace() {
		gogglesImage.setColorFilter(inactiveColor);
		earImage.setColorFilter(inactiveColor);
		hairImage.setColorFilter(inactiveColor);
		crownImage.setColorFilter(inactiveColor);
		hairbandImage.setColorFilter(inactiveColor);
		necklaceImage.setColorFilter(activeColor);

		earText.setTextColor(inactiveColor);
		gogglesText.setTextColor(inactiveColor);
		hairbandText.setTextColor(inactiveColor);
		necklaceText.setTextColor(activeColor);
		crownText.setTextColor(inactiveColor);
		hairText.setTextColor(inactiveColor);
	}

	public final void highlightCrown() {
		gogglesImage.setColorFilter(inactiveColor);
		earImage.setColorFilter(inactiveColor);
		hairImage.setColorFilter(inactiveColor);
		crownImage.setColorFilter(activeColor);
		hairbandImage.setColorFilter(inactiveColor);
		necklaceImage.setColorFilter(inactiveColor);

		earText.setTextColor(inactiveColor);
		gogglesText.setTextColor(inactiveColor);
		hairbandText.setTextColor(inactiveColor);
		necklaceText.setTextColor(inactiveColor);
		crownText.setTextColor(activeColor);
		hairText.setTextColor(inactiveColor);
	}

	/**
	 * Sets up the ad popup. The popup is hidden and its button stays hidden until loadNativeAd
	 * reports an ad.
	 */
	public final void initAds() {
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		popupButton = (LinearLayout) findViewById(R.id.popupButton);
		adContainer = (LinearLayout) findViewById(R.id.layoutContainer);
		popupAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.scale);
		popUpImage = (ImageView) findViewById(R.id.popUpImageView);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Bitmap doneIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.done);
		// Both sides come from the icon width, so the popup image is square: a 50 px wide icon
		// gives a 60 by 60 view.
		int width = (int) (doneIcon.getWidth() * 1.2f);
		int height = (int) (doneIcon.getWidth() * 1.2f);
		lp.width = width;
		lp.height = height;
		popUpImage.setLayoutParams(lp);
		adContainer.setVisibility(View.INVISIBLE);

		popupButton.setOnClickListener(this);
		// Repeats forever once started in the ad-loaded callback; the popupButton click stops it.
		popupAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAd();
	}

	/**
	 * Streams the raw model to detectorPath in 4 KB chunks. On failure the partial file is
	 * deleted, so the next run copies it again.
	 */
	public final void copyLandmarkModel() {
		InputStream in = getResources().openRawResource(
				R.raw.shape_predictor_68_face_landmarks);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(detectorPath);

			byte[] buff = new byte[4096];
			int read = 0;
			// Ends when read returns -1 at end of stream; each write copies only the bytes read,
			// so the last short chunk is not padded.
			while ((read = in.read(buff)) > 0) {
				fos.write(buff, 0, read);
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(detectorPath).delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only StickerImageView children are touched, so any other child of the frame is left alone.
	 */
	public void deselectStickers() {
		int childCount = stickersView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = stickersView.getChildAt(i);
			if (child instanceof StickerImageView) {
				((StickerImageView) child).deselect();
			}
		}
	}

	/**
	 * Earring size comes from the vertical gap between outline points 0 and 1 of rightEyeOutline,
	 * with width 5/7 of that height. Example: y values of 300 and 200 give a height of 100 and a
	 * width of 71. The left ear position is then x1 minus 35 and y1 minus 28 (100 / 3.5 = 28.57,
	 * truncated). It sets the four ear fields, not stickerX/stickerY.
	 */
	public final void layoutEarStickers() {
		initialRotation = 0;
		stickerHeight = (int) (rightEyeOutline.get(0).getPoint().y - rightEyeOutline.get(1)
				.getPoint().y);
		stickerWidth = (int) (5.0f / 7.0f * stickerHeight);

		leftEarX = (int) (rightEyeOutline.get(1).getPoint().x - stickerWidth / 2);
		leftEarY = (int) ((int) rightEyeOutline.get(1).getPoint().y - stickerHeight / 3.5f);

		rightEarX = (int) (leftEyeOutline.get(1).getPoint().x - stickerWidth / 2);
		// This side divides as integers: 100 / 3 gives 33.
		rightEarY = (int) leftEyeOutline.get(1).getPoint().y - stickerHeight / 3;

	}

	/**
	 * Centers goggles between rightEyePoints[3] and leftEyePoints[0], sized by the x distance
	 * between the two outlines' point 1. Example: inner x values of 200 and 280 give a center of
	 * 240; outline x values of 120 and 360 give a width of 240 and a height of 120. That puts the
	 * sticker at x 120 and 60 px above rightEyePoints[0].y.
	 */
	public final void layoutGoggles() {
		initialRotation = 0;
		final float rightEyeInnerX = rightEyePoints.get(3).getPoint().x;
		final float leftEyeInnerX = leftEyePoints.get(0).getPoint().x;
		final float centerX = (rightEyeInnerX + leftEyeInnerX) / 2;
		stickerHeight = (int) (rightEyePoints.get(5).getPoint().y - rightEyePoints.get(1)
				.getPoint().y);
		stickerWidth = (int) (leftEyeOutline.get(1).getPoint().x - rightEyeOutline
				.get(1).getPoint().x);
		// Height is always half the width, replacing the value computed just above.
		stickerHeight = stickerWidth / 2;
		stickerX = (int) (centerX - stickerWidth / 2);
		stickerY = (int) (rightEyePoints.get(0).getPoint().y - stickerHeight / 2);
	}

	/**
	 * The necklace uses the same span as the goggles, with height = width * 7 / 5 in integers. A
	 * width of 240 gives 336. The top edge sits 336 / 2.5 = 134 px below outline point 1 of the
	 * right eye, and the left edge is at that point's x.
	 */
	public final void layoutNecklace() {
		initialRotation = 0;
		float width = (leftEyeOutline.get(1).getPoint().x - rightEyeOutline.get(1)
				.getPoint().x);
		stickerHeight = (int) width * 7 / 5;
		stickerWidth = (int) width;
		stickerX = (int) (rightEyeOutline.get(1).getPoint().x);
		stickerY = (int) ((int) rightEyeOutline.get(1).getPoint().y + stickerHeight / 2.5f);
	}

	/**
	 * The hair sticker is a square twice the face width, centered on the face and raised by two
	 * thirds of the face height. Example: left 100, width 200, height 240 gives a size of 400, x =
	 * 100 + 100 - 200 = 0, and y = top - 160. Throws if faceBounds is still null, which onClick
	 * turns into a toast.
	 */
	public final void layoutHair() {
		initialRotation = 0;
		float width = faceBounds.width() * 2.0f;
		stickerWidth = (int) width;
		stickerHeight = (int) width;
		stickerX = faceBounds.left + faceBounds.width() / 2 - stickerWidth / 2;
		stickerY = (int) (faceBounds.top - faceBounds.height() / 1.5f);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches on either code, so the interstitial shows after any return from the share
		// screen. Nothing happens if the ad has not finished loading.
		if (requestCode == shareRequestCode || resultCode == shareRequestCode) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the popup is open, back closes it and requests a new ad instead of leaving the
		// activity.
		if (adContainer.getVisibility() == View.VISIBLE) {
			loadNativeAd();
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
			popupOpen = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (popupOpen) {
			return;
		}
		// Layout methods throw when detection left the eye lists empty or faceBounds null; the
		// catch below turns any such failure into a toast.
		try {
		switch (v.getId()) {

		// Each category case swaps the gallery to that category's thumbnails, keeps the matching
		// full drawables for the item click, computes placement, and shows the bottom panel in
		// place of the scroll strip.
		case R.id.gogglesLayout:
			hairPatternActive=false;
			colorPatternLayout.setVisibility(View.GONE);
			addingNewSticker = true;
			stickerDrawables = AppConstants.goggleDrawables;
			galleryAdapter = new GalleryAdapter(context,
					AppConstants.goggleThumbDrawables, true);
			stickersRecycler.setAdapter(galleryAdapter);
			highlightGoggles();
			layoutGoggles();
			earMode = false;
			bottomLayout.setVisibility(View.VISIBLE);
			stickerScrollView.setVisibility(View.INVISIBLE);
			break;

		case R.id.hairLayout:
			// Hair opens on the pattern tab with the color/pattern switch visible; the color tab
			// stays locked until a pattern is placed.
			highlightPatternTab();
			hairPatternActive=true;
			colorPatternLayout.setVisibility(View.VISIBLE);
			addingNewSticker = true;
			stickerDrawables = AppConstants.hairDrawables;
			galleryAdapter = new GalleryAdapter(context,
					AppConstants.hairThumbDrawables, true);
			stickersRecycler.setAdapter(galleryAdapter);
			highlightHair();
			layoutHair();
			earMode = false;
			bottomLayout.setVisibility(View.VISIBLE);
			stickerScrollView.setVisibility(View.INVISIBLE);
			break;

		case R.id.hairbandLayout:
			hairPatternActive=false;
			colorPatternLayout.setVisibility(View.GONE);
			addingNewSticker = true;
			stickerDrawables = AppConstants.bandDrawables;
			galleryAdapter = new GalleryAdapter(context,
					AppConstants.bandThumbDrawables, true);
			stickersRecycler.setAdapter(galleryAdapter);
			highlightHairband();
			// Hairbands reuse the crown placement above the face box.
			layoutCrown();
			earMode = false;
			bottomLayout.setVisibility(View.VISIBLE);
			stickerScrollView.setVisibility(View.INVISIBLE);
			break;

		case R.id.closeSticker:			
			hairPatternActive=false;
			hairPatternSelected=false;
			hideStickerBorders();
			bottomLayout.setVisibility(View.GONE);
			stickerScrollView.setVisibility(View.VISIBLE);
			// The sticker bitmap is let go when the panel closes. It is not recycled: stickers
			// already added keep drawing it.
			stickerBitmap = null;
			break;
		case R.id.saveSticker:
			hairPatternActive=false;
			hairPatternSelected=false;
			// Takes the snapshot without saving to a file or sharing.
			commitResult();
			bottomLayout.setVisibility(View.GONE);
			stickerScrollView.setVisibility(View.VISIBLE);
			stickerBitmap = null;
			break;
		case R.id.HairColorLayout:
			// Recoloring needs a hair sticker in currentSticker, which the add path records
			// through hairPatternSelected.
			if(hairPatternSelected){
				highlightHairColorTab();
				addingNewSticker=false;
			}else{
				showToast("select hair pattern first");
				return;
			}
			// After this the gallery lists skinToneColors, so a tap position indexes that array in
			// the recolor branch.
			colorAdapter = new ColorSwatchAdapter(
					context, BitmapUtils.skinToneColors, false);
			stickersRecycler.setAdapter(colorAdapter);
			break;
		case R.id.HairPatternLayout:
			highlightPatternTab();
			hairPatternActive=true;
			addingNewSticker=true;
			stickerDrawables = AppConstants.hairDrawables;
			galleryAdapter = new GalleryAdapter(context,
					AppConstants.hairThumbDrawables, true);
			stickersRecycler.setAdapter(galleryAdapter);
			break;	

		case R.id.accessoriesDone:
			// A second press within 1000 ms returns here without doing anything.
			if (doneInProgress) {
				return;
			} else {
				doneInProgress = true;
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						doneInProgress = false;
					}
				}, 1000);
			}
			hairPatternSelected=false;
			hairPatternActive=false;
			// Order matters: commitResult refreshes resultBitmap before saveTempImage writes it
			// and shareImage checks the file.
			commitResult();
			bottomLayout.setVisibility(View.GONE);
			stickerScrollView.setVisibility(View.VISIBLE);
			shareImage(saveTempImage());
			stickerBitmap = null;
			break;

		case R.id.crownLayout:
			hairPatternActive=false;
			colorPatternLayout.setVisibility(View.GONE);
			addingNewSticker = true;
			stickerDrawables = AppConstants.crownDrawables;
			galleryAdapter = new GalleryAdapter(context,
					AppConstants.crownThumbDrawables, true);
			stickersRecycler.setAdapter(galleryAdapter);
			highlightCrown();
			layoutCrown();
			earMode = false;
			bottomLayout.setVisibility(View.VISIBLE);
			stickerScrollView.setVisibility(View.INVISIBLE);
			break;

		case R.id.necklaceLayout:
			hairPatternActive=false;
			colorPatternLayout.setVisibility(View.GONE);
			addingNewSticker = true;
			stickerDrawables = AppConstants.necklaceDrawables;
			galleryAdapter = new GalleryAdapter(context,
					AppConstants.neckThumbDrawables, true);
			stickersRecycler.setAdapter(galleryAdapter);
			highlightNecklace();
			layoutNecklace();
			earMode = false;
			bottomLayout.setVisibility(View.VISIBLE);
			stickerScrollView.setVisibility(View.INVISIBLE);
			break;

		case R.id.earLayout:
			hairPatternActive=false;
			colorPatternLayout.setVisibility(View.GONE);
			addingNewSticker = true;
			stickerDrawables = AppConstants.earringDrawables;
			galleryAdapter = new GalleryAdapter(context,
					AppConstants.earringThumbDrawables, true);
			stickersRecycler.setAdapter(galleryAdapter);
			highlightEar();
			earMode = true;
			layoutEarStickers();
			bottomLayout.setVisibility(View.VISIBLE);
			stickerScrollView.setVisibility(View.INVISIBLE);
			break;

		case R.id.popupButton:
			popupButton.clearAnimation();
			popupAnimation.cancel();
			popupAnimation.reset();
			popupButton.setVisibility(View.INVISIBLE);
			popupButton.setEnabled(false);
			adContainer.setVisibility(View.VISIBLE);
			popupOpen = true;
			// The container is already visible here, so the ad view is filled in only when an ad
			// has been reported loaded; otherwise the popup opens empty.
			if (adContainer.getVisibility() == View.VISIBLE
					&& nativeAdLoaded) {
				UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
						.inflate(R.layout.ad_unified, null);
				populateAdView(nativeAd, adView);
				adContainer.removeAllViews();
				adContainer.setVisibility(View.VISIBLE);
				adContainer
						.setBackgroundResource(R.drawable.shape_roundedwhite);
				adContainer.addView(adView);
			}
			break;

		case R.id.expandLayout:
			hairPatternActive=false;
			bottomLayout.setVisibility(View.GONE);
			stickerScrollView.setVisibility(View.VISIBLE);
			break;

		// A tap on empty frame space clears every sticker's selection.
		case R.id.stickersView:
			deselectStickers();
			break;
		}
		} catch (Exception e) {
			showToast("Could not find face...");
		}
	}

	/**
	 * If decoding fails, the activity finishes before setContentView, so no view or ad setup runs.
	 * The static face fields are reset before FaceDetectTask starts, because the task writes into
	 * them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		BitmapLoader bitmapLoader = new BitmapLoader();

		String path = getIntent().getStringExtra("imagePath");

		try {
			// Passes the screen width to the loader along with the path; a null result is turned
			// into an exception so that it follows the same exit path as a decode error.
			sourceBitmap = bitmapLoader.decodeBitmap(path, dm.widthPixels);
			if (sourceBitmap == null) throw new IllegalArgumentException(path);
			resultBitmap = sourceBitmap;
		} catch (Exception e) {
			showToast("unsupported image file");
			finish();
			return;
		}

		setContentView(R.layout.activity_accessories);

		initAds();
		initViews();
		adRequest = new AdRequest.Builder().build();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AppConstants.adUnitIdPrimary);
		facePoints = new ArrayList<FacePoint>();
		faceCoords = new int[4];
		faceRect = new Rect();
		new FaceDetectTask().execute();

	}

	/**
	 * The crown is 1.2 times the face width and 17/40 of that tall, resting on the face top.
	 * Example: a face width of 200 gives 240 by 102, with x = left - 30 and y = top - 102. The
	 * sticker reaches 30 px past the left edge and 10 px past the right.
	 */
	public final void layoutCrown() {
		initialRotation = 0;
		stickerWidth = (int) (1.20f * faceBounds.width());
		stickerHeight = 17 * stickerWidth / 40;
		stickerX = (int) (faceBounds.left - stickerWidth / 8f);
		stickerY = faceBounds.top - stickerHeight;
	}

	public final void initViews() {
		stickersView = (FrameLayout) findViewById(R.id.stickersView);
		stickersView.setOnClickListener(this);

		sourceImageView = (ImageView) findViewById(R.id.sourceImageView);
		sourceImageView.setImageBitmap(sourceBitmap);

		// The sticker frame takes the bitmap's pixel size, so the landmark coordinates detected on
		// sourceBitmap can be used as sticker positions inside it.
		ViewGroup.LayoutParams lp = stickersView.getLayoutParams();
		lp.width = sourceBitmap.getWidth();
		lp.height = sourceBitmap.getHeight();
		stickersView.setLayoutParams(lp);

		activeColor = getResources().getColor(R.color.drawable_active);
		inactiveColor = getResources().getColor(R.color.drawable_deactive);

		hairColorLayout = (LinearLayout) findViewById(R.id.HairColorLayout);
		hairPatternLayout = (LinearLayout) findViewById(R.id.HairPatternLayout);
		colorPatternLayout = (LinearLayout) findViewById(R.id.ColorPatternLayout);
		gogglesLayout = (LinearLayout) findViewById(R.id.gogglesLayout);
		hairLayout = (LinearLayout) findViewById(R.id.hairLayout);
		crownLayout = (LinearLayout) findViewById(R.id.crownLayout);
		necklaceLayout = (LinearLayout) findViewById(R.id.necklaceLayout);
		hairbandLayout = (LinearLayout) findViewById(R.id.hairbandLayout);
		accessoriesDoneLayout = (LinearLayout) findViewById(R.id.accessoriesDone);
		earLayout = (LinearLayout) findViewById(R.id.earLayout);

		gogglesLayout.setOnClickListener(this);
		hairLayout.setOnClickListener(this);
		crownLayout.setOnClickListener(this);
		necklaceLayout.setOnClickListener(this);
		hairbandLayout.setOnClickListener(this);
		accessoriesDoneLayout.setOnClickListener(this);
		earLayout.setOnClickListener(this);
		hairColorLayout.setOnClickListener(this);
		hairPatternLayout.setOnClickListener(this);

		gogglesImage = (ImageView) findViewById(R.id.img_goggles);
		hairImage = (ImageView) findViewById(R.id.img_hair);
		hairbandImage = (ImageView) findViewById(R.id.img_hairband);
		crownImage = (ImageView) findViewById(R.id.img_crown);
		necklaceImage = (ImageView) findViewById(R.id.img_necklace);
		earImage = (ImageView) findViewById(R.id.img_ear);

		gogglesText = (TextView) findViewById(R.id.txt_goggles);
		hairText = (TextView) findViewById(R.id.txt_hair);
		hairbandText = (TextView) findViewById(R.id.txt_hairband);
		crownText = (TextView) findViewById(R.id.txt_crown);
		necklaceText = (TextView) findViewById(R.id.txt_necklace);
		accessoriesText = (TextView) findViewById(R.id.txt_Accessories);
		earText = (TextView) findViewById(R.id.txt_ear);
		hairColorText = (TextView) findViewById(R.id.haircolortext);
		patternText = (TextView) findViewById(R.id.patterntext);

		Typeface tf = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
		gogglesText.setTypeface(tf);
		hairText.setTypeface(tf);
		crownText.setTypeface(tf);
		necklaceText.setTypeface(tf);
		accessoriesText.setTypeface(tf);
		hairbandText.setTypeface(tf);
		earText.setTypeface(tf);
		hairColorText.setTypeface(tf);
		patternText.setTypeface(tf);
		LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(
				AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
		stickersRecycler = (RecyclerView) findViewById(R.id.stickersRecyclerView);
		stickersRecycler.setLayoutManager(horizontalLayoutManager);
		// Starts on the goggle set but passes the full drawables as thumbnails, unlike the tab
		// handlers, which pass the thumb arrays.
		stickerDrawables = AppConstants.goggleDrawables;
		galleryAdapter = new GalleryAdapter(context,
				stickerDrawables, true);
		stickersRecycler.setAdapter(galleryAdapter);
		stickersRecycler
				.addOnItemTouchListener(new RecyclerItemClickListener(context,
						new RecyclerItemClickListener.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								if (popupOpen) {
									return;
								}
								// One tap is handled in one of three ways: ear mode adds a pair of
								// earrings, add mode drops one sticker at the computed spot, and
								// color mode tints currentSticker.
								if (earMode) { // ear mode
									hairPatternSelected=false;
									hideStickerBorders();
									// Both earrings share one bitmap built at the size from
									// layoutEarStickers.
									stickerBitmap = drawableToBitmap(getResources().getDrawable(stickerDrawables[position]), stickerWidth, stickerHeight);
									StickerImageView leftEarSticker = new StickerImageView(context,
											leftEarX, leftEarY, stickerBitmap,
											initialRotation);
									StickerImageView rightEarSticker = new StickerImageView(context,
											rightEarX, rightEarY, stickerBitmap,
											initialRotation);
									leftEarSticker.setImageBitmap(stickerBitmap);
									rightEarSticker.setImageBitmap(stickerBitmap);
									stickersView.addView(leftEarSticker);
									stickersView.addView(rightEarSticker);
								} else if (addingNewSticker) { // add a new sticker
									// Copying hairPatternActive here is what later unlocks the
									// hair color tab for the sticker just added.
									hairPatternSelected=hairPatternActive;
									stickerBitmap = drawableToBitmap(getResources().getDrawable(stickerDrawables[position]), stickerWidth, stickerHeight);
									currentSticker = new StickerImageView(
											context, stickerX, stickerY,
											stickerBitmap, initialRotation);
									currentSticker.setImageBitmap(stickerBitmap);
									deselectStickers();
									hideStickerBorders();
									stickersView.addView(currentSticker);
								} else { // change color of current sticker
									// The tint source is taken from stickerBitmap, the last
									// rendered drawable, not from the sticker's current pixels, so
									// each recolor starts from the untinted image. It is one pixel
									// narrower and shorter than the sticker's bitmap.
									Bitmap result = Bitmap.createBitmap(
											stickerBitmap,
											0,
											0,
											currentSticker.getImageBitmap()
													.getWidth() - 1,
											currentSticker.getImageBitmap()
													.getHeight() - 1);
									Paint paint = new Paint();
									// LightingColorFilter multiplies each channel by the swatch
									// color and adds 1 to it.
									paint.setColorFilter(new LightingColorFilter(
											BitmapUtils.skinToneColors[position],1));
									currentSticker.setImageBitmap(result);
									Canvas canvas = new Canvas(result);
									canvas.drawBitmap(result, 0, 0, paint);
									hideStickerBorders();
								}
							}
						}));

		closeStickerLayout = (LinearLayout) findViewById(R.id.closeSticker);
		closeStickerLayout.setOnClickListener(this);
		saveStickerLayout = (LinearLayout) findViewById(R.id.saveSticker);
		saveStickerLayout.setOnClickListener(this);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		accessoriesRelative = (RelativeLayout) findViewById(R.id.accessoriesrelative);
		accessoriesRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectStickers();
			}
		});
		stickerScrollView = (HorizontalScrollView) findViewById(R.id.horizontalStickerScrollView);
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED; a missing service, a null array
	 * or any exception yields false.
	 */
	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] netInfo = connectivityManager
						.getAllNetworkInfo();
				if (netInfo != null) {
					for (int i = 0; i < netInfo.length; i++) {
						if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
							return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public final void loadNativeAd() {
		// With no connection, nothing is requested and the popup button stays hidden.
		if (isNetworkAvailable()) {
			AdLoader.Builder builder = new AdLoader.Builder(context,
					"ca-app-pub-0000000000000000/0000000000");

			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
				@Override
				public void onUnifiedNativeAdLoaded(
						UnifiedNativeAd unifiedNativeAd) {
					nativeAdLoaded = true;
					Bitmap bitmap = null;
					try {
						// An icon whose drawable is null leaves bitmap null. A missing icon, or a
						// drawable that is not a BitmapDrawable, falls back to the default ad
						// icon.
						if (unifiedNativeAd.getIcon() != null) {
							if (unifiedNativeAd.getIcon().getDrawable() != null) {
								bitmap = ((BitmapDrawable) unifiedNativeAd
										.getIcon().getDrawable()).getBitmap();
							}
						} else {
							bitmap = BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_action_ads);
						}
					} catch (Exception e) {
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_action_ads);
					}
					popUpImage.setImageBitmap(bitmap);
					nativeAd = unifiedNativeAd;
					popupButton.setVisibility(View.VISIBLE);
					popupButton.setEnabled(true);
					// The button is shown and starts pulsing only here, once an ad exists to open.
					popupButton.startAnimation(popupAnimation);
				}
			});
			VideoOptions videoOptions = new VideoOptions.Builder()
					.setStartMuted(true).build();

			NativeAdOptions adOptions = new NativeAdOptions.Builder()
					.setVideoOptions(videoOptions).build();

			builder.withNativeAdOptions(adOptions);
			AdLoader adLoader = builder.withAdListener(
					new AdListener() {
						@Override
						public void onAdFailedToLoad(int errorCode) {
							// A failed load retries at once, and keeps retrying for as long as
							// loads fail and the network check passes.
							loadNativeAd();
						}
					}).build();

			adLoader.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Shows a non-cancelable dialog, runs detection off the UI thread, and fills the eye lists and
	 * faceBounds that the layout methods read.
	 */
	public class FaceDetectTask extends AsyncTask<Void, Void, Void> {
		public AlertDialog progressDialog;

		public FaceDetectTask() {
			super();
			progressDialog = new SpotsDialog(context, R.style.DetectFace);
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				detectorPath = new File(getFilesDir().getAbsolutePath()
						+ "/shape_detector.dat").toString();
				// The model is copied out of raw resources only once; later runs reuse the file in
				// app storage.
				if (!new File(detectorPath).exists()) {
					copyLandmarkModel();
				}
				FaceDet faceDet = new FaceDet(detectorPath);
				List<VisionDetRet> results = faceDet.detect(sourceBitmap);
				// With several faces, faceCoords and faceRect keep the last face's box, while
				// facePoints collects the points of every face, numbered again from 0 for each
				// face.
				for (final VisionDetRet ret : results) {
					faceCoords[0] = ret.getLeft();
					faceCoords[1] = ret.getTop();
					faceCoords[2] = ret.getRight();
					faceCoords[3] = ret.getBottom();
					faceRect.left = faceCoords[0];
					faceRect.top = faceCoords[1];
					faceRect.right = faceCoords[2];
					faceRect.bottom = faceCoords[3];
					final ArrayList<Point> landmark = ret.getFaceLandmarks();
					for (int i = 0; i != landmark.size(); ++i) {
						PointF pointF = new PointF();
						pointF.set(landmark.get(i).x, landmark.get(i).y);
						facePoints.add(new FacePoint(pointF, i));
					}
				}
				FaceLandmarks faceLandmarks = new FaceLandmarks(facePoints,
						faceCoords);
				rightEyePoints = faceLandmarks.getRightEye();
				leftEyePoints = faceLandmarks.getLeftEye();
				rightEyeOutline = faceLandmarks.getRightEyeOutline();
				leftEyeOutline = faceLandmarks.getLeftEyeOutline();
				faceBounds = faceLandmarks.getBounds();
			} catch (Exception e) {
				e.printStackTrace();
				// Toast and dismiss touch views, so they are posted to the UI thread;
				// onPostExecute dismisses the dialog again afterwards.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("Could not find face...");
						progressDialog.dismiss();
					}
				});
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public void hideStickerBorders() {
		for (int i = 0; i < stickersView.getChildCount(); i++) {
			View child = stickersView.getChildAt(i);
			if (child instanceof StickerImageView) {
				((StickerImageView) child).hideBorders();
			}
		}
	}

	/**
	 * Names the file after the current time in milliseconds and creates the parent directories
	 * first. The quality argument has no effect on PNG.
	 */
	public final String saveTempImage() {
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String outputImagePath = AppConstants.rootDir + timeStamp + ".png";

		new File(outputImagePath).getParentFile().mkdirs();

		try (FileOutputStream out = new FileOutputStream(outputImagePath)) {
			resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The path is returned even if writing failed; shareImage's exists check is the only later
		// guard.
		return outputImagePath;

	}

	/**
	 * Deselects before the snapshot so that every sticker is captured in its deselected state.
	 * createBitmap is taken from the drawing cache before the cache is destroyed.
	 */
	public final void commitResult() {
		deselectStickers();
		stickersView.refreshDrawableState();
		stickersView.setDrawingCacheEnabled(true);
		resultBitmap = Bitmap.createBitmap(stickersView.getDrawingCache());
		sourceImageView.setImageBitmap(resultBitmap);
		stickersView.destroyDrawingCache();
		hideStickerBorders();
	}


}
