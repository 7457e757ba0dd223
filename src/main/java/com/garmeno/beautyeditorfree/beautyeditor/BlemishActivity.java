/*
 * Activity for removing blemishes from one photo, given as a file path in the launching Intent,
 * which it decodes into a bitmap and an OpenCV Mat. Auto mode denoises the whole Mat on a
 * background task and shows the result. Manual mode turns each tap into a blurred, circular patch
 * cut from around the tap point. Each patch is stored as one entry in four parallel lists, and the
 * lists are handed to the image view after each change. Done renders the image layout to a PNG and
 * returns its Uri to the caller with resultCode.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautylib.CircleView;
import com.garmeno.beautyeditorfree.beautylib.ImageViewSpotSingleTap;
import com.garmeno.beautyeditorfree.beautylib.ImageViewSpotSingleTap.DrawMode;

import dmax.dialog.SpotsDialog;

import app.beauty.image.AppConstants;
import app.beauty.image.OpenCvLoader;
import app.lanvitec.BitmapLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class BlemishActivity extends Activity implements View.OnClickListener, ImageViewSpotSingleTap.OnTapListener,
		View.OnTouchListener {
	public ImageViewSpotSingleTap imageView;
	/**
	 * Passed to setResult when Done saves the edited image.
	 */
	public int resultCode = 300;

	static {
		// Runs once when the class is loaded, so the native OpenCV library is in place before any
		// Mat or Imgproc call.
		System.loadLibrary("opencv_java3");
	}

	public Path currentPath;
	public Point lastPoint;
	// Represent image as opencv Mat
	public Mat image;
	// Original bitmap
	public Bitmap originalBitmap = null;
	// Image file path
	public String imagePath;
	// Arrays to maintain patch information.
	public ArrayList<Path> paths = new ArrayList<Path>();
	/**
	 * The entries at one index across paths, points, bitmaps and sizes describe one patch.
	 * applyBlemish appends to all four, undoStroke removes the last of each, and resetStrokes
	 * clears them all, so the lists must stay the same length.
	 */
	public ArrayList<Point> points = new ArrayList<Point>();
	public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public ArrayList<Integer> sizes = new ArrayList<Integer>();

	// Views
	public ImageView zoomImage;
	public RelativeLayout imageLayout, zoomLayout;
	public LinearLayout sizeLayout;
	public LinearLayout sizeOption1Layout;
	public LinearLayout sizeOption2Layout;
	public LinearLayout sizeOption3Layout;
	public LinearLayout sizeOption4Layout;
	public LinearLayout undoLayout;
	public LinearLayout beforeAfterLayout;

	public CircleView sizeCircle1, sizeCircle2, sizeCircle3, sizeCircle4;
	public LinearLayout doneLayout;
	public static Toast toast;
	public TextView autoButton;
	public TextView manualButton;
	public TextView titleText;

	public Context context;
	// Colors and drawables
	public int inactiveColor, activeColor;
	public Drawable zoomDrawable;
	public PorterDuff.Mode blendMode;

	// Is whole editing done
	public boolean finished = false;

	// Blocks repeated auto clicks for a short time
	public boolean autoRunning = false;
	/**
	 * Once true, later DenoiseTask runs skip the denoise and return the cached processedBitmap.
	 */
	public boolean denoised = false;
	public Bitmap processedBitmap = null;

	// Bitmap of patch
	public Bitmap patchBitmap = null;
	//Brush size
	public int brushSize = 0;
	/**
	 * Brush size captured when a denoise starts and reapplied to the view when it ends.
	 */
	public int savedBrushSize=0 ;
	// Is editing manual or automatic
	public boolean manualMode = false;
	// For resetting draw mode of imageView at zoomTool click event
	public int zoomToggleCount = 0;

	@Override
		public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.blemish_activity);
		context = this;
		OpenCvLoader.initOpenCv(this);
		// decodeFile returns null for a missing or undecodable file, so getHeight throws. The
		// catch shows a toast and finishes, and the return skips the view setup that depends on
		// image.
		try {
			imagePath = getIntent().getStringExtra("imagePath");
			originalBitmap = BitmapFactory.decodeFile(imagePath);
			// A four-channel 8-bit Mat matches the ARGB_8888 layout that bitmapToMat copies into.
			image = new Mat(originalBitmap.getHeight(), originalBitmap.getWidth(), CvType.CV_8UC4);
			Utils.bitmapToMat(originalBitmap, image);
			// The same bitmap object as the original at first, so the view shows the unedited
			// photo until a denoise replaces it.
			processedBitmap = originalBitmap;

		} catch (Exception e) {
			showToast("Image not supported ");
			this.finish();
			return;
		}

		zoomDrawable = getResources().getDrawable(R.drawable.zoom);
		activeColor = getResources().getColor(R.color.drawable_active);
		inactiveColor = getResources().getColor(R.color.drawable_deactive);
		blendMode = PorterDuff.Mode.MULTIPLY;
		sizeCircle1 = (CircleView) findViewById(R.id.sizeView1);
		sizeCircle2 = (CircleView) findViewById(R.id.sizeView2);
		sizeCircle3 = (CircleView) findViewById(R.id.sizeView3);
		sizeCircle4 = (CircleView) findViewById(R.id.sizeView4);

		sizeCircle1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeCircle4.paint.setColor(getResources().getColor(R.color.seperator));

		imageLayout = (RelativeLayout) findViewById(R.id.layout);
		imageView = (ImageViewSpotSingleTap) findViewById(R.id.faceDetection);

		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// The view is sized to the image's pixel dimensions before FIT_TO_SCREEN display is set.
		lp.width = image.cols();
		lp.height = image.rows();
		imageView.setLayoutParams(lp);
		imageView.setBrushSize(brushSize);
		imageView.setOnTapListener(this);
		imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		imageView.setImageBitmap(processedBitmap);

		zoomLayout = (RelativeLayout) findViewById(R.id.zoomLayout);
		sizeLayout = (LinearLayout) findViewById(R.id.sizeLayout);
		sizeOption1Layout = (LinearLayout) findViewById(R.id.sizeLayou1);
		sizeOption2Layout = (LinearLayout) findViewById(R.id.sizeLayou2);
		sizeOption3Layout = (LinearLayout) findViewById(R.id.sizeLayou3);
		sizeOption4Layout = (LinearLayout) findViewById(R.id.sizeLayou4);
		undoLayout = (LinearLayout) findViewById(R.id.undoLayout);
		beforeAfterLayout = (LinearLayout) findViewById(R.id.beforeAfterLayout);
		// A touch listener rather than a click listener, so the original stays visible for as long
		// as the finger is held down.
		beforeAfterLayout.setOnTouchListener(this);
		doneLayout = (LinearLayout) findViewById(R.id.blemishDone);

		doneLayout.setOnClickListener(this);
		undoLayout.setOnClickListener(this);
		sizeOption1Layout.setOnClickListener(this);
		sizeOption2Layout.setOnClickListener(this);
		sizeOption3Layout.setOnClickListener(this);
		sizeOption4Layout.setOnClickListener(this);

		autoButton = (TextView) findViewById(R.id.txtAuto);
		autoButton.setOnClickListener(this);
		manualButton = (TextView) findViewById(R.id.txtManual);
		manualButton.setOnClickListener(this);
		titleText=(TextView)findViewById(R.id.txt_blemishEdit);
		zoomImage = (ImageView) findViewById(R.id.zoomView);
		zoomImage.setOnClickListener(this);

		Typeface tf = Typeface.createFromAsset(this.getAssets(), AppConstants.fontPath);
		autoButton.setTypeface(tf);
		manualButton.setTypeface(tf);
		titleText.setTypeface(tf);
	}

	/**
	 * Draws a white disc on a transparent canvas, then draws the bitmap with SRC_IN so only pixels
	 * inside the disc keep their colour and the rest stay transparent. The radius uses only the
	 * width, so input is expected to be square. For a 20x20 bitmap the disc is centred at (10.7,
	 * 10.7) with radius 10.1.
	 */
	public final Bitmap circularCrop(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f, bitmap.getHeight() / 2 + 0.7f, bitmap.getWidth() / 2 + 0.1f, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(10);
		paint.setFilterBitmap(false);

		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * onPreExecute runs on the UI thread and saves the brush size and shows a dialog the user
	 * cannot dismiss. doInBackground clears the patch lists, denoises image in place and converts
	 * it to a new bitmap. onPostExecute closes the dialog and shows the result.
	 */
	public class DenoiseTask extends AsyncTask<Void, String, Bitmap> {

		public AlertDialog progressDialog = null;

		public DenoiseTask() {
			progressDialog = new SpotsDialog(context,R.style.Custom);
		}

		@Override
		public Bitmap doInBackground(Void... params) {
			if (!denoised) {
				resetStrokes();
				// Filter strength 5 for luminance and for colour, with 21-pixel template and
				// search windows. Source and destination are the same Mat, so manual patches taken
				// afterwards sample the denoised pixels.
				Photo.fastNlMeansDenoisingColored(image, image, 5, 5, 21, 21);
				processedBitmap = Bitmap.createBitmap(image.cols(), image.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(image, processedBitmap);
			}
			return processedBitmap;
		}

		@Override
		public void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Set only after the first run completes, so later Auto presses redisplay the cached
			// bitmap.
			denoised = true;
			imageView.setImageBitmap(result);
			imageView.setBrushSize(savedBrushSize);
		}

		@Override
			public void onPreExecute() {
			super.onPreExecute();
			savedBrushSize = brushSize;
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
		public void onTap(float[] tapPoint, float scale) {
		if (manualMode) {
			applyBlemish(tapPoint, scale);
		}
	}
	/**
	 * Takes a region of up to 8x8 pixels around the tap, scales it to brushSize square, blurs it,
	 * crops it to a circle and appends it as a new patch. For a 640x480 image, brushSize 20 and a
	 * tap at (100, 50), the region is x 96, y 46, 8x8, and it becomes a 20x20 patch. At a corner
	 * tap (2, 3) the region is clamped to x 0, y 0, 6x7.
	 */
	public final void applyBlemish(float[] tapPoint, float scale) {
		Mat mask = new Mat();
		int imageWidth = image.cols();
		int imageHeight = image.rows();
		org.opencv.core.Rect patchRect = new org.opencv.core.Rect();
		int x = (int) tapPoint[0];
		int y = (int) tapPoint[1];
		currentPath = new Path();
		lastPoint = new Point();
		lastPoint.x = x;
		lastPoint.y = y;
		// Taps outside the image add no point, path, bitmap or size.
		if (x < 0 || y < 0 || x > imageWidth || y > imageHeight) {
			// We have gone outside the image so no patch is made.
			return;
		}
		points.add(lastPoint);

		// Steps back 4 pixels from the tap, or to 0 when the tap is within 4 pixels of the left or
		// top edge.
		patchRect.x = (x > 4) ? x - 4 : 0;
		patchRect.y = (y > 4) ? y - 4 : 0;

		int selectedArea = brushSize;// Under finger width x height.

		// If there is no sufficient image on left or right of patch size
		// required, take what ever is available.
		patchRect.width = (x + 4 < imageWidth) ? x + 4 - patchRect.x : imageWidth - patchRect.x;

		// If there is no sufficient image on top or bottom of patch size
		// required, take what ever is available.
		patchRect.height = (y + 4 < imageHeight) ? y + 4 - patchRect.y : imageHeight - patchRect.y;

		currentPath.moveTo(x, y);
		paths.add(currentPath);
		// The resize target is never the region's own size, because brush sizes are 10 to 25 and
		// the region is at most 8 pixels. Resize therefore gives mROI new storage, and the blur
		// works on a copy rather than on image.
		Mat mROI = image.submat(patchRect);
		Imgproc.resize(mROI, mROI, new org.opencv.core.Size(selectedArea, selectedArea));
		// Passing (0, 0) as the kernel size lets OpenCV derive the kernel from the sigmas, 10
		// horizontally and 15 vertically, which softens the small patch heavily.
		Imgproc.GaussianBlur(mROI, mROI, new org.opencv.core.Size(0, 0), 10, 15);
		patchBitmap = Bitmap.createBitmap(mROI.cols(), mROI.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mROI, patchBitmap);
		mROI.release();
		patchBitmap = Bitmap.createScaledBitmap(patchBitmap, patchBitmap.getWidth(), patchBitmap.getHeight(), false);
		patchBitmap = circularCrop(patchBitmap);
		// Appended after paths and points so that all four lists gain one entry for this tap.
		sizes.add(brushSize);
		bitmaps.add(patchBitmap);

		// The whole lists are passed on every tap, not just the new patch.
		imageView.updatePatches(finished, paths, points, bitmaps, sizes);
	}

	@Override
		public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:

				imageView.showOriginal(true, originalBitmap);
				break;
			case MotionEvent.ACTION_UP:
				// RESET
				imageView.showOriginal(false, originalBitmap);
				break;
		}
		return true;
	}

	@Override

		public void onClick(View v) {
		// Cases that break fall through to the assignment at the end, which copies newBrushSize
		// into the field and the view.
		int newBrushSize=0;
		// Size options map to 10, 15, 20 and 25 pixels. Option 3 sets the field and the view
		// directly and returns, with the same effect as the shared assignment below.
		switch (v.getId()) {
			case R.id.sizeLayou1:
				highlightSize1();
				newBrushSize = 10;
				break;

			case R.id.sizeLayou2:
				highlightSize2();
				newBrushSize = 15;
				break;

			case R.id.sizeLayou3:
				highlightSize3();
				this.brushSize = 20;
				imageView.setBrushSize(this.brushSize);
				return;

			case R.id.sizeLayou4:
				highlightSize4();
				newBrushSize = 25;
				break;

			case R.id.blemishDone:

				// Patches are marked final and the view is prepared before the drawing cache is
				// read, so the saved PNG reflects the finished state. The cache is destroyed after
				// saving to free its bitmap.
				finished = true;
				imageView.updatePatches(true, paths, points, bitmaps, sizes);
				imageView.prepareForSave();
				imageLayout.setDrawingCacheEnabled(true);
				Bitmap bmp = imageLayout.getDrawingCache();
				String filePath = (new BitmapLoader()).saveAsPng(context, AppConstants.tempDir, bmp);
				imageLayout.destroyDrawingCache();
				Intent data = new Intent();
				data.setData(Uri.fromFile(new File(filePath)));
				this.setResult(resultCode, data);
				this.finish();
				return;

			case R.id.undoLayout:
				undoStroke();
				return;

				case R.id.txtAuto:
				autoButton.setTextColor(activeColor);
				manualButton.setTextColor(inactiveColor);
				zoomDrawable.setColorFilter(inactiveColor, blendMode);
				zoomImage.setBackgroundDrawable(zoomDrawable);
				zoomLayout.setVisibility(View.INVISIBLE);
				manualMode = false;
				// The flag is cleared after 1000 ms, so Auto presses within that second still
				// switch modes but start no extra DenoiseTask.
				if (autoRunning) {
					return;
				}

				autoRunning = true;
				v.postDelayed(new Runnable() {

					@Override
						public void run() {
						autoRunning = false;
					}
				}, 1000);
				// Runs on the thread-pool executor, so the task does not wait behind other
				// AsyncTasks queued on the serial executor.
				new DenoiseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				return;

				case R.id.txtManual:
				autoButton.setTextColor(inactiveColor);
				manualButton.setTextColor(activeColor);

				// Until the zoom tool has been pressed once, entering manual mode resets the brush
				// to 20 and discards any earlier size choice. zoomToggleCount is never reset, so
				// after any zoom press the current size is kept.
				if(zoomToggleCount==0)
				{
					zoomDrawable.setColorFilter(inactiveColor, blendMode);
					zoomImage.setBackgroundDrawable(zoomDrawable);
					this.brushSize=20;

				}

				imageView.setBrushSize(this.brushSize);
				zoomLayout.setVisibility(View.VISIBLE);
				manualMode = true;
				return;

				// Each press flips the view between DRAW and IMAGE mode. On odd counts the zoom
				// icon is highlighted and size options hidden; on even counts they are shown
				// again. Manual mode entered here starts with brush size 20 when none is set.
				case R.id.zoomView: {
				zoomToggleCount++;

				DrawMode drawMode;
				// Both branches end with the mode flipped: IMAGE becomes DRAW and DRAW becomes
				// IMAGE. The parity of the count only picks the highlight and whether the size
				// options are visible. On the first press, count 1, a view in DRAW switches to
				// IMAGE and the zoom icon is tinted active.
				if ((zoomToggleCount % 2) == 0) {
					autoButton.setTextColor(inactiveColor);
					manualButton.setTextColor(activeColor);
					zoomDrawable.setColorFilter(inactiveColor, blendMode);
					zoomImage.setBackgroundDrawable(zoomDrawable);

					sizeLayout.setVisibility(View.VISIBLE);
					drawMode = imageView.getDrawMode();
					drawMode = (drawMode == DrawMode.IMAGE) ? DrawMode.DRAW : DrawMode.IMAGE;

				} else {
					autoButton.setTextColor(inactiveColor);
					manualButton.setTextColor(activeColor);
					zoomDrawable.setColorFilter(activeColor, blendMode);
					zoomImage.setBackgroundDrawable(zoomDrawable);

					sizeLayout.setVisibility(View.INVISIBLE);
					drawMode = imageView.getDrawMode();
					drawMode = (drawMode == DrawMode.DRAW) ? DrawMode.IMAGE : DrawMode.DRAW;

				}
				setDrawMode(drawMode);
				manualMode = true;
				if (this.brushSize == 0) {
					this.brushSize = 20;
					imageView.setBrushSize(this.brushSize);
				}
				return;
			}

			default:
				return;
		}
		// Reached only from size options 1, 2 and 4.
		this.brushSize = newBrushSize;
		imageView.setBrushSize(newBrushSize);
	}

	/**
	 * Each highlightSizeN colours circle N with the active colour and the other three with the
	 * separator colour, then redraws all four.
	 */
	public final void highlightSize1() {
		this.sizeCircle1.paint.setColor(getResources().getColor(R.color.drawable_active));
		this.sizeCircle2.paint.setColor(getResources().getColor(R.color.seperator));
		this.sizeCircle3.paint.setColor(getResources().getColor(R.color.seperator));
		this.sizeCircle4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidateSizeViews();
	}

	public final void highlightSize2() {
		this.sizeCircle1.paint.setColor(getResources().getColor(R.color.seperator));
		this.sizeCircle2.paint.setColor(getResources().getColor(R.color.drawable_active));
		this.sizeCircle3.paint.setColor(getResources().getColor(R.color.seperator));
		this.sizeCircle4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidateSizeViews();
	}

	public final void highlightSize3() {
		this.sizeCircle1.paint.setColor(getResources().getColor(R.color.seperator));
		this.sizeCircle2.paint.setColor(getResources().getColor(R.color.seperator));
		this.sizeCircle3.paint.setColor(getResources().getColor(R.color.drawable_active));
		this.sizeCircle4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidateSizeViews();
	}

	public final void highlightSize4() {
		this.sizeCircle1.paint.setColor(getResources().getColor(R.color.seperator));
		this.sizeCircle2.paint.setColor(getResources().getColor(R.color.seperator));
		this.sizeCircle3.paint.setColor(getResources().getColor(R.color.seperator));
		this.sizeCircle4.paint.setColor(getResources().getColor(R.color.drawable_active));
		invalidateSizeViews();
	}

	/**
	 * Paint colour changes are not redrawn until the circles are invalidated.
	 */
	public final void invalidateSizeViews() {
		this.sizeCircle1.invalidate();
		this.sizeCircle2.invalidate();
		this.sizeCircle3.invalidate();
		this.sizeCircle4.invalidate();
	}

	/**
	 * Cancels the previous toast held in the static field, so a new message replaces it instead of
	 * queuing behind it.
	 */
	public final void showToast(String toastMessage) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Does nothing when no patch exists. Otherwise it drops the last entry from each parallel
	 * list, which relies on all four having the same length, then passes the lists to the view
	 * again.
	 */
	public final void undoStroke() {
		if (paths.size() > 0) {
			paths.remove(paths.size() - 1);
			points.remove(points.size() - 1);
			bitmaps.remove(bitmaps.size() - 1);
			sizes.remove(sizes.size() - 1);
			imageView.updatePatches(finished, paths, points, bitmaps, sizes);
		}

	}

	/**
	 * Called from DenoiseTask before denoising. It only clears the lists and does not pass them to
	 * the view.
	 */
	public final void resetStrokes() {
		paths.clear();
		points.clear();
		bitmaps.clear();
		sizes.clear();
	}

	public final void setDrawMode(DrawMode drawMode) {
		imageView.setDrawMode(drawMode);

	}

}
