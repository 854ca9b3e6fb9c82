/*
 * Simulates pushes by broadcasting the push action intent to the app's own package, then reads the
 * notification the app posts and the intent behind a tap on it. push checks the notification text
 * against the payload's content field and returns the saved intent, which each test starts itself
 * to follow the flow. Whether the app is running decides the target: with HomeActivity started, a
 * tap goes straight to the detail or topic screen; otherwise it goes to StartActivity, which
 * passes through HomeActivity on to the post.
 */
package com.tallatia.km0.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tallatia.km0.ui.home.EssenceActivity;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.login.StartActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** A push (J26) as Getui delivers it to PushReceiver: action 10001 with the JSON payload as bytes. */
public class PushTest extends PeopleTestBase {

	/** While the app runs, the notification opens the post, or the topic for type 3. */
	@Test
	public void whileRunningOpensPostOrTopic() {
		start(HomeActivity.class);
		// Type 1 with pid 101 targets PostDetailActivity, and the payload's content becomes the
		// notification text.
		Intent open = push("{\"pid\":101,\"type\":1,\"content\":\"你关注的帖子有更新\"}");
		assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
		PostDetailActivity detail = start(PostDetailActivity.class, open);
		waitFor("post", () -> allText(detail).contains("进气改装心得"));

		// Type 3 targets EssenceActivity instead, with pid 1 as the topic it shows.
		open = push("{\"pid\":1,\"type\":3,\"content\":\"新专题上线\"}");
		assertEquals(EssenceActivity.class.getName(), open.getComponent().getClassName());
		EssenceActivity topic = start(EssenceActivity.class, open);
		waitFor("topic", () -> allText(topic).contains("冬季改装专题"));
	}

	/** Not running: other actions are ignored; the notification starts the app, which opens the post after the splash. */
	@Test
	public void notRunningStartsAppThenPost() {
		app().getSharedPreferences().edit().putInt("nowVersion", 1).commit();
		// Action 10002 carries no payload and must post nothing, so notification() returns null
		// for id 0.
		app().sendBroadcast(new Intent("com.igexin.sdk.action.km0").setPackage(app().getPackageName()).putExtra("action", 10002));
		settle();
		assertNull(notification());

		Intent open = push("{\"pid\":201,\"type\":2,\"content\":\"新的改装案例\"}");
		assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
		StartActivity splash = start(StartActivity.class, open);
		// 3.5 s of looper time lets the splash finish before HomeActivity is expected.
		idleFor(3500);
		HomeActivity home = next(splash, HomeActivity.class);
		PostDetailActivity detail = next(home, PostDetailActivity.class);
		waitFor("case", () -> allText(detail).contains("思域动力升级"));
	}

	/** Sends the push and returns the intent its notification opens. */
	private static Intent push(String json) {
		// The payload travels as UTF-8 bytes under action 10001.
		app().sendBroadcast(new Intent("com.igexin.sdk.action.km0").setPackage(app().getPackageName())
				.putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
		settle();
		Notification n = notification();
		// The regex keeps only the content value. For example, a payload ending in "content":"x"}
		// yields x, which must equal the notification's text.
		assertEquals(json.replaceAll(".*\"content\":\"(.*)\".*", "$1"), n.extras.getString(Notification.EXTRA_TEXT));
		// The PendingIntent's saved intent is the one a tap would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static Notification notification() {
		// Each push is read back as notification id 0. The second test sees the newer text there,
		// so a later push replaces an earlier one.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}
}
