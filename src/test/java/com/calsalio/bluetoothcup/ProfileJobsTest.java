/*
 * Drives the profile, settings and plan screens end to end under Robolectric, with Jobs.cloud as
 * the server whose stored state the assertions read back. Each test logs in through the real
 * screens, clicks with Jobs.click and picks up the activity just started with Jobs.next. Results
 * are handed back by hand through back, because Robolectric only delivers an activity result when
 * receiveResult is called. Wheel dialogs are turned through wheel, and t joins several views'
 * texts so one comparison covers a whole screen. The visible texts, the app preferences and the
 * server's user record are then checked to agree.
 */
package com.calsalio.bluetoothcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.app.ui.widget.wheeltools.WheelView;
import com.calsalio.bluetoothcup.ui.LoginActivity;
import com.calsalio.bluetoothcup.ui.MoreActivity;
import com.calsalio.bluetoothcup.ui.PlanActivity;
import com.calsalio.bluetoothcup.ui.SettingActivity;
import com.calsalio.bluetoothcup.ui.SlidingActivity;
import com.calsalio.bluetoothcup.ui.UserInfoActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile, the settings hub and the daily plan, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * Shared by every test; its shadow records the activities the screens start, so each started
	 * intent can be read and answered.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Name, sex, age, height and weight on their screens and wheels, an avatar from the album. */
	@Test
	public void editProfileWithAvatar() throws Exception {
		String acct = "i7a@example.com";
		// The host's clock (framework time starts in 1970 here) reads today: the age turns into a birth year.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		login(acct);
		ActivityController<SlidingActivity> main = Robolectric.buildActivity(SlidingActivity.class).setup();
		Jobs.click(main.get(), R.id.circleIv);
		UserInfoActivity info = Jobs.next();
		Jobs.click(info, R.id.nickNameRe);
		Activity nick = Jobs.next();
		// Two spaces count as empty. Saving shows the toast and the screen stays open, so the real
		// name can be typed into it next.
		Jobs.type(nick, R.id.nickNameEt, "  ");
		Jobs.click(nick, R.id.saveBtn);
		assertEquals("亲，请输入昵称", ShadowToast.getTextOfLatestToast());
		Jobs.type(nick, R.id.nickNameEt, "小明");
		Jobs.click(nick, R.id.saveBtn);
		back(info, nick);
		// Wheel positions are indexes, not values. By the assertion below, age item 25 reads 30,
		// height item 80 reads 180 and weight item 65 reads 75, so those wheels start at 5, 100
		// and 10.
		wheel(info, R.id.sexRe, R.id.sexWv, 1);
		wheel(info, R.id.ageRe, R.id.ageWv, 25);
		wheel(info, R.id.highRe, R.id.highWv, 80);
		wheel(info, R.id.weightRe, R.id.weightWv, 65);
		assertEquals("女 30 180 75", t(info, R.id.sexTv, R.id.ageTv, R.id.highTv, R.id.weightTv));
		// The avatar: the album row, then the host's album and crop hand their results back.
		Jobs.click(info, R.id.userIv);
		// The sheet is the first child of the dialog's content frame, and its first row is the
		// album choice.
		ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		sheet.getChildAt(0).performClick();
		// The album intent is only recorded, not run, so its answer is supplied by hand on the
		// next line.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Once the picked uri comes back, the screen starts a crop on that same uri, which is
		// checked through its data.
		Intent crop = shadowOf(app).getNextStartedActivity();
		assertEquals("content://media/external/images/media/7", crop.getData().toString());
		// A solid 150 by 150 red bitmap lets red() recognise the avatar by its centre pixel after
		// it has gone to the server and been loaded back.
		Bitmap red = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", red));
		Jobs.click(info, R.id.OKBtn);
		// OK saves asynchronously, so the test waits for the screen to finish before reading the
		// result code it set.
		Jobs.waitFor(info::isFinishing);
		assertEquals(1, shadowOf(info).getResultCode());

		JsonObject u = user(acct);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The server keeps sex item 1 as 2, 75 kg as 75000 and age 30 as the first of January of
		// this year minus 30.
		assertEquals("小明 2 180 75000 " + (year - 30) + "-01-01", u.get("userName").getAsString() + " "
				+ u.get("sex").getAsString() + " " + u.get("height").getAsString() + " "
				+ u.get("weight").getAsString() + " " + u.get("birthday").getAsString());
		String url = u.get("avatar").getAsString();
		assertTrue(url, url.startsWith("http://avatar.vendor.example/files/avatar/"));
		// The URL is also kept in preferences under this key as spelled, beside weight as a string
		// and age as an int.
		assertEquals(url, AppPreferencesUtils.getString(app, "avater"));
		assertEquals("75", AppPreferencesUtils.getString(app, "weight"));
		assertEquals(30, AppPreferencesUtils.getInt(app, "age"));

		// Back on the main screen the menu shows the new name and loads the avatar from its URL.
		main.pause().resume();
		assertEquals("小明", t(main.get(), R.id.nameTv));
		// The avatar is fetched from its URL in the background, so the test polls until the image
		// turns red.
		Jobs.waitFor(() -> red(main.get().findViewById(R.id.circleIv)));
		Jobs.click(main.get(), R.id.setIv);
		SettingActivity set = Jobs.next();
		assertEquals("小明 30岁 身高：180cm 体重：75kg", t(set, R.id.nameTv, R.id.ageTv, R.id.highTv, R.id.weightTv));
		Jobs.waitFor(() -> red(set.findViewById(R.id.userIv)));
	}

	/** Logged out only the login button; after logging in from there, the profile panel and plan. */
	@Test
	public void settingsLoggedOutThenIn() throws Exception {
		String acct = "i7b@example.com";
		// Registration alone leaves the app logged out, so Settings shows only the login row.
		Jobs.register(acct, "pw123456");
		SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		Jobs.click(main, R.id.setIv);
		SettingActivity set = Jobs.next();
		assertEquals(View.VISIBLE, set.findViewById(R.id.notLoggedRe).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.loggedRe).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.exitRe).getVisibility());
		Jobs.click(set, R.id.planRe);
		assertEquals("您还没有登录,请先登录!", ShadowToast.getTextOfLatestToast());
		// A plan tap while logged out only shows the toast and starts no screen.
		assertNull(shadowOf(app).peekNextStartedActivity());

		Jobs.click(set, R.id.logginBtn);
		LoginActivity login = Jobs.next();
		Jobs.signIn(login, acct, "pw123456");
		// Handing the login result back makes Settings switch to the logged-in panel.
		back(set, login);
		assertEquals(View.VISIBLE, set.findViewById(R.id.loggedRe).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.notLoggedRe).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.exitRe).getVisibility());
		// The expected text fits a new account with birth year 1990, 170 cm, 60 kg and a 2100 ml
		// plan.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertEquals(acct + " " + age + "岁 身高：170cm 体重：60kg 2100ml",
				t(set, R.id.nameTv, R.id.ageTv, R.id.highTv, R.id.weightTv, R.id.planTv));
	}

	/** The recommendation and plan load, a new weight changes the recommendation, OK saves a plan. */
	@Test
	public void setPlan() throws Exception {
		String acct = "i7c@example.com";
		login(acct);
		SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		Jobs.click(main, R.id.setIv);
		SettingActivity set = Jobs.next();
		Jobs.click(set, R.id.planRe);
		PlanActivity plan = Jobs.next();
		// The recommendation comes from a request, so the test waits for the text rather than
		// reading it at once.
		Jobs.waitFor(() -> t(plan, R.id.recommendedTv).equals("推荐饮水量2100ml"));
		assertEquals("2100", t(plan, R.id.planTv));
		// Gallery positions fit 10 ml steps from 200: position 190 gives 190 * 10 + 200 = 2100.
		assertEquals(190, ((Gallery) plan.findViewById(R.id.planGallay)).getSelectedItemPosition());

		// The recommendation follows the profile: a new weight from "modify" reloads it.
		Jobs.click(plan, R.id.modifyTv);
		UserInfoActivity info = Jobs.next();
		// Item 70 reads 80 kg. Both recommendations fit 35 ml per kg: 60 * 35 = 2100, 80 * 35 =
		// 2800.
		wheel(info, R.id.weightRe, R.id.weightWv, 70);
		Jobs.click(info, R.id.OKBtn);
		Jobs.waitFor(info::isFinishing);
		back(plan, info);
		Jobs.waitFor(() -> t(plan, R.id.recommendedTv).equals("推荐饮水量2800ml"));

		Gallery g = plan.findViewById(R.id.planGallay);
		// Position 150 gives 150 * 10 + 200 = 1700, which the plan text shows once the selection
		// is handled.
		g.setSelection(150);
		Jobs.waitFor(() -> t(plan, R.id.planTv).equals("1700"));
		Jobs.click(plan, R.id.OKBtn);
		Jobs.waitFor(plan::isFinishing);
		assertEquals("1700", AppPreferencesUtils.getString(app, "planWaterNum"));
		JsonObject plans = user(acct).getAsJsonObject("plans");
		// Only the last entry of the plans object is checked, so its key does not matter here.
		assertTrue(plans.toString(), plans.toString().endsWith(":1700}"));
		back(set, plan);
		assertEquals("1700ml", t(set, R.id.planTv));
	}

	/** Offline, or with the server down, each screen closes its progress dialog and says why. */
	@Test
	public void dialogsCloseWithTheNetworkDown() throws Exception {
		login("i7d@example.com");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network reads as offline. The old value is kept and restored below, so the
		// later part of the test fails at the server instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		PlanActivity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
		// Created offline, the plan screen reports the network and leaves no progress dialog up.
		assertEquals("当前网络不可用，请稍后重试 !", ShadowToast.getTextOfLatestToast());
		assertFalse(showing());
		Jobs.click(plan, R.id.modifyTv);
		// Result code 1 from the modify screen makes the plan screen reload, still offline, again
		// without a dialog left showing.
		shadowOf(plan).receiveResult(shadowOf(app).getNextStartedActivity(), 1, new Intent());
		assertFalse(showing());
		shadowOf(cm).setActiveNetworkInfo(net);

		// With the network back but the server stopped, requests go out and fail, which gives the
		// other failure toast.
		Jobs.cloud.stop();
		Jobs.cloud = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Jobs.type(login, R.id.userNameEt, "i7d@example.com");
		Jobs.type(login, R.id.passwordEt, "pw123456");
		down(login, R.id.loginBtn);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		Jobs.click(info, R.id.userIv);
		((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		shadowOf(info).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		shadowOf(info).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		down(info, R.id.OKBtn);
		down(Robolectric.buildActivity(MoreActivity.class).setup().get(), R.id.updateRe);
	}

	/** Clicks a button whose request fails: the network-failure toast, and no dialog left up. */
	private static void down(Activity a, int button) throws Exception {
		// The reset makes the wait below see only the toast caused by this click.
		ShadowToast.reset();
		Jobs.click(a, button);
		Jobs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络不稳定，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(showing());
	}

	private static boolean showing() {
		// False when no dialog has been shown at all.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** Registers with the app's biz class, then logs in on the login screen. */
	private void login(String acct) throws Exception {
		Jobs.register(acct, "pw123456");
		Jobs.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), acct, "pw123456");
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void back(Activity to, Activity from) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a wheel dialog from its row, turns the wheel to an item and saves. */
	private static void wheel(Activity a, int row, int wheel, int item) {
		Jobs.click(a, row);
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(wheel)).setCurrentItem(item);
		d.findViewById(R.id.saveTv).performClick();
	}

	private static JsonObject user(String acct) throws Exception {
		for (JsonElement e : Jobs.cloud.state().getAsJsonArray("users")) {
			// Null when no stored user has this account.
			if (e.getAsJsonObject().get("account").getAsString().equals(acct)) return e.getAsJsonObject();
		}
		return null;
	}

	/** The texts of the views, joined by spaces. */
	private static String t(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		// The separator is empty before the first text, so three ids give "a b c".
		for (int id : ids) b.append(b.length() > 0 ? " " : "").append(Jobs.text(a.getWindow().getDecorView(), id));
		return b.toString();
	}

	/** The image view shows a bitmap whose centre is red (the uploaded avatar). */
	private static boolean red(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// False while the view holds anything but a bitmap, for example before the download
		// completes.
		if (!(d instanceof BitmapDrawable)) return false;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Loose thresholds accept a centre that is near red rather than exactly Color.RED.
		return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
	}
}
