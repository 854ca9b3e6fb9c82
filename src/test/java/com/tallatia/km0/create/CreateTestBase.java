/*
 * Shared setup for the post-creating tests. Before each test, a MediaProvider is registered under
 * MediaStore's authority, so photo() can write a JPEG under DCIM and insert a row that the app's
 * gallery query then finds. The helpers tap through the picture dialog and fake a camera that
 * writes to the EXTRA_OUTPUT file and replies without data, optionally across an activity
 * recreation. They also pass a finished screen's result back to its caller and reach a forum
 * screen through Home's classify tab.
 */
package com.tallatia.km0.create;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.soundcloud.android.crop.Crop;
import com.tallatia.km0.AppTestBase;
import com.tallatia.km0.R;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.home.ModeActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the post-creating runs share: a MediaStore the gallery reads (rows the test inserts for photo files it
 * writes), the picture dialog, and handing a finished screen's result back to the one that asked for it.
 */
public abstract class CreateTestBase extends AppTestBase {

	/** MediaStore's images table: the rows inserted, _ID numbered from 1. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Rows are kept in insertion order. A row's _ID is its index plus one and is never stored
		 * in the values.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection in order. Selection, arguments and sort order
			// are ignored, so every row comes back in insertion order.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < rows.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					// _ID is computed from the position. Any other column comes from the stored
					// values and is null when that row lacks it.
					row[k] = projection[k].equals(MediaStore.Images.Media._ID) ? i + 1 : rows.get(i).get(projection[k]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned URI ends in the list size after adding, so the first insert gives an id
			// of 1.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/**
		 * delete and update give fixed answers: they change nothing and report 0 rows.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void mediaStore() {
		// Registered before every test, so each test starts with an empty image table.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** A photo on the device: a JPEG in DCIM/folder, added to MediaStore with that folder as its bucket. */
	protected static File photo(String folder, String name, int color) throws IOException {
		// The folder is both the directory under DCIM and the bucket name the gallery groups by.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name);
		f.getParentFile().mkdirs();
		writeJpeg(f, color);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder);
		// Inserting through the app's resolver reaches the MediaProvider registered above.
		app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	protected static void writeJpeg(File f, int color) throws IOException {
		// Every photo is 320×240 in a single colour, so tests tell photos apart by colour.
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Taps the picture button, then 拍照 (camera) or 相册 (gallery) in the dialog; returns the intent that started. */
	protected static Intent choosePictures(Activity a, boolean camera) {
		// The button id comes from the shared new-post layout, so any screen that includes that
		// layout works here.
		a.findViewById(R.id.btn_pic_lay_new_post).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog's OK button is the camera and its cancel button the gallery.
		d.findViewById(camera ? R.id.btn_ok_normal_confirm_line : R.id.btn_cancel_normal_confirm_line).performClick();
		// This reads the next intent started, whether or not it was started for a result.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The camera: writes the photo where the app asked it to, and answers without data, as many cameras do. */
	protected static void shoot(Activity a, int color) throws IOException {
		Intent camera = choosePictures(a, true);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app must supply an output URI; the photo is written to that URI's file path.
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
		// The result carries no data, so the app must read the output file itself.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/**
	 * Opens the screen and its camera; Android recreates the screen while the camera writes the photo, and the
	 * recreated screen gets the answer, without data. Returns the recreated screen.
	 */
	protected static <T extends Activity> T shootAcrossRecreation(Class<T> cls, int color) throws IOException {
		// visible() attaches the activity to a window so the picture button can be tapped.
		ActivityController<T> screen = Robolectric.buildActivity(cls).setup().visible();
		Intent camera = choosePictures(screen.get(), true);
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
		// recreate builds a new instance from saved state, so the output path must survive in that
		// state.
		T recreated = screen.recreate().get();
		// The result is delivered by hand with Crop.REQUEST_PICK, because the recreated instance
		// never started the camera itself.
		shadowOf(recreated).callOnActivityResult(Crop.REQUEST_PICK, Activity.RESULT_OK, null);
		return recreated;
	}

	/** Hands the finished screen's result back to the one that started it with the given intent. */
	protected static void returnResult(Activity to, Intent asked, Activity from) {
		// The result code and data are read from the finished screen's shadow, as its setResult
		// left them.
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** A tap on a row (the listener reads only the position, so rows off screen work too). */
	protected static void clickItem(AdapterView<?> list, int position) {
		// A null view is passed; the adapter supplies the item id the listener would receive.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	/** Home, tab 3 (分类), the forum row's item with that name: the forum screen. */
	protected static ModeActivity openForum(HomeActivity home, String name) throws InterruptedException {
		home.findViewById(R.id.rb_classify_home_activity).performClick();
		// The forum row is the second child of the classify list and fills only after data
		// arrives, so the wait covers both.
		waitFor("forums", () -> forumRow(home) != null && forumRow(home).getAdapter().getCount() > 0);
		AdapterView<?> forums = forumRow(home);
		for (int i = 0; i < forums.getAdapter().getCount(); i++) {
			// There is no break, so every row with a matching name is clicked.
			if (((FormeData) forums.getAdapter().getItem(i)).getName().equals(name)) {
				clickItem(forums, i);
			}
		}
		return next(home, ModeActivity.class);
	}

	private static AdapterView<?> forumRow(HomeActivity home) {
		AdapterView<?> rows = home.findViewById(R.id.lv_content_fragment_classify);
		return rows == null || rows.getChildCount() < 2 ? null : (AdapterView<?>) rows.getChildAt(1).findViewById(R.id.lv_content_item_classify);
	}

	protected static View child(AdapterView<?> list, int position, int id) {
		// getChildAt counts only the children on screen, so the adapter position is offset by the
		// first visible one. A row off screen gives null here and findViewById then throws.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}
}
