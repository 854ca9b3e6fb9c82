/*
 * Checks the home screen's cases, Square and Mine tabs, plus the banner ads, each reached by
 * tapping the bottom button a user would. openTab starts a fresh home screen into the shared field
 * and taps one button; the lists are then polled until the server's seed data has loaded. Square
 * posts can also be added through the server API, which the paging test uses to push the list past
 * one page. pull builds raw touch events to trigger pull to refresh. opened decodes the post
 * passed in a started screen's "data" extra.
 */
package com.tallatia.km0.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.tallatia.km0.AppTestBase;
import com.tallatia.km0.R;
import com.tallatia.km0.data.MineData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.home.EssenceActivity;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.login.LoginActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;

import com.umeng.fb.FeedbackActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home tabs 1, 2 and 4 (J5, J6 browsing, the Mine tab), paging and pull to refresh, and the banner's ads (J4),
 * reached by the bottom buttons a user taps.
 */
public class HomeTabsTest extends AppTestBase {
	/**
	 * Set by openTab, or directly by tests that need no tab.
	 */
	HomeActivity home;

	@Test
	public void casesTabListsSeedCases() {
		openTab(R.id.rb_example_home_activity);
		assertEquals("改装案例", title(home, R.id.hb_home_activity));
		ListView list = view(home, R.id.lv_content_fragment_example);
		waitFor("cases", () -> titles(list).size() == 2);
		assertEquals(Arrays.asList("高尔夫外观套件", "思域动力升级"), titles(list));
		idleFor(100);
		assertTrue("top and bottom spacers are two views", rowsDistinct(list));
		// Position 2 counts the list's header rows; the detail it starts carries the post with pid
		// 201.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals(201, opened(home, PostDetailActivity.class).getPid());
	}

	@Test
	public void centreButtonOpensSquare() {
		home = start(HomeActivity.class);
		((View) view(home, R.id.btn_add_new_info_home_activity)).performClick();
		idleFor(300);
		// The pager's page 2 is the Square.
		assertEquals(2, ((ViewPager) view(home, R.id.vp_content_home_activity)).getCurrentItem());
		assertEquals("广场", title(home, R.id.hb_home_activity));
		ListView list = view(home, R.id.lv_content_fragment_sqaure);
		waitFor("square", () -> contents(list).size() == 2);
		assertEquals(Arrays.asList("店里新到一批锻造轮毂,欢迎来看。", "今天去跑山,天气不错!"), contents(list));
	}

	/** Load more asks for the posts after those shown (the server pages by 10); a pull reloads the first page. */
	@Test
	public void squareLoadsMoreAtBottomAndRefreshesOnPull() throws Exception {
		// 11 new posts plus 2 seeded ones make 13, newest first.
		for (int i = 1; i <= 11; i++) {
			newSquarePost("第" + i + "条");
		}
		openTab(R.id.btn_center_home_activity);
		ListView list = view(home, R.id.lv_content_fragment_sqaure);
		// The first page of 10 runs from 第11条 down to 第2条.
		waitFor("first page", () -> contents(list).size() == 10);
		assertEquals("第11条", contents(list).get(0));
		list.setSelection(list.getCount() - 1);
		// The next page asks for posts after the 10 shown and brings 3: 第1条 and the two seeded
		// posts.
		waitFor("second page", () -> contents(list).size() == 13);
		assertEquals(Arrays.asList("第1条", "店里新到一批锻造轮毂,欢迎来看。", "今天去跑山,天气不错!"), contents(list).subList(10, 13));

		newSquarePost("第12条");
		// Scrolling back to the top lets the pull start the refresh.
		list.setSelection(0);
		idleFor(300);
		pull(view(home, R.id.pr_content_fragment_sqaure));
		// The refresh replaces the list with the first page, so 10 rows start with the newest post
		// and the list sits back at the top.
		frames("refresh", () -> contents(list).size() == 10 && contents(list).get(0).equals("第12条") && list.getTop() == 0);
	}

	@Test
	public void mineTabShowsOwnProfile() {
		signIn("qq_seed_admin", 1);
		openTab(R.id.rb_mine_home_activity);
		TextView name = view(home, R.id.tv_name_lay_info_header);
		// The name line joins the nickname and the role.
		waitFor("profile", () -> name.getText().toString().equals("零公里小编 · 编辑"));
		ListView rows = view(home, R.id.lv_content_fragment_mine);
		List<String> labels = new ArrayList<String>();
		// Position 0 is the header, so labels start at 1.
		for (int i = 1; i < rows.getCount(); i++) {
			labels.add(((MineData) rows.getItemAtPosition(i)).getName());
		}
		assertEquals(Arrays.asList("我的消息", "我发的帖子", "收藏的帖子", "建议反馈"), labels);
		HeaderBarView bar = view(home, R.id.hb_home_activity);
		assertEquals("资料/设置", bar.getButtonLeft().getText() + "/" + bar.getButtonRight().getText());
		// The profile is the user's own, so no follow button is shown.
		assertFalse("no following oneself", view(home, R.id.btn_add_attention_lay_info_header).isShown());
		// No screen is started before the feedback row is tapped.
		assertNull(shadowOf(home).getNextStartedActivity());
		rows.performItemClick(null, 4, 4); // 建议反馈: the feedback form
		assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mineTabSignedOutAsksForSignIn() {
		openTab(R.id.rb_mine_home_activity);
		// Signed out, the tab starts the login screen and leaves the list with only its header and
		// the name empty.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, ((ListView) view(home, R.id.lv_content_fragment_mine)).getCount());
		assertEquals("", ((TextView) view(home, R.id.tv_name_lay_info_header)).getText().toString());
	}

	/** Seed ads: a topic (type 3), a post (type 1), a case (type 2). */
	@Test
	public void bannerAdsOpenTopicOrPost() {
		home = start(HomeActivity.class);
		ViewPager banner = view(home, R.id.vp_lay_header_chosen);
		// The adapter is set only after the ads load, so it is checked for null first.
		waitFor("ads", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
		List<Intent> opened = new ArrayList<Intent>();
		for (int i = 0; i < 3; i++) {
			// Each page is brought on screen before its fragment's view is clicked.
			banner.setCurrentItem(i);
			idleFor(300);
			Fragment ad = ((FragmentPagerAdapter) banner.getAdapter()).getItem(i);
			ad.getView().findViewById(R.id.iv_main_item_ad).performClick();
			opened.add(shadowOf(home).getNextStartedActivity());
		}
		// Ads 1 and 2 open post detail, and the post is encoded in the "data" extra as pid/type
		// 101/1 and 201/2.
		for (int i = 1; i < 3; i++) {
			assertEquals(PostDetailActivity.class.getName(), opened.get(i).getComponent().getClassName());
			PostItemData post = new Gson().fromJson(opened.get(i).getStringExtra("data"), PostItemData.class);
			assertEquals(i == 1 ? "101/1" : "201/2", post.getPid() + "/" + post.getType());
		}
		// Ad 0 asks for a topic; the test starts it from the recorded intent and checks that it
		// loads.
		EssenceActivity topic = start(EssenceActivity.class, opened.get(0));
		ListView posts = view(topic, R.id.lv_content_activity_mode);
		waitFor("topic posts", () -> titles(posts).size() == 3);
		assertEquals("冬季改装专题", title(topic, R.id.hb_mode_activity));
	}

	void openTab(int buttonId) {
		home = start(HomeActivity.class);
		((View) view(home, buttonId)).performClick();
		idleFor(300);
	}

	static String title(Activity a, int headerId) {
		return ((HeaderBarView) view(a, headerId)).getTextViewName().getText().toString();
	}

	/** The post the activity last started the given screen with (its "data" extra). */
	static PostItemData opened(Activity from, Class<?> cls) {
		// Takes the next recorded start, so each call consumes one started screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return new Gson().fromJson(intent.getStringExtra("data"), PostItemData.class);
	}


	/** A finger dragged down from the top of a pull-to-refresh frame and let go. */
	static void pull(View frame) {
		// Touches down at y 10, moves from 30 to 600 in steps of 20, and lifts at 600; event times
		// run y milliseconds after the start.
		long t = SystemClock.uptimeMillis();
		float x = frame.getWidth() / 2f;
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 30; y <= 600; y += 20) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, 600, 0));
	}

	/** A Square post made through the server's own API, as another client would. */
	static void newSquarePost(String content) throws IOException {
		// A reply holding "result":0 marks success; the post is made as the seeded rider user.
		assertTrue(callApi("NewPostSimple", "thirty_uid", "weibo_seed_rider", "content", content).contains("\"result\":0"));
	}
}
