/*
 * Exercises the actions on a post's detail screen and feed rows against the test server, and reads
 * the server's stored state through store. It covers comments, replies and an emoji reply to a
 * reply, likes, collecting, sharing, deleting, and the pin and essence buttons, which only the
 * admin may use. The helpers at the end wrap the comment box: send types and presses send,
 * replyButton scrolls the comments to the reply button beside a given comment, and findGrid
 * searches the emoji panel's view tree. Several tests switch accounts with signIn partway through,
 * and withServerAt points the app at a port with nothing listening so that sends fail.
 */
package com.tallatia.km0.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tallatia.km0.R;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.login.LoginActivity;
import com.tallatia.km0.ui.mine.PostActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;

/** Acting on a post: comments and replies (J11), like (J12), collect (J13), share (J14), delete (J15), pin and essence (J16). */
public class PostActionsTest extends PostTestBase {

	@Test
	public void commentsRepliesAndRepliesToAReplyWithEmoji() throws Exception {
		signIn("weibo_seed_rider", 3);
		PostDetailActivity detail = tap(forum(1), "进气改装心得");
		send(detail, "学到了");
		// A top-level comment reads name:text, and replies below add > and the replied user's
		// name.
		waitFor("comment", () -> commentTexts(detail).contains("老司机:学到了"));
		assertTrue(allText(detail).contains("学到了"));

		replyButton(detail, "写得很详细").performClick();
		assertEquals("回复 零公里小编", edit(detail).getHint().toString());
		send(detail, "请教一下风格型号");
		waitFor("reply", () -> commentTexts(detail).contains("老司机>:请教一下风格型号"));
		// Once a reply is sent, the box goes back to plain commenting.
		assertEquals("评论", edit(detail).getHint().toString());

		// Scrolling to position 2 lays out the second-level reply row before find reads it.
		comments(detail).setSelection(2);
		idleFor(300);
		find(comments(detail), R.id.tv_content_item_comment_second, "欢迎来店里交流").performClick();
		idleFor(100);
		assertEquals("回复 极速改装店", edit(detail).getHint().toString());
		view(detail, R.id.btn_emoji_activity_post_detail).performClick();
		idleFor(300);
		View panel = view(detail, R.id.emojicons_activity_post_detail);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The emoji grid sits somewhere inside the panel and is found by a depth-first search.
		GridView grid = findGrid(panel);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Cell 0 must insert U+1F600, which Character.toChars builds as a surrogate pair.
		String emoji = new String(Character.toChars(0x1F600));
		assertEquals(emoji, edit(detail).getText().toString());
		view(detail, R.id.btn_send_activity_post_detail).performClick();
		waitFor("reply to a reply", () -> commentTexts(detail).contains("老司机>极速改装店:" + emoji));
		// Sending also closes the emoji panel.
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void commentRules() throws Exception {
		PostDetailActivity detail = tap(forum(1), "进气改装心得");
		send(detail, "没登录");
		// Signed out, pressing send starts LoginActivity and shows no toast.
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowToast.getLatestToast());

		signIn("weibo_seed_rider", 3);
		// Empty text sends nothing and shows no toast.
		send(detail, "");
		assertNull(ShadowToast.getLatestToast());
		// with the server out of reach a comment and a reply say so and give their text back
		int closed;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so requests to it fail.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		withServerAt(closed, () -> {
			send(detail, "断网了");
			// A failed send puts its text back in the box.
			waitFor("the failed comment", () -> "断网了".equals(edit(detail).getText().toString()));
			assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
			replyButton(detail, "写得很详细").performClick();
			send(detail, "也断了");
			waitFor("the failed reply", () -> "也断了".equals(edit(detail).getText().toString()));
			assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
			// A failed reply also keeps its reply target in the hint.
			assertEquals("回复 零公里小编", edit(detail).getHint().toString());
		});
		replyButton(detail, "写得很详细").performClick();
		// The reply mode's back button returns the box to plain commenting.
		view(detail, R.id.btn_back_comment_activity_post_detail).performClick();
		assertEquals("评论", edit(detail).getHint().toString());
		view(detail, R.id.btn_emoji_activity_post_detail).performClick();
		// Back with the emoji panel open closes the panel, not the activity.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, view(detail, R.id.emojicons_activity_post_detail).getVisibility());
		assertFalse(detail.isFinishing());
		// None of the refused or failed sends reached the store, which holds two comments.
		assertEquals(2, ((Map<?, ?>) store("comments")).size());
	}

	@Test
	public void likesOnce() throws Exception {
		signIn("weibo_seed_rider", 3);
		PostDetailActivity detail = tap(forum(2), "贴膜颜色怎么选");
		Button like = view(detail, R.id.btn_like_activity_post_detail);
		like.performClick();
		idleFor(100);
		Button count = view(detail, R.id.btn_like_0_item_post);
		assertEquals("1", count.getText().toString());
		assertTrue(count.isShown());
		// likes maps post 102 to the users who liked it, and only uid 3 is there after one press.
		waitFor("like on the server", () -> String.valueOf(store("likes")).equals("{102=[3]}"));
		like.performClick();
		assertEquals("你已经点过赞了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectsAndUncollects() throws Exception {
		signIn("weibo_seed_rider", 3);
		PostDetailActivity detail = tap(forum(1), "进气改装心得");
		View collect = view(detail, R.id.button_right_plus_header);
		collect.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// collects maps uid 3 to its pids, and uncollecting leaves an empty list rather than
		// removing the key.
		waitFor("collected", () -> String.valueOf(store("collects")).equals("{3=[101]}"));
		assertEquals("[进气改装心得]", collections(1).toString());
		collect.performClick();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		waitFor("uncollected", () -> String.valueOf(store("collects")).equals("{3=[]}"));
		assertTrue(collections(0).isEmpty());
	}

	/** A collected case above collected posts: the posts' rows, recycled from the case's as the list scrolls, keep their bars. */
	@Test
	public void collectedPostsKeepTheirBarsPastACase() throws Exception {
		signIn("weibo_seed_rider", 3);
		for (String pid : new String[] {"104", "105", "101", "102", "201"}) {
			// callApi rather than api, so a non-zero result here fails no assertion.
			callApi("Collect", "thirty_uid", "weibo_seed_rider", "pid", pid);
		}
		ListView list = view(start(PostActivity.class, new Intent(app(), PostActivity.class).putExtra("type", PostActivity.COLLECTPOST)), R.id.lv_content_fragment_post);
		waitFor("my collections", () -> titles(list).size() == 5);
		// Forty steps of 60 pixels scroll through the list, so post rows come back in views
		// recycled from the case's row.
		for (int step = 0; step < 40; step++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Child i shows the item at the first visible position plus i.
				Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
				// Only type 1 items are checked, and their top and operation bars must show in
				// every recycled view.
				if (item instanceof PostItemData && ((PostItemData) item).getType() == 1) {
					assertTrue(list.getChildAt(i).findViewById(R.id.lay_top_item_post).isShown());
					assertTrue(list.getChildAt(i).findViewById(R.id.lay_operate_item_post).isShown());
				}
			}
			list.scrollListBy(60);
			idleFor(50);
		}
	}

	@Test
	public void sharesThroughPlatformList() throws Exception {
		PostDetailActivity detail = tap(forum(1), "进气改装心得");
		view(detail, R.id.button_right_header).performClick();
		waitFor("platform list", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Five platforms are listed, and choosing item 2 must report success.
		assertEquals(5, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(2);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletesOwnPostFromDetail() throws Exception {
		signIn("weibo_seed_rider", 3);
		// On the post 贴膜颜色怎么选, the delete button is hidden from the rider.
		assertEquals(View.GONE, view(tap(forum(2), "贴膜颜色怎么选"), R.id.btn_delete_item_post).getVisibility());
		ListView square = homeTab(2, R.id.lv_content_fragment_sqaure);
		PostDetailActivity detail = tap(square, "今天去跑山");
		view(detail, R.id.btn_delete_item_post).performClick();
		// The confirmation's message is checked before it is accepted.
		assertEquals("确定删除帖子?", confirm());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// -1 means the deleted post is gone from the square list.
		assertEquals(-1, row(square, "今天去跑山"));
		waitFor("deleted on the server", () -> !((Map<?, ?>) store("posts")).containsKey(104));
	}

	@Test
	public void pinsAndMarksEssenceFromFeedRowAsAdminOnly() throws Exception {
		signIn("weibo_seed_rider", 3);
		ListView list = forum(1);
		waitRow(list, "进气改装心得");
		// The rider's pin press is refused with the no-permission toast, and the label stays as it
		// was.
		rowButton(list, R.id.btn_settop_item_post).performClick();
		waitFor("refusal", () -> "没有权限".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("置顶", rowButton(list, R.id.btn_settop_item_post).getText().toString());

		// The list is not reopened after switching to the admin. The same row's buttons now
		// succeed and change their labels.
		signIn("qq_seed_admin", 1);
		rowButton(list, R.id.btn_settop_item_post).performClick();
		waitFor("pinned", () -> rowButton(list, R.id.btn_settop_item_post).getText().toString().equals("取消置顶"));
		rowButton(list, R.id.btn_perfect_item_post).performClick();
		waitFor("essence", () -> rowButton(list, R.id.btn_perfect_item_post).getText().toString().equals("取消精华"));
	}

	private static EditText edit(PostDetailActivity detail) {
		return view(detail, R.id.ed_comment_activity_post_detail);
	}

	private static void send(PostDetailActivity detail, String text) {
		edit(detail).setText(text);
		view(detail, R.id.btn_send_activity_post_detail).performClick();
	}

	private static View replyButton(PostDetailActivity detail, String comment) {
		comments(detail).setSelection(2);
		idleFor(300);
		View content = find(comments(detail), R.id.tv_content_item_comment, comment);
		// The reply button is a sibling of the comment text, so it is looked up from the text
		// view's parent.
		return ((View) content.getParent()).findViewById(R.id.btn_back_to_comment_item_comment);
	}

	private static GridView findGrid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		// The loop also tests for ViewGroup, so a leaf view ends its branch with null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = findGrid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	private static Button rowButton(ListView list, int id) {
		int i = row(list, "进气改装心得");
		// row gives an adapter position, and subtracting the first visible position gives the
		// child index.
		return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(id);
	}

	/** My collections, as PostActivity type 1 lists them. */
	private static java.util.List<String> collections(int expected) {
		PostActivity mine = start(PostActivity.class, new Intent(app(), PostActivity.class).putExtra("type", PostActivity.COLLECTPOST));
		ListView list = view(mine, R.id.lv_content_fragment_post);
		// An empty result also needs the no-post view, so zero titles before loading are not taken
		// as the answer.
		waitFor("my collections", () -> titles(list).size() == expected && (expected > 0 || view(mine, R.id.lay_no_post_fragment_post).getVisibility() == View.VISIBLE));
		return titles(list);
	}

}
