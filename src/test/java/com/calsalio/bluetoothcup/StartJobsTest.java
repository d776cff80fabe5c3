/*
 * Runs the app's start path under Robolectric with the main looper paused, so the splash's timed
 * work only runs once the test advances the looper clock. With an empty preference store the
 * splash leads to the guide, and leaving the guide opens the main screen. Setting is_first to "no"
 * first skips the guide, and the main screen's keys, toasts and sliding menu are then checked
 * while logged out.
 */
package com.calsalio.bluetoothcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.calsalio.bluetoothcup.slidingview.SlidingMenu;
import com.calsalio.bluetoothcup.ui.LoginActivity;
import com.calsalio.bluetoothcup.ui.SlidingActivity;
import com.calsalio.bluetoothcup.ui.SplashActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start, first and later, and the sliding menu while logged out. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * Shared by the start tests: calls Jobs.cloud() before the splash exists, then returns
	 * whatever Jobs.next() gives once the splash's timed work has run.
	 */
	private static Activity splash() throws Exception {
		Jobs.cloud();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Moves the paused main looper 1.6 s ahead so that tasks the splash posted with up to that
		// delay run before the next activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return Jobs.next();
	}

	@Test
	public void firstStartShowsTheGuideThenTheMainScreen() throws Exception {
		Activity guide = splash();
		assertEquals("GuidePageActivity", guide.getClass().getSimpleName());
		assertTrue(AppStart.leaveGuide(guide) instanceof SlidingActivity);
		// Leaving the guide has to store is_first as "no"; the later-start test sets that same
		// value to reach the main screen directly.
		assertEquals("no", AppPreferencesUtils.getString(guide, "is_first"));
	}

	@Test
	public void backDuringTheSplashOpensNothing() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		assertTrue(splash.get().isFinishing());
		// The splash is destroyed before the clock moves, so the check covers a start that might
		// still be queued from it.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void laterStartGoesToTheMainScreenAndItsMenu() throws Exception {
		AppPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "is_first", "no");
		SlidingActivity main = (SlidingActivity) splash();
		assertEquals("亲，您还没有登录哦！", ShadowToast.getTextOfLatestToast());
		// back is the screen's own (a second press exits); the volume keys go on to the system
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		SlidingMenu menu = AppStart.find(main.getWindow().getDecorView(), SlidingMenu.class);
		Jobs.click(main, R.id.menuIv);
		assertTrue(menu.isMenuShowing());
		View left = main.getSupportFragmentManager().findFragmentById(R.id.left_frame).getView();
		left.findViewById(R.id.homeIv).performClick();
		assertFalse(menu.isMenuShowing());
		Jobs.click(main, R.id.menuIv);
		// Home in the left menu only closes the menu, while the circle entry, with no user logged
		// in, starts the login screen.
		left.findViewById(R.id.circleIv).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
