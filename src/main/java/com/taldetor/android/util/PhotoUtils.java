/*
 * Picture helpers: resolve a gallery pick to a file path, load that file fitted and rotated to a
 * box, scale, save a bitmap under the app's image folder, and clear a folder's files. Loading
 * decodes in two passes to keep memory low: the bounds first, then a power-of-two subsample, then
 * an exact scale.
 */
package com.taldetor.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.taldetor.android.L;
import com.taldetor.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoUtils {

	/** The file path of a picture picked from the gallery: a file Uri's path or its media data column. */
	public static String getRealPathFromAlbumPic(Activity activity, Intent data) {
		Uri uri = data.getData();
		// File Uris carry the path directly; other Uris are queried for the media DATA column, and
		// an empty cursor gives null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/** Deletes the files of the folder path under external storage, keeping the folder. */
	public static void clearDir(Context context, String path) {
		File[] files = new File(Environment.getExternalStorageDirectory(), path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subfolders stay in place, and so do files that delete() refuses; each refusal goes
			// to L.d and the loop continues.
			if (file.isFile() && !file.delete()) {
				L.d("PhotoUtils", "can't delete " + file);
			}
		}
	}

	/** The picture of the file path scaled to fit w x h (keeping its proportions), turned by degree. */
	public static Bitmap getScaledBitmapFromRealPath(String path, int w, int h, int degree) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// The sample size doubles while the next halving still covers both w and h. For example,
		// 4000x3000 into 800x600 goes 1, 2, 4 and stops there because 4000/8=500<800, so the
		// picture decodes at 1000x750.
		while (options.outWidth / (options.inSampleSize * 2) >= w && options.outHeight / (options.inSampleSize * 2) >= h) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		// The smaller ratio fits the whole picture inside the box: 1000x750 into 800x600 gives
		// min(0.8, 0.8)=0.8.
		float factor = Math.min((float) w / decoded.getWidth(), (float) h / decoded.getHeight());
		Matrix m = new Matrix();
		m.postScale(factor, factor);
		// Rotation follows scaling, so a 90-degree turn swaps the fitted size: 800x600 comes out
		// as 600x800.
		m.postRotate(degree);
		Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
		// createBitmap can return the source itself when nothing changes, so the source is
		// recycled only when a new bitmap was made.
		if (result != decoded) {
			decoded.recycle();
		}
		return result;
	}

	public static Bitmap scale(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Writes the bitmap to external storage image_dir/dir/name plus the format's extension. Null when
	 * it can't be written.
	 */
	public static File saveBitmapToSdCard(String dir, String name, Bitmap bitmap, Context context,
			Bitmap.CompressFormat format, boolean scan) {
		File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.image_dir) + "/" + dir);
		folder.mkdirs();
		// PNG gets .png and every other format gets .jpg; PNG is lossless and ignores the quality
		// of 90.
		File file = new File(folder, name + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				bitmap.compress(format, 90, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			L.d("PhotoUtils", "can't save " + file + ": " + e);
			return null;
		}
		return file;
	}
}
