/*
 * Drives the post detail screen the way a user reaches it, through PostTestBase's helpers: a forum
 * list or a Home tab is opened, a row is tapped, and tap returns only once the detail has its
 * fresh copy and its comments. Each test then reads the screen through allText, commentTexts and
 * view lookups, or clicks a control and answers the dialog with confirm, which presses OK and
 * returns the dialog's title. The call tests depend on the sign-in state set before the detail
 * opens. The copy test reads the system clipboard and the latest toast, so toasts are reset
 * between its checks.
 */
package com.tallatia.km0.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatia.km0.R;
import com.tallatia.km0.ui.login.LoginActivity;
import com.tallatia.km0.ui.post.CarParamsListAdapter;
import com.tallatia.km0.ui.post.PartActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reading a post (J10), calling a case's seller (J34) and copying its text (J35). */
public class PostDetailTest extends PostTestBase {

	@Test
	public void opensForumAndSquarePosts() throws Exception {
		// forum(1) opens the forum with fid 1, and tap matches the text against the row's title
		// and summary joined together.
		PostDetailActivity forumPost = tap(forum(1), "进气改装心得");
		String text = allText(forumPost);
		assertTrue(text, text.contains("帖子详情") && text.contains("老司机") && text.contains("性能改装") && text.contains("声浪也好听了不少"));
		assertTrue(text, text.contains("安装完成"));
		assertTrue(text, text.contains("返回") && text.contains("分享") && text.contains("收藏"));
		// commentTexts flattens each comment followed by its replies. A reply reads
		// "nickname>to_nickname:content", so "老司机>:" is a reply whose to_nickname is empty, and
		// the last one is addressed to 老司机.
		assertEquals("[零公里小编:写得很详细,加精!, 老司机>:谢谢小编, 极速改装店>老司机:欢迎来店里交流]", commentTexts(forumPost).toString());

		// Tab 2 of the Home pager is Square.
		PostDetailActivity squarePost = tap(homeTab(2, R.id.lv_content_fragment_sqaure), "今天去跑山");
		assertTrue(allText(squarePost).contains("今天去跑山,天气不错!"));
		assertTrue("top and bottom spacers are two views", rowsDistinct(comments(squarePost)));
		// The square post's two attachments are listed in a ListView of their own, apart from the
		// comments.
		assertEquals(2, ((ListView) view(squarePost, R.id.lv_content_lay_attachment_detail)).getCount());
	}

	@Test
	public void opensCaseWithSliderPartsParamsAndPart() throws Exception {
		// Tab 1 of the Home pager is the cases list.
		PostDetailActivity detail = tap(homeTab(1, R.id.lv_content_fragment_example), "思域动力升级");
		String text = allText(detail);
		// "1/1" is the slider's page counter for a case with one picture, which matches the pager
		// count of 1 checked below.
		assertTrue(text, text.contains("1/1") && text.contains("改装费用：12000元") && text.contains("轮毂 : 锻造轮毂"));
		assertTrue(text, text.contains("返回") && text.contains("分享") && text.contains("收藏"));
		assertEquals(1, ((ViewPager) view(detail, R.id.vp_lay_header_chosen)).getAdapter().getCount());
		assertEquals("[老司机:全套下来多少钱?]", commentTexts(detail).toString());

		// The same ListView shows either the parts or the params, depending on which header button
		// was pressed last, so the adapter type shows which one is showing.
		ListView rows = view(detail, R.id.lv_content_lay_content_example);
		view(detail, R.id.btn_params_lay_content_example).performClick();
		idleFor(300);
		assertTrue(rows.getAdapter() instanceof CarParamsListAdapter);
		// The params view has 11 rows for this case.
		assertEquals(11, rows.getCount());
		assertTrue(allText(detail).contains("汽车品牌"));
		// Switching back to parts puts the first part (轮毂) at position 0, and clicking it starts
		// PartActivity from the detail.
		view(detail, R.id.btn_parts_lay_content_example).performClick();
		idleFor(300);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		PartActivity part = next(detail, PartActivity.class);
		// The part detail fills in after it starts, so its text is awaited before anything is
		// asserted.
		waitFor("part detail", () -> allText(part).contains("18寸单片锻造"));
		assertTrue(allText(part).contains("轮毂 : 锻造轮毂"));
		assertEquals(1, ((ViewPager) view(part, R.id.vp_lay_header_chosen)).getAdapter().getCount());
	}

	@Test
	public void callsCaseSellerAfterCounting() throws Exception {
		signIn("weibo_seed_rider", 3);
		PostDetailActivity detail = tap(homeTab(1, R.id.lv_content_fragment_example), "思域动力升级");
		view(detail, R.id.btn_call_item_user_info).performClick();
		// The call goes ahead only after OK is pressed on the dialog, whose title names the
		// seller.
		assertEquals("即将联系极速改装店", confirm());
		// The call intent is started by the detail activity itself, unlike the sign-in screen in
		// callNeedsSignIn, which is started through the application context.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02100000000", call.getDataString());
		// The call is counted after the intent is sent, so the store's "calls" map is polled until
		// it reads {2=1}.
		waitFor("call counted", () -> String.valueOf(store("calls")).equals("{2=1}"));
	}

	@Test
	public void callNeedsSignIn() throws Exception {
		PostDetailActivity detail = tap(homeTab(1, R.id.lv_content_fragment_example), "思域动力升级");
		view(detail, R.id.btn_call_item_user_info).performClick();
		// With no session, the button starts LoginActivity through the application context, and
		// the detail starts no call.
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void copiesTextByLongPress() throws Exception {
		PostDetailActivity detail = tap(forum(1), "进气改装心得");
		TextView content = view(detail, R.id.tv_content_item_post);
		content.performLongClick();
		assertEquals("复制内容?", confirm());
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard must hold exactly the body text as shown.
		assertEquals(content.getText().toString(), clipboard.getText().toString());
		assertEquals("文本已复制", ShadowToast.getTextOfLatestToast());

		// After the reset, the toast check below can only pass on a toast shown by the second
		// copy.
		ShadowToast.reset();
		// findViewById only searches rows that are laid out, so the list is scrolled to position 2
		// first, to bring the comment with replies on screen.
		comments(detail).setSelection(2);
		idleFor(100);
		ViewGroup replies = (ViewGroup) comments(detail).findViewById(R.id.lv_comment_item_comment);
		// The first reply under that comment is "谢谢小编".
		replies.getChildAt(0).findViewById(R.id.tv_content_item_comment_second).performLongClick();
		assertEquals("复制内容?", confirm());
		assertEquals("谢谢小编", clipboard.getText().toString());
		assertEquals("文本已复制", ShadowToast.getTextOfLatestToast());

		ListView feed = forum(1);
		waitRow(feed, "进气改装心得");
		// getChildAt counts only visible children, so the adapter position is offset by the first
		// visible position. Here the title, not the body, is long-pressed.
		feed.getChildAt(row(feed, "进气改装心得") - feed.getFirstVisiblePosition()).findViewById(R.id.tv_title_item_post).performLongClick();
		assertEquals("复制内容?", confirm());
		assertEquals("进气改装心得", clipboard.getText().toString());
	}
}
