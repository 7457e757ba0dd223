/*
 * Robolectric tests for the accessories sticker screen, driven through its real views. start
 * builds the activity on a generated photo with AsyncTasks run inline, so face detection has
 * finished when setup returns. click, tapItem and touch then feed clicks and motion events, and
 * the click and tap helpers idle the main looper so posted work has run before assertions read the
 * activity's fields. The tests cover category highlighting and sticker placement, hair
 * recolouring, flattening and saving, touch gestures, a failing model copy, and the no-face case.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautylib.StickerImageView;
import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.beauty.image.AppConstants;
import app.beauty.image.BitmapUtils;
import app.beauty.image.ColorSwatchAdapter;
import app.beauty.image.GalleryAdapter;

@RunWith(RobolectricTestRunner.class)
public class AccessoriesActivityTest {

    /** Starts the screen on the photo and waits until face detection has ended. */
    static AccessoriesActivity start(boolean face) throws Exception {
        // The face flag chooses both the file name and whether FaceTuneEditorTest.photo draws a
        // face.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccessoriesActivity.class)
                .putExtra("imagePath", FaceTuneEditorTest.photo(face ? "face.png" : "plain.png", face).getPath());
        // Replacing the AsyncTask executor with Runnable::run runs background work synchronously
        // on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(AccessoriesActivity.class, intent).setup().get();
    }

    static void click(AccessoriesActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps list item position as a finger would, through the list's touch listener. */
    static void tapItem(AccessoriesActivity activity, int position) {
        RecyclerView list = activity.stickersRecycler;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // position must be on screen or this throws NullPointerException.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // getX and getY are relative to the RecyclerView, which is the coordinate space that
        // dispatchTouchEvent on the list expects, so this is the item's centre in list
        // coordinates.
        float x = item.getX() + item.getWidth() / 2f;
        float y = item.getY() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point 50 ms apart read as a tap, not a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static StickerImageView lastSticker(AccessoriesActivity activity) {
        ViewGroup frame = activity.stickersView;
        // The last child is the sticker added most recently; after an ear tap it is the right
        // earring.
        return (StickerImageView) frame.getChildAt(frame.getChildCount() - 1);
    }

    static int centre(Bitmap bitmap) {
        // Integer halves: for a 100 x 60 bitmap this reads pixel (50, 30).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static MotionEvent touch(int action, float[]... points) {
        // Each point becomes one pointer whose id equals its index, and all pointers share one
        // timestamp.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Meta state, button state, device id, edge flags, source and flags are all zero, and x
        // and y precision are 1.
        return MotionEvent.obtain(now, now, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void eachCategoryHighlightsFillsItsListAndPlacesItsStickerOnTheFace() throws Exception {
        AccessoriesActivity activity = start(true);
        // The three arrays are parallel: index i pairs a category's tab, its label and the
        // thumbnail array its adapter must hold.
        int[] layouts = {R.id.gogglesLayout, R.id.hairLayout, R.id.hairbandLayout, R.id.crownLayout, R.id.necklaceLayout, R.id.earLayout};
        int[] texts = {R.id.txt_goggles, R.id.txt_hair, R.id.txt_hairband, R.id.txt_crown, R.id.txt_necklace, R.id.txt_ear};
        int[][] thumbs = {AppConstants.goggleThumbDrawables, AppConstants.hairThumbDrawables, AppConstants.bandThumbDrawables,
                AppConstants.crownThumbDrawables, AppConstants.neckThumbDrawables, AppConstants.earringThumbDrawables};
        for (int i = 0; i < layouts.length; i++) {
            click(activity, layouts[i]);
            for (int j = 0; j < texts.length; j++) {
                TextView text = activity.findViewById(texts[j]);
                // Only the clicked category's label may show activeColor; every other label must
                // show inactiveColor.
                assertEquals(i == j ? activity.activeColor : activity.inactiveColor, text.getCurrentTextColor());
            }
            // assertSame checks identity, so the adapter must hold the AppConstants array itself
            // and not a copy.
            assertSame(thumbs[i], ((GalleryAdapter) activity.stickersRecycler.getAdapter()).imageIds);
            // A non-empty list shows that items were laid out, which tapItem needs.
            assertTrue(activity.stickersRecycler.getChildCount() > 0);

            int before = activity.stickersView.getChildCount();
            tapItem(activity, 1);
            StickerImageView sticker = lastSticker(activity);
            // An ear tap adds two stickers, the left earring at child index before and the right
            // one last; every other category adds one sticker at stickerX, stickerY.
            if (layouts[i] == R.id.earLayout) {
                assertEquals(before + 2, activity.stickersView.getChildCount());
                View left = activity.stickersView.getChildAt(before);
                assertEquals(activity.leftEarX, (int) left.getX());
                assertEquals(activity.leftEarY, (int) left.getY());
                assertEquals(activity.rightEarX, (int) sticker.getX());
                assertEquals(activity.rightEarY, (int) sticker.getY());
            } else {
                assertEquals(before + 1, activity.stickersView.getChildCount());
                assertEquals(activity.stickerX, (int) sticker.getX());
                assertEquals(activity.stickerY, (int) sticker.getY());
            }
            // The sticker's bitmap size, not its view size, must equal the activity's stickerWidth
            // and stickerHeight.
            assertEquals(activity.stickerWidth, sticker.getImageBitmap().getWidth());
            assertEquals(activity.stickerHeight, sticker.getImageBitmap().getHeight());
            if (i == 0) {
                // The photo is shown at 256 x 320; its eyes sit at (105, 134) and (151, 134)
                assertTrue(sticker.getX() < 105 && sticker.getX() + sticker.getWidth() > 151);
                // The same check vertically: the goggles must span the eye row at y 134.
                assertTrue(sticker.getY() < 134 && sticker.getY() + sticker.getHeight() > 134);
            }
        }
    }

    @Test
    public void hairColourIsRefusedUntilAPatternIsPlacedThenRecoloursIt() throws Exception {
        AccessoriesActivity activity = start(true);
        click(activity, R.id.hairLayout);
        click(activity, R.id.HairColorLayout);
        // Hair colour is refused with this exact toast until a hair sticker exists, and the list
        // keeps its thumbnails.
        assertEquals("select hair pattern first", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.stickersRecycler.getAdapter() instanceof GalleryAdapter);

        tapItem(activity, 0);
        // After the tap, currentSticker is the hair sticker, and its bitmap is sampled before and
        // after the recolour.
        StickerImageView hair = activity.currentSticker;
        int before = centre(hair.getImageBitmap());
        click(activity, R.id.HairColorLayout);
        assertTrue(activity.stickersRecycler.getAdapter() instanceof ColorSwatchAdapter);
        int stickers = activity.stickersView.getChildCount();
        // Swatch position 1 corresponds to BitmapUtils.skinToneColors[1], which the checks below
        // use.
        tapItem(activity, 1);

        int swatch = BitmapUtils.skinToneColors[1];
        int after = centre(hair.getImageBitmap());
        // Recolouring changes the existing sticker and adds no view.
        assertEquals(stickers, activity.stickersView.getChildCount());
        // Each channel is expected near before * swatch / 255 + 1, within 2; for example, red 200
        // and swatch red 128 give about 101.4, so 100 to 103 pass.
        assertEquals(Color.red(before) * Color.red(swatch) / 255f + 1, Color.red(after), 2);
        assertEquals(Color.green(before) * Color.green(swatch) / 255f + 1, Color.green(after), 2);
        assertEquals(Color.blue(before) * Color.blue(swatch) / 255f + 1, Color.blue(after), 2);
    }

    @Test
    public void applyFlattensStickersAndDoneSavesThePhotoAndOpensPhotoshare() throws Exception {
        AccessoriesActivity activity = start(true);
        click(activity, R.id.gogglesLayout);
        tapItem(activity, 0);
        StickerImageView goggles = lastSticker(activity);
        // The sticker's centre in stickersView coordinates is also used as a pixel position in the
        // photo bitmaps, so the test relies on both sharing one frame.
        int gx = (int) goggles.getX() + goggles.getWidth() / 2;
        int gy = (int) goggles.getY() + goggles.getHeight() / 2;
        int gogglesColour = centre(goggles.getImageBitmap());
        // The photo must differ from the sticker at this point; otherwise the later equality would
        // prove nothing.
        assertNotEquals(gogglesColour, activity.sourceBitmap.getPixel(gx, gy));

        // saveSticker flattens the stickers into resultBitmap and hides bottomLayout.
        click(activity, R.id.saveSticker);
        assertEquals(View.GONE, activity.bottomLayout.getVisibility());
        assertEquals(gogglesColour, activity.resultBitmap.getPixel(gx, gy));
        // Upright: the oval also covers a point on its long axis, 3/10 of its width left of centre
        assertEquals(gogglesColour, activity.resultBitmap.getPixel(gx - goggles.getWidth() * 3 / 10, gy));

        click(activity, R.id.crownLayout);
        tapItem(activity, 0);
        StickerImageView crown = lastSticker(activity);
        int cx = (int) crown.getX() + crown.getWidth() / 2;
        int cy = (int) crown.getY() + crown.getHeight() / 2;
        int crownColour = centre(crown.getImageBitmap());
        // The crown was never applied with saveSticker, yet Done must still include it in the
        // saved file.
        click(activity, R.id.accessoriesDone);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        // The started intent's data URI is a file path, and decoding it gives the saved image,
        // which is checked at both sticker centres.
        Bitmap saved = BitmapFactory.decodeFile(share.getData().getPath());
        assertEquals(gogglesColour, saved.getPixel(gx, gy));
        assertEquals(crownColour, saved.getPixel(cx, cy));
    }

    @Test
    public void aStickerIsSelectedMovedScaledAndRotatedByTouch() throws Exception {
        AccessoriesActivity activity = start(true);
        click(activity, R.id.gogglesLayout);
        tapItem(activity, 0);
        StickerImageView sticker = lastSticker(activity);
        float x = sticker.getX(), y = sticker.getY();
        float cx = x + sticker.getWidth() / 2f, cy = y + sticker.getHeight() / 2f;
        ViewGroup frame = activity.stickersView;

        // A DOWN on the sticker's centre selects it, and the redrawn frame then shows white just
        // inside its left edge at (x + 1, cy).
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[]{cx, cy}));
        Bitmap drawn = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(drawn));
        assertEquals(Color.WHITE, drawn.getPixel((int) x + 1, (int) cy));
        // A one-finger MOVE by (20, 10) must move the sticker by the same amount, within half a
        // pixel.
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[]{cx + 20, cy + 10}));
        assertEquals(x + 20, sticker.getX(), 0.5f);
        assertEquals(y + 10, sticker.getY(), 0.5f);

        cx += 20;
        cy += 10;
        // The action for a second finger going down carries pointer index 1 in the bits above
        // ACTION_POINTER_INDEX_SHIFT.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        frame.dispatchTouchEvent(touch(secondDown, new float[]{cx - 10, cy}, new float[]{cx + 10, cy}));
        // Finger 0 stays while finger 1 goes from (cx + 10, cy) to (cx - 10, cy + 40), so the
        // vector between them turns from (20, 0) to (0, 40): its length doubles, which gives scale
        // 2, and it turns by 90 degrees.
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[]{cx - 10, cy}, new float[]{cx - 10, cy + 40}));
        assertEquals(2f, sticker.getScaleX(), 0.01f);
        assertEquals(90f, sticker.getRotation(), 0.5f);
    }

    @Test
    @Config(shadows = FaceTuneEditorTest.ShadowFullDisk.class)
    public void aModelCopyThatBreaksOffLeavesNoFile() throws Exception {
        // ShadowFullDisk makes raw resource reads fail after 16 bytes, and the partly written
        // detector file must not remain.
        assertFalse(new File(start(true).detectorPath).exists());
    }

    @Test
    public void withNoFaceACategoryTapSaysCouldNotFindFace() throws Exception {
        AccessoriesActivity activity = start(false);
        // The toasts are cleared first so the assertion sees only the toast from this click.
        ShadowToast.reset();
        click(activity, R.id.gogglesLayout);
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(activity, R.id.hairLayout);
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        // With no face found, the category tabs never reveal bottomLayout.
        assertEquals(View.GONE, activity.bottomLayout.getVisibility());
    }
}
