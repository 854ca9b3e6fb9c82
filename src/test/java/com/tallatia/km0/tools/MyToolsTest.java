/*
 * Exercises the helper library through the app's own screens and data. A MyFragment probe swapped
 * into the Home pager records its callbacks in order. Centred buttons are drawn into a bitmap to
 * find where their red icon starts. Server-backed lists are driven by posting, paging, liking and
 * deleting. The square test posts twelve new posts before reading the list, and the likes test
 * signs in and switches the network off and on through ShadowConnectivity. started() empties the
 * application's queue of started activities, so each call sees only what was started since the
 * previous one.
 */
package com.tallatia.km0.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyFragment;
import com.quadavex.mytools.utils.RelativeDateFormat;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.widget.button.DrawableCenterButton;
import com.quadavex.mytools.widget.button.DrawableCenterRadioButton;
import com.quadavex.mytools.widget.dialog.FullScreenDialog;
import com.tallatia.km0.AppTestBase;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.ui.common.PostListAdapter;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.login.LoginActivity;
import com.tallatia.km0.ui.mine.MyAttentionActivity;
import com.tallatia.km0.utils.DeTuYunUpLoad;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Issue 3: the helper library's rules as the app's screens use them. The Home pager's page reports and
 * visible/hidden callbacks, load-more at the end of the square list, PostListAdapter updates from row actions
 * (with the offline branch), relative dates at their boundaries, and a photo rotated, compressed, uploaded and
 * deleted on disk.
 */
public class MyToolsTest extends AppTestBase {

	/** A pager page that records the MyFragment calls it gets. */
	public static class Probe extends MyFragment {
		/**
		 * Entries are added in the order MyFragment calls the hooks. The pager test asserts the
		 * exact sequence.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override
		protected int getLayoutById() {
			return R.layout.lay_loading;
		}

		@Override
		protected void initView(View parentView) {
			calls.add("view");
		}

		@Override
		protected void initControl(View parentView) {
			calls.add("control");
		}

		@Override
		protected void doWhileVisible() {
			calls.add("shown");
			super.doWhileVisible();
		}

		@Override
		protected void doWhileHide() {
			calls.add("hidden");
		}
	}

	@Test
	public void homePagerReportsPagesAndTellsThemWhenShownOrHidden() {
		HomeActivity home = start(HomeActivity.class);
		ViewPager pager = view(home, R.id.vp_content_home_activity);
		RadioGroup tabs = view(home, R.id.lay_bottom_home_activity);
		// Empties whatever was started during launch, so the later started() checks count only
		// what the test itself causes.
		started();
		// page 0 is reported when the pager is bound: its title and tab
		assertTrue(allText(home).contains("每日推荐"));
		assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
		pager.setCurrentItem(3);
		idleFor(500);
		assertTrue(allText(home).contains("分类"));
		assertEquals(tabs.getChildAt(3).getId(), tabs.getCheckedRadioButtonId());
		// the mine page is now built beside it, but only showing it asks a signed-out user to sign in
		assertEquals("[]", started().toString());
		pager.setCurrentItem(4);
		idleFor(500);
		assertEquals(Arrays.asList(LoginActivity.class.getName()), started());

		Probe probe = new Probe();
		((FragmentPagerAdapter) pager.getAdapter()).updateFragment(3, probe);
		idleFor(500);
		assertEquals(Arrays.asList("view", "control"), probe.calls);
		// Tapping tab 3 shows the probe ("shown"). Moving to page 4 then hides it ("hidden") and
		// shows mine again, which starts LoginActivity once more.
		tabs.getChildAt(3).performClick();
		idleFor(500);
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(4);
		idleFor(500);
		assertEquals(Arrays.asList("view", "control", "shown", "hidden"), probe.calls);
		assertEquals(Arrays.asList(LoginActivity.class.getName()), started());
	}

	/** A full-screen dialog without a content layout of its own builds and fills the width. */
	@Test
	public void fullScreenDialogWithoutContent() {
		FullScreenDialog dialog = new FullScreenDialog(start(HomeActivity.class), null);
		// With null content, the container must still be built, with a MATCH_PARENT width.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getLayContainer().getLayoutParams().width);
	}

	/** Centred buttons with an icon on each side shift once: the left icon sits where it sits alone. */
	@Test
	public void centredButtonsShiftOncePerSide() {
		HomeActivity home = start(HomeActivity.class);
		// radio 0 builds a DrawableCenterButton and radio 1 a DrawableCenterRadioButton.
		for (int radio = 0; radio < 2; radio++) {
			// The red left icon must start at the same x whether or not a blue right icon is also
			// set.
			assertEquals(redFrom(button(home, radio, false)), redFrom(button(home, radio, true)));
		}
	}

	private static TextView button(Context c, int radio, boolean both) {
		TextView b = radio == 0 ? new DrawableCenterButton(c) : new DrawableCenterRadioButton(c);
		b.setCompoundDrawables(icon(Color.RED), null, both ? icon(Color.BLUE) : null, null);
		b.setText("改装");
		// The button is measured and laid out at exactly 300x60, so it fills the bitmap that
		// redFrom draws into, and y 30 is its middle line.
		b.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		b.layout(0, 0, 300, 60);
		return b;
	}

	private static GradientDrawable icon(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setSize(20, 20);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here as
		// well as the size.
		d.setBounds(0, 0, 20, 20);
		return d;
	}

	/** Where the red icon starts across the middle line of the drawn button; -1 when it's not on it. */
	private static int redFrom(TextView b) {
		Bitmap bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
		b.draw(new Canvas(bitmap));
		for (int x = 0; x < 300; x++) {
			// The icon is a solid fill, so its pixels equal Color.RED exactly, and the first one
			// from the left marks where it starts.
			if (bitmap.getPixel(x, 30) == Color.RED) {
				return x;
			}
		}
		return -1;
	}

	@Test
	public void tabTapMovesPagerRightAfterBind() {
		// Opens the attention screen for uid 3 with type 0. The fans button must move the pager to
		// page 1 right after it is bound.
		Intent intent = new Intent(app(), MyAttentionActivity.class).putExtra("data", "{\"uid\":3}").putExtra("type", 0);
		MyAttentionActivity attention = start(MyAttentionActivity.class, intent);
		view(attention, R.id.btn_fans_myattention_activity).performClick();
		idleFor(500);
		assertEquals(1, ((ViewPager) view(attention, R.id.vp_content_myattention_activity)).getCurrentItem());
	}

	@Test
	public void squareLoadsNextPageAtTheEndOfItsList() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Each of the twelve posts by the seeded user must be answered with result 0 and type
			// 1.
			ResultData<Integer> posted = MyBaseUtils.getJsonData(callApi("NewPostSimple", "thirty_uid", "weibo_seed_rider", "content", "第" + i + "帖"),
					new TypeToken<ResultData<Integer>>() {
					});
			assertEquals(0, posted.getResult());
			assertEquals(1, posted.getType());
		}
		ResultData<?> refused = MyBaseUtils.getJsonData(callApi("NewPostSimple", "thirty_uid", "weibo_seed_rider", "content", ""), new TypeToken<ResultData<?>>() {
		});
		// Empty content is refused with result 1, so nothing extra is added to the square.
		assertEquals("1 内容不能为空", refused.getResult() + " " + refused.getMessage());

		HomeActivity home = start(HomeActivity.class);
		ViewPager pager = view(home, R.id.vp_content_home_activity);
		pager.setCurrentItem(2);
		idleFor(500);
		ListView list = pager.findViewById(R.id.lv_content_fragment_sqaure);
		// The first page holds 10 posts.
		waitFor("first page", () -> titles(list).size() == 10);
		idleFor(500);
		assertEquals(10, titles(list).size());
		// Selecting the last position reaches the end of the list, which must bring the next page.
		// After the twelve new posts the square holds 14.
		list.setSelection(list.getCount() - 1);
		waitFor("next page", () -> titles(list).size() == 14);
		idleFor(1000);
		// The pids go into a set, so a page appended twice would show up as fewer than 14 distinct
		// ids. Null items are skipped.
		HashSet<Integer> pids = new HashSet<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				pids.add(((PostItemData) list.getAdapter().getItem(i)).getPid());
			}
		}
		assertEquals(14, pids.size());
	}

	@Test
	public void homeListRowsFollowLikesAndDeletes() {
		signIn("weibo_seed_rider", 3);
		HomeActivity home = start(HomeActivity.class);
		ListView list = view(home, R.id.lv_content_fragment_video);
		// This user's recommended list holds 4 posts: 2 normal posts and 2 cases.
		waitFor("posts", () -> list.getAdapter() != null && titles(list).size() == 4);
		PostListAdapter adapter = (PostListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("2 2", adapter.getNormalNum() + " " + adapter.getExampleNum());
		int index = indexOf(adapter, 102);
		PostItemData before = adapter.getDataByIndex(index);
		View row = adapter.getView(index, null, list);

		ShadowConnectivity net = new ShadowConnectivity();
		// With no active network, getNetConnectState must return -1.
		net.offline();
		assertEquals(-1, MyBaseUtils.getNetConnectState(app()));
		// Offline, the like click leaves the row alone: the same object, with favor_if still 0.
		row.findViewById(R.id.btn_like_item_post).performClick();
		idleFor(500);
		assertEquals(0, before.isFavor_if());
		assertTrue(adapter.getDataByIndex(index) == before);
		net.online();
		row.findViewById(R.id.btn_like_item_post).performClick();
		// Online, the click swaps in a new object with the same pid, the same favortimes, more
		// scantimes and favor_if 1.
		waitFor("server copy", () -> adapter.getDataByIndex(index).getFavortimes() == before.getFavortimes() && adapter.getDataByIndex(index).getScantimes() > before.getScantimes());
		assertNotSame(before, adapter.getDataByIndex(index));
		assertEquals(102, adapter.getDataByIndex(index).getPid());
		assertEquals(1, adapter.getDataByIndex(index).isFavor_if());

		int own = indexOf(adapter, 101);
		View ownRow = adapter.getView(own, null, list);
		// Deleting one's own post 101 asks for confirmation. After OK the row goes, and the normal
		// count drops from 2 to 1 while the case count stays 2.
		ownRow.findViewById(R.id.btn_delete_item_post).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_normal_confirm_line).performClick();
		waitFor("row removed", () -> titles(list).size() == 3);
		assertEquals(-1, indexOf(adapter, 101));
		assertEquals("1 2", adapter.getNormalNum() + " " + adapter.getExampleNum());
	}

	@Test
	public void relativeDatesAtTheirBoundaries() {
		long s = 1000, m = 60 * s, h = 60 * m, d = 24 * h;
		// Each pair sits just below and at a boundary. For example, h - 10 s gives "59分钟前" and h
		// gives "1小时前", and 365 d - m gives "12个月前". A minute in the future still gives "刚刚", and
		// 800 days gives "2年前".
		long[] ago = { -m, 59 * s, m, h - 10 * s, h, d - m, d, 30 * d - m, 30 * d, 365 * d - m, 365 * d, 800 * d };
		String[] text = { "刚刚", "刚刚", "1分钟前", "59分钟前", "1小时前", "23小时前", "1天前", "29天前", "1个月前", "12个月前", "1年前", "2年前" };
		for (int i = 0; i < ago.length; i++) {
			// Time passing before format can only make a timestamp older, so the exact boundaries
			// (m, h, d) stay on their side. Values just below a boundary keep a margin of at least
			// 10 s.
			assertEquals(text[i], RelativeDateFormat.format(System.currentTimeMillis() - ago[i]));
		}
	}

	@Test
	public void photoIsRotatedCompressedUploadedThenDeleted() throws Exception {
		Bitmap photo = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[640 * 400];
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			// Seeded random opaque pixels compress poorly. The full JPEG therefore goes over 100
			// KiB, and the size-limited save has real work to do.
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		photo.setPixels(pixels, 0, 640, 0, 0, 640, 400);
		File whole = new File(app().getCacheDir(), "whole.jpg");
		File file = new File(app().getCacheDir(), "cropTemp_1.jpg");
		assertTrue(MyBaseUtils.imageCompressAndSave(photo, whole.getPath(), -1L));
		// Rotating by 90 turns 640x400 into 400x640, which the upload later reports as width 400
		// and height 640.
		assertTrue(MyBaseUtils.imageCompressAndSave(MyBaseUtils.rotateBitmap(90, photo), file.getPath(), 100 * 1024));
		// whole is saved with -1L as its limit and must go over 100 KiB, while the rotated file
		// must fit within 100 KiB and not be empty.
		assertTrue(whole.length() + " > " + file.length(), whole.length() > 100 * 1024 && file.length() <= 100 * 1024 && file.length() > 0);

		AttachmentData attachment = new AttachmentData();
		attachment.setUpload_path(file.getPath());
		String[] result = new String[1];
		// Both callbacks write into a one-element array, because the anonymous class can only use
		// effectively final locals. A failure also fills it, so the wait ends and the message
		// shows in the assertion below.
		new DeTuYunUpLoad(attachment, new DeTuYunUpLoad.DeTuYunListener() {
			@Override
			public void success(String r) {
				result[0] = r;
			}

			@Override
			public void failure(String info, AttachmentData attachmentData) {
				result[0] = "failed " + info;
			}
		});
		waitFor("upload", () -> result[0] != null);
		// After the upload the local file must be gone from disk.
		assertFalse(result[0], file.exists());
		assertEquals("400x640", attachment.getImgWidth() + "x" + attachment.getImgHeight());
		assertTrue(attachment.getAccess_path(), attachment.getAccess_path().startsWith(Globle.getRootUrl() + "/post/") && attachment.getAccess_path().endsWith(".jpg"));
	}

	/** Turns the device's network off and on (ShadowConnectivityManager). */
	static class ShadowConnectivity {
		final ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		/**
		 * The network active when the wrapper is built is kept, so online() can put the same
		 * NetworkInfo back.
		 */
		final NetworkInfo network = manager.getActiveNetworkInfo();

		void offline() {
			shadowOf(manager).setActiveNetworkInfo(null);
		}

		void online() {
			shadowOf(manager).setActiveNetworkInfo(network);
		}
	}

	/** The activities started from the application context since the last call, oldest first. */
	static List<String> started() {
		List<String> out = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			// Each intent goes to the front, which reverses the order in which
			// getNextStartedActivity hands them out.
			out.add(0, intent.getComponent().getClassName());
		}
		return out;
	}

	/**
	 * Searches the adapter's data by pid and returns -1 when no item has it.
	 */
	static int indexOf(PostListAdapter adapter, int pid) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getDataByIndex(i).getPid() == pid) {
				return i;
			}
		}
		return -1;
	}

}
