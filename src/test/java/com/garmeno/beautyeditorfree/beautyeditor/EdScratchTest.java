package com.garmeno.beautyeditorfree.beautyeditor;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import app.lanvitec.BitmapLoader;

@RunWith(RobolectricTestRunner.class)
public class EdScratchTest {
    @Test
    public void t() throws Exception {
        File f = FaceTuneEditorTest.photo("face.png", true);
        Bitmap b = new BitmapLoader().decodeBitmap(f.getPath(), 320);
        System.out.println("decoded " + b);
        FaceTuneEditor e = FaceTuneEditorTest.open(f).get();
        System.out.println("finishing " + e.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast() + " bmp " + e.currentBitmap + " labels " + e.blemishLabel + e.whittenLabel + e.foundationLabel + " pts " + FaceTuneEditor.facePoints.size() + " rect " + FaceTuneEditor.faceRect);
        System.out.println(new com.tzutalin.dlib.FaceDet("x").detect(e.currentBitmap).size() + " " + e.currentBitmap.getWidth() + "x" + e.currentBitmap.getHeight() + " px " + Integer.toHexString(e.currentBitmap.getPixel(120,160)));
    }
}
