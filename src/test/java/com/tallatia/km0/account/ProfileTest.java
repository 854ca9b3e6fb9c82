/*
 * Covers editing the signed-in user's profile: the nickname round trip from the Mine tab, and an
 * avatar chosen from the gallery or the camera, followed through cropping, compression, upload and
 * save. It also checks the uid Home builds into the uninstall observer address. The avatar helpers
 * run in a fixed order: choose taps the avatar and picks a source, and the test feeds the image
 * back. cropUploadAndSave then runs the crop screen, waits for the upload to remove its temporary
 * file, saves, and downloads the new head icon from the stub server to check its size and
 * dimensions.
 */
package com.tallatia.km0.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.dialog.NormalDialog;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.tallatia.km0.R;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.mine.EditMineInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/** J28 and J36: editing my nickname and avatar, and the uid the uninstall observer is given. */
public class ProfileTest extends AccountTestBase {

	@Test
	public void nicknameFromMineTabShowsOnMineTab() {
		signIn("weibo_seed_rider", 3);
		HomeActivity home = homeOnMineTab();
		TextView name = view(home, R.id.tv_name_lay_info_header);
		// The check uses startsWith because the header joins the nickname and a role with " · ",
		// as the later 山路老王 · 车主 check shows.
		waitFor("Mine header", () -> name.getText().toString().startsWith("老司机"));
		view(home, R.id.iv_head_lay_info_header).performClick();
		EditMineInfoActivity edit = next(home, EditMineInfoActivity.class);
		EditText nick = view(edit, R.id.ed_nickname_edit_info_activity);
		assertEquals("老司机", nick.getText().toString());
		HeaderBarView bar = view(edit, R.id.hb_edit_info_activity);

		click(edit, R.id.btn_delete_nickname_edit_info_activity);
		// The delete button empties the field so that saving an empty nickname can be tried.
		assertEquals("", nick.getText().toString());
		bar.getButtonRight().performClick(); // an empty nickname saves nothing
		idleFor(500);
		assertFalse(edit.isFinishing());
		// The empty save is refused without a toast, and the screen stays open.
		assertNull(ShadowToast.getTextOfLatestToast());

		nick.setText("山路老王");
		bar.getButtonRight().performClick();
		waitFor("saved", edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// This is checked right after the editor finishes, with no pause or resume on Home in
		// between.
		assertEquals("山路老王 · 车主", name.getText().toString());
	}

	@Test
	public void avatarFromGalleryIsCroppedCompressedAndUploaded() throws Exception {
		EditMineInfoActivity edit = openEditor();
		Intent pick = choose(edit, false);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// An 800×600 noise image; the crop is expected to come back square at the shorter side,
		// 600×600.
		File photo = photo(new File(app().getCacheDir(), "gallery.png"), 800, 600);
		Uri picked = Uri.parse("content://media/external/images/media/77");
		// The resolver opens a fresh stream on the PNG each time this content URI is read, as a
		// gallery provider would. The checked IOException is wrapped because the supplier cannot
		// throw it.
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(picked, () -> {
			try {
				return new FileInputStream(photo);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		// Receiving RESULT_OK with the picked URI makes the editor start the crop screen, which
		// cropUploadAndSave picks up next.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		BufferedImage uploaded = cropUploadAndSave(edit, picked);
		assertEquals(600, uploaded.getWidth());
		assertEquals(600, uploaded.getHeight());
	}

	/** The screen is recreated while the camera runs, as a phone short of memory does; the capture file is still found. */
	@Test
	public void avatarFromCameraIsReadFromTheCaptureFile() throws Exception {
		signIn("weibo_seed_rider", 3);
		ActivityController<EditMineInfoActivity> screen = Robolectric.buildActivity(EditMineInfoActivity.class).setup().visible();
		waitFor("own profile", () -> ((EditText) view(screen.get(), R.id.ed_nickname_edit_info_activity)).getText().length() > 0);
		Intent capture = choose(screen.get(), true);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the file the app named in EXTRA_OUTPUT. At 300×500, the square crop
		// should come out 300 wide.
		photo(new File(output.getPath()), 300, 500);
		// recreate replaces the activity instance, so the editor must keep the capture path across
		// it. Otherwise the result below, which carries no data, leaves nothing to crop.
		EditMineInfoActivity edit = screen.recreate().get();
		// Both sources use Crop.REQUEST_PICK, as choose asserts, so the result can be replayed by
		// hand with that code.
		shadowOf(edit).callOnActivityResult(Crop.REQUEST_PICK, Activity.RESULT_OK, null); // the camera returns no data
		assertEquals(300, cropUploadAndSave(edit, output).getWidth());
	}

	/** 完成 before my profile has arrived to fill the form saves nothing. */
	@Test
	public void doneBeforeTheProfileArrivesSavesNothing() throws Exception {
		signIn("weibo_seed_rider", 3);
		// The profile is not allowed to arrive while these taps run, so 完成 finds the form
		// unfilled.
		withSilentServer(() -> {
			EditMineInfoActivity edit = start(EditMineInfoActivity.class);
			((EditText) view(edit, R.id.ed_nickname_edit_info_activity)).setText("山路老王");
			((HeaderBarView) view(edit, R.id.hb_edit_info_activity)).getButtonRight().performClick();
			idleFor(100);
			assertFalse(edit.isFinishing());
		});
	}

	@Test
	public void homeHandsSignedInUidToUninstallObserver() {
		signIn("weibo_seed_rider", 3);
		HomeActivity home = start(HomeActivity.class);
		String base = server.root() + "/index.php/home/public/uninstall";
		// The expected address is the uninstall path with the signed-in uid 3 as its query.
		// waitFor allows for Home filling it in after the screen starts.
		waitFor("observer address", () -> (base + "?uid=3").equals(ReflectionHelpers.callInstanceMethod(home, "getWebSite")));
	}

	private static EditMineInfoActivity openEditor() {
		signIn("weibo_seed_rider", 3);
		EditMineInfoActivity edit = start(EditMineInfoActivity.class);
		EditText nick = view(edit, R.id.ed_nickname_edit_info_activity);
		// A non-empty nickname shows the profile has arrived. Saving before that is refused, as
		// doneBeforeTheProfileArrivesSavesNothing shows.
		waitFor("own profile", () -> nick.getText().length() > 0);
		return edit;
	}

	/** Taps the avatar and picks 拍照 (camera) or 相册 (gallery); returns the intent started for a result. */
	private static Intent choose(EditMineInfoActivity edit, boolean camera) {
		click(edit, R.id.iv_head_edit_info_activity);
		// The latest dialog is the source chooser the avatar tap just opened; its OK button is the
		// camera and its cancel button the gallery.
		NormalDialog dialog = (NormalDialog) ShadowDialog.getLatestDialog();
		(camera ? dialog.getBtnOk() : dialog.getBtnCancel()).performClick();
		IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		// Both sources share this request code, which the camera test relies on when it replays
		// the result.
		assertEquals(Crop.REQUEST_PICK, started.requestCode);
		return started.intent;
	}

	private static File photo(File file, int width, int height) throws IOException {
		int[] pixels = new int[width * height];
		// The fixed seed 7 keeps the pixels, and so the file size, the same on every run.
		java.util.Random random = new java.util.Random(7);
		for (int i = 0; i < pixels.length; i++) {
			// Only green varies. A flat colour would already fit under the 100 KB limit without
			// any compression by the app.
			pixels[i] = Color.rgb(200, random.nextInt(256), 40); // noise, so the JPEG needs compressing
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The photo is written as lossless PNG, so the size checked later reflects the app's
			// own compression.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Runs the crop screen on the picked image, waits for the upload, saves with 完成 and returns the avatar the server now serves. */
	private BufferedImage cropUploadAndSave(EditMineInfoActivity edit, Uri source) throws IOException {
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		// The editor must hand the original image URI to the crop screen.
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(source, crop.intent.getData());
		// setup runs the crop screen's lifecycle. It is expected to crop and finish on its own,
		// with no taps.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// Passing back the cropper's own result code and intent delivers what a real return to the
		// editor would.
		shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		Dialog wait = ShadowDialog.getLatestDialog();
		// The wait dialog shown here stays up for as long as the upload runs.
		assertTrue(wait.isShowing());
		// The compressed cropTemp_ copies are looked for in the editor's external cache directory.
		File cache = edit.getExternalCacheDir();
		// the compressed copy is deleted once DeTuYun has taken it
		waitFor("upload", () -> !wait.isShowing() && cache.list((d, n) -> n.startsWith("cropTemp_")).length == 0);
		// Recorded before saving, so the check below proves that 完成 replaced the head icon.
		String before = app().getUserInfo().getHead_icon();
		((HeaderBarView) view(edit, R.id.hb_edit_info_activity)).getButtonRight().performClick();
		waitFor("saved", edit::isFinishing);
		String icon = app().getUserInfo().getHead_icon();
		assertFalse(icon.equals(before));
		// The icon URL is the assert message, so a failing run shows it.
		assertTrue(icon, icon.startsWith(server.root() + "/post/") && icon.endsWith(".jpg"));
		byte[] bytes = new URL(icon).openStream().readAllBytes();
		// 100 * 1024 bytes: even the noisy image must be compressed to 100 KB or less.
		assertTrue(bytes.length <= 100 * 1024);
		// Decoded with ImageIO so callers can check the width and height the crop produced.
		return ImageIO.read(new java.io.ByteArrayInputStream(bytes));
	}
}
