// Stand-in for android-crop's Crop: picks an image from the gallery or camera and starts CropImageActivity.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {

	public static final int REQUEST_CROP = 6709;
	public static final int REQUEST_PICK = 9162;
	public static final int RESULT_ERROR = 404;

	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_ERROR = "error";

	private final Intent cropIntent = new Intent();

	public Crop(Uri source) {
		cropIntent.setData(source);
	}

	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	public Crop withAspect(int x, int y) {
		cropIntent.putExtra(EXTRA_ASPECT_X, x);
		cropIntent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	/** Gallery; the result comes back as REQUEST_PICK with the picked Uri. */
	public static void pickImage(Activity activity) {
		activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
	}

	/** Camera writing to output; the result comes back as REQUEST_PICK, usually without data. */
	public static void pickImage(Activity activity, Uri output) {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output),
				REQUEST_PICK);
	}
}
