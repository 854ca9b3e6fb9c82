/*
 * Tests the signed-in user's post list opened from the Mine tab, and the empty list's new-post
 * button. Posts are seeded through the stub server's API, then the list is checked page by page.
 * Pages hold ten posts, newest first. Scrolling to the end loads a second page, and a
 * pull-to-refresh reloads only the first. The empty-state test posts through NewPostSimpleActivity
 * and hands its result back, then expects both the detail screen and a one-row list.
 */
package com.tallatia.km0.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.quadavex.mytools.widget.HeaderBarView;
import com.tallatia.km0.R;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.mine.PostActivity;
import com.tallatia.km0.ui.post.NewPostSimpleActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** J27: my posts from the Mine tab, with refresh and load more; the empty state's new post. */
public class MyPostsTest extends CreateTestBase {

	@Test
	public void myPostsRefreshAndLoadMore() throws Exception {
		signIn("weibo_seed_rider", 3);
		// Eleven posts make one full page of ten plus one left over for the next page.
		for (int i = 1; i <= 11; i++) {
			callApi("NewPostSimple", "thirty_uid", "weibo_seed_rider", "content", "日常" + i);
		}
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.rb_mine_home_activity).performClick();
		ListView mine = view(home, R.id.lv_content_fragment_mine);
		waitFor("the Mine rows", () -> mine.getChildCount() > 2);
		// Row 2 of the Mine list opens my posts.
		clickItem(mine, 2);
		PostActivity mineList = next(home, PostActivity.class);
		ListView list = view(mineList, R.id.lv_content_fragment_post);
		waitFor("the first page", () -> contents(list).size() == 10);
		// Newest first: 日常11 was posted last.
		assertEquals("日常11", contents(list).get(0));

		// Selecting the last row is the arrival at the end that asks for the next page.
		list.setSelection(list.getCount() - 1);
		waitFor("the next page", () -> contents(list).size() > 10);
		// Index 10 is the first row of page two, the oldest post 日常1.
		assertEquals("日常1", contents(list).get(10));
		assertEquals("one page request per arrival at the end, whose empty reply ends the paging", 1, requestsAtEnd(list));

		// This post is added after the list has loaded, so only a refresh can bring it to the top.
		callApi("NewPostSimple", "thirty_uid", "weibo_seed_rider", "content", "刚发的");
		// a pull, as the widget runs it when it starts a refresh itself; no scroll animation (the test clock stands still)
		PtrClassicFrameLayout pull = view(mineList, R.id.pr_content_fragment_post);
		// A close duration of zero and autoRefresh with no delay let the refresh run without the
		// test clock moving.
		pull.setDurationToCloseHeader(0);
		pull.autoRefresh(true, 0);
		// After a refresh, the list is back to one page of ten, starting with the new post.
		frames("the refresh", () -> contents(list).size() == 10 && contents(list).get(0).equals("刚发的"));
	}

	/** The empty state's new-post button: the post made there opens in the detail screen and fills the list. */
	@Test
	public void emptyStateNewPostOpensIt() throws Exception {
		// A new QQ user is registered through the API. The uid that signIn needs is the integer in
		// the reply's data field.
		String login = callApi("LoginQQUrl", "thirty_uid", "qq_new_rider", "nickname", "新车主");
		signIn("qq_new_rider", JsonParser.parseString(login).getAsJsonObject().get("data").getAsInt());
		PostActivity mineList = start(PostActivity.class, new Intent(app(), PostActivity.class).putExtra("type", 0));
		waitFor("the empty state", () -> mineList.findViewById(R.id.lay_no_post_fragment_post).isShown());
		assertTrue(allText(mineList).contains("你还没有发布过帖子"));
		view(mineList, R.id.btn_no_post_fragment_post).performClick();
		// The new-post intent is kept so returnResult can hand the post's result back against it.
		Intent asked = shadowOf(mineList).getNextStartedActivity();
		NewPostSimpleActivity post = start(NewPostSimpleActivity.class, asked);
		((EditText) view(post, R.id.ed_content_lay_new_post)).setText("第一帖");
		((HeaderBarView) view(post, R.id.hb_new_post_simple_activity)).getButtonRight().performClick();
		waitFor("the post", post::isFinishing);
		// Handing the post's result back is what makes the list screen open the detail screen and
		// reload.
		returnResult(mineList, asked, post);

		PostDetailActivity detail = next(mineList, PostDetailActivity.class);
		// The detail screen must show both the post's content and the nickname given at
		// registration.
		waitFor("the post's detail", () -> allText(detail).contains("第一帖") && allText(detail).contains("新车主"));
		ListView list = view(mineList, R.id.lv_content_fragment_post);
		waitFor("the list", () -> contents(list).size() == 1 && !mineList.findViewById(R.id.lay_no_post_fragment_post).isShown());
	}


	/** A form POST to the stub server's API, as another device would make it. */
	static String api(String name, String... pairs) throws IOException {
		// pairs alternate name and value. Only the values are URL-encoded; for example,
		// ("content", "a b") becomes content=a+b, with pairs joined by &.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		// The server root comes from the km0.server system property.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("km0.server") + "/api/" + name).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The whole reply is read as UTF-8. On an error status, getInputStream throws an
		// IOException, which propagates to the caller.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
