// Stand-in for android-crop's CropUtil: reads and copies the EXIF rotation of image files.
package com.soundcloud.android.crop;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class CropUtil {

	/** Degrees the EXIF orientation asks for; 0 when there is none or the file cannot be read. */
	public static int getExifRotation(File imageFile) {
		try {
			// A null file throws here, where android-crop's CropUtil returns 0.
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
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
			return 0;
		}
	}

	/** Writes the source's EXIF orientation into the destination file; false when either cannot be read or written. */
	public static boolean copyExifRotation(File sourceFile, File destFile) {
		try {
			// Null files throw here, where android-crop returns false for them.
			ExifInterface source = new ExifInterface(sourceFile.getAbsolutePath());
			ExifInterface dest = new ExifInterface(destFile.getAbsolutePath());
			dest.setAttribute(ExifInterface.TAG_ORIENTATION, source.getAttribute(ExifInterface.TAG_ORIENTATION));
			dest.saveAttributes();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
