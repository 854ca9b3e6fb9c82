/*
 * Covers a post's attachments through PostTestBase's feed helpers. Tapping a photo opens
 * PhotoActivity, whose save button writes the image under Globle.getImagepath and sends a
 * media-scanner broadcast. A video attachment opens MainVideoActivity with a URL that the test
 * fetches itself to check the server's response. A tap on the video's image away from the play
 * button still opens the photo viewer, which must then have no pages.
 */
package com.tallatia.km0.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatia.km0.R;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.ui.common.MainVideoActivity;
import com.tallatia.km0.ui.common.PhotoActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A post's photos full screen and saved (J23), and its video played (J24). */
public class PhotoTest extends PostTestBase {

	@Test
	public void showsPhotoFullScreenAndSavesIt() throws Exception {
		PostDetailActivity detail = tap(forum(1), "进气改装心得");
		ListView images = view(detail, R.id.lv_content_lay_attachment_detail);
		// Item 0 is the post's only photo, so the viewer's counter reads 1/1.
		images.performItemClick(images.getChildAt(0), 0, 0);
		PhotoActivity photo = next(detail, PhotoActivity.class);
		assertEquals("1/1", ((TextView) view(photo, R.id.tv_page_activity_photo)).getText().toString());
		assertTrue(view(photo, R.id.tv_des_activity_photo).isShown());
		assertTrue(allText(photo).contains("安装完成"));
		ImageView image = view(photo, R.id.pv_content_item_photo);
		// Save is pressed only once the photo's drawable has loaded.
		waitFor("the photo", () -> image.getDrawable() != null);
		view(photo, R.id.btn_save_activity_photo).performClick();
		File saved = new File(Globle.getImagepath(), "photo.png");
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing.
		waitFor("saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals("已保存至:" + saved.getPath()));
		assertTrue(saved.length() > 0);
		assertFalse(view(photo, R.id.btn_save_activity_photo).isEnabled());
		// The newest broadcast must be the media scan request that follows the save.
		Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
	}

	@Test
	public void playsVideoAttachment() throws Exception {
		PostDetailActivity detail = tap(homeTab(2, R.id.lv_content_fragment_sqaure), "店里新到");
		ListView images = view(detail, R.id.lv_content_lay_attachment_detail);
		// The touch lands at 20% across and down, away from the play button, so it hits the image
		// itself.
		touch(images.getChildAt(0).findViewById(R.id.iv_main_item_post_img), 0.2f, 0.2f); // beside 播放
		PhotoActivity noPhoto = next(detail, PhotoActivity.class); // a video is no photo: the viewer opens empty
		assertEquals(0, ((ViewPager) view(noPhoto, R.id.vp_content_activity_photo)).getAdapter().getCount());
		images.getChildAt(0).findViewById(R.id.btn_play_video_item_post_img).performClick();
		Intent intent = shadowOf(detail).peekNextStartedActivity();
		assertTrue(intent.getStringExtra("videoUrl").endsWith("/files/clip.mp4"));
		// The URL is fetched outside the app, which proves that the test server answers 200 with
		// video/mp4.
		java.net.HttpURLConnection clip = (java.net.HttpURLConnection) new java.net.URL(intent.getStringExtra("videoUrl")).openConnection();
		assertEquals("200 video/mp4", clip.getResponseCode() + " " + clip.getContentType());
		MainVideoActivity video = next(detail, MainVideoActivity.class);
		assertTrue(allText(video).contains("到店实拍"));
	}
}
