/*
 * Launches the app's launcher activity under Robolectric and saves a PNG of its first screen. It
 * resolves the MAIN/LAUNCHER intent within the app's own package and builds that activity with
 * setup(). It then runs twenty rounds of real sleep plus main-looper idling, so that background
 * and posted work can finish before the window is drawn. The output path comes from the start.png
 * system property and defaults to a file under target/start.
 */
package com.garmeno.beautyeditorfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): opens the manifest's launcher activity inside Robolectric, lets it
 * settle, draws its window into a PNG and prints the file's path. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) takes the first match, so a manifest with no launcher activity throws
        // IndexOutOfBoundsException here.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The explicit component makes the built activity receive the same intent a launcher tap
        // would send.
        launcher.setClassName(context, info.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved name is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Twenty rounds of 100 ms give about two seconds of both wall time, for real threads, and
        // looper time, for posted and delayed messages.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        // The size comes from the last layout pass, and createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start/launch-screen.png")).getAbsoluteFile();
        // The result of mkdirs is ignored, so a folder that cannot be made only shows up when the
        // stream fails to open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launch screen drawn to " + png);
    }
}
