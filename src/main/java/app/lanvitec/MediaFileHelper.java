/*
 * Saves bitmaps as JPEG under AppConstants.rootDir and keeps the system media index in step with
 * the files it writes or deletes. Each write is followed by a media scan. Deletions go through
 * deleteFromMediaStore, which removes the MediaStore row matching the path or, with no row,
 * deletes the file and requests a rescan. Every operation uses the Context passed to the
 * constructor for the content resolver, scans and broadcasts.
 */
package app.lanvitec;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.beauty.image.AppConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaFileHelper {

	public Context context ;

	public MediaFileHelper(Context context){
		this.context =  context;

	}

	/**
	 * The name is appended straight onto rootDir, so rootDir needs a trailing separator. The same
	 * temp.jpg is overwritten on each call, and the path is returned even when compressing or
	 * writing failed.
	 */
	public String saveTempJpeg(Bitmap bitmap) {


		String rootValue = AppConstants.rootDir;
		File root = new File(rootValue);
		root.mkdirs();


		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		String fileLoc = null;
		try {
			fileLoc = rootValue + "temp" + ".jpg";
			File savedFile = new File(fileLoc);
			fos = new FileOutputStream(savedFile);
			bos = new BufferedOutputStream(fos);

			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} catch (NullPointerException nulEx) {

			}

			// Closed before scanning so the scanner reads the complete file.
			bos.close();
			MediaScannerConnection.scanFile(context, // context
					new String[] { savedFile.toString() }, // files
															// to
															// scan
					null, // mimetypes
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});

		} catch (IOException e) {

		} finally {
			try {
				if (bos != null) bos.close();
			} catch (IOException e) {
			}
		}
		return fileLoc;
	}

	/**
	 * For a directory, each child first goes through deleteImagesRecursively, and image paths then
	 * also pass through deleteFromMediaStore. The directory itself is deleted last, and
	 * File.delete removes it only if it is empty by then.
	 */
	public void delete(File directoryToBeDeleted) {
		if (directoryToBeDeleted.isDirectory()) {
			for (File child : directoryToBeDeleted.listFiles()) {
				deleteImagesRecursively(child);
				if (isImageFile(child.getAbsolutePath())) deleteFromMediaStore(child.getPath());
			}
			directoryToBeDeleted.delete();
		} else {
			directoryToBeDeleted.delete();
			deleteFromMediaStore(directoryToBeDeleted.getPath());
		}

	}

	public void notifyMediaScanner(String fileLocation,int androidVersion){

		File file = new File(fileLocation);

		if(file.exists()) {
			// Above API 18 the file is scanned directly and also broadcast as a single-file scan
			// request. At API 18 and below, the whole external storage is announced as mounted
			// instead.
			if (androidVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				MediaScannerConnection.scanFile(context, // context
						new String[] { file.toString() }, // files
																// to
																// scan
						null, // mimetypes
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				context.sendBroadcast(mediaScanIntent);
			}


			if (androidVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2){
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory()
								.getAbsolutePath())));
			}
		}

	}

	/**
	 * Matches extensions in all-lowercase or all-uppercase only, so a mixed-case name such as .Jpg
	 * does not count as an image.
	 */
	public final boolean isImageFile(String path){

		return (path.endsWith(".jpeg") || path.endsWith(".jpg")
				|| path.endsWith(".JPEG") || path.endsWith(".JPG")
				|| path.endsWith(".BMP") || path.endsWith(".bmp")
				|| path.endsWith(".png") || path.endsWith(".PNG"));
	}

	
	/**
	 * Recurses only into children whose path ends in an image extension and deletes only files
	 * with such an extension, leaving any other file in place.
	 */
	public void deleteImagesRecursively(File directoryToBeDeleted) {
		if (directoryToBeDeleted.isDirectory()) {
			for (File child : directoryToBeDeleted.listFiles()) {
				if(isImageFile(child.getAbsolutePath())){
					deleteImagesRecursively(child);
					deleteFromMediaStore(child.getPath());
				}
				
			}
		} else {
			if(isImageFile(directoryToBeDeleted.getAbsolutePath())){
				directoryToBeDeleted.delete();
				deleteFromMediaStore(directoryToBeDeleted.getPath());
			}
			
		}
		

	}
	public void deleteFromMediaStore(String path) {
		ContentResolver resolver = context.getContentResolver();
		String where = MediaStore.Images.Media.DATA + " = ?";
		String[] projection = new String[] { MediaStore.Images.Media._ID };
		String[] selectionArgs = new String[] { path };
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor c = resolver.query(uri, projection, where, selectionArgs, null);
		// A matching row is deleted through the resolver by its _ID. With no row, the file is
		// removed directly and a scan is requested so the index catches up.
		if (c.moveToFirst()) {
			long id = c.getLong(c
					.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			uri = ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			resolver.delete(uri, null, null);
		} else {
			new File(path).delete();
			notifyMediaScanner(path,Build.VERSION.SDK_INT);

		}
		c.close();
	}
}
