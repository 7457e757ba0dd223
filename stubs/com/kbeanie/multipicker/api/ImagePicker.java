// Stand-in for kbeanie multipicker's ImagePicker (library not served): opens the system image
// chooser for request 3111 and turns the returned Uri into a readable file, copying content Uris
// into the app's files directory. It makes neither metadata nor thumbnails.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Call pickImage, then pass the chooser's result intent to submit. Submit calls the callback at
 * once, so it must be set first. It reports either one ChosenImage or onError. The image's path is
 * a file Uri's own path, or else a timestamped copy in the files directory whose extension comes
 * from the MIME type (jpg when unknown).
 */
public class ImagePicker {

    public static final int PICK_IMAGE_DEVICE = 3111;

    public Activity activity;
    public ImagePickerCallback callback;
    public boolean generateMetadata = true;
    public boolean generateThumbnails = true;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void shouldGenerateMetadata(boolean generate) {
        generateMetadata = generate;
    }

    public void shouldGenerateThumbnails(boolean generate) {
        generateThumbnails = generate;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_DEVICE);
    }

    /** Takes the chooser's result intent and reports one ChosenImage, or an error. */
    public void submit(Intent data) {
        String path;
        try {
            path = readablePath(data.getData());
        } catch (Exception e) {
            callback.onError("Could not read the picked image: " + e.getMessage());
            return;
        }
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(path)));
    }

    public String readablePath(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        File file = new File(activity.getFilesDir(), "picked_" + System.currentTimeMillis() + "."
                + (extension == null ? "jpg" : extension));
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
