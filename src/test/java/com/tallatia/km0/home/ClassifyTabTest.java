/*
 * Checks the classify tab of home, whose list has one row per kind: topics, forums and tools. Each
 * row holds a horizontal list. A shared @Before opens the tab on a fresh home screen and checks
 * its header. The row helper waits until a row's horizontal list holds the expected count before
 * the test clicks into it. Each test then follows the screen the click started, via next, and
 * checks what loaded there.
 */
package com.tallatia.km0.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.listview.HorizontalListView;
import com.tallatia.km0.AppTestBase;
import com.tallatia.km0.R;
import com.tallatia.km0.ui.common.WebShowActivity;
import com.tallatia.km0.ui.home.EssenceActivity;
import com.tallatia.km0.ui.home.EssenceListActivity;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.home.ModeActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Home tab 3: topics (J7), forums (J8 browsing) and tools (J9), each a row of the classify list. */
public class ClassifyTabTest extends AppTestBase {
	/**
	 * Set by openTab before every test.
	 */
	HomeActivity home;

	@Before
	public void openTab() {
		home = start(HomeActivity.class);
		((View) view(home, R.id.rb_classify_home_activity)).performClick();
		idleFor(300);
		// The tab swaps the header title and its left button to the search button.
		assertEquals("分类", HomeTabsTest.title(home, R.id.hb_home_activity));
		assertEquals("搜索", ((HeaderBarView) view(home, R.id.hb_home_activity)).getButtonLeft().getText().toString());
	}

	@Test
	public void topicOpensItsPostsAndAllTopicsButtonOpensTheList() {
		// Row 0 is topics, with 2 seeded entries.
		HorizontalListView topics = row(0, 2);
		topics.performItemClick(topics.getChildAt(0), 0, 0);
		EssenceActivity topic = next(home, EssenceActivity.class);
		ListView posts = view(topic, R.id.lv_content_activity_mode);
		waitFor("topic posts", () -> titles(posts).size() == 3);
		// The topic screen reuses the forum layout and its header.
		assertEquals("冬季改装专题", HomeTabsTest.title(topic, R.id.hb_mode_activity));
		idleFor(100);
		assertTrue("top and bottom spacers are two views", rowsDistinct(posts));

		// The right button of row 0 opens the list of all topics.
		rowView(0).findViewById(R.id.btn_right_item_classify).performClick();
		EssenceListActivity all = next(home, EssenceListActivity.class);
		GridView grid = view(all, R.id.gv_content_activity_essence_list);
		waitFor("all topics", () -> grid.getAdapter().getCount() == 3);
		idleFor(100);
		// leaving the end and coming back before the next page has come asks for it once
		AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
		long sent = executor().getTaskCount();
		// Reaching the end twice before the next page arrives must queue only one task, counted on
		// the executor.
		for (int i = 0; i < 2; i++) {
			scroll.onScroll(grid, 0, 2, 3);
			scroll.onScroll(grid, 0, 3, 3);
		}
		assertEquals(1, executor().getTaskCount() - sent);
		waitFor("the empty page", () -> true);
		// The third topic is opened from the all-topics grid.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		EssenceActivity unchosen = next(all, EssenceActivity.class);
		ListView shared = view(unchosen, R.id.lv_content_activity_mode);
		waitFor("topic posts", () -> contents(shared).size() == 1);
		// That topic holds a single post, checked by its content.
		assertEquals(Collections.singletonList("今天去跑山,天气不错!"), contents(shared));
	}

	/** A forum lists its own posts; a read-only forum (post_if 2) offers no post button. */
	@Test
	public void forumOpensItsPosts() {
		// Row 1 is forums, with 3 seeded entries.
		HorizontalListView forums = row(1, 3);
		forums.performItemClick(forums.getChildAt(0), 0, 0);
		ModeActivity mode = next(home, ModeActivity.class);
		ListView posts = view(mode, R.id.lv_content_activity_mode);
		waitFor("forum posts", () -> titles(posts).size() == 1);
		assertEquals(Collections.singletonList("进气改装心得"), titles(posts));
		idleFor(100);
		assertTrue("top and bottom spacers are two views", rowsDistinct(posts));
		HeaderBarView header = view(mode, R.id.hb_mode_activity);
		assertEquals("性能改装", header.getTextViewName().getText().toString());
		// This forum allows posting, so its header offers the post button.
		assertEquals(View.VISIBLE, header.getButtonRight().getVisibility());

		// The third forum is read-only, so its post button is hidden.
		forums.performItemClick(forums.getChildAt(2), 2, 0);
		ModeActivity notices = next(home, ModeActivity.class);
		ListView noticePosts = view(notices, R.id.lv_content_activity_mode);
		waitFor("notices", () -> titles(noticePosts).size() == 1);
		assertEquals(Arrays.asList("社区公告"), titles(noticePosts));
		assertEquals(View.GONE, ((HeaderBarView) view(notices, R.id.hb_mode_activity)).getButtonRight().getVisibility());
	}

	@Test
	public void toolOpensItsPage() {
		// Row 2 is tools, with 2 entries; the first opens a web page.
		HorizontalListView tools = row(2, 2);
		tools.performItemClick(tools.getChildAt(0), 0, 0);
		WebShowActivity web = next(home, WebShowActivity.class);
		assertEquals("油耗计算", HomeTabsTest.title(web, R.id.hb_tool_detail_activity));
		WebView page = view(web, R.id.wv_content_detail_activity);
		// The page loads tool.html from the test server base, read from km0.server.
		assertEquals(System.getProperty("km0.server") + "/files/tool.html", shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * getChildAt counts visible children, so the row index works only while that row is on screen.
	 */
	View rowView(int row) {
		ListView list = view(home, R.id.lv_content_fragment_classify);
		return list.getChildAt(row);
	}

	/** The horizontal list of a classify row once it holds the given number of items. */
	HorizontalListView row(int row, int count) {
		HorizontalListView items = rowView(row).findViewById(R.id.lv_content_item_classify);
		// Waits until the row's horizontal list holds count items, then idles so their views exist
		// for performItemClick.
		waitFor("row " + row, () -> items.getAdapter().getCount() == count);
		idleFor(100);
		return items;
	}
}
