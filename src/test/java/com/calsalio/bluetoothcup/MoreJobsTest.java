/*
 * Covers the screens outside the friend flow: the health test and its history, sharing, the More
 * screen's entries, usage logs and push messages. Each test drives real activities with
 * Robolectric against the CloudServer shared through Jobs, and checks both the screen and the
 * cloud's JSON lists. Each test logs in its own fresh account and filters cloud rows by that
 * user's id, so leftovers from other tests do not count. The push manager and WXAPIFactory are
 * driven through static members that the tests set and read, and a test that changes shared cloud
 * state restores it in a finally block.
 */
package com.calsalio.bluetoothcup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.fragment.HomeFragment;
import com.calsalio.bluetoothcup.service.UpdateService;
import com.calsalio.bluetoothcup.ui.AboutActivity;
import com.calsalio.bluetoothcup.ui.CheckHealthyActivity;
import com.calsalio.bluetoothcup.ui.DrinkWater;
import com.calsalio.bluetoothcup.ui.FeedbackActivity;
import com.calsalio.bluetoothcup.ui.GuidePageActivity;
import com.calsalio.bluetoothcup.ui.LoginActivity;
import com.calsalio.bluetoothcup.ui.MoreActivity;
import com.calsalio.bluetoothcup.ui.PKActivity;
import com.calsalio.bluetoothcup.ui.SettingActivity;
import com.calsalio.bluetoothcup.ui.SlidingActivity;
import com.calsalio.bluetoothcup.ui.TestHistoryActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Health test and history, sharing, More (update, feedback, about, guide), usage log, push. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
	private static final String PW = "secret11";

	/** Registers the account with the app's biz classes, then logs in on LoginActivity. */
	private static String login(String acct) throws Exception {
		Jobs.register(acct, PW);
		Jobs.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), acct, PW);
		// After signIn, the last-login id belongs to the new account, and tests use it as uid.
		return AppPreferencesUtils.getLastLoginUserId(RuntimeEnvironment.getApplication());
	}

	/** The cloud's rows of a list that belong to the user. */
	private static List<JsonObject> rows(String list, String uid) throws Exception {
		List<JsonObject> l = new ArrayList<JsonObject>();
		// Calling Jobs.cloud() also makes sure the server is running before its state is read.
		for (JsonElement e : Jobs.cloud().state().getAsJsonArray(list))
			if (e.getAsJsonObject().get("userId").getAsString().equals(uid))
				l.add(e.getAsJsonObject());
		return l;
	}

	/** The usage log lines the cloud holds for the user. */
	private static int logs(String uid) throws Exception {
		int n = 0;
		for (JsonElement e : Jobs.cloud().state().getAsJsonArray("logs"))
			if (e.getAsString().startsWith(uid + "|1|com.calsalio.bluetoothcup|"))
				n++;
		return n;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		// Idles first, so a toast posted by the last action is already recorded.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void healthTestFromHomeByButtonAndSwipe() throws Exception {
		Jobs.cloud();
		// Home's top arrow opens the health test even when nobody is logged in.
		Jobs.click(Robolectric.buildActivity(SlidingActivity.class).setup().get(), R.id.toTopIv);
		CheckHealthyActivity c = Jobs.next();
		Jobs.click(c, R.id.checkBtn);
		assertEquals("亲，您还没有登录哦，请先登录再测试吧！", toast());
		String uid = login("13800110001");
		// Gives the new user drink data before the test; the score asserted below is taken from
		// the cloud.
		new CupBiz(c).syncDrinkData(uid, "0", "0", new byte[] {0x1A, 0x04}, "10003");
		View home = Robolectric.buildActivity(SlidingActivity.class).setup().get().findViewById(R.id.mainLl);
		// An upward swipe on Home's main layout, from y 300 to y 100, opens the health test a
		// second way.
		home.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 300, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
		CheckHealthyActivity t = Jobs.next();
		Jobs.click(t, R.id.checkBtn);
		Jobs.waitFor(() -> t.findViewById(R.id.sorceTv).isShown());
		// The cloud's first test row for this user holds the score and the beaten percentage, and
		// both appear in the result text.
		JsonObject test = rows("tests", uid).get(0);
		assertEquals(50, test.get("score").getAsInt());
		assertEquals("恭喜您，饮水健康得分50分！\n击败全网" + test.get("beat").getAsInt() + "%用户",
				Jobs.text(t.getWindow().getDecorView(), R.id.notificationTv));
		// The score is also stored locally under the key mySorce.
		assertEquals("50", AppPreferencesUtils.getString(t, "mySorce"));
		Jobs.click(t, R.id.recheckRe);
		// Rechecking hides the old score at once, before the second test reaches the cloud.
		assertFalse(t.findViewById(R.id.sorceTv).isShown());
		Jobs.waitFor(() -> t.findViewById(R.id.sorceTv).isShown());
		assertEquals(2, rows("tests", uid).size());
	}

	@Test
	public void testHistoryPageByPage() throws Exception {
		String uid = login("13800110002");
		// Twelve tests: a full page of 10, plus 2 more.
		for (int i = 0; i < 12; i++)
			new CupBiz(RuntimeEnvironment.getApplication()).GetTest(uid, "0", "10003");
		CheckHealthyActivity c = Robolectric.buildActivity(CheckHealthyActivity.class).setup().get();
		Jobs.click(c, R.id.historyIv);
		TestHistoryActivity h = Jobs.next();
		ListView lv = h.findViewById(R.id.historyLv);
		Jobs.waitFor(() -> lv.getAdapter().getCount() == 12); // header + 10 + footer
		// Position 11 is the footer, and its first child is the more control.
		View more = ((ViewGroup) lv.getAdapter().getView(11, null, lv)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Jobs.waitFor(() -> lv.getAdapter().getCount() == 14);
		// The second page holds only 2 of the 12 tests, so the more control is hidden.
		assertEquals(View.GONE, more.getVisibility());
	}

	/** The share dialog that comes up after the given one. */
	private static Dialog shareDialog(Dialog before) throws Exception {
		// The comparison with before skips a dialog left as latest by an earlier share; a null
		// before accepts any share dialog.
		Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.shareToFriendBtn) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void shareHealthAndPkResult() throws Exception {
		String uid = login("13800110003");
		Jobs.click(Robolectric.buildActivity(SlidingActivity.class).setup().get(), R.id.toTopIv);
		CheckHealthyActivity c = Jobs.next();
		Jobs.click(c, R.id.checkBtn);
		Jobs.waitFor(() -> c.findViewById(R.id.sorceTv).isShown());
		Jobs.click(c, R.id.shareRe);
		Dialog first = shareDialog(null);
		View d = first.getWindow().getDecorView();
		// SENT collects the requests passed to the chat API, and installed decides whether that
		// app counts as present.
		WXAPIFactory.SENT.clear();
		WXAPIFactory.installed = false;
		d.findViewById(R.id.shareToFriendBtn).performClick();
		assertEquals("您还没有安装微信，请您先安装微信~", toast());
		WXAPIFactory.installed = true;
		// Sharing to a friend and to the timeline each send one request, in click order.
		d.findViewById(R.id.shareToFriendBtn).performClick();
		d.findViewById(R.id.shareCircleBtn).performClick();
		assertEquals(2, WXAPIFactory.SENT.size());
		SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, r.scene);
		// This user has no drink data, so the shared text reports a score of 0.
		assertTrue(r.message.description.startsWith("我在酷玩水杯饮水健康测试中测得0分"));
		assertTrue(((WXImageObject) r.message.mediaObject).imageData.length > 0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.SENT.get(1)).scene);
		// PK result: a friend, then the PK screen as the friend's page opens it
		String fid = login("13800110004");
		UserInfoBiz u = new UserInfoBiz(c);
		u.addFriend(fid, uid, "10003");
		u.agreeFriend(uid, fid, "10003");
		PKActivity pk = Robolectric.buildActivity(PKActivity.class, new Intent().putExtra("friendScore", "30")
				.putExtra("friendName", "i11 friend").putExtra("friendId", uid)).setup().get();
		Jobs.click(pk, R.id.shareBtn);
		// Passing the health dialog makes the wait end only on the PK screen's own share dialog.
		shareDialog(first).findViewById(R.id.shareCircleBtn).performClick();
		r = (SendMessageToWX.Req) WXAPIFactory.SENT.get(2);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, r.scene);
		assertTrue(r.message.description.contains("失败而归"));
		// The PK stored for fid carries the friend score from the intent.
		assertEquals(30, rows("pks", fid).get(0).get("friendScore").getAsInt());
	}

	@Test
	public void updateOfferedAndNot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Reports the SD card as mounted for the download step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("13800110005");
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Jobs.click(m, R.id.updateRe);
		// The cloud still offers version 8, the same as the app, so no update is offered.
		Jobs.waitFor(() -> "亲，当前的已经是最新版本了！".equals(ShadowToast.getTextOfLatestToast()));
		byte[] apk = "apk version 9".getBytes("UTF-8");
		// Publishes version 9 with a small known body, so the downloaded file can be compared byte
		// for byte.
		Jobs.cloud().setLatestVersion(9, apk);
		try {
			Jobs.click(m, R.id.updateRe);
			Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// Accepting the dialog starts UpdateService with the download url; the test then runs
			// the service by hand, because Robolectric only records started services.
			Intent svc = shadowOf(app).getNextStartedService();
			assertTrue(svc.getStringExtra("url").endsWith("app-9.apk"));
			Robolectric.buildService(UpdateService.class, svc).create().startCommand(0, 1);
			// After the download, the service starts the installer activity.
			Jobs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			// the automatic check at Home; "ignore" stops it
			ShadowAlertDialog.reset();
			Robolectric.buildActivity(SlidingActivity.class).setup();
			Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			// Ignoring the prompt turns the update flag off.
			assertFalse(AppPreferencesUtils.getBoolean(app, "updateFlag"));
		} finally {
			// Puts the shared cloud back to version 8, so later tests that open Home or check for
			// updates get no offer.
			Jobs.cloud().setLatestVersion(8, null);
		}
	}

	@Test
	public void feedbackSentAndStored() throws Exception {
		String uid = login("13800110006");
		Jobs.click(Robolectric.buildActivity(MoreActivity.class).setup().get(), R.id.feedbackRe);
		FeedbackActivity f = Jobs.next();
		// Whitespace alone counts as empty.
		Jobs.type(f, R.id.contentEt, "   ");
		Jobs.click(f, R.id.commitBtn);
		assertEquals("亲，请输入您要反馈的意见信息!", toast());
		Jobs.type(f, R.id.contentEt, "Please add a night mode");
		Jobs.click(f, R.id.commitBtn);
		Jobs.waitFor(f::isFinishing);
		// The success toast comes once the screen has finished.
		assertEquals("提交成功，感谢您的宝贵意见!", toast());
		assertEquals("Please add a night mode", rows("feedback", uid).get(0).get("content").getAsString());
	}

	@Test
	public void aboutAndGuide() throws Exception {
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Jobs.click(m, R.id.aboutRe);
		// About's first content child ends with the app's version, 8.
		AboutActivity a = Jobs.next();
		assertTrue(((TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0))
				.getText().toString().endsWith("版本 8"));
		Jobs.click(m, R.id.guideRe);
		GuidePageActivity g = Jobs.next();
		ViewPager pager = (ViewPager) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
		// The third page holds the button that ends the guide.
		pager.setCurrentItem(2);
		idle();
		AppStart.find(pager, Button.class).performClick();
		assertTrue(g.isFinishing());
		// Opened from More, the guide only finishes and starts no other screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void usageLogUploadedThenDeleted() throws Exception {
		String uid = login("13800110007");
		// Reads HomeFragment's private SD card path by reflection; the log file sits directly
		// under it.
		Field f = HomeFragment.class.getDeclaredField("SDcard_path");
		f.setAccessible(true);
		File log = new File(f.get(null) + "log.txt");
		ActivityController<SlidingActivity> s = Robolectric.buildActivity(SlidingActivity.class).setup();
		// Starting Home uploads the log once and deletes the file.
		Jobs.waitFor(() -> logs(uid) == 1 && !log.exists());
		s.pause().stop().destroy();
		// Destroying Home writes a new log file.
		assertTrue(log.exists());
		// That file is uploaded as well, which makes two lines in the cloud.
		Jobs.waitFor(() -> logs(uid) == 2 && !log.exists());
	}

	@Test
	public void pushBindReminderAndUnbind() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String uid = login("13800110008");
		// Logging in has started the push service.
		assertTrue(PushManager.isStarted());
		// A bind with a nonzero result code stores no device id.
		PushManager.bind(30607, "d0", "c0");
		idle();
		assertNull(AppPreferencesUtils.getString(app, "push_deviceid"));
		PushManager.bind(0, "i11dev", "i11chan");
		idle();
		assertEquals("i11dev", AppPreferencesUtils.getString(app, "push_deviceid"));
		assertEquals("i11chan", AppPreferencesUtils.getString(app, "push_channelid"));
		// The successful bind also registers the channel with the cloud under this user.
		Jobs.waitFor(() -> rows("pushes", uid).size() == 1);
		assertEquals("i11chan", rows("pushes", uid).get(0).get("channelId").getAsString());
		// Registers the reminder sound with the shadow player as 500 ms long with no preparation
		// delay, so the player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.calsalio.bluetoothcup/"
				+ R.raw.jijiao), new ShadowMediaPlayer.MediaInfo(500, 0));
		// A remind message opens the DrinkWater screen, which plays the sound.
		PushManager.deliverMessage("Your friend reminds you to drink", "{\"type\":\"remind\"}");
		idle();
		DrinkWater w = Jobs.next();
		Field mp = DrinkWater.class.getDeclaredField("mediaPlayer");
		mp.setAccessible(true);
		assertTrue(((MediaPlayer) mp.get(w)).isPlaying());
		Jobs.click(w, R.id.bt_indeed);
		assertTrue(w.isFinishing());
		// Clearing the flag first means the friend message below is what sets it.
		AppPreferencesUtils.putBoolean(app, "NotificationFlag", false);
		PushManager.deliverMessage("A friend request", "{\"type\":\"friend\"}");
		idle();
		assertTrue(AppPreferencesUtils.getBoolean(app, "NotificationFlag"));
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Exit asks for confirmation, and its positive button logs the user out.
		Jobs.click(s, R.id.exitRe);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logging out removes this user's push channel from the cloud and stops the push service.
		Jobs.waitFor(() -> rows("pushes", uid).isEmpty());
		assertFalse(PushManager.isStarted());
	}
}
