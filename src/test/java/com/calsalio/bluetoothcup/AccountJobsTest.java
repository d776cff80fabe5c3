/*
 * Robolectric tests that drive the app's account screens end to end against the cloud from
 * Jobs.cloud(): sign-in with its error toasts, sign-up by phone and by email, password reset and
 * change, and logout. Each test reaches the main screen through main(), which runs the splash and
 * guide as a first launch would. It then clicks and types through screens, taking each new
 * activity from Jobs.next(), or from nextActivity() when the app opens it after a request. Results
 * are read from the latest toast, from preferences through pref(), and from the cloud's JSON state
 * through user(); steps that need a server reply are awaited with Jobs.waitFor.
 */
package com.calsalio.bluetoothcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.calsalio.baidupush.BaiduPushBiz;
import com.calsalio.bluetoothcup.biz.ImageBiz;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.ui.ForgetPasswordActivity;
import com.calsalio.bluetoothcup.ui.LoginActivity;
import com.calsalio.bluetoothcup.ui.SlidingActivity;
import com.calsalio.bluetoothcup.ui.SplashActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.SecurityUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs from the app's start: log in, register, reset/change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Keys the logged-in state fills; logOut expects every one of them to read null afterwards.
	 */
	static final String[] PREFS = {"last_login_user_id", "nickName", "high", "weight", "birthday", "sex", "avater",
			"age", "planWaterNum", "voiceFlag", "FriendNotificationFlag"};

	@Test
	public void logIn() throws Exception {
		// The account is created directly. A name and avatar are then set through the biz classes,
		// so the login has a profile to pull down.
		String uid = Jobs.register("13800006001", "abc123");
		new UserInfoBiz(ctx()).modifyUserInfo(new ArrayList<NameValuePair>(Arrays.asList(new BasicNameValuePair("userId", uid),
				new BasicNameValuePair("userName", "Six"))), "10003");
		new ImageBiz(ctx()).uploadAvatarDS(uid, new ByteArrayInputStream(jpeg()), "10003");
		// Clearing preferences starts the app logged out, so tapping the avatar opens
		// LoginActivity.
		AppPreferencesUtils.clear(ctx());
		ActivityController<SlidingActivity> main = main();
		Jobs.click(main.get(), R.id.circleIv);
		LoginActivity login = Jobs.next();
		assertFalse(login.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		Jobs.type(login, R.id.userNameEt, "13800006001");
		Jobs.click(login, R.id.loginBtn);
		// An empty password is refused before any request, so the toast is there at once. The
		// wrong-password and unknown-account toasts below need a server reply and are awaited.
		assertEquals("亲，密码不能为空哦!", ShadowToast.getTextOfLatestToast());
		Jobs.type(login, R.id.passwordEt, "wrong1");
		Jobs.click(login, R.id.loginBtn);
		Jobs.waitFor(() -> "登录密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		// Only the account changes; the wrong password stays typed.
		Jobs.type(login, R.id.userNameEt, "13800006009");
		Jobs.click(login, R.id.loginBtn);
		Jobs.waitFor(() -> "账号未注册!".equals(ShadowToast.getTextOfLatestToast()));
		signIn(login, "13800006001", "abc123");
		// A successful login stores the profile and defaults such as voiceFlag and planWaterNum,
		// and starts the push service.
		assertEquals(uid, pref("last_login_user_id"));
		assertEquals("Six", pref("nickName"));
		assertEquals("1,1", pref("voiceFlag"));
		assertEquals("2100", pref("planWaterNum"));
		assertTrue(PushManager.isStarted());
		// The stored avatar value must match what the cloud kept for the upload.
		assertEquals(user("13800006001").get("avatar").getAsString(), pref("avater"));
		// Pausing and resuming makes the main screen read the stored profile again.
		main.pause().resume();
		assertEquals("Six", text(main.get(), R.id.nameTv));
		ImageView iv = main.get().findViewById(R.id.circleIv);
		// The avatar loads asynchronously; it is done once the drawable no longer comes from the
		// default resource.
		Jobs.waitFor(() -> shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.iv_user_default);
	}

	@Test
	public void register() throws Exception {
		Activity main = main().get();
		// The whole sign-up runs once per account type. Each pass ends by logging out, so the next
		// pass starts from a logged-out main screen.
		for (String acct : new String[] {"13800006002", "i6b@example.com"}) {
			Jobs.click(main, R.id.circleIv);
			Activity a = Jobs.next();
			Jobs.click(a, R.id.noUserNameTv);
			a = Jobs.next();
			if (acct.contains("@")) {
				Jobs.click(a, R.id.registerModeTv);
				// An address with no dot after the @ is refused by the app before any request.
				Jobs.type(a, R.id.eEt, "i6b@example");
				Jobs.click(a, R.id.nextBtn);
				assertEquals("请输入正确的邮箱地址哦！", ShadowToast.getTextOfLatestToast());
				Jobs.type(a, R.id.eEt, acct);
			} else {
				Jobs.type(a, R.id.telEt, "1380000");
				Jobs.click(a, R.id.nextBtn);
				assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
				Jobs.type(a, R.id.telEt, acct);
			}
			Jobs.click(a, R.id.nextBtn);
			// The code screen opens only after the code request returns, so nextActivity waits for
			// it.
			a = nextActivity();
			// Effectively final copy for use in the lambda.
			Activity two = a;
			Jobs.waitFor(() -> text(two, R.id.timeTv).matches("重新发送\\(1\\d\\d秒\\)")); // the countdown runs
			Jobs.type(a, R.id.verificationEt, "x");
			Jobs.click(a, R.id.nextBtn);
			Jobs.waitFor(() -> "验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
			// The cloud keeps the code it issued, and the test reads it back from there.
			Jobs.type(a, R.id.verificationEt, Jobs.cloud().code(acct));
			Jobs.click(a, R.id.nextBtn);
			a = nextActivity();
			// A five-character password is refused locally with the toast checked next.
			Jobs.type(a, R.id.passwordEt, "12345");
			Jobs.click(a, R.id.finishBtn);
			assertEquals("亲，密码必须为6到20位的数字或者字母!", ShadowToast.getTextOfLatestToast());
			Jobs.type(a, R.id.passwordEt, "pass66");
			Jobs.click(a, R.id.finishBtn);
			a = nextActivity();
			Jobs.click(a, R.id.OKBtn);
			main = nextActivity();
			assertTrue(main instanceof SlidingActivity);
			JsonObject u = user(acct);
			assertEquals(u.get("userId").getAsString(), pref("last_login_user_id"));
			// The cloud holds SecurityUtils.encrypt of the password, so this needs the same output
			// for the same input.
			assertEquals(SecurityUtils.encrypt("pass66"), u.get("password").getAsString());
			// The nickname defaults to the account itself.
			assertEquals(acct, pref("nickName"));
			Jobs.click(main, R.id.setIv);
			exit(Jobs.next(), DialogInterface.BUTTON_POSITIVE);
		}
	}

	@Test
	public void resetPassword() throws Exception {
		Jobs.register("13800006003", "old111");
		AppPreferencesUtils.clear(ctx());
		Activity main = main().get();
		Jobs.click(main, R.id.circleIv);
		LoginActivity login = Jobs.next();
		Jobs.click(login, R.id.forgetPasswordTv);
		ForgetPasswordActivity f = Jobs.next();
		// With the account field empty, nextBtn is refused locally.
		Jobs.click(f, R.id.nextBtn);
		assertEquals("亲，账号不能为空哦!", ShadowToast.getTextOfLatestToast());
		// reset drives the forgot-password screen until it finishes, leaving the login screen
		// beneath in use again.
		reset(f, "13800006003", "new222");
		// The old password must now fail against the cloud.
		Jobs.type(login, R.id.userNameEt, "13800006003");
		Jobs.type(login, R.id.passwordEt, "old111");
		Jobs.click(login, R.id.loginBtn);
		Jobs.waitFor(() -> "登录密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		signIn(login, "13800006003", "new222");
		// change it again from More, logged in
		Jobs.click(main, R.id.setIv);
		Activity s = Jobs.next();
		Jobs.click(s, R.id.moreRe);
		// The change-password row leads to a screen with the same steps, so reset drives it too.
		Jobs.click(Jobs.next(), R.id.modifyPasswordRe);
		reset(Jobs.next(), "13800006003", "third3");
		assertEquals(SecurityUtils.encrypt("third3"), user("13800006003").get("password").getAsString());
	}

	@Test
	public void logOut() throws Exception {
		String uid = Jobs.register("13800006004", "abc123");
		AppPreferencesUtils.clear(ctx());
		ActivityController<SlidingActivity> main = main();
		Jobs.click(main.get(), R.id.circleIv);
		signIn(Jobs.next(), "13800006004", "abc123");
		// Binds a push channel in the cloud so that logout's unbinding can be seen.
		new BaiduPushBiz(ctx()).baiduPushBindInfo(uid, "dev6", "ch6", "3", "10003");
		assertTrue(Jobs.cloud().state().toString().contains("\"channelId\":\"ch6\""));
		Jobs.click(main.get(), R.id.setIv);
		Activity s = Jobs.next();
		// Cancel keeps the session, so the user id is still stored.
		exit(s, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(uid, pref("last_login_user_id"));
		exit(s, DialogInterface.BUTTON_POSITIVE);
		assertFalse(PushManager.isStarted());
		for (String k : PREFS)
			assertNull(k, pref(k));
		// The unbinding reaches the cloud asynchronously.
		Jobs.waitFor(() -> !Jobs.cloud().state().toString().contains("\"channelId\":\"ch6\""));
		assertEquals(View.VISIBLE, s.findViewById(R.id.notLoggedRe).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.exitRe).getVisibility());
		main.pause().resume();
		// After logout the main screen shows an empty name once it resumes.
		assertEquals("", text(main.get(), R.id.nameTv));
	}

	/** Forgot-password steps: account, code (after one wrong code and a resend), new password. */
	private static void reset(Activity f, String acct, String pass) throws Exception {
		Jobs.type(f, R.id.userNameEt, acct);
		Jobs.click(f, R.id.nextBtn);
		// Step two appears once the code request returns.
		Jobs.waitFor(() -> f.findViewById(R.id.stepTwoLl).isShown());
		// The first code is kept so the resend can be seen replacing it, and so it can later be
		// entered as a stale code.
		String first = Jobs.cloud().code(acct);
		// the countdown's last tick, then resend asks for a new password code
		Field h = f.getClass().getDeclaredField("mHandler");
		h.setAccessible(true);
		((Handler) h.get(f)).obtainMessage(4, 0).sendToTarget();
		// A clickable timer text marks resend as available.
		Jobs.waitFor(() -> f.findViewById(R.id.timeTv).isClickable());
		Jobs.click(f, R.id.timeTv);
		Jobs.waitFor(() -> !first.equals(Jobs.cloud().code(acct)));
		// The first code is now stale and must be refused.
		Jobs.type(f, R.id.verificationEt, first);
		Jobs.click(f, R.id.next2Btn);
		Jobs.waitFor(() -> "验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
		Jobs.type(f, R.id.verificationEt, Jobs.cloud().code(acct));
		Jobs.click(f, R.id.next2Btn);
		Jobs.waitFor(() -> f.findViewById(R.id.stepThreeLl).isShown());
		Jobs.type(f, R.id.newpasswordEt, "12345");
		Jobs.click(f, R.id.finishBtn);
		assertEquals("亲，密码必须为6到20位的数字或者字母!", ShadowToast.getTextOfLatestToast());
		Jobs.type(f, R.id.newpasswordEt, pass);
		Jobs.click(f, R.id.finishBtn);
		// A finishing activity marks the whole flow as done.
		Jobs.waitFor(f::isFinishing);
		assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
	}

	/** Settings' log-out row, then the confirm dialog's button. */
	private static void exit(Activity s, int button) {
		Jobs.click(s, R.id.exitRe);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the work the dialog click posted before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void signIn(Activity login, String acct, String pass) throws Exception {
		Jobs.signIn(login, acct, pass);
		assertEquals("恭喜，登录成功!", ShadowToast.getTextOfLatestToast());
	}

	/** The app's start: splash, guide to its end, then the main screen. */
	private static ActivityController<SlidingActivity> main() throws Exception {
		// Makes sure the cloud is up before the splash sends any request.
		Jobs.cloud();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Advances main-looper time 1.6 s so the splash's delayed move to the guide fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Activity guide = Jobs.next();
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.find(pager, Button.class).performClick();
		// The intent main() started is replayed in a controller, so tests can pause and resume the
		// main screen.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(SlidingActivity.class, i).setup();
	}

	/** Waits for the app to start a screen, then shows it. */
	private static <T extends Activity> T nextActivity() throws Exception {
		Jobs.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return Jobs.next();
	}

	private static byte[] jpeg() throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// An 8×8 image with all pixels zero (black), enough for a valid JPEG upload.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", o);
		return o.toByteArray();
	}

	/** The cloud replacement's user whose account is acct. */
	private static JsonObject user(String acct) throws Exception {
		for (JsonElement u : Jobs.cloud().state().getAsJsonArray("users"))
			if (u.getAsJsonObject().get("account").getAsString().equals(acct))
				return u.getAsJsonObject();
		// null when no user has that account.
		return null;
	}

	private static String text(Activity a, int id) {
		return Jobs.text(a.getWindow().getDecorView(), id);
	}

	private static String pref(String k) {
		return AppPreferencesUtils.getString(ctx(), k);
	}

	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}
}
