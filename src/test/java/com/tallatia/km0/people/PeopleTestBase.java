/*
 * Shared helpers for the people tests, built on AppTestBase. api posts to the test server through
 * callApi and insists on result 0, and follows and messages read server state through it. The row
 * helpers find, scroll to and click ListView rows by position or by their data. Two kinds of
 * waiting are kept apart: awaitServer sleeps the test thread without running the main looper,
 * while settle and row use the looper-running waitFor and idleFor. pullToRefresh reaches into the
 * pull frame by reflection to start a refresh directly.
 */
package com.tallatia.km0.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallatia.km0.AppTestBase;
import com.tallatia.km0.R;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.ui.mine.UserFragment;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** Helpers for the people tests: the server API called as another client, rows found by their data. */
public abstract class PeopleTestBase extends AppTestBase {

	/** POSTs key/value pairs to /api/NAME as another client would; the reply must be result 0. */
	static JsonObject api(String name, String... kv) {
		try {
			JsonObject reply = JsonParser.parseString(callApi(name, kv)).getAsJsonObject();
			// The message carries the whole reply, so a failed call shows the server's answer.
			assertEquals(name + " " + reply, 0, reply.get("result").getAsInt());
			return reply;
		} catch (java.io.IOException e) {
			// The checked exception is wrapped, so lambdas passed to waitFor or awaitServer can
			// call api.
			throw new RuntimeException(e);
		}
	}

	/** Does uid a follow uid b, as the server says. */
	static boolean follows(int a, int b) {
		// This scans a's whole follow list, and an empty data array gives false.
		for (JsonElement row : api("GetMyAttentionList", "uid", String.valueOf(a)).getAsJsonArray("data")) {
			if (row.getAsJsonObject().get("uid").getAsInt() == b) return true;
		}
		return false;
	}

	static JsonArray messages(String thirtyUid) {
		// The messages sit two levels deep, at data.data of the reply.
		return api("GetMineMessage", "thirty_uid", thirtyUid).getAsJsonObject("data").getAsJsonArray("data");
	}

	/** Polls the server without running the main looper, so the broadcasts a click sent wait until its request got there. */
	static void awaitServer(String what, BooleanSupplier condition) {
		// The deadline is 15 seconds with a poll every 30 ms. A server that never catches up fails
		// with the name of what was awaited.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("server never saw " + what);
			sleep(30);
		}
	}

	/** Runs the main looper until the requests the last step started have come back. */
	static void settle() {
		// The condition is always true, so any waiting comes from waitFor itself. The 300 ms idle
		// after it lets the replies' callbacks run.
		waitFor("requests", () -> true);
		idleFor(300);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The list position (headers counted) of the first item matching. */
	@SuppressWarnings("unchecked")
	static <T> int position(ListView list, Class<T> cls, Predicate<T> match) {
		// Positions are the ListView's adapter positions, so header items are counted. The first
		// match wins, and a miss fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// isInstance guards the unchecked cast, so items of other types, such as headers or
			// spacers, are skipped.
			if (cls.isInstance(item) && match.test((T) item)) return i;
		}
		throw new AssertionError("no such row");
	}

	static int post(ListView list, int pid) {
		return position(list, PostItemData.class, p -> p.getPid() == pid);
	}

	/** Scrolls the list to the row, as a user would, and returns its view. */
	static View row(ListView list, int position) {
		// setSelection brings the row into view, and the 200 ms idle lets the list lay out its
		// children before one is read.
		list.setSelection(position);
		idleFor(200);
		// Child views exist only for visible rows, so the position is offset by the first visible
		// one. For example, position 12 with first visible 9 is child 3.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void clickRow(ListView list, int position) {
		// The row's real view and the adapter's item id are passed, as a tap would pass them to
		// the list's item click listener.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** The list of one page of MyAttentionActivity. */
	static ListView userList(FragmentActivity a, UserFragment.UserListType type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// The fragment's view is used directly, so the page must already have been created.
			if (f instanceof UserFragment && ((UserFragment) f).getType() == type) return f.getView().findViewById(R.id.lv_content_fragment_user);
		}
		throw new AssertionError("no " + type + " page");
	}

	/** The pull's end: the list's PtrHandler starts its refresh (the header's scroll never ends on the paused looper's frozen clock). */
	static void pullToRefresh(PtrFrameLayout frame) throws ReflectiveOperationException {
		// mPtrHandler is private, so it is read by reflection. Calling onRefreshBegin skips the
		// header scroll that the doc comment says never finishes.
		java.lang.reflect.Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
		handler.setAccessible(true);
		((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
	}

	static boolean shown(android.app.Activity a, int id) {
		View v = a.findViewById(id);
		// This is false both when the id is absent from the layout and when the view or any
		// ancestor is hidden.
		return v != null && v.isShown();
	}
}
