/*
 * Shared plumbing for the job tests: one CloudServer kept in a static field for the whole run,
 * registration and sign-in through the app's own code, and small actions that tap, type and read
 * views. waitFor sets the pace, idling the main looper until a condition holds so that answers
 * from the app's worker threads can reach the screen.
 */
package com.calsalio.bluetoothcup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calsalio.bluetoothcup.biz.RegisterBiz;
import com.calsalio.bluetoothcup.receiver.AlarmReceiver;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.stubs.cloud.CloudServer;

import java.io.File;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the job tests and the start share: the cloud replacement, and a user's moves on screen. */
public class Jobs {
	/**
	 * Set by cloud() and reused across tests; a test may stop it or set it to null.
	 */
	public static CloudServer cloud;

	public static CloudServer cloud() throws Exception {
		// The app keeps its SD card folder in static fields, fixed at its first start: one SD card
		// for the whole run.
		ShadowEnvironment.setExternalStorageDirectory(new File((String) ReflectionHelpers
				.getStaticField(AlarmReceiver.class, "SDcard_path")).getParentFile().toPath());
		// The server is created and started only once, then reused by every test class.
		if (cloud == null) {
			cloud = new CloudServer();
			cloud.start();
		}
		return cloud;
	}

	/** Registers through the app's RegisterBiz against the cloud; returns the user id, logged out again. */
	public static String register(String account, String password) throws Exception {
		cloud();
		Context c = RuntimeEnvironment.getApplication();
		RegisterBiz r = new RegisterBiz(c);
		// Each step must return 0; the verification code is read back from the cloud.
		assertEquals(0, r.getVerifyCodeDS(account, "10003"));
		assertEquals(0, r.checkVerifyCodeDS(account, cloud.code(account), "10003"));
		assertEquals(0, r.RegAccount(account, password, AppPreferencesUtils.getString(c, "register_random"), "10003"));
		String id = AppPreferencesUtils.getLastLoginUserId(c);
		// Removes the login that registering leaves behind, so the app treats the user as logged
		// out afterwards.
		AppPreferencesUtils.removeKey(c, "last_login_user_id");
		return id;
	}

	/** Signs in on a LoginActivity and waits for it to close. */
	public static void signIn(Activity login, String account, String password) throws Exception {
		type(login, R.id.userNameEt, account);
		type(login, R.id.passwordEt, password);
		click(login, R.id.loginBtn);
		waitFor(login::isFinishing);
	}

	/** Runs the main looper until the condition holds; worker threads run in real time meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds of real time, because the app's requests run on other threads.
		long deadline = System.currentTimeMillis() + 15000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle lets callbacks queued by the final step run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean holds(Callable<Boolean> condition) throws Exception {
		try {
			return condition.call();
		} catch (NullPointerException e) { // a view the screen has not filled yet
			return false;
		}
	}

	/** Creates and shows the activity that the app started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// The controller is not kept, so activities built here are not torn down by a test's
		// close().
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling lets work posted by the click run before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only sets the text; no key events are sent and nothing idles.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
