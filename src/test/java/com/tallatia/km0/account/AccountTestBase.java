/*
 * Shared steps for the account tests: reaching Home's Mine tab, checking which activity the
 * application context started, and reading the user back the way a newly built MainApp sees it.
 * The @After hook clears the system properties that the sign-in tests set to pick QQ and Weibo
 * identities, so a later test starts without them.
 */
package com.tallatia.km0.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.tallatia.km0.AppTestBase;
import com.tallatia.km0.R;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.home.HomeActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Steps the sign-in, profile and settings tests share. */
abstract class AccountTestBase extends AppTestBase {

	@After
	public void clearIdentities() {
		// These are the property names LoginTest sets before tapping a sign-in button. Clearing a
		// name that was never set has no effect.
		for (String name : new String[] { "km0.qq.openid", "km0.qq.nickname", "km0.weibo.uid", "km0.weibo.name" }) {
			System.clearProperty(name);
		}
	}

	/** Home with the Mine tab (4) selected by its bottom button. */
	static HomeActivity homeOnMineTab() {
		return homeOnMineTab(Robolectric.buildActivity(HomeActivity.class).setup().visible());
	}

	static HomeActivity homeOnMineTab(ActivityController<HomeActivity> controller) {
		HomeActivity home = controller.get();
		view(home, R.id.rb_mine_home_activity).performClick();
		// Gives the tab switch 500 ms of test time to settle before callers inspect the tab.
		idleFor(500);
		return home;
	}

	/** The activity started from the application context (MainApp.getUserData(false) opens LoginActivity so). */
	static Intent startedFromApp(Class<? extends Activity> cls) {
		// getNextStartedActivity consumes the intent, so two calls in a row expect two separate
		// starts. When nothing was started, the comparison is against null, so the test fails on
		// the assertion and not with a NullPointerException.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** What a freshly started MainApp (after a restart) reads back from the stored preferences. */
	static UserData storedAfterRestart() {
		MainApp fresh = new MainApp();
		// Only attachBaseContext is called, not onCreate. The new instance therefore shares the
		// running app's base context and its stored data, but none of its in-memory state.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, fresh, "attachBaseContext",
				ClassParameter.from(Context.class, app().getBaseContext()));
		return fresh.getUserData(true);
	}

	static void click(Activity a, int id) {
		View v = view(a, id);
		v.performClick();
	}
}
