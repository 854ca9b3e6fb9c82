/*
 * Drives the quick-post screen end to end under Robolectric. Each test seeds gallery photos,
 * starts every screen from the intent the previous one asked for, and hands results back with
 * returnResult. It then polls the post screen's image adapter until every photo carries an access
 * path from the server. The static helpers at the bottom are the probes these polls use: images
 * finds the post screen's adapter, uploaded and loaded count finished uploads and drawn
 * thumbnails, and top reads the first post below a list's header rows. A user is signed in first
 * in every test, because postChecks shows that the screen sends a signed-out user to the login
 * screen.
 */
package com.tallatia.km0.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.quadavex.mytools.widget.HeaderBarView;
import com.soundcloud.android.crop.CropUtil;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.common.SelectImagesSimpleAdapter;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.post.NewPostSimpleActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.ui.post.SelectImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** J6, J22: a quick Square post with gallery and camera photos and a location. */
public class NewPostSimpleTest extends CreateTestBase {

	@Test
	public void squarePostWithPhotosAndLocation() throws Exception {
		signIn("weibo_seed_rider", 3);
		// Three photos in two folders, two under Camera and one under Screenshots, so that picking
		// a folder in the gallery visibly filters the grid.
		photo("Camera", "a.jpg", Color.RED);
		photo("Screenshots", "b.jpg", Color.GREEN);
		photo("Camera", "c.jpg", Color.BLUE);
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.btn_center_home_activity).performClick();
		Button write = ((HeaderBarView) view(home, R.id.hb_home_activity)).getButtonRight();
		assertEquals("发帖", write.getText().toString());
		write.performClick();
		// The tap only records a start request; the test starts the screen itself from that intent
		// and keeps it, so that returnResult can later hand the post screen's result back to home.
		Intent asked = shadowOf(home).getNextStartedActivity();
		NewPostSimpleActivity post = start(NewPostSimpleActivity.class, asked);
		// The quick screen publishes through its header's right button, so the layout's own post
		// button must stay hidden.
		assertFalse("帖子 has no job here", view(post, R.id.btn_post_lay_new_post).isShown());
		((EditText) view(post, R.id.ed_content_lay_new_post)).setText("周末跑山,新轮毂到了");

		Intent ask = choosePictures(post, false);
		// With no photo attached yet, all 9 slots are offered to the gallery.
		assertEquals(9, ask.getIntExtra("imagesNumAvailable", 0));
		SelectImageActivity gallery = start(SelectImageActivity.class, ask);
		AdapterView<?> grid = view(gallery, R.id.gallery_grid_select_image_activity);
		view(gallery, R.id.btn_select_folder_select_image_activity).performClick();
		ListView folders = view(gallery, R.id.lv_select_path_select_image_activity);
		// The folder list's order is not fixed, so Camera may sit at position 1 or 2; the test
		// taps whichever position holds it.
		clickItem(folders, folders.getAdapter().getItem(1).equals("Camera") ? 1 : 2);
		assertEquals("Camera", ((Button) view(gallery, R.id.btn_select_folder_select_image_activity)).getText().toString());
		// Filtering to Camera leaves a.jpg and c.jpg, so the Screenshots photo cannot be picked by
		// the two taps below.
		assertEquals(2, grid.getAdapter().getCount());
		clickItem(grid, 0);
		clickItem(grid, 1);
		((HeaderBarView) view(gallery, R.id.hb_select_image_activity)).getButtonRight().performClick();
		returnResult(post, ask, gallery);
		SelectImagesSimpleAdapter images = images(post);
		// Uploads finish in the background, and an image only counts once the server has given it
		// an access path.
		waitFor("gallery uploads", () -> uploaded(images) == 2);
		Intent camera = choosePictures(post, true); // a shot with the phone turned: its EXIF asks viewers to turn it 90°
		// The camera request names the file the camera should write through EXTRA_OUTPUT; the test
		// writes a JPEG there itself and tags it with a 90° EXIF turn.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeJpeg(shot, Color.YELLOW);
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Sending the request intent back with RESULT_OK and no data stands for a camera that
		// wrote straight to the named file.
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor("camera upload", () -> uploaded(images) == 3);
		AdapterView<?> cells = view(post, R.id.gallery_grid_new_post_simple_activity);
		waitFor("cells", () -> cells.getChildCount() == 3);
		// Cells run gallery photos first and the camera shot last, so deleting cell 1 removes
		// c.jpg and keeps a.jpg and the turned shot.
		child(cells, 1, R.id.btn_delete_item_select_image).performClick();
		assertEquals(2, images.getCount());

		Button place = view(post, R.id.btn_position_lay_new_post);
		place.performClick();
		// The place button is filled asynchronously with the located district; the same text is
		// checked later as the Square post's address.
		idleFor(100);
		assertEquals("深圳市南山区", place.getText().toString());
		((HeaderBarView) view(post, R.id.hb_new_post_simple_activity)).getButtonRight().performClick();
		// The screen finishes only after the server accepts the post, so isFinishing marks
		// success.
		waitFor("the post", post::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		// The post screen's result goes back to home, which is then expected to open the new
		// post's detail.
		returnResult(home, asked, post);

		PostDetailActivity detail = next(home, PostDetailActivity.class);
		waitFor("the post's detail", () -> allText(detail).contains("周末跑山,新轮毂到了"));
		ListView shown = detail.findViewById(R.id.lv_content_lay_attachment_detail);
		assertEquals(2, shown.getAdapter().getCount());
		// Attachment paths point at the test server, whose base comes from the km0.server system
		// property, under /post/.
		assertTrue(((AttachmentData) shown.getAdapter().getItem(1)).getAccess_path().startsWith(System.getProperty("km0.server") + "/post/"));
		waitFor("its images", () -> loaded(shown) == 2);
		// the camera's shot is sent upright and without the turn in its EXIF
		int portrait = 0;
		// Each of the two attachments is downloaded from its access path into a temp file and
		// inspected as sent.
		for (int i = 0; i < 2; i++) {
			File sent = File.createTempFile("sent", ".jpg");
			Files.write(sent.toPath(), new URL(((AttachmentData) shown.getAdapter().getItem(i)).getAccess_path()).openStream().readAllBytes());
			// A rotation of 0 means no turn tag survived the upload.
			assertEquals(0, CropUtil.getExifRotation(sent));
			Bitmap b = BitmapFactory.decodeFile(sent.getPath());
			// Counting tall images: the turn must show in the pixels, so of the two only the
			// camera shot is expected to be taller than wide.
			portrait += b.getHeight() > b.getWidth() ? 1 : 0;
		}
		assertEquals(1, portrait);
		ListView square = view(home, R.id.lv_content_fragment_sqaure);
		// top returns null while the Square holds only header rows, which is why it is checked for
		// null before reading the content.
		waitFor("the Square", () -> top(square) != null && "周末跑山,新轮毂到了".equals(top(square).getContent()));
		assertEquals("深圳市南山区", top(square).getAddress());
	}

	/** The code's own checks: nothing to post, a photo still uploading, then its upload failing, no one signed in. */
	@Test
	public void postChecks() throws Exception {
		signIn("weibo_seed_rider", 3);
		NewPostSimpleActivity post = start(NewPostSimpleActivity.class);
		HeaderBarView bar = view(post, R.id.hb_new_post_simple_activity);
		// With no text and no photo, publishing is a silent no-op: no toast appears and the screen
		// stays open.
		bar.getButtonRight().performClick();
		idleFor(500);
		assertFalse(post.isFinishing());
		assertNull(ShadowToast.getLatestToast());

		SelectImagesSimpleAdapter images = images(post);
		shoot(post, Color.GREEN);
		waitFor("a photo uploaded", () -> uploaded(images) == 1);
		// Inside withSilentServer the red shot gets listed but gets no access path while the block
		// runs, so it stays an upload in progress.
		withSilentServer(() -> {
			shoot(post, Color.RED);
			waitFor("the photo listed", () -> images.getCount() == 2);
			bar.getButtonRight().performClick();
			// Publishing is refused while any attachment still lacks its server path.
			assertEquals("还有附件上传中,请稍后再试", ShadowToast.getTextOfLatestToast());
			// deleting the uploaded one moves the uploading one into its cell, which offers no delete
			AdapterView<?> cells = view(post, R.id.gallery_grid_new_post_simple_activity);
			// Cell 0 holds the green photo that finished uploading; deleting it shifts the pending
			// one into cell 0.
			child(cells, 0, R.id.btn_delete_item_select_image).performClick();
			idleFor(100);
			assertEquals(1, images.getCount());
			assertFalse(child(cells, 0, R.id.btn_delete_item_select_image).isShown());
		});
		// Once the block ends, the pending upload fails and is dropped from the list, leaving it
		// empty, and a network-error toast is shown.
		waitFor("the failed upload", () -> images.getCount() == 0);
		assertEquals("网络异常，图片上传失败", ShadowToast.getTextOfLatestToast());

		// Clearing both the user data and the login flag makes the next post screen start the
		// login screen instead.
		app().setUserData(null);
		app().setLogin(false);
		start(NewPostSimpleActivity.class);
		assertEquals("com.tallatia.km0.ui.login.LoginActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The camera's photo is found though the screen was recreated while the camera ran. */
	@Test
	public void cameraAcrossRecreation() throws Exception {
		signIn("weibo_seed_rider", 3);
		// shootAcrossRecreation is expected to return the post screen that received the shot; the
		// upload must still complete on it.
		NewPostSimpleActivity post = shootAcrossRecreation(NewPostSimpleActivity.class, Color.RED);
		SelectImagesSimpleAdapter images = images(post);
		waitFor("upload", () -> uploaded(images) == 1);
	}

	/** At most 9 photos: the gallery refuses a 10th, and the post screen refuses to open it when 9 are there. */
	@Test
	public void atMostNinePhotos() throws Exception {
		signIn("weibo_seed_rider", 3);
		for (int i = 0; i < 10; i++) {
			// Ten photos with distinct colours, one more than the 9-photo limit.
			photo("Camera", i + ".jpg", Color.rgb(20 * i, 100, 200));
		}
		NewPostSimpleActivity post = start(NewPostSimpleActivity.class);
		Intent ask = choosePictures(post, false);
		SelectImageActivity gallery = start(SelectImageActivity.class, ask);
		AdapterView<?> grid = view(gallery, R.id.gallery_grid_select_image_activity);
		for (int i = 0; i < 10; i++) {
			// The tenth tap is refused, and a toast names the 9 already chosen.
			clickItem(grid, i);
		}
		assertEquals("已选择了9张图片", ShadowToast.getTextOfLatestToast());
		// Deselecting photo 0 frees a slot, so photo 9 is accepted; 9 stay selected.
		clickItem(grid, 0);
		clickItem(grid, 9);
		((HeaderBarView) view(gallery, R.id.hb_select_image_activity)).getButtonRight().performClick();
		returnResult(post, ask, gallery);
		SelectImagesSimpleAdapter images = images(post);
		waitFor("9 uploads", () -> uploaded(images) == 9);
		// Clearing the toast record makes the next assertion prove that a fresh toast was shown.
		ShadowToast.reset();
		// With 9 photos attached, the picture button shows the limit toast and starts no gallery.
		post.findViewById(R.id.btn_pic_lay_new_post).performClick();
		assertEquals("已选择了9张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(post).getNextStartedActivity());
	}

	/**
	 * The post screen's grid adapter holds one AttachmentData per attached photo.
	 */
	static SelectImagesSimpleAdapter images(NewPostSimpleActivity post) {
		return (SelectImagesSimpleAdapter) ((AdapterView<?>) view(post, R.id.gallery_grid_new_post_simple_activity)).getAdapter();
	}

	/**
	 * Counts attachments whose access path is set; a pending or failed upload has none.
	 */
	static int uploaded(SelectImagesSimpleAdapter images) {
		int n = 0;
		for (AttachmentData a : images.getDatas()) {
			n += a.getAccess_path() != null ? 1 : 0;
		}
		return n;
	}

	/**
	 * Counts only visible rows whose image view already has a drawable; rows without that view
	 * count as 0.
	 */
	static int loaded(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView v = list.getChildAt(i).findViewById(R.id.iv_main_item_post_img);
			n += v != null && v.getDrawable() != null ? 1 : 0;
		}
		return n;
	}

	/** The first post in a list, after its header rows. */
	static PostItemData top(ListView list) {
		// Header rows come first in the adapter, so the first post sits at the header count, for
		// example at index 1 with one header.
		int first = list.getHeaderViewsCount();
		Object item = list.getAdapter().getCount() > first ? list.getAdapter().getItem(first) : null;
		return item instanceof PostItemData ? (PostItemData) item : null;
	}
}
