/*
 * Process-wide holder, shared by the screens, of the picked photo's path and of the last saved
 * result's path. It also reads the picked photo's EXIF rotation in degrees.
 */
package com.taldetor.android;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Holds the photo being worked on: the picked original and the last saved result.
 */
public class PhotoContext {

	/**
	 * Created eagerly; both paths stay null until a screen sets them.
	 */
	private static PhotoContext context = new PhotoContext();

	private String originalImagePath;
	private String recentImagePath;

	public static PhotoContext getContext() {
		return context;
	}

	public String getOriginalImagePath() {
		return originalImagePath;
	}

	public void setOriginalImagePath(String originalImagePath) {
		this.originalImagePath = originalImagePath;
	}

	public String getRecentImagePath() {
		return recentImagePath;
	}

	public void setRecentImagePath(String recentImagePath) {
		this.recentImagePath = recentImagePath;
	}

	/**
	 * The orientation of the original photo in degrees, as its EXIF data says; 0 when it has none.
	 */
	public int getImageOrientation() {
		if (originalImagePath == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(originalImagePath);
			// A missing tag reads as ORIENTATION_NORMAL and so gives 0. Mirrored or transposed
			// orientations also fall to 0, so only pure rotations are reported.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An unreadable file counts as unrotated instead of failing the caller.
			L.d("PhotoContext", "no orientation: " + e);
			return 0;
		}
	}
}
