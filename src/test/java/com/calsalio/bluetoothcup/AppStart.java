/*
 * Runs the app's launch in Robolectric as a first-time user and records where it ends. start
 * brings up the cloud and puts one cup in CupStandIn. It then lets 1.6 s of looper time pass for
 * the splash timer, leaves the guide through leaveGuide, and draws the reached screen's decor view
 * into target/start.png. leaveGuide and find are package-visible so other tests in this package
 * can reuse them.
 */
package com.calsalio.bluetoothcup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calsalio.bluetoothcup.ui.SplashActivity;
import com.calsalio.stubs.cup.CupStandIn;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the cloud replacement and a cup stand-in up, the launcher activity
 * launched and run on through the splash and the first-run guide; the screen reached is printed and
 * saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Jobs.cloud();
		CupStandIn.put("het-cup001-20-1", "AA:BB:CC:DD:EE:01");
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Activity screen = Jobs.next();
		screen = leaveGuide(screen);
		Jobs.waitFor(() -> true);
		View v = screen.getWindow().getDecorView();
		// Sized to the laid-out decor view; createBitmap throws if either size is 0.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("On screen: " + screen.getClass().getName() + " (target/start.png)");
		// Stops the shared cloud and clears the field, so it is not left running for later tests.
		Jobs.cloud.stop();
		Jobs.cloud = null;
	}

	/** Pages the guide to its end and presses its button, as a first-time user does. */
	static Activity leaveGuide(Activity guide) throws Exception {
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		// Jumps to the last page, whose button is the visible one.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		find(pager, Button.class).performClick();
		return Jobs.next();
	}

	/**
	 * Depth-first search that returns the first shown view of the type, so buttons on hidden pages
	 * are skipped; returns null when none is found.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown())
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
