/*
 * Drives LoginActivity through QQ and Weibo sign-in: the identity is put in a system property
 * before the button is tapped, then the test waits for the screen to finish and checks what a
 * restarted app reads from storage. It covers a known user who stays where they were, a new user
 * sent on to profile editing and the licence page, and the stored-user check that runs before the
 * buttons appear. It also covers the signed-out taps on Home and Settings, which open sign-in from
 * the application context.
 */
package com.tallatia.km0.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavex.mytools.widget.HeaderBarView;
import com.tallatia.km0.R;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.ui.common.WebShowActivity;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.login.LoginActivity;
import com.tallatia.km0.ui.mine.EditMineInfoActivity;
import com.tallatia.km0.ui.mine.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J3: signing in with QQ or Weibo through LoginActivity, and the screens that ask for it. */
public class LoginTest extends AccountTestBase {

	@Test
	public void qqSignInFromMineTabKnownUserStaysSignedIn() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
		HomeActivity home = homeOnMineTab(controller);
		Intent intent = startedFromApp(LoginActivity.class);
		// The start comes from the application context, not from an activity, so the intent must
		// carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		LoginActivity login = start(LoginActivity.class, intent);
		// With nobody stored, the check goes straight to showing the sign-in buttons.
		assertEquals(View.VISIBLE, view(login, R.id.lay_bottom_activity_login).getVisibility());

		System.setProperty("km0.qq.openid", "seed_admin");
		click(login, R.id.btn_qq_login_activity);
		waitFor("QQ sign-in", login::isFinishing);
		assertNull(shadowOf(login).getNextStartedActivity()); // a known user is not sent to the profile
		assertTrue(app().isLogin());
		UserData stored = storedAfterRestart();
		// The stored id is the provider prefix joined to the provider's id: qq plus openid
		// seed_admin gives qq_seed_admin. The Weibo test gets weibo_5550001 the same way.
		assertEquals("qq_seed_admin", stored.getThirty_uid());
		assertEquals(1, stored.getUid());
		// Pausing and resuming Home replays the lifecycle that returning from LoginActivity would
		// bring.
		controller.pause().resume(); // back on Home, the Mine tab fetches the new profile
		TextView name = view(home, R.id.tv_name_lay_info_header);
		waitFor("Mine header", () -> name.getText().toString().equals("零公里小编 · 编辑"));
	}

	@Test
	public void weiboNewUserGoesOnToProfileAndLicence() {
		System.setProperty("km0.weibo.uid", "5550001");
		System.setProperty("km0.weibo.name", "微博新人");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btn_weibo_login_activity);
		waitFor("Weibo sign-in", login::isFinishing);
		UserData stored = storedAfterRestart();
		assertEquals("weibo_5550001", stored.getThirty_uid());
		// Province and city were never set by the test, so they come from the sign-in reply for
		// this new user.
		assertEquals("广东", stored.getProvince());
		assertEquals("深圳市", stored.getCity());
		assertEquals(1, stored.getNew_if());

		EditMineInfoActivity edit = next(login, EditMineInfoActivity.class);
		EditText nick = view(edit, R.id.ed_nickname_edit_info_activity);
		waitFor("own profile", () -> nick.getText().toString().equals("微博新人"));
		HeaderBarView bar = view(edit, R.id.hb_edit_info_activity);
		// With the left header button hidden, the first profile screen offers no way back.
		assertEquals(View.GONE, bar.getButtonLeft().getVisibility());
		click(edit, R.id.tv_license_edit_info_activity);
		WebShowActivity page = next(edit, WebShowActivity.class);
		WebView web = view(page, R.id.wv_content_detail_activity);
		assertEquals(server.root() + "/agreement.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void storedUserIsCheckedBeforeTheButtonsShow() {
		// First case: a stored user the server still knows (uid 3) makes LoginActivity finish by
		// itself and mark the app signed in.
		signIn("weibo_seed_rider", 3);
		app().setLogin(false);
		LoginActivity login = start(LoginActivity.class);
		waitFor("check login", login::isFinishing);
		assertTrue(app().isLogin());

		// Second case: qq_gone with uid 42 is stored but not known to the server. The check clears
		// the stored user, shows a toast and shows the buttons instead.
		signIn("qq_gone", 42);
		app().setLogin(false);
		LoginActivity again = start(LoginActivity.class);
		View buttons = view(again, R.id.lay_bottom_activity_login);
		waitFor("check login", () -> buttons.getVisibility() == View.VISIBLE);
		assertFalse(again.isFinishing());
		assertNull(storedAfterRestart());
		assertEquals("登录已失效,请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedOutActionsAskForSignIn() {
		HomeActivity home = homeOnMineTab();
		startedFromApp(LoginActivity.class);
		view(home, R.id.iv_head_lay_info_header).performClick(); // the Mine avatar
		startedFromApp(LoginActivity.class);
		((HeaderBarView) view(home, R.id.hb_home_activity)).getButtonLeft().performClick(); // tab 4: edit profile
		startedFromApp(LoginActivity.class);
		// All three taps started LoginActivity through the application context, so Home itself
		// started nothing.
		assertNull(shadowOf(home).getNextStartedActivity());

		SettingsActivity settings = start(SettingsActivity.class);
		// When signed out, the exit button is hidden, and the invite-code button asks for sign-in
		// just as the Home taps do.
		assertEquals(View.GONE, view(settings, R.id.btn_exit_settings_activity).getVisibility());
		click(settings, R.id.btn_get_invite_code_settings_activity);
		startedFromApp(LoginActivity.class);
	}
}
