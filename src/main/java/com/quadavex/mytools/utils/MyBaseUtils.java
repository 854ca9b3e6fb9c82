/*
 * Groups unrelated static helpers for JSON parsing, connectivity checks, sorting, bitmap
 * compression and rotation, copying content Uris into cache files, version lookup, soft keyboard
 * control and notification building. None of them keep state apart from the fixed notification
 * channel id, so they can be called in any order. The file-writing helpers report IO failure
 * through their return value instead of throwing.
 */
package com.quadavex.mytools.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**常用静态工具
 */
public class MyBaseUtils {
	/**
	 * Fixed id, so every notification built by showInfo on Android O and later shares this one
	 * channel.
	 */
	private static final String CHANNEL_ID = "mytools_info";

	/**按TypeToken的类型解析json
	 */
	public static <T> T getJsonData(String json, TypeToken<T> typeToken) {
		// A new Gson is made per call; the TypeToken carries generic arguments that a plain Class
		// could not, so a token for a list type yields typed elements.
		return new Gson().fromJson(json, typeToken.getType());
	}

	/**当前网络类型(ConnectivityManager.TYPE_*)，无网络连接时返回-1
	 */
	@SuppressWarnings("deprecation")
	public static int getNetConnectState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that is present but not yet connected is reported the same as no network at
		// all.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**稳定排序(Collections.sort)，返回排好序的同一个list
	 */
	public static <T> ArrayList<T> sort(ArrayList<T> list, Comparator<T> comparator) {
		Collections.sort(list, comparator);
		return list;
	}

	/**以JPEG保存图片。maxSize为字节上限，每次降低10的质量直到不超过上限(最低10)；maxSize<=0时按原质量保存
	 * @return 写入成功返回true
	 */
	public static boolean imageCompressAndSave(Bitmap bitmap, String path, long maxSize) {
		int quality = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Always encodes once at full quality; when there is no limit, this first result is what
		// gets written.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// E.g. maxSize 50000 with 120000 bytes at quality 100 re-encodes at 90, 80 and so on until
		// a result fits; quality never drops below 10, and if even that is too big, the last
		// output is written anyway.
		while (maxSize > 0 && baos.size() > maxSize && quality > 10) {
			quality -= 10;
			// Cleared before each re-encode so the buffer holds only the latest attempt, not every
			// attempt concatenated.
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// The file is opened only after the final quality is chosen, and the buffered JPEG is
			// written in one step.
			baos.writeTo(fos);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// fos stays null when opening the file failed, so there is nothing to close.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**把图片顺时针旋转degree度，返回新的图片
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// A positive degree turns clockwise on screen; 90 on a 400x300 bitmap gives a 300x400
		// result.
		matrix.postRotate(degree);
		// The filter flag enables bilinear filtering, which matters for angles that are not
		// multiples of 90.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**把content://的Uri内容复制到缓存目录下的文件并返回该文件，失败时返回null
	 */
	public static File getRealFileFromUri(Uri uri, Context context) {
		// The name comes from the current millisecond under the app cache dir; deleting the file
		// later is the caller's job, e.g. with deleteFile.
		File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**删除文件
	 */
	public static void deleteFile(File file) {
		// The boolean result of delete is dropped, so callers cannot tell whether a file was
		// removed.
		file.delete();
	}

	public static int getVersionCode(Context context) throws NameNotFoundException {
		// Both version lookups read the installed package info of the calling app;
		// NameNotFoundException is passed on to the caller.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getVersionName(Context context) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**让editText获得焦点并弹出软键盘
	 */
	public static void showSoftInputPan(Context context, EditText editText) {
		// Focus comes first, because showSoftInput acts on the view that currently holds input
		// focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as one the user did not explicitly ask for, so the
		// system may ignore it.
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInputPan(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding goes through the window token, so any view in the same window works; focus is
		// left where it was.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**生成一条点击后打开intent的通知(自动取消)，由调用者notify
	 */
	public static Notification showInfo(int icon, String title, String content, Context context, Intent intent) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From M on, the PendingIntent is marked immutable; FLAG_UPDATE_CURRENT with request
			// code 0 still replaces the extras of an earlier matching PendingIntent.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel whose id already exists does not add a second channel, so
			// repeated calls are allowed; the channel's visible name comes from title.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Only builds the notification; the caller posts it through NotificationManager.notify,
		// and auto-cancel removes it once tapped.
		return builder.setSmallIcon(icon).setContentTitle(title).setContentText(content)
				.setContentIntent(pendingIntent).setAutoCancel(true).setWhen(System.currentTimeMillis()).build();
	}
}
