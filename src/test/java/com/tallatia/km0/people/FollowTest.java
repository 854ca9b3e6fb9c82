/*
 * Checks following and unfollowing on three screens against the test server: a feed row and post
 * detail, the Mine tab's follow list, and the recommended users screen. Each tap is followed by
 * awaitServer on follows(a, b), so the server state is confirmed first. settle then lets the
 * screens listening for the change redraw, and only after that is the UI checked. User 3 is the
 * signed-in user. The feed test toggles its follow of user 1, and the list test toggles user 2.
 */
package com.tallatia.km0.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tallatia.km0.R;
import com.tallatia.km0.data.AttentionUserData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.mine.MyAttentionActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.ui.mine.UserFragment.UserListType;
import com.tallatia.km0.ui.recommend.RecommendUserActivity;

import org.junit.Test;

/**
 * Following (J17, J19, J20): from a feed row, from my follow list down to its empty state, and from the
 * recommended users it offers; the screens listening for ATTNTIONCHANGE show the new state.
 */
public class FollowTest extends PeopleTestBase {

	/** A feed row and the post's detail follow and unfollow the author; the feed, listening, keeps the flag. */
	@Test
	public void fromFeedRowAndPostDetail() {
		signIn("weibo_seed_rider", 3);
		HomeActivity home = start(HomeActivity.class);
		ListView feed = view(home, R.id.lv_content_fragment_video);
		waitFor("feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 3);
		// Position of the row for post 102 in the feed.
		int p = post(feed, 102);
		// The test starts from not following this author.
		assertEquals(0, item(feed, p).isAttent_if());
		// Follow from the feed row, then unfollow and follow again from the detail screen, and
		// finally unfollow from the row; the feed's flag must track every step.
		click(row(feed, p).findViewById(R.id.btn_attention_item_post), true, feed, p);
		clickRow(feed, p);
		PostDetailActivity detail = next(home, PostDetailActivity.class);
		waitFor("post", () -> allText(detail).contains("贴膜颜色怎么选"));
		click(detail.findViewById(R.id.btn_cancel_attention_item_post), false, feed, p);
		click(detail.findViewById(R.id.btn_attention_item_post), true, feed, p);
		click(row(feed, p).findViewById(R.id.btn_cancel_attention_item_post), false, feed, p);
	}

	/** Mine header -> 我的关注; unfollowing the only one empties the list, which offers recommended users to follow. */
	@Test
	public void myFollowListToRecommendedUsers() {
		signIn("weibo_seed_rider", 3);
		HomeActivity home = start(HomeActivity.class);
		// The Mine header needs the user's profile, so it is loaded before switching pages.
		waitFor("own profile", () -> app().getUserInfo() != null);
		((ViewPager) view(home, R.id.vp_content_home_activity)).setCurrentItem(4);
		idleFor(500);
		home.findViewById(R.id.btn_attention_lay_info_header).performClick();
		MyAttentionActivity att = next(home, MyAttentionActivity.class);
		assertEquals("我的关注", ((Button) view(att, R.id.btn_attention_myattention_activity)).getText().toString());
		// The screen opens on its first page, the list of users followed.
		assertEquals(0, ((ViewPager) view(att, R.id.vp_content_myattention_activity)).getCurrentItem());
		ListView mine = userList(att, UserListType.ATTENTION), fans = userList(att, UserListType.FANS);
		// Seed data: one user followed and one fan.
		waitFor("lists", () -> mine.getAdapter().getCount() == 1 && fans.getAdapter().getCount() == 1);
		idleFor(300);
		assertTrue(texts(mine).contains("极速改装店"));
		Button cancel = row(mine, 0).findViewById(R.id.btn_cancel_item_users);
		assertEquals("取消关注", cancel.getText().toString());
		cancel.performClick();
		// The server must record the unfollow before the list is expected to empty.
		awaitServer("unfollow", () -> !follows(3, 2));
		waitFor("empty list", () -> mine.getAdapter().getCount() == 0);
		idleFor(300);
		// An empty follow list offers the recommended-users button.
		assertTrue(shown(att, R.id.btn_get_recommend_fragment_attention));
		// the fans page (2 follows 3) now offers to follow back
		waitFor("fans page", () -> "关注".equals(((Button) row(fans, 0).findViewById(R.id.btn_cancel_item_users)).getText().toString()));

		att.findViewById(R.id.btn_get_recommend_fragment_attention).performClick();
		RecommendUserActivity rec = next(att, RecommendUserActivity.class);
		ListView list = view(rec, R.id.lv_content_recommed_activity);
		waitFor("recommended", () -> list.getAdapter().getCount() == 2);
		idleFor(300);
		// Position of user 2 among the 2 recommended users.
		int p = position(list, AttentionUserData.class, u -> u.getUid() == 2);
		View shop = row(list, p);
		// User 2 is not followed at this point, so the cancel button is hidden.
		assertFalse(shop.findViewById(R.id.btn_cancel_attention_item_recommend_users).isShown());
		shop.findViewById(R.id.btn_attention_item_recommend_users).performClick();
		awaitServer("follow", () -> follows(3, 2));
		// settle lets the follow list hear the change; it holds user 2 again.
		settle();
		assertTrue(row(list, p).findViewById(R.id.btn_cancel_attention_item_recommend_users).isShown());
		assertEquals(1, mine.getAdapter().getCount());
		row(list, p).findViewById(R.id.btn_cancel_attention_item_recommend_users).performClick();
		awaitServer("unfollow", () -> !follows(3, 2));
		settle();
		assertTrue(row(list, p).findViewById(R.id.btn_attention_item_recommend_users).isShown());
	}

	/**
	 * Taps a follow or unfollow button, waits for the server to match, then checks the feed row's
	 * flag: 1 when followed, 0 when not.
	 */
	private static void click(View button, boolean follow, ListView feed, int p) {
		button.performClick();
		awaitServer("follow " + follow, () -> follows(3, 1) == follow);
		settle();
		assertEquals(follow ? 1 : 0, item(feed, p).isAttent_if());
	}

	private static PostItemData item(ListView list, int p) {
		// The feed adapter holds PostItemData, including the follow flag the checks read.
		return (PostItemData) list.getAdapter().getItem(p);
	}
}
