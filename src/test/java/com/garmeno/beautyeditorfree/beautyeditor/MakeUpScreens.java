package com.garmeno.beautyeditorfree.beautyeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garmeno.beautyeditorfree.R;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Opens a make-up screen from FaceTuneEditor on FaceTuneEditorTest's face photo, and taps its colours. */
final class MakeUpScreens {

    /**
     * The last opened editor and the intent it started, kept so a test can feed the screen's
     * result back to it.
     */
    static FaceTuneEditor editor;
    static Intent request;

    static <T extends Activity> T open(Class<T> type, int toolId, boolean withFace) throws Exception {
        editor = FaceTuneEditorTest.open(FaceTuneEditorTest.photo("face.png", true)).get();
        if (!withFace) {
            // facePoints is static and cleared after the editor opens, so the make-up screen
            // starts with no landmarks.
            FaceTuneEditor.facePoints.clear();
        }
        editor.findViewById(toolId).performClick();
        // The screen is built from the editor's own intent, so it gets the same extras.
        request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // visible() gives the views a size; tapColor needs real swatch positions.
        T screen = Robolectric.buildActivity(type, request).setup().visible().get();
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger tap on the swatch at position, as the colour row's touch listener sees it. */
    static void tapColor(Activity screen, int position) {
        RecyclerView row = (RecyclerView) screen.findViewById(R.id.color_list);
        // findViewByPosition returns null for a swatch that is not laid out, so the row scrolls to
        // it first.
        row.scrollToPosition(position);
        // Past the double-tap time, so a tap on the spot of the last one is a new single tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View swatch = row.getLayoutManager().findViewByPosition(position);
        float x = swatch.getLeft() + swatch.getWidth() / 2f, y = swatch.getTop() + swatch.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
