/*
 * Helpers shared by the post tests, built on AppTestBase's activity starting and waiting. A list
 * comes from forum or homeTab. tap finds a row by its text through waitRow and row, scrolls it
 * into view and touches its body. It then returns the PostDetailActivity that starts, but only
 * after loaded sees the counted visit and, for a post with comments, commentTexts is not empty.
 * The other helpers read the detail's comment list, search a view tree by id and text, and press
 * OK on the last dialog.
 */
package com.tallatia.km0.post;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatia.km0.AppTestBase;
import com.tallatia.km0.R;
import com.tallatia.km0.data.CommentBackData;
import com.tallatia.km0.data.CommentData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.common.CommentListAdapter;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.home.ModeActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Ways into a post as a user takes them (a forum list, a Home tab) and reading what the detail screen shows. */
abstract class PostTestBase extends AppTestBase {

	/** A forum's latest posts, as its row on the Classify tab opens them. */
	static ListView forum(int fid) {
		// The mode screen takes its forum as a JSON "data" extra with fid and name. Only fid
		// changes from call to call.
		ModeActivity mode = start(ModeActivity.class, new Intent(app(), ModeActivity.class).putExtra("data", "{\"fid\":" + fid + ",\"name\":\"改装圈\"}"));
		return view(mode, R.id.lv_content_activity_mode);
	}

	/** Home, then one of its tabs (1 cases, 2 Square). */
	static ListView homeTab(int tab, int listId) {
		HomeActivity home = start(HomeActivity.class);
		((ViewPager) view(home, R.id.vp_content_home_activity)).setCurrentItem(tab, false);
		idleFor(500);
		return view(home, listId);
	}

	/** Taps the row whose post has this text in its title or summary and opens the detail it starts. */
	static PostDetailActivity tap(ListView list, String text) {
		waitRow(list, text);
		int i = row(list, text);
		// The row is selected and then left to lay out, because getChildAt only reaches visible
		// rows, counted from the first visible position.
		list.setSelection(i);
		idleFor(100);
		View row = list.getChildAt(i - list.getFirstVisiblePosition());
		View content = row.findViewById(R.id.tv_content_item_post);
		// Rows use one of two layouts, so the body is looked up under either id. The touch goes to
		// the body text rather than to the whole row.
		touch(content != null ? content : row.findViewById(R.id.tv_content_item_post_simple));
		PostDetailActivity detail = next((Activity) list.getContext(), PostDetailActivity.class);
		// If the list item's commenttimes is zero, the wait below does not require any comments.
		// The cast holds because row() only returns positions that hold a PostItemData.
		boolean hasComments = ((PostItemData) list.getItemAtPosition(i)).getCommenttimes() > 0;
		waitFor("the post and its comments", () -> loaded(detail) && (!hasComments || commentTexts(detail).size() > 0));
		return detail;
	}

	static void waitRow(ListView list, String text) {
		// Rows arrive after the list is shown, so this polls until row finds the text and then
		// idles 300 ms more.
		waitFor(text, () -> row(list, text) >= 0);
		idleFor(300);
	}

	static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// The title and summary are joined before matching, so the text may span both: a title
			// "A" and a summary "B" match "AB". Items that are not PostItemData, null included,
			// are skipped. The first match wins, and -1 means no match.
			if (item instanceof PostItemData && (((PostItemData) item).getTitle() + ((PostItemData) item).getDes()).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static ListView comments(PostDetailActivity detail) {
		return view(detail, R.id.lv_content_post_detail_activity);
	}

	/** The fresh copy of the post has come: it counts this visit. */
	static boolean loaded(PostDetailActivity detail) {
		// A case detail and a plain post detail put the watch count under different ids. Whichever
		// one exists is used.
		View watch = detail.findViewById(R.id.btn_watch_lay_content_example);
		watch = watch != null ? watch : detail.findViewById(R.id.btn_watch_0_item_post);
		// Only a positive number with no leading zero passes. A count of "0", or an empty one,
		// means the copy that counts this visit has not arrived.
		return ((TextView) watch).getText().toString().matches("[1-9][0-9]*");
	}

	/** Each comment's text followed by its replies as "nickname>to_nickname:content". */
	static List<String> commentTexts(PostDetailActivity detail) {
		// The comment list has header and footer views, so its adapter is a HeaderViewListAdapter.
		// The CommentListAdapter inside holds the data.
		CommentListAdapter a = (CommentListAdapter) ((HeaderViewListAdapter) comments(detail).getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (CommentData c : a.getDatas()) {
			out.add(c.getNickname() + ":" + c.getContent());
			// A null reply list means the comment has no replies, and nothing is added for it.
			if (c.getCommentreply() != null) {
				for (CommentBackData b : c.getCommentreply()) {
					out.add(b.getNickname() + ">" + b.getTo_nickname() + ":" + b.getContent());
				}
			}
		}
		return out;
	}

	/** The shown view with this id whose text is the given one, or null. */
	static View find(View root, int id, String text) {
		// The text is matched by containment. The search is depth-first in child order and returns
		// the first match.
		if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), id, text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Presses OK on the NormalDialog shown last and returns its title. */
	static String confirm() {
		// The latest dialog must carry the normal dialog's title and OK views. The title is read
		// before OK is pressed, and the idle lets the OK handler run before the caller asserts.
		Dialog dialog = ShadowDialog.getLatestDialog();
		String title = ((TextView) dialog.findViewById(R.id.tv_title_normal_dialog)).getText().toString();
		dialog.findViewById(R.id.btn_ok_normal_confirm_line).performClick();
		idleFor(100);
		return title;
	}
}
