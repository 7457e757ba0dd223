package com.garmeno.beautyeditorfree.beautyeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.garmeno.beautyeditorfree.R;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;
import app.beauty.image.FacePoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.io.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MakeupScratchTest {
    static Bitmap face() {
        Bitmap b = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xFFB0C4DE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFFE0AC8C);
        RectF box = new RectF(100, 80, 260, 420);
        c.drawOval(box, p);
        p.setColor(0xFF5A3A2A);
        float w = box.width(), h = box.height();
        c.drawOval(new RectF(box.left + 0.24f * w, box.top + 0.41f * h, box.left + 0.40f * w, box.top + 0.45f * h), p);
        c.drawOval(new RectF(box.left + 0.60f * w, box.top + 0.41f * h, box.left + 0.76f * w, box.top + 0.45f * h), p);
        p.setColor(0xFF9A4A4A);
        c.drawOval(new RectF(box.left + 0.35f * w, box.top + 0.745f * h, box.left + 0.65f * w, box.top + 0.825f * h), p);
        return b;
    }
    static void save(Bitmap b, String f) throws Exception { try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o);} }
    static void detect(Bitmap b) {
        FaceTuneEditor.facePoints = new ArrayList<>();
        FaceTuneEditor.faceRect = new Rect();
        for (VisionDetRet r : new FaceDet("").detect(b)) {
            FaceTuneEditor.faceRect.set(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
            for (int i = 0; i < r.getFaceLandmarks().size(); i++)
                FaceTuneEditor.facePoints.add(new FacePoint(new PointF(r.getFaceLandmarks().get(i)), i));
        }
    }
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
    static void tapSwatch(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.color_list);
        rv.scrollToPosition(pos); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View child = rv.getLayoutManager().findViewByPosition(pos);
        tap(rv, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
    }

    @Test public void run() throws Exception {
        Bitmap photo = face();
        save(photo, "/tmp/mk_face.png");
        detect(photo);
        System.out.println("points " + FaceTuneEditor.facePoints.size() + " rect " + FaceTuneEditor.faceRect);
        for (FaceTuneEditor.ColorTarget t : FaceTuneEditor.ColorTarget.values()) {
            Intent in = new Intent().putExtra("imagePath", "/tmp/mk_face.png").putExtra("isBlushChecked", t);
            in.setClassName("com.garmeno.beautyeditorfree", LipColorActivity.class.getName());
            LipColorActivity a = Robolectric.buildActivity(LipColorActivity.class, in).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            tapSwatch(a, 3);
            save(a.makeUpView.resultBitmap, "/tmp/mk_" + t + ".png");
        }
        Intent in = new Intent().putExtra("imagePath", "/tmp/mk_face.png");
        EyeColorActivity e = Robolectric.buildActivity(EyeColorActivity.class, in).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        tapSwatch(e, 0);
        save(e.makeUpView.resultBitmap, "/tmp/mk_lens.png");
        e.findViewById(R.id.eye_shadow_btn).performClick(); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        tapSwatch(e, 8);
        save(e.makeUpView.resultBitmap, "/tmp/mk_lens_shadow.png");
        e.findViewById(R.id.eye_liner_btn).performClick(); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        tapSwatch(e, 7);
        save(e.makeUpView.resultBitmap, "/tmp/mk_all.png");
        View root = e.getWindow().getDecorView();
        Bitmap scr = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(scr));
        save(scr, "/tmp/mk_eye_screen.png");
        System.out.println("eyeRadius " + e.makeUpView.eyeRadius + " centres " + e.makeUpView.leftEyeCenter + e.makeUpView.rightEyeCenter);
    }
}
