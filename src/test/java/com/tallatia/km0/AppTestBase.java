/*
 * Base for screen tests that run the real activities under Robolectric against a local HTTP
 * server. Before each test it fixes a port, points the app's root address at it, and starts a
 * server there unless one already listens. After each test it tears down the singletons and stops
 * the server. The helpers drive the main looper until pending HTTP work finishes, start and chain
 * activities, tap views, read texts and adapter items, call the server directly and save
 * screenshots.
 */
package com.tallatia.km0;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.MainApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import km0server.KmServer;

/**
 * Runs the app under Robolectric against the stub server. Each test gets a fresh server (seed data only) on one
 * port for the whole JVM, since DeTuYunUpLoad keeps the root it read first. With -Dkm0.port=N a server already
 * listening there is used as it is.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Shared by every test in the JVM. 0 means not chosen yet; the first startServer picks a free
	 * port that every later test reuses.
	 */
	static int port = Integer.getInteger("km0.port", 0);
	protected KmServer server;

	@Before
	public void startServer() throws IOException {
		if (port == 0) {
			// Binding port 0 lets the OS pick a free port. The socket closes at once so the server
			// can bind that port.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
		}
		// Set before any screen starts, since Globle reads this property on every call.
		System.setProperty("km0.server", "http://127.0.0.1:" + port);
		// If something already answers on the port, such as a server named with -Dkm0.port, it is
		// used as it is. server then stays null, so stopServer leaves that server running.
		if (!listening(port)) {
			server = KmServer.start(port);
		}
	}

	/**
	 * The image loader and the local broadcast manager are singletons that outlive a test's application: drop them,
	 * so the next test's MainApp sets them up anew and no receiver of this test's screens hears the next test.
	 */
	@After
	public void stopServer() throws Exception {
		// destroy drops the loader's configuration so the next MainApp.onCreate can init it again.
		ImageLoader.getInstance().destroy();
		// mInstance is the manager's private static singleton field; nulling it makes the next
		// getInstance build a new manager with no receivers.
		java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Null when an outside server was used.
		if (server != null) {
			server.stop();
		}
	}

	/** A field of the stub server's store (the server has no call that reports it). */
	protected Object store(String field) {
		try {
			// getDeclaredField sees only fields declared on the server's own class, not inherited
			// ones; a wrong name fails the test as an AssertionError.
			java.lang.reflect.Field f = server.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(server);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Steps of a test that may throw. */
	protected interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the app pointed at a server that takes requests and never answers them. */
	protected static void withSilentServer(Steps steps) throws Exception {
		// The socket is bound and listening, but nothing ever accepts, so the app's connections
		// wait with no reply. The socket is closed after the steps.
		try (ServerSocket silent = new ServerSocket(0)) {
			withServerAt(silent.getLocalPort(), steps);
		}
	}

	/** Runs the steps with the app pointed at the given port on this machine, then at its own server again. */
	protected static void withServerAt(int port, Steps steps) throws Exception {
		// Saved here and restored in finally, so a failing step still leaves later code pointed at
		// the test's own server.
		String root = System.getProperty("km0.server");
		try {
			System.setProperty("km0.server", "http://127.0.0.1:" + port);
			steps.run();
		} finally {
			System.setProperty("km0.server", root);
		}
	}

	static boolean listening(int port) {
		// Any successful connect counts as listening; the socket is closed right away.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	protected static MainApp app() {
		return MainApp.getInstance();
	}

	/**
	 * Runs the main looper until the condition holds and the app has no request in flight (HTTP replies arrive from
	 * worker threads and may change the screen again). The clock moves a frame each round, so layout and scroll
	 * callbacks run as on a device.
	 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// 15 s limit in real time. Each round moves the looper clock 16 ms, about one frame, then
		// sleeps 20 ms so worker threads can deliver replies.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idleFor(16);
			// The condition alone is not enough, because a reply still in flight could change the
			// screen after the condition held.
			if (condition.getAsBoolean() && settled()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Like waitFor, but frame by frame: the pull-to-refresh header re-posts its scroller with no delay, so idling
	 * the looper at one instant would never end. Here the clock moves 16 ms between rounds of due tasks.
	 */
	protected static void frames(String what, BooleanSupplier condition) throws InterruptedException {
		org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// The clock moves first so that delayed tasks falling due in this frame run. The cap
			// of 100 tasks per round stops a task that re-posts itself with no delay from looping
			// forever inside one frame.
			org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	private static boolean settled() {
		java.util.concurrent.ThreadPoolExecutor executor = executor();
		// Settled means no HTTP task running, none queued, and no main-looper task due now.
		return executor.getActiveCount() == 0 && executor.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
	}

	protected static java.util.concurrent.ThreadPoolExecutor executor() {
		try {
			// executor is a private field of HttpUtils; it is read from the app's own client, so
			// its counts cover the app's requests.
			java.lang.reflect.Field f = com.lidroid.xutils.HttpUtils.class.getDeclaredField("executor");
			f.setAccessible(true);
			return (java.util.concurrent.ThreadPoolExecutor) f.get(app().getHttpUtils());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Scrolls a list to its end and lets it rest there for two seconds of frames: the requests the app sent meanwhile. */
	protected static long requestsAtEnd(android.widget.ListView list) throws InterruptedException {
		// Waits out earlier requests so they are not counted.
		waitFor("requests before", () -> true);
		// Comparing the completed-task count before and after counts only the tasks that finished
		// in this window.
		long before = executor().getCompletedTaskCount();
		list.setSelection(list.getCount() - 1);
		// 125 rounds of 16 ms make 2000 ms of looper time, the two seconds of frames; the 5 ms
		// sleeps give worker threads real time to run.
		for (int i = 0; i < 125; i++) {
			idleFor(16);
			Thread.sleep(5);
		}
		// Lets requests sent near the end finish before they are counted.
		waitFor("requests at the end", () -> true);
		return executor().getCompletedTaskCount() - before;
	}

	/**
	 * Lays a list out 3000 px tall, as on a tall screen where all its rows show, and tells whether each row is a view
	 * of its own: one view in two rows is laid out and drawn in one place only.
	 */
	protected static boolean rowsDistinct(ViewGroup list) {
		// Measured exactly at the current width and 3000 px, then laid out at that height, so the
		// list makes children for every row that fits.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 3000);
		java.util.Set<View> seen = new java.util.HashSet<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Set.add returns false for a view already seen, which means two positions share one
			// view.
			if (!seen.add(list.getChildAt(i))) {
				return false;
			}
		}
		return true;
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Signs in as a seed user the way LoginActivity leaves it: the stored UserData with the server's uid. */
	protected static UserData signIn(String thirtyUid, int uid) {
		// Built from JSON, the way the stored user is read back. thirtyUid is inserted without
		// escaping, so it must not contain quotes or backslashes.
		UserData userData = new Gson().fromJson("{\"thirty_uid\":\"" + thirtyUid + "\",\"uid\":" + uid + "}", UserData.class);
		app().setUserData(userData);
		// setUserData persists the user to preferences; the login flag is kept separately, so it
		// is set as well.
		app().setLogin(true);
		return userData;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup takes the activity through create, start and resume, so its views are attached and
		// can be laid out.
		return c.setup().visible().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The activity the given one started last (Robolectric keeps the newest first), created and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity also removes the intent from the recorded list, so each call
		// consumes one start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Also fails when nothing was started, showing null in the message.
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but got " + intent);
		}
		return start(cls, intent);
	}

	/** The titles of the posts a list's adapter holds, header rows aside. */
	protected static List<String> titles(android.widget.AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items of other types, such as header entries, are skipped.
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.tallatia.km0.data.PostItemData) {
				out.add(((com.tallatia.km0.data.PostItemData) item).getTitle());
			}
		}
		return out;
	}

	/** The contents of the posts a list's adapter holds. */
	protected static List<String> contents(android.widget.AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.tallatia.km0.data.PostItemData) {
				out.add(((com.tallatia.km0.data.PostItemData) item).getContent());
			}
		}
		return out;
	}

	/** A form POST of key/value pairs to the stub server's /api/NAME, as another client would make it; the reply. */
	protected static String callApi(String name, String... pairs) throws IOException {
		StringBuilder form = new StringBuilder();
		// pairs alternate key and value, and only values are URL-encoded. callApi("Comment",
		// "pid", "3", "content", "a b") sends pid=3&content=a+b. An odd count throws on the last
		// key.
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(java.net.URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		// Uses the current root property, so inside withServerAt it reaches that port instead.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("km0.server") + "/api/" + name).openConnection();
		// With output enabled, HttpURLConnection sends the request as a POST.
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, which fails the test.
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A finger's tap on the middle of a view, dispatched to its window as the screen delivers it. */
	protected static void touch(View v) {
		touch(v, 0.5f, 0.5f);
	}

	/** A tap at a point of a view given as fractions of its width and height. */
	protected static void touch(View v, float across, float down) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates: for a 300x80 view placed at (100, 200), the middle is (250, 240).
		float x = at[0] + v.getWidth() * across, y = at[1] + v.getHeight() * down;
		long t = android.os.SystemClock.uptimeMillis();
		// Dispatched at the root view, so the events pass through parent interception just as a
		// real touch does.
		v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// UP comes 50 ms after DOWN, short enough to count as a tap; the following 200 ms of
		// looper time let click handlers run.
		v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		idleFor(200);
	}

	protected static <T extends View> T view(Activity a, int id) {
		return a.findViewById(id);
	}

	/** The texts of every TextView (and Button) shown on the screen. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view is skipped together with its whole subtree.
		if (!v.isShown()) {
			return;
		}
		// Button extends TextView, so buttons are included; empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	protected static String allText(Activity a) {
		return String.join("\n", texts(a.getWindow().getDecorView()));
	}

	/** Writes target/screens/NAME.png and NAME.txt (the visible texts) for a screen the run reached. */
	protected static void record(String name, Activity a) throws IOException {
		// The folder comes from the km0.screens property, target/screens by default; the result of
		// mkdirs is ignored.
		File dir = new File(System.getProperty("km0.screens", "target/screens"));
		dir.mkdirs();
		View root = a.getWindow().getDecorView();
		int w = root.getWidth(), h = root.getHeight();
		if (w == 0) { // not shown yet: lay it out at the screen's size
			w = a.getResources().getDisplayMetrics().widthPixels;
			h = a.getResources().getDisplayMetrics().heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		// ARGB_8888 keeps full color. PNG is lossless, so the quality argument of 100 has no
		// effect.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Written as UTF-8, one text per line, in the depth-first order collect visits views.
		Files.write(new File(dir, name + ".txt").toPath(), allText(a).getBytes(StandardCharsets.UTF_8));
	}
}
