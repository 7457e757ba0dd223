/*
 * Robolectric tests of ShapesActivity: shape frames and their colour behind the photo, vintage
 * presets on the preview, sharing to Photoshare behind a one-second lock, the interstitial on
 * returning from share, and SandboxView's one- and two-finger gestures. Every test starts from the
 * two-tone photo written in makePhoto, opened through the "imagePath" extra. The helpers draw a
 * view into a bitmap and judge it by alpha, either on an 8 x 8 sample grid against a shape
 * drawable or by the bounds of its opaque pixels.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautylib.SandboxView;
import com.google.android.gms.ads.InterstitialAd;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.beauty.image.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class ShapesActivityTest {

    File photo;

    /** A photo with a light and a dark half, so blends change both. */
    @Before
    public void makePhoto() throws Exception {
        // selectedPreset is static and survives from one screen to the next, so it is reset before
        // each test.
        ShapesActivity.selectedPreset = -1;
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 170, 150));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 80, 110));
        // The right half, x 60 to 120, is dark and the left half light, so a blend visibly changes
        // both halves.
        canvas.drawRect(60, 0, 120, 80, paint);
        photo = FaceTuneEditorTest.save(bitmap, "photo.png");
    }

    ShapesActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShapesActivity.class);
        // ShapesActivity reads the photo path from the "imagePath" extra.
        intent.putExtra("imagePath", photo.getPath());
        return Robolectric.buildActivity(ShapesActivity.class, intent).setup().get();
    }

    /** A tap, then the layout pass the tap asked for. */
    static void tap(View view) {
        view.performClick();
        // Idling runs the queued layout, so sizes and drawables are current before the view is
        // drawn.
        ShadowLooper.idleMainLooper();
    }

    static Bitmap draw(View view) {
        // The view must already be laid out; Bitmap.createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The frame's top left corner, where every shape has its colour. */
    static int corner(View view) {
        // (1, 1) lies just inside the corner, where every shape frame is opaque in its colour.
        return draw(view).getPixel(1, 1);
    }

    /** Whether the view shows the shape's window (its see-through part) on an 8 x 8 grid. */
    static boolean showsShape(View view, int drawable) {
        Bitmap shown = draw(view);
        Bitmap shape = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        for (int i = 0; i < 64; i++) {
            // Samples sit at cell centres, as fractions of each image's size, so a view and a
            // drawable of different sizes can be compared. For i = 9: column 1, row 1, fx = fy =
            // 1.5 / 8 = 0.1875.
            float fx = (i % 8 + 0.5f) / 8, fy = (i / 8 + 0.5f) / 8;
            boolean opaque = Color.alpha(shown.getPixel((int) (fx * shown.getWidth()), (int) (fy * shown.getHeight()))) > 128;
            // Alpha above 128 counts as opaque. One cell where the view and the shape disagree
            // fails the match.
            if (opaque != Color.alpha(shape.getPixel((int) (fx * shape.getWidth()), (int) (fy * shape.getHeight()))) > 128) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void shapeThumbnailSetsTheFrameBehindThePhoto() {
        ShapesActivity activity = start();
        tap(activity.findViewById(R.id.shapesEdit));
        // Opening the shapes tab shows the genda frame by default.
        assertTrue(showsShape(activity.backgroundFrame, R.drawable.genda));
        // Each thumbnail's inner view has the id of its position, so child 2, view id 2, is the
        // tree shape.
        tap(activity.facetuneGallery.getChildAt(2).findViewById(2));

        assertEquals(R.drawable.tree, activity.baseImageRes);
        assertTrue(showsShape(activity.backgroundFrame, R.drawable.tree));
        // The failed genda match proves the two shapes differ on the grid, so the match before it
        // means something.
        assertFalse(showsShape(activity.backgroundFrame, R.drawable.genda));
    }

    @Test
    public void pickedColourTintsTheFrameAndLaterShapes() {
        ShapesActivity activity = start();
        tap(activity.findViewById(R.id.shapesEdit));
        tap(activity.findViewById(R.id.factune_shapes_color));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The picker opens on green; OK takes it.
        assertEquals(Color.GREEN, corner(activity.backgroundFrame));

        // Choosing a new shape (rabbit, at position 5) keeps the picked colour, so the colour also
        // applies to shapes chosen later.
        tap(activity.facetuneGallery.getChildAt(5).findViewById(5));
        assertTrue(showsShape(activity.backgroundFrame, R.drawable.rabbit));
        assertEquals(Color.GREEN, corner(activity.backgroundFrame));
    }

    @Test
    public void vintagePresetChangesThePhotoAndReplacesTheLastOne() {
        ShapesActivity activity = start();
        tap(activity.findViewById(R.id.facetune_edit));
        View first = activity.vintageGallery.getChildAt(0).findViewById(0);
        // performClick is enough here: the preset is applied before it returns, with no idling.
        first.performClick();
        Bitmap once = activity.currentBitmap;
        assertFalse(once.sameAs(activity.originalBitmap));
        // The preview shows the very bitmap object held as currentBitmap, not a copy.
        assertSame(once, ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap());

        tap(activity.vintageGallery.getChildAt(1).findViewById(1));
        assertFalse(activity.currentBitmap.sameAs(once));
        first.performClick();
        // Reapplying preset 0 after preset 1 gives the same pixels as the first time, so each
        // preset is applied to the original rather than to the last result.
        assertTrue(activity.currentBitmap.sameAs(once));
    }

    @Test
    public void aNewScreenAppliesThePresetUsedLastTime() {
        // The first screen's tap leaves the static selectedPreset set, and makePhoto does not run
        // again before the second screen. Tapping preset 0 there must still leave its photo
        // changed.
        start().vintageGallery.getChildAt(0).findViewById(0).performClick();
        ShapesActivity again = start();
        again.vintageGallery.getChildAt(0).findViewById(0).performClick();
        assertFalse(again.currentBitmap.sameAs(again.originalBitmap));
    }

    @Test
    public void shareSavesThePictureAndOpensTheShareScreen() {
        ShapesActivity activity = start();
        tap(activity.findViewById(R.id.shapesEdit));
        View share = activity.findViewById(R.id.facetune_share);
        // The first tap saves the picture and starts Photoshare with the file's Uri.
        share.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), opened.getComponent().getClassName());
        File saved = new File(opened.getData().getPath());
        assertEquals(new File(AppConstants.rootDir).getAbsolutePath(), saved.getParent());
        assertTrue(saved.getName().endsWith(".png"));
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
        assertEquals(AppConstants.nativeAdId, opened.getStringExtra("NativeAdId"));

        // A second tap within the second is dropped; after it the lock is gone.
        share.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Running the main looper 1000 ms ahead runs the posted unlock, clearing shareLocked.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(activity.shareLocked);

        // Photoshare is built from the intent it was started with. Its share button opens a
        // chooser around an ACTION_SEND intent whose stream is the saved Uri.
        Photoshare screen = Robolectric.buildActivity(Photoshare.class, opened).setup().get();
        screen.shareButton.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(opened.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void returningFromShareShowsTheInterstitialOnlyWhenOneIsHeld() {
        ShapesActivity activity = start();
        tap(activity.findViewById(R.id.facetune_share));
        // A return with code 0 and no data stands for coming back from share. No ad was loaded, so
        // nothing is shown.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, null);
        assertEquals(0, activity.interstitialAd.shownCount);

        // The share lock must expire first, or the second tap would be dropped.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The next interstitial load succeeds, so the second return finds an ad held and shows it
        // once.
        InterstitialAd.serveNextLoad = true;
        tap(activity.findViewById(R.id.facetune_share));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, null);
        assertEquals(1, activity.interstitialAd.shownCount);
    }

    @Test
    public void sandboxMovesWithOneFingerAndScalesAndTurnsWithTwo() {
        ShapesActivity activity = start();
        tap(activity.findViewById(R.id.shapesEdit));
        // The placed shape is the first child of imageFrame.
        SandboxView sandbox = (SandboxView) activity.imageFrame.getChildAt(0);
        Bitmap placed = draw(sandbox);
        int[] box = box(placed);

        sandbox.dispatchTouchEvent(WhittenTeethActivityTest.event(MotionEvent.ACTION_DOWN, 50, 50));
        for (int step = 1; step <= 5; step++) {
            // Five moves of 6 px take the finger from x 50 to 80 along one row, so y must not
            // change.
            sandbox.dispatchTouchEvent(WhittenTeethActivityTest.event(MotionEvent.ACTION_MOVE, 50 + 6 * step, 50));
        }
        sandbox.dispatchTouchEvent(WhittenTeethActivityTest.event(MotionEvent.ACTION_UP, 80, 50));
        int[] moved = box(draw(sandbox));
        // The first move only sets the tracker's last point, so four steps of 6 px count.
        assertEquals(box[0] + 24, moved[0], 1);
        assertEquals(box[1], moved[1], 1);

        // Two fingers turn a quarter turn while spreading from 40 to 44 px apart.
        float cx = sandbox.getWidth() / 2f, cy = sandbox.getHeight() / 2f;
        sandbox.dispatchTouchEvent(WhittenTeethActivityTest.event(MotionEvent.ACTION_DOWN, cx - 20, cy));
        // The second pointer goes down at index 1, 40 px from the first across the centre.
        sandbox.dispatchTouchEvent(WhittenTeethActivityTest.event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy));
        for (int step = 0; step <= 10; step++) {
            double a = Math.PI / 2 * step / 10;
            // At step 10, a = pi/2 and r = 22: the fingers sit at (cx, cy - 22) and (cx, cy + 22),
            // vertical and 44 px apart, a scale of 44 / 40 = 1.1.
            float r = 20 + step / 5f;
            sandbox.dispatchTouchEvent(WhittenTeethActivityTest.event(MotionEvent.ACTION_MOVE,
                    cx - r * (float) Math.cos(a), cy - r * (float) Math.sin(a), cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a)));
        }
        int[] turned = box(draw(sandbox));
        // Wider than tall before; after the turn taller than wide, and 1.1 times as big: its
        // width is the old height grown by a tenth.
        int height = box[3] - box[1];
        assertTrue(box[2] - box[0] > height);
        assertTrue(turned[3] - turned[1] > turned[2] - turned[0]);
        // The turned shape's width should be the old height times 1.1, within 3 px.
        assertEquals(height * 1.1f, turned[2] - turned[0], 3);
    }

    /** Left, top, right, bottom of the drawn (non-transparent) pixels. */
    static int[] box(Bitmap bitmap) {
        // The box starts inverted (left and top at the maximum, right and bottom at 0), so a fully
        // transparent bitmap comes back with left greater than right.
        int[] box = {bitmap.getWidth(), bitmap.getHeight(), 0, 0};
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The same alpha threshold as showsShape: above 128 counts as drawn.
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }
}
