// Stand-in for the image picker's ImageInternalFetcher: decodes a scaled thumbnail of a local file off the main thread into an ImageView.
package com.giljulio.imagepicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageInternalFetcher {

	private final int mImageSize;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageInternalFetcher");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** The path each view was last asked to show, so a recycled view keeps only its newest image. */
	private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	public ImageInternalFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	public void loadImage(Object data, final ImageView imageView) {
		final String path = ((Uri) data).getPath();
		requested.put(imageView, path);
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeSampled(path, mImageSize);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(requested.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Largest power-of-two sample size that keeps both sides at least size pixels. */
	private static Bitmap decodeSampled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
