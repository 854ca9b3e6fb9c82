/*
 * Opens user profiles on the seeded server data and checks the rows a profile lists, which depend
 * on the user's type, and the header's follow, fans and follows buttons. openRow clicks a profile
 * row, waits for the PostActivity it opens and collects the pids of its PostItemData items, so row
 * contents are compared as pid lists in list order. Follow changes are confirmed on the server
 * with awaitServer and follows, and settle then lets the app's replies land before the next click.
 * One test runs with a server that gives no answer, to check a profile that is still waiting for
 * its info.
 */
package com.tallatia.km0.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.tallatia.km0.R;
import com.tallatia.km0.data.AttentionUserData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.login.LoginActivity;
import com.tallatia.km0.ui.mine.MyAttentionActivity;
import com.tallatia.km0.ui.mine.PostActivity;
import com.tallatia.km0.ui.mine.UserFragment.UserListType;
import com.tallatia.km0.ui.user.UserInfoActivity;
import com.tallatia.km0.utils.CommonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A user's profile (J18) with its rows, and its header's follow, fans and follows buttons (J17, J19). */
public class UserProfileTest extends PeopleTestBase {

	/** A feed avatar opens the author; a rider (type 1) has posts and collections but no cases row. */
	@Test
	public void riderProfileFromFeedAvatar() {
		// The rider collects case 201 beforehand, so the collections row lists exactly [201].
		api("Collect", "thirty_uid", "weibo_seed_rider", "pid", "201", "type", "2");
		signIn("qq_seed_admin", 1);
		HomeActivity home = start(HomeActivity.class);
		ListView feed = view(home, R.id.lv_content_fragment_video);
		// Both the feed and the app's own user info must be loaded before the avatar is tapped.
		waitFor("feed and own profile", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 3 && app().getUserInfo() != null);
		row(feed, post(feed, 101)).findViewById(R.id.iv_head_item_post).performClick();
		UserInfoActivity user = next(home, UserInfoActivity.class);
		ListView rows = view(user, R.id.lv_content_activity_user_info);
		waitFor("profile", () -> rows.getAdapter().getCount() == 3 && allText(user).contains("老司机")); // header + 2 rows
		idleFor(300);
		// A type 1 user gets no cases row title.
		assertFalse(allText(user).contains("改装案例"));
		// Row 1 lists the rider's posts, 104 then 101, and row 2 lists the collection seeded
		// above.
		assertEquals(Arrays.asList(104, 101), openRow(user, rows, 1, "老司机的帖子"));
		assertEquals(Arrays.asList(201), openRow(user, rows, 2, "老司机的收藏"));
	}

	/** A follow made elsewhere while a profile is still loading: the profile just goes on waiting for its info. */
	@Test
	public void followElsewhereWhileAProfileLoads() throws Exception {
		signIn("qq_seed_admin", 1);
		// The profile of user 2 is started inside this block, so it is still waiting for its info
		// when the follow goes out.
		withSilentServer(() -> {
			UserInfoActivity user = start(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class).putExtra("uid", "2"));
			// This follows user 3 from outside the profile, which shows user 2.
			CommonUtils.attention("3", app());
			idleFor(100);
			// The profile must not close because of the follow while its own info is missing.
			assertFalse(user.isFinishing());
		});
	}

	/** A merchant (type 3) adds the cases row; the header follows, unfollows and opens Ta的 lists. */
	@Test
	public void merchantProfileCasesFollowAndLists() {
		signIn("qq_seed_admin", 1);
		UserInfoActivity user = start(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class).putExtra("uid", "2"));
		ListView rows = view(user, R.id.lv_content_activity_user_info);
		// Four items: the header and three rows, the third being the merchant's cases.
		waitFor("profile", () -> rows.getAdapter().getCount() == 4);
		idleFor(300);
		assertEquals(Arrays.asList(202, 201), openRow(user, rows, 3, "极速改装店的改装案例"));

		user.findViewById(R.id.btn_add_attention_lay_info_header).performClick(); // 1 follows 2 in the seed
		// The first press unfollows, since uid 1 already follows uid 2, and the server is polled
		// until the link is gone.
		awaitServer("unfollow", () -> !follows(1, 2));
		// settle lets the unfollow's reply reach the button before it is pressed again, so the
		// second press follows.
		settle();
		user.findViewById(R.id.btn_add_attention_lay_info_header).performClick();
		awaitServer("follow again", () -> follows(1, 2));
		settle();

		user.findViewById(R.id.btn_fans_lay_info_header).performClick();
		MyAttentionActivity att = next(user, MyAttentionActivity.class);
		assertEquals("关注Ta的", ((Button) view(att, R.id.btn_fans_myattention_activity)).getText().toString());
		// Fans open on pager page 1, under the label used for someone else's list.
		assertEquals(1, ((ViewPager) view(att, R.id.vp_content_myattention_activity)).getCurrentItem());
		ListView fans = userList(att, UserListType.FANS), follows = userList(att, UserListType.ATTENTION);
		// User 2 has two fans, users 1 and 3 as the rows below show, and one follow.
		waitFor("lists", () -> fans.getAdapter().getCount() == 2 && follows.getAdapter().getCount() == 1);
		idleFor(300);
		// my own row in the fans list has no follow button; the rider's offers to follow
		assertFalse(row(fans, position(fans, AttentionUserData.class, u -> u.getUid() == 1)).findViewById(R.id.btn_cancel_item_users).isShown());
		assertTrue(texts(row(fans, position(fans, AttentionUserData.class, u -> u.getUid() == 3))).contains("关注"));
		clickRow(follows, 0);
		// Tapping the only follow starts that user's profile with uid 3 as a string extra.
		assertEquals("3", shadowOf(att).getNextStartedActivity().getStringExtra("uid"));
	}

	/** Signed out, the follow button asks to sign in and sends nothing; someone with no follows shows Ta's empty text. */
	@Test
	public void signedOutFollowOpensLoginAndEmptyListSaysSo() {
		// User 1 stops following user 2 on the server, so user 1's follow list becomes empty.
		api("CancelAttention", "thirty_uid", "qq_seed_admin", "offattented_uid", "2");
		// There is no signIn, so this whole test runs signed out.
		UserInfoActivity user = start(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class).putExtra("uid", "1"));
		ListView rows = view(user, R.id.lv_content_activity_user_info);
		waitFor("profile", () -> rows.getAdapter().getCount() == 3);
		user.findViewById(R.id.btn_add_attention_lay_info_header).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		settle();
		// No one gained a follow of user 1, so the signed-out press sent no request.
		assertFalse(follows(2, 1) || follows(3, 1));

		user.findViewById(R.id.btn_attention_lay_info_header).performClick();
		MyAttentionActivity att = next(user, MyAttentionActivity.class);
		ListView follows = userList(att, UserListType.ATTENTION);
		settle();
		assertEquals(0, follows.getAdapter().getCount());
		assertTrue(allText(att).contains("Ta还没有关注的人"));
		// An empty list of someone else's follows has no recommendation button.
		assertFalse(shown(att, R.id.btn_get_recommend_fragment_attention));
	}

	/** Opens a profile row's PostActivity and returns the pids it lists. */
	private static List<Integer> openRow(UserInfoActivity user, ListView rows, int position, String title) {
		clickRow(rows, position);
		PostActivity posts = next(user, PostActivity.class);
		assertTrue(allText(posts).contains(title));
		ListView list = view(posts, R.id.lv_content_fragment_post);
		List<Integer> pids = new ArrayList<Integer>();
		waitFor(title, () -> list.getAdapter().getCount() > 3);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only PostItemData items give pids, so items of any other type in the list are left
			// out.
			if (list.getAdapter().getItem(i) instanceof PostItemData) pids.add(((PostItemData) list.getAdapter().getItem(i)).getPid());
		}
		return pids;
	}
}
