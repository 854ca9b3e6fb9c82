/*
 * Drives the full post screen for a forum. A forum is opened from home, the post screen is started
 * from the intent the forum's header button asked for, and then a title, content and captioned
 * gallery photos are added before publishing. The result is followed back to the forum's detail
 * screen and its list. newPost, write, pickForum and publish are the shared steps. pickForum
 * starts the forum picker, taps the named forum and returns the picker's result to the post
 * screen, which then shows that forum on its button. The screen's own checks fire in a fixed
 * order: title, then content, then forum.
 */
package com.tallatia.km0.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.quadavex.mytools.widget.HeaderBarView;
import com.soundcloud.android.crop.Crop;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.home.ModeActivity;
import com.tallatia.km0.ui.post.NewPostActivity;
import com.tallatia.km0.ui.post.NewPostListAdapter;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.ui.post.SelectImageActivity;
import com.tallatia.km0.ui.post.SelectModeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8: a post with captioned photos in a forum, the forum picker, and the post screen's checks. */
public class NewPostTest extends CreateTestBase {

	@Test
	public void forumPostWithCaptionedPhotos() throws Exception {
		signIn("weibo_seed_rider", 3);
		photo("Camera", "a.jpg", Color.RED);
		photo("Camera", "b.jpg", Color.BLUE);
		HomeActivity home = start(HomeActivity.class);
		ModeActivity forum = openForum(home, "性能改装");
		// Keeps the forum's start request so the post screen's result can be returned to the forum
		// afterwards.
		Intent asked = newPost(forum);
		NewPostActivity post = start(NewPostActivity.class, asked);
		// Opened from a forum, the screen preselects that forum on its button.
		assertEquals("性能改装", ((Button) view(post, R.id.btn_select_mode)).getText().toString());
		write(post, "进气升级实录", "换了冷进气,声浪明显");

		Intent ask = choosePictures(post, false);
		SelectImageActivity gallery = start(SelectImageActivity.class, ask);
		AdapterView<?> grid = view(gallery, R.id.gallery_grid_select_image_activity);
		clickItem(grid, 0);
		clickItem(grid, 1);
		((HeaderBarView) view(gallery, R.id.hb_select_image_activity)).getButtonRight().performClick();
		returnResult(post, ask, gallery);
		ListView rows = view(post, R.id.lv_content_activity_new_post);
		// The list wraps its adapter to add header views, so the attachment adapter is unwrapped
		// to read its data.
		NewPostListAdapter images = (NewPostListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		waitFor("uploads", () -> images.getCount() == 2 && images.getDatas().get(0).getAccess_path() != null
				&& images.getDatas().get(1).getAccess_path() != null);
		// Row 0 is the header, so rows 1 and 2 are the two attachments; selecting a row first
		// brings it on screen so its caption field can be found.
		for (int i = 1; i <= 2; i++) {
			rows.setSelection(i);
			idleFor(100);
			((EditText) child(rows, i, R.id.ed_content_item_attachment)).setText("说明" + i);
		}

		publish(post);
		returnResult(forum, asked, post);
		PostDetailActivity detail = next(forum, PostDetailActivity.class);
		waitFor("the post", () -> allText(detail).contains("换了冷进气,声浪明显"));
		assertTrue(allText(detail).contains("进气升级实录"));
		ListView shown = detail.findViewById(R.id.lv_content_lay_attachment_detail);
		assertEquals(2, shown.getAdapter().getCount());
		// The second attachment keeps the caption typed into row 2.
		assertEquals("说明2", ((AttachmentData) shown.getAdapter().getItem(1)).getRdes());
		ListView list = view(forum, R.id.lv_content_activity_mode);
		// The forum's list picks up the new title once the post is published.
		waitFor("the forum's list", () -> titles(list).contains("进气升级实录"));
	}

	/** The forum picker: a read-only forum is refused by the server, another takes the post. */
	@Test
	public void pickerChoosesTheForum() throws Exception {
		signIn("weibo_seed_rider", 3);
		HomeActivity home = start(HomeActivity.class);
		ModeActivity forum = openForum(home, "性能改装");
		Intent asked = newPost(forum);
		NewPostActivity post = start(NewPostActivity.class, asked);
		// A read-only forum can still be chosen in the picker; only the server refuses the post.
		SelectModeActivity modes = pickForum(post, "官方公告");
		// The picker offers 3 forums.
		assertEquals(3, ((AdapterView<?>) view(modes, R.id.gv_content_select_mode_activity)).getAdapter().getCount());
		write(post, "换了新轮毂", "18寸锻造");
		((HeaderBarView) view(post, R.id.hb_new_post_activity)).getButtonRight().performClick();
		// On the server's refusal the screen shows a toast and stays open.
		waitFor("the refusal", () -> "该版块不允许发帖".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(post.isFinishing());

		// Choosing again replaces the forum on the button.
		pickForum(post, "外观改装");
		assertEquals("外观改装", ((Button) view(post, R.id.btn_select_mode)).getText().toString());
		publish(post);
		returnResult(forum, asked, post);
		PostDetailActivity detail = next(forum, PostDetailActivity.class);
		waitFor("the post", () -> allText(detail).contains("18寸锻造"));
		// The detail shows the forum picked last, not the one the screen was opened from.
		assertTrue(allText(detail).contains("外观改装"));
	}

	/** Title, content and forum are required (a forum is missing when the screen is opened without one). */
	@Test
	public void postChecks() throws Exception {
		signIn("weibo_seed_rider", 3);
		// Started without an intent, the screen has no forum preselected.
		NewPostActivity post = start(NewPostActivity.class);
		HeaderBarView bar = view(post, R.id.hb_new_post_activity);
		bar.getButtonRight().performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		// write fills both fields, so an empty content string clears the content while keeping the
		// title.
		write(post, "标题", "");
		bar.getButtonRight().performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		write(post, "标题", "内容");
		bar.getButtonRight().performClick();
		assertEquals("请选择版块", ShadowToast.getTextOfLatestToast());
	}

	/** The camera's photo is found though the screen was recreated meanwhile; a shot that wrote no file adds nothing. */
	@Test
	public void cameraAcrossRecreationAndAnEmptyShot() throws Exception {
		signIn("weibo_seed_rider", 3);
		NewPostActivity post = shootAcrossRecreation(NewPostActivity.class, Color.RED);
		ListView rows = view(post, R.id.lv_content_activity_new_post);
		NewPostListAdapter images = (NewPostListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		waitFor("upload", () -> images.getCount() == 1 && images.getDatas().get(0).getAccess_path() != null);

		choosePictures(post, true);
		// Delivers Crop.REQUEST_PICK with RESULT_OK and no data while the camera wrote no file.
		shadowOf(post).callOnActivityResult(Crop.REQUEST_PICK, Activity.RESULT_OK, null);
		idleFor(300);
		// Whatever wait dialog the empty result showed must be closed, and the attachment count
		// stays at 1.
		assertFalse("no wait dialog left", ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, images.getCount());
	}

	/**
	 * The forum's header right button asks for the post screen; the intent is read back from the
	 * forum's recorded starts.
	 */
	static Intent newPost(ModeActivity forum) {
		((HeaderBarView) view(forum, R.id.hb_mode_activity)).getButtonRight().performClick();
		return shadowOf(forum).getNextStartedActivity();
	}

	static void write(NewPostActivity post, String title, String content) {
		// Idling first lets the screen finish laying out before the fields are found and set.
		idleFor(100);
		((EditText) post.findViewById(R.id.ed_title_lay_new_post)).setText(title);
		((EditText) post.findViewById(R.id.ed_content_lay_new_post)).setText(content);
	}

	/** Taps the forum button and the named forum in the picker. */
	static SelectModeActivity pickForum(NewPostActivity post, String name) {
		view(post, R.id.btn_select_mode).performClick();
		Intent pick = shadowOf(post).getNextStartedActivity();
		SelectModeActivity modes = start(SelectModeActivity.class, pick);
		AdapterView<?> grid = view(modes, R.id.gv_content_select_mode_activity);
		// Taps every forum whose name matches; the assertion below expects the picker to have
		// finished.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((FormeData) grid.getAdapter().getItem(i)).getName().equals(name)) {
				clickItem(grid, i);
			}
		}
		assertTrue(modes.isFinishing());
		// The picker's result goes back to the post screen under the pick intent it was started
		// with.
		returnResult(post, pick, modes);
		return modes;
	}

	static void publish(NewPostActivity post) {
		((HeaderBarView) view(post, R.id.hb_new_post_activity)).getButtonRight().performClick();
		// Success is the screen finishing, followed by the success toast.
		waitFor("the post", post::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
	}
}
