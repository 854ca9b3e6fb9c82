/*
 * Exercises the settings screen opened from the Mine tab's right header button. It covers the
 * version line, the image cache size and its clearing, the update check, the feedback form, the
 * invite code, and signing out. Each test first signs in as the seeded weibo_seed_rider. The
 * log-out test checks the stored data through a restarted MainApp, and checks that Home's Mine tab
 * empties itself without being reopened.
 */
package com.tallatia.km0.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadavex.mytools.widget.HeaderBarView;
import com.tallatia.km0.R;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.mine.SettingsActivity;
import com.umeng.fb.FeedbackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** J29 to J33: the settings screen reached from the Mine tab's right button. */
public class SettingsTest extends AccountTestBase {

	private static SettingsActivity openSettings(HomeActivity home) {
		((HeaderBarView) view(home, R.id.hb_home_activity)).getButtonRight().performClick();
		// next expects the settings screen to have been started by Home.
		return next(home, SettingsActivity.class);
	}

	@Test
	public void showsVersionAndCacheSizeAndClearsTheCache() throws Exception {
		// The image loader's own disk cache is filled, so the size shown reflects that directory.
		File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
		cache.mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(new File(cache, "cached-image"), "rw")) {
			// setLength makes a file of 3 * 1024 * 1024 bytes without writing any data, and
			// settings shows it as "3 MB".
			f.setLength(3 * 1024 * 1024);
		}
		signIn("weibo_seed_rider", 3);
		SettingsActivity settings = openSettings(homeOnMineTab());
		assertEquals("当前版本:1.0", ((TextView) view(settings, R.id.tv_version_settings_activity)).getText().toString());
		TextView size = view(settings, R.id.tv_cachesize_settings_activity);
		assertEquals("3 MB", size.getText().toString());

		click(settings, R.id.btn_cachesize_settings_activity);
		Dialog wait = ShadowDialog.getLatestDialog();
		// An emptied cache is shown as "0", with no unit, unlike the "3 MB" before.
		waitFor("cache cleared", () -> !wait.isShowing() && size.getText().toString().equals("0"));
		assertFalse(new File(cache, "cached-image").exists());
	}

	@Test
	public void updateCheckFeedbackAndInviteCode() {
		signIn("weibo_seed_rider", 3);
		HomeActivity home = homeOnMineTab();
		// Checked before settings opens, so the toast awaited below can only come from the
		// settings button.
		assertNull(ShadowToast.getTextOfLatestToast()); // Home's own update check stays silent
		SettingsActivity settings = openSettings(home);
		click(settings, R.id.btn_version_settings_activity);
		waitFor("update answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		click(settings, R.id.btn_service_settings_activity); // the feedback agent Home made (a stand-in)
		FeedbackActivity feedback = next(home, FeedbackActivity.class);
		// The feedback form has no ids to look up. The content root's first child is its layout,
		// with the text box at index 0 and the send button at index 1.
		ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
		Button send = (Button) form.getChildAt(1);
		// Sending an empty form only shows a toast and leaves the screen open.
		send.performClick();
		assertEquals("请写下反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) form.getChildAt(0)).setText("希望加个夜间模式");
		send.performClick();
		waitFor("feedback sent", () -> feedback.isFinishing());
		assertEquals("反馈已发送,谢谢!", ShadowToast.getTextOfLatestToast());
		// The stub store keeps feedbacks as a list, so one sent text prints as a one-element list.
		assertEquals("[希望加个夜间模式]", String.valueOf(store("feedbacks")));
		TextView code = view(settings, R.id.tv_invite_code_settings_activity);
		click(settings, R.id.btn_get_invite_code_settings_activity);
		// The code's value comes from the server, so any run of four or more word characters is
		// accepted.
		waitFor("invite code", () -> code.getText().toString().matches("\\w{4,}"));
	}

	@Test
	public void logOutClearsTheUserAndEmptiesMineTab() {
		signIn("weibo_seed_rider", 3);
		HomeActivity home = homeOnMineTab();
		TextView name = view(home, R.id.tv_name_lay_info_header);
		waitFor("Mine header", () -> name.getText().toString().startsWith("老司机"));
		ListView rows = view(home, R.id.lv_content_fragment_mine);
		// Signed in, the Mine list has 5 rows; signed out, it keeps 1.
		assertEquals(5, rows.getAdapter().getCount());
		SettingsActivity settings = openSettings(home);
		View logout = view(settings, R.id.btn_exit_settings_activity);
		assertEquals(View.VISIBLE, logout.getVisibility());

		logout.performClick();
		waitFor("logged out", settings::isFinishing);
		// Four separate reads must all show the user gone: the stored copy, getUserData(true), the
		// user info and the login flag.
		assertNull(storedAfterRestart());
		assertNull(app().getUserData(true));
		assertNull(app().getUserInfo());
		assertFalse(app().isLogin());
		assertEquals("未登录", name.getText().toString()); // EXITRECEIVER
		assertEquals(1, rows.getAdapter().getCount());
		// Reopening settings confirms that the exit button follows the signed-out state.
		assertEquals(View.GONE, view(openSettings(home), R.id.btn_exit_settings_activity).getVisibility());
	}
}
