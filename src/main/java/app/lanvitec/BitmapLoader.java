/*
 * Loads an image file into a bitmap whose longer side is bounded by a maximum, corrects it for
 * EXIF orientation, and writes bitmaps out as PNG or JPEG. decodeBitmap drives the load.
 * readExifRotation and computeTargetSize fill the rotation and targetWidth/targetHeight fields,
 * and decodeSampled then reads those fields to pick a power-of-two sample size and build one
 * scale-plus-rotate matrix. The fields are shared mutable state, so calling decodeSampled on its
 * own uses whatever values the last setup left. copyThroughDisk is a static helper that does not
 * touch that state.
 */
package app.lanvitec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import app.beauty.image.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BitmapLoader {

    /**
     * Degrees taken from readExifRotation (0, 90, 180 or 270), applied after scaling in
     * decodeSampled.
     */
    public float rotation;
    /**
     * Pixel bound that computeTargetSize assigns to the image's longer side.
     */
    public int maxSize;
    /**
     * Output dimensions set by computeTargetSize, measured before rotation, so a 90 or 270 degree
     * rotation swaps them in the returned bitmap.
     */
    public int targetWidth;
    public int targetHeight;
    /**
     * Last result of decodeBitmap: null before any decode and after a failed one.
     */
    public Bitmap bitmap=null;


    /**
     * Rotates with filtering. The result takes the rotated bounding box, so a 400x300 source at 90
     * degrees comes back 300x400. The source bitmap is left as is and not recycled.
     */
    public Bitmap rotate(Bitmap bitmapOrg, float rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(),bitmapOrg.getHeight(), matrix, true);

    }



    /**
     * Order matters: rotation and target size must be set before decodeSampled reads them. Returns
     * null when the file cannot be opened or decoded.
     */
    public Bitmap decodeBitmap(String path, int maxSize){


        // Stored before computeTargetSize runs, because that method reads this field rather than
        // taking a parameter.
        this.maxSize = maxSize;
        rotation = readExifRotation(path);
        computeTargetSize(path);

        bitmap = decodeSampled(path);

        return bitmap;
    }



    // Round-trips the pixels through a memory-mapped temp file so the source can be recycled first
    public static Bitmap copyThroughDisk(Bitmap src) {
        Bitmap out = src;
        try {
            File temp = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
            RandomAccessFile raf = new RandomAccessFile(temp, "rw");
            int width = src.getWidth();
            int height = src.getHeight();
            Bitmap.Config config = src.getConfig();
            FileChannel ch = raf.getChannel();
            // Maps exactly rowBytes*height bytes, the amount copyPixelsToBuffer writes, and the
            // READ_WRITE mapping grows the file to that size.
            MappedByteBuffer map = ch.map(FileChannel.MapMode.READ_WRITE, 0, src.getRowBytes()*height);
            src.copyPixelsToBuffer(map);
            // Recycling before the new bitmap is allocated means only one pixel copy sits in
            // memory at a time; meanwhile the mapped file holds the pixels.
            src.recycle();
            System.gc();
            // Same width, height and config as the source, so the row layout matches the bytes
            // written into the buffer.
            out = Bitmap.createBitmap(width, height, config);
            ((Buffer) map).position(0);
            // The position is rewound first because copyPixelsToBuffer left it at the end of the
            // written pixels.
            out.copyPixelsFromBuffer(map);
            ch.close();
            raf.close();
            temp.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the file cannot be opened or mapped, src comes back unchanged; an exception while
        // closing still returns the new copy.
        return out;
    }

    /**
     * Always writes temp.png inside dir, replacing any earlier one, and returns that path even
     * when opening or compressing failed. The 100 quality has no effect on lossless PNG, and
     * context is not read.
     */
    public String saveAsPng(Context context, String dir, Bitmap bitmap) {

        File root = new File(dir);
        if (!root.exists()) {
            root.mkdirs();
        }
        String path = root + File.separator +"temp.png";
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;


    }



    /**
     * Errors while opening or compressing are printed and swallowed, and the method returns
     * normally either way.
     */
    public  void saveAsJpg(Bitmap bitmap,String fileName){

        File root = new File(AppConstants.rootDir);
        if (!root.exists()) {
            root.mkdirs();
        }
        // fileName is used as the file name stem under AppConstants.rootDir.
        String path = root + "/"+fileName+".jpg";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Decodes only the header and scales so the longer side equals maxSize, keeping the aspect
     * ratio and truncating the shorter side. A 4000x3000 image with maxSize 1024 has ratio 1.333,
     * giving w=1024 and h=768. A 3000x4000 image gives h=1024 and w=768. Square images take the
     * else branch.
     */
    public final void computeTargetSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        float ratio = (float) opts.outWidth / (float) opts.outHeight;
        int w, h;
        int sizeConstraint = maxSize;
        if (ratio > 1) {
            w = sizeConstraint;
            h = (int) ((float) w / ratio);
        } else {
            h = sizeConstraint;
            w = (int) ((float) h * ratio);
        }

        targetWidth = w;
        targetHeight = h;
    }

    /**
     * Maps the EXIF orientation tag to degrees. Mirrored orientations, a missing tag and an
     * unreadable file all yield 0.
     */
    public final float readExifRotation(String path){
        float exifRotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exifRotation = 90f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifRotation = 180f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exifRotation = 270f;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        return exifRotation;
    }

    /**
     * The first pass reads dimensions only. The second decodes with the chosen sample size, and
     * one createBitmap then scales to the target and rotates. Returns null on an IOException or
     * undecodable data.
     */
    public final Bitmap decodeSampled(String path) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(path);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();

            int width = opts.outWidth;
            int height = opts.outHeight;
            // Example: width 4000 and targetWidth 1024. Since 2000 > 1024, the loop doubles scale
            // to 2. Since 1000 is not > 1024, it stops with scale 2 and width 2000.
            int scale = 1;

            // Halve the sample size until the width is just above the target width
            while (width / 2 > targetWidth) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inSampleSize = scale;
            // Prevents density scaling from changing the decoded size, so the loop's width and
            // height stay the basis for the resize.
            opts.inScaled = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            in = new FileInputStream(path);
            Bitmap b = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            if (b == null) return null;

            // Resize to targets

            Matrix scaleResize = new Matrix();
            // Scale factors divide the targets by the loop's halved width and height. In the
            // example, a 2000-wide decode times 1024/2000 gives 1024. postRotate applies the
            // rotation after the scale.
            scaleResize.postScale((float)targetWidth / (float)width, (float)targetHeight / (float)height);
            scaleResize.postRotate(rotation);

            return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), scaleResize, true);

        } catch (IOException e) {
        }

        // Reached only when an IOException was caught.
        return null;
    }

}
