/*
 * Drives the messages feature against the test server. Other accounts act on post 101 through
 * PeopleTestBase.api, and then the signed-in rider's screens are checked: the unread dots, the
 * message list, opening a post and deleting a message. Server data is seeded before signIn and
 * start, so the activities load it on their first request. The first test also checks server
 * state: listing clears the new-message flag, and a deletion reaches the server's store, which is
 * polled with awaitServer rather than through the looper.
 */
package com.tallatia.km0.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.tallatia.km0.R;
import com.tallatia.km0.data.MessageData;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.message.MineMessageActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My messages (J25): made by the server when another user comments on or likes my post. */
public class MessageTest extends PeopleTestBase {

	/** The dot on Home and on Mine's row; the list opens the post and deletes a message; once listed, nothing is new. */
	@Test
	public void dotListOpenAndDelete() {
		// This comment and the like on the next line give the rider exactly two messages, both
		// about post 101.
		comment("写得好");
		api("Favorite", "thirty_uid", "qq_seed_admin", "pid", "101", "type", "1");
		signIn("weibo_seed_rider", 3);
		HomeActivity home = start(HomeActivity.class);
		View homeDot = view(home, R.id.view_point_btn_record_home_page);
		waitFor("Home dot", () -> homeDot.getVisibility() == View.VISIBLE);
		((ViewPager) view(home, R.id.vp_content_home_activity)).setCurrentItem(4);
		// Page 4 of the home pager holds Mine's list, and row 1 is the messages row whose dot is
		// awaited.
		ListView mine = view(home, R.id.lv_content_fragment_mine);
		waitFor("Mine dot", () -> mine.getChildCount() > 1 && mine.getChildAt(1).findViewById(R.id.v_point_item_mine).isShown());
		// Once Mine's row shows its dot, the test expects the Home dot to be gone.
		assertEquals(View.GONE, homeDot.getVisibility());

		clickRow(mine, 1);
		MineMessageActivity box = next(home, MineMessageActivity.class);
		ListView list = view(box, R.id.lv_content_fragment_mine_message);
		// A count of 2 matches the two seeded messages. The idle that follows lets the rows bind
		// their unread dots before they are read.
		waitFor("messages", () -> list.getAdapter().getCount() == 2);
		idleFor(300);
		assertTrue(allText(box).contains("零公里小编 赞了你的帖子"));
		assertTrue(allText(box).contains("零公里小编 评论了你的帖子: 写得好"));
		assertTrue(row(list, 0).findViewById(R.id.view_point_btn_item_message).isShown());
		// The list has already been fetched, and the server now reports zero new messages even
		// though row 0's dot still shows.
		assertEquals(0, api("IfNewMessage", "thirty_uid", "weibo_seed_rider").get("data").getAsInt());

		clickRow(list, 0);
		PostDetailActivity detail = next(box, PostDetailActivity.class);
		waitFor("post", () -> allText(detail).contains("进气改装心得"));
		idleFor(300);
		// Opening row 0 cleared its own dot. The box's list stays alive behind the detail screen,
		// so it can be read here.
		assertFalse(row(list, 0).findViewById(R.id.view_point_btn_item_message).isShown());

		// The umid is kept so the server check below can prove that the remaining message is the
		// other one.
		int umid = ((MessageData) list.getAdapter().getItem(1)).getUmid();
		row(list, 1).findViewById(R.id.btn_delete_item_message).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The adapter has already dropped the row when the toast shows, and awaitServer then waits
		// for the server's own store.
		assertEquals(1, list.getAdapter().getCount());
		awaitServer("delete", () -> messages("weibo_seed_rider").size() == 1);
		assertTrue(messages("weibo_seed_rider").get(0).getAsJsonObject().get("umid").getAsInt() != umid);
	}

	/** Twelve comments fill a page of ten, the bottom loads the rest, a pull at the top shows a new one first. */
	@Test
	public void loadMoreAndRefresh() throws Exception {
		// The comments are made oldest first, so the newest, 第12条, heads the list and 第1条 ends at
		// position 11.
		for (int i = 1; i <= 12; i++) comment("第" + i + "条");
		signIn("weibo_seed_rider", 3);
		MineMessageActivity box = start(MineMessageActivity.class);
		ListView list = view(box, R.id.lv_content_fragment_mine_message);
		waitFor("first page", () -> list.getAdapter().getCount() == 10);
		// Selecting index 9, the last row of a ten-row page, reaches the bottom and brings in the
		// remaining two.
		list.setSelection(9);
		waitFor("next page", () -> list.getAdapter().getCount() == 12);
		assertTrue(((MessageData) list.getAdapter().getItem(11)).getContent().endsWith("第1条"));

		comment("新的一条");
		// row(list, 0) scrolls back to the top before the pull starts.
		row(list, 0);
		pullToRefresh(view(box, R.id.pr_content_fragment_mine_message));
		waitFor("refreshed", () -> ((MessageData) list.getAdapter().getItem(0)).getContent().endsWith("新的一条"));
	}

	/**
	 * The admin comments on post 101, so each call makes one message for the post's owner.
	 */
	private static void comment(String text) {
		api("Comment", "thirty_uid", "qq_seed_admin", "pid", "101", "type", "1", "content", text);
	}
}
