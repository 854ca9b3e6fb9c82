/*
 * Launches the app from its launcher intent and follows the splash screen's hand-off: to
 * GuideActivity on a first run, or straight to Home once "nowVersion" is stored. Each test idles
 * 3.5 s past the splash and then checks that it starts nothing more. record saves each screen
 * reached under a name. The last test signs in with a session the server refuses and checks that
 * it is dropped.
 */
package com.tallatia.km0.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.tallatia.km0.AppTestBase;
import com.tallatia.km0.R;
import com.tallatia.km0.ui.guide.GuideActivity;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.ui.login.StartActivity;

import org.junit.Test;

/**
 * The start (J1, J2) as the README's start command runs it: splash, the guide on a first run, then Home
 * with the daily recommended posts and the banner. Each screen reached is recorded under target/screens.
 */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideThenHome() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The class is taken from the launcher intent, so the test starts what the manifest
		// launches. That class must be a StartActivity.
		StartActivity start = start(Class.forName(launch.getComponent().getClassName()).asSubclass(StartActivity.class));
		GuideActivity guide = next(start, GuideActivity.class);
		assertTrue(start.isFinishing());
		ViewPager pager = view(guide, R.id.vp_guide_page);
		assertEquals(4, pager.getAdapter().getCount());
		ImageView logo = view(guide, R.id.iv_logo_lay_guide_info);
		assertTrue(logo.isShown() && logo.getDrawable() != null);
		record("02-guide-1", guide);
		// Pages 1 to 3 are shown in turn, so the guide ends on its last page.
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
			idleFor(500);
		}
		record("03-guide-4", guide);
		idleFor(3500);
		// Any start left by the splash after 3.5 s would appear here as a second intent.
		assertNull("the splash starts nothing once it has handed over to the guide", shadowOf(start).getNextStartedActivity());
		clickGuideImage(pager);
		HomeActivity home = next(guide, HomeActivity.class);
		ListView list = view(home, R.id.lv_content_fragment_video);
		// More than three rows means the recommended posts have arrived.
		waitFor("recommended posts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		idleFor(1000);
		record("04-home", home);
		assertTrue(allText(home).contains("思域动力升级"));
		assertTrue(titles(list).contains("进气改装心得"));
		// The banner is a header inside the list and holds 3 pages.
		ViewPager banner = list.findViewById(R.id.vp_lay_header_chosen);
		assertEquals(3, banner.getAdapter().getCount());
	}

	@Test
	public void laterStartSkipsGuide() throws Exception {
		// With nowVersion stored as 1, the splash skips the guide and goes to Home.
		app().getSharedPreferences().edit().putInt("nowVersion", 1).commit();
		StartActivity start = start(StartActivity.class);
		record("01-start", start);
		idleFor(3500);
		assertNotNull(next(start, HomeActivity.class));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void splashDropsSessionServerRefuses() throws Exception {
		app().getSharedPreferences().edit().putInt("nowVersion", 1).commit();
		signIn("qq_nobody", 99);
		StartActivity start = start(StartActivity.class);
		idleFor(3500);
		// The session is checked after the splash starts, so the test waits for the splash to
		// finish.
		waitFor("check login", () -> start.isFinishing());
		assertNotNull(next(start, HomeActivity.class));
		// The refused session must be cleared, leaving no user data.
		assertNull(app().getUserData(true));
	}

	private static void clickGuideImage(ViewPager pager) {
		// Starts from the last child. Any child whose left edge equals the pager's scroll offset,
		// which is the page in view, replaces it, because the children's order need not follow the
		// pages.
		android.view.View image = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.iv_main_guide);
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View v = pager.getChildAt(i).findViewById(R.id.iv_main_guide);
			if (v.getLeft() - pager.getScrollX() == 0) {
				image = v;
			}
		}
		image.performClick();
	}
}
