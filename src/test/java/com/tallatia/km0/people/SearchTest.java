/*
 * Creates twelve posts that contain the search word from the shop account, then searches from the
 * Classify tab's header button and walks the results. The result list has a spacer item at each
 * end, so counts run two above the posts. A first page of ten reads 12, and 15 once the second
 * page adds the other two new posts and the shop's older matching post 105. A second word that
 * matches nothing must leave only the spacers, show the not-found toast and remove the old rows.
 */
package com.tallatia.km0.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.quadavex.mytools.widget.HeaderBarView;
import com.tallatia.km0.R;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.ui.post.SearchPostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Searching posts (J21) from the Classify tab's left header button. */
public class SearchTest extends PeopleTestBase {

	/** A keyword fills a page, the bottom loads the next one, a row opens the post; a new keyword with no match empties the list. */
	@Test
	public void searchLoadMoreOpenAndNothingFound() {
		for (int i = 1; i <= 12; i++) {
			// The posts are created in order, so 轮毂特价第12套 is newest and sits at position 1, after
			// the top spacer.
			api("NewPostSimple", "thirty_uid", "qq_seed_shop", "content", "轮毂特价第" + i + "套");
		}
		HomeActivity home = start(HomeActivity.class);
		((ViewPager) view(home, R.id.vp_content_home_activity)).setCurrentItem(3);
		// This lets the Classify page settle before its header button is used.
		idleFor(500);
		((HeaderBarView) view(home, R.id.hb_home_activity)).getButtonLeft().performClick();
		SearchPostActivity search = next(home, SearchPostActivity.class);
		// settle lets the search screen's opening requests finish before the keyword is typed.
		settle();
		ListView list = view(search, R.id.lv_content_search_post_activity);
		EditText keys = view(search, R.id.ed_search_lay_search);
		keys.setText("轮毂");
		search.findViewById(R.id.btn_search_search_post_activity).performClick();
		waitFor("first page", () -> list.getAdapter().getCount() == 12); // 10 posts + the two spacers
		assertEquals("轮毂特价第12套", ((PostItemData) list.getAdapter().getItem(1)).getContent());
		// Selecting the last item, the bottom spacer, reaches the end and asks for the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor("next page", () -> list.getAdapter().getCount() == 15);
		assertEquals(105, ((PostItemData) list.getAdapter().getItem(13)).getPid()); // the shop's 锻造轮毂 post, oldest

		clickRow(list, 1);
		PostDetailActivity detail = next(search, PostDetailActivity.class);
		waitFor("post", () -> allText(detail).contains("轮毂特价第12套"));

		keys.setText("潜水艇");
		search.findViewById(R.id.btn_search_search_post_activity).performClick();
		waitFor("no results", () -> list.getAdapter().getCount() == 2);
		idleFor(100);
		assertTrue("top and bottom spacers are two views", rowsDistinct(list));
		assertEquals("没有找到相关内容", ShadowToast.getTextOfLatestToast());
		// The old results' text must be gone from every view, not only from the adapter.
		assertTrue(!allText(search).contains("轮毂"));
	}
}
