/*
 * Robolectric tests of the cup features. Each runs against the cloud from Jobs.cloud(), with cups
 * brought in range through CupStandIn. A test binds cups to a new account in the cloud with reg,
 * signs in with login, then drives screens. Results are read from three places: the frames a cup
 * received (byte 7 holds the command), the cloud's cup records through cup(), and the cupId
 * preference, stored as deviceId, MAC and name joined by commas. Scans and delayed commands run on
 * the main looper, so waits go through run, which advances that looper's clock; down removes every
 * cup so none carries into the next test.
 */
package com.calsalio.bluetoothcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalio.ble.manager.CupProtocol;
import com.calsalio.bluetoothcup.biz.BindFridgeBiz;
import com.calsalio.bluetoothcup.ui.ChangeCupName;
import com.calsalio.bluetoothcup.ui.LoginActivity;
import com.calsalio.bluetoothcup.ui.NewPowerDetailedActivity;
import com.calsalio.bluetoothcup.ui.PowerDetailedActivity;
import com.calsalio.bluetoothcup.ui.SettingActivity;
import com.calsalio.bluetoothcup.ui.SlidingActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.stubs.cup.CupStandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The cup over Bluetooth: bind and name, devices, rename, calibrate, sync, battery. */
@RunWith(RobolectricTestRunner.class)
public class CupJobsTest {
	static final String PW = "i8pass";
	Context ctx;

	@Before
	public void up() throws Exception {
		Jobs.cloud();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void down() {
		CupStandIn.clear();
	}

	@Test
	public void bindAndName() throws Exception {
		// Both cups belong to another account, so the binding user sees them named after that
		// owner.
		reg("i8owner@example.com", "aabbccdde801", "aabbccdde802");
		CupStandIn.put("het-i8a-20-A1", "AA:BB:CC:DD:E8:01");
		CupStandIn.put("het-i8b-20-A1", "AA:BB:CC:DD:E8:02");
		String me = reg("i8bind@example.com");
		login("i8bind@example.com");
		Activity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		Jobs.click(a, R.id.setIv);
		a = Jobs.next();
		Jobs.click(a, R.id.deviceManagerRe);
		a = Jobs.next();
		Jobs.click(a, R.id.addRe);
		a = Jobs.next();
		Jobs.click(a, R.id.bingdingBtn);
		a = Jobs.next();
		ListView found = a.findViewById(R.id.addList);
		// Waits for the scan to list both cups.
		run(() -> found.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) // each cup named by its owner, not only the last one scanned
			assertEquals("i8owner@example.com的水杯", Jobs.text(found.getAdapter().getView(i, null, found), R.id.macTv));
		// Which cup sits in row 0 depends on scan order, so the next line picks the one that
		// received a frame.
		found.performItemClick(null, 0, 0);
		run(() -> started("NamingActivity"));
		CupStandIn cup = CupStandIn.get("AA:BB:CC:DD:E8:01").frames.isEmpty() ? CupStandIn.get("AA:BB:CC:DD:E8:02")
				: CupStandIn.get("AA:BB:CC:DD:E8:01");
		// Binding is the first command the chosen cup gets.
		assertEquals(CupProtocol.COMMAND_DEVICE_BIND, cup.frames.get(0)[7]);
		String mac = cup.mac.replace(":", "").toLowerCase();
		JsonObject c = cup(mac);
		// The cloud now records the cup under the binding user.
		assertEquals(me, c.get("userId").getAsString());
		a = Jobs.next();
		Jobs.click(a, R.id.NextBtn);
		// An empty name is refused locally.
		assertEquals("亲，杯名不能为空哦！", ShadowToast.getTextOfLatestToast());
		Jobs.type(a, R.id.nameEt, "MyCup");
		Jobs.click(a, R.id.NextBtn);
		run(() -> started("SettingActivity"));
		// The stored selection is deviceId, MAC without colons in lower case, and the new name.
		assertEquals(c.get("deviceId").getAsString() + "," + mac + ",MyCup", AppPreferencesUtils.getString(ctx, "cupId"));
		assertEquals("MyCup", cup(mac).get("cupName").getAsString());
	}

	@Test
	public void devicesAndRename() throws Exception {
		reg("i8ren@example.com", "aabbccdde803", "aabbccdde804");
		login("i8ren@example.com");
		String first = cup("aabbccdde803").get("deviceId").getAsString();
		Activity a = devices();
		ListView list = a.findViewById(R.id.devicesList);
		assertEquals(R.drawable.radio_selected, mark(list, 0));
		assertEquals(R.drawable.radio_normal, mark(list, 1));
		// Tapping the name, not the row, opens the rename screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.nameTv).performClick();
		Activity r = Jobs.next();
		// A name of spaces only is refused.
		Jobs.type(r, R.id.cupNameEt, "  ");
		Jobs.click(r, R.id.saveBtn);
		assertEquals("亲，请输入水杯名称", ShadowToast.getTextOfLatestToast());
		Jobs.type(r, R.id.cupNameEt, "Kitchen");
		Jobs.click(r, R.id.saveBtn);
		Jobs.waitFor(r::isFinishing);
		assertEquals("修改名称成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Kitchen", cup("aabbccdde803").get("cupName").getAsString());
		// Renaming the selected cup also rewrites the name inside cupId.
		assertEquals(first + ",aabbccdde803,Kitchen", AppPreferencesUtils.getString(ctx, "cupId"));
		// Tapping a row selects that cup: cupId switches to it and the main screen starts.
		list.performItemClick(null, 1, 0);
		assertTrue(started("SlidingActivity"));
		assertTrue(AppPreferencesUtils.getString(ctx, "cupId").startsWith(cup("aabbccdde804").get("deviceId").getAsString() + ",aabbccdde804,"));
	}

	@Test
	public void failedRenameIsNoSuccess() throws Exception {
		// a cup the replacement does not know
		AppPreferencesUtils.putString(ctx, "cupId", "999999,aabbccdde899,Old");
		Activity r = Robolectric.buildActivity(ChangeCupName.class,
				new Intent().putExtra("deviceId", "999999").putExtra("deviceName", "Old")).setup().get();
		Jobs.type(r, R.id.cupNameEt, "New");
		Jobs.click(r, R.id.saveBtn);
		// Waits for any toast, then checks that it is the failure one.
		Jobs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("保存失败，请重试", ShadowToast.getTextOfLatestToast());
		// On failure the preference is unchanged and the screen stays open for a retry.
		assertEquals("999999,aabbccdde899,Old", AppPreferencesUtils.getString(ctx, "cupId"));
		assertFalse(r.isFinishing());
	}

	@Test
	public void unbind() throws Exception {
		reg("i8unb@example.com", "aabbccdde805", "aabbccdde806");
		login("i8unb@example.com");
		Activity a = devices();
		ListView list = a.findViewById(R.id.devicesList);
		// The same row view is swiped twice, so it must still be the list's first child.
		View row = list.getChildAt(0);
		swipe(list, row);
		// Swiping reveals the row's right-hand action.
		row.findViewById(R.id.item_right).performClick();
		// Cancel keeps both cups.
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list.getAdapter().getCount());
		swipe(list, row);
		row.findViewById(R.id.item_right).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
		// After unbinding, the cloud sets the cup's userId to 0 and the stored cupId is gone,
		// while the other cup stays bound.
		assertEquals(0, cup("aabbccdde805").get("userId").getAsInt());
		assertEquals(null, AppPreferencesUtils.getString(ctx, "cupId"));
		assertTrue(cup("aabbccdde806").get("userId").getAsInt() > 0);
	}

	@Test
	public void calibrate() throws Exception {
		reg("i8cal@example.com", "aabbccdde807");
		login("i8cal@example.com");
		// Only a stranger's cup is in range, so the search ends with the not-found toast.
		stranger();
		Activity a = devices();
		Jobs.click(a, R.id.corrent_cup);
		button(DialogInterface.BUTTON_POSITIVE);
		run(() -> "未搜索到指定设备".equals(ShadowToast.getTextOfLatestToast()));
		CupStandIn cup = CupStandIn.put("het-i8c-20-1", "AA:BB:CC:DD:E8:07");
		Jobs.click(a, R.id.corrent_cup);
		button(DialogInterface.BUTTON_POSITIVE);
		run(() -> "校准成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The cup records the calibration, and its first frame is the calibrate command.
		assertTrue(cup.calibrated);
		assertEquals(CupProtocol.COMMAND_CORRECT_CUP, cup.frames.get(0)[7]);
		// calibrated once, then again with the cup out of range: not found, the dialog closes
		CupStandIn.clear();
		Jobs.click(a, R.id.corrent_cup);
		button(DialogInterface.BUTTON_POSITIVE);
		run(() -> "未搜索到指定设备".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sync() throws Exception {
		reg("i8syn@example.com", "aabbccdde808");
		login("i8syn@example.com");
		stranger();
		Activity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		// Home is ready once its gallery has an adapter.
		run(() -> ((AdapterView<?>) a.findViewById(R.id.gallery)).getAdapter() != null);
		Jobs.click(a, R.id.refreshIv);
		run(() -> "未搜索到指定设备".equals(ShadowToast.getTextOfLatestToast()));
		CupStandIn cup = CupStandIn.put("het-i8s-20-1", "AA:BB:CC:DD:E8:08");
		// Two stored drinks, 150 and 300, which home later shows as 450.
		cup.records.add(150);
		cup.records.add(300);
		Jobs.click(a, R.id.refreshIv);
		// A sync sends the read command and then the delete command, after which the cup holds no
		// records.
		run(() -> cup.frames.size() == 2 && cup.records.isEmpty());
		assertEquals(CupProtocol.COMMAND_SYNC_DATA, cup.frames.get(0)[7]);
		assertEquals(CupProtocol.COMMAND_DELETE_DATA, cup.frames.get(1)[7]);
		// Home does not reload after a sync: the user pulls down
		View main = a.findViewById(R.id.mainLl);
		long t = SystemClock.uptimeMillis();
		// Down at y 100 and up at y 400 with no moves in between: a 300 px downward drag.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		run(() -> "您今日饮水量450ml".equals(text(a, R.id.drinkAmountTv)));
		// the reload's new ring and amount are laid out, not left 0x0 or cut
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TextView amount = a.findViewById(R.id.drinkAmountTv);
		assertTrue(((ViewGroup) a.findViewById(R.id.circleRe)).getChildAt(0).getWidth() > 0);
		assertTrue(amount.getWidth() >= amount.getPaint().measureText(text(a, R.id.drinkAmountTv)));
		// one more drink: the cup's whole 20-byte reply comes in one notification
		cup.records.add(200);
		Jobs.click(a, R.id.refreshIv);
		// Sync is done when the records are gone and the refresh icon's animation has stopped.
		run(() -> cup.records.isEmpty() && a.findViewById(R.id.refreshIv).getAnimation() == null);
		assertEquals(CupProtocol.COMMAND_SYNC_DATA, cup.frames.get(2)[7]);
		// the cup out of range at the next sync: said again, not kept from the last one
		CupStandIn.clear();
		stranger();
		// Reset so that the earlier not-found toast cannot satisfy the wait.
		ShadowToast.reset();
		Jobs.click(a, R.id.refreshIv);
		run(() -> "未搜索到指定设备".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A sync while the cloud is down: the cup is told to keep its drinks and the spinner stops. */
	@Test
	public void syncWithoutCloud() throws Exception {
		reg("i8off@example.com", "aabbccdde810");
		login("i8off@example.com");
		Activity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		run(() -> ((AdapterView<?>) a.findViewById(R.id.gallery)).getAdapter() != null);
		CupStandIn cup = CupStandIn.put("het-i8o-20-1", "AA:BB:CC:DD:E8:10");
		cup.records.add(150);
		// With the cloud stopped and the field cleared, the upload of the synced drink cannot
		// succeed.
		Jobs.cloud.stop();
		Jobs.cloud = null;
		Jobs.click(a, R.id.refreshIv);
		run(() -> cup.frames.size() == 2 && a.findViewById(R.id.refreshIv).getAnimation() == null);
		assertEquals(CupProtocol.COMMAND_DELETE_DATA, cup.frames.get(1)[7]);
		// The delete command is still sent, yet the cup keeps its one record.
		assertEquals(1, cup.records.size());
	}

	/** Leaving Home in the two seconds between the cup's services and the sync command. */
	@Test
	public void leaveDuringSync() throws Exception {
		reg("i8lea@example.com", "aabbccdde811");
		login("i8lea@example.com");
		ActivityController<SlidingActivity> sc = Robolectric.buildActivity(SlidingActivity.class).setup();
		run(() -> ((AdapterView<?>) sc.get().findViewById(R.id.gallery)).getAdapter() != null);
		CupStandIn cup = CupStandIn.put("het-i8l-20-1", "AA:BB:CC:DD:E8:11");
		Jobs.click(sc.get(), R.id.refreshIv);
		Object home = sc.get().getSupportFragmentManager().findFragmentById(R.id.center_frame);
		// Reads home's private isSyncPressed flag and leaves once it is false.
		run(() -> !(Boolean) ReflectionHelpers.getField(home, "isSyncPressed"));
		sc.pause().stop().destroy();
		// Three seconds covers the two-second delay; after destroy no frame may reach the cup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(cup.frames.isEmpty());
	}

	@Test
	public void battery() throws Exception {
		reg("i8bat@example.com", "aabbccdde809");
		login("i8bat@example.com");
		stranger();
		ActivityController<SlidingActivity> sc = Robolectric.buildActivity(SlidingActivity.class).setup();
		Activity a = sc.get();
		Jobs.click(a, R.id.powerRe);
		Jobs.next();
		run(() -> "未搜索到指定设备".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was found, so the stored battery is the empty string.
		assertEquals("", AppPreferencesUtils.getString(ctx, "cup_power"));
		CupStandIn cup = CupStandIn.put("het-i8p-20-1", "AA:BB:CC:DD:E8:09");
		cup.battery = 64;
		cup.water = 350;
		cup.temperature = 60;
		Jobs.click(a, R.id.powerRe);
		Activity p = Jobs.next();
		run(() -> "64".equals(text(p, R.id.powerTv)));
		assertEquals("350", text(p, R.id.waterTv));
		assertEquals("高温", text(p, R.id.tempStyleTv));
		assertEquals("64", AppPreferencesUtils.getString(ctx, "cup_power"));
		// The main screen shows the stored battery after a resume.
		sc.pause().resume();
		assertEquals("剩余电量64%", text(a, R.id.powerTv));
		// Bluetooth off: the menu asks to switch it on, then opens the same power screen
		cup.battery = 63;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Jobs.click(a, R.id.powerRe);
		// With Bluetooth off, the click starts the enable request for a result instead of the
		// power screen.
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Returning RESULT_OK opens NewPowerDetailedActivity, which reads the new value of 63.
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
		Activity again = Jobs.next();
		assertEquals("NewPowerDetailedActivity", again.getClass().getSimpleName());
		run(() -> "63".equals(text(again, R.id.powerTv)));
		assertEquals("350", text(again, R.id.waterTv));
	}

	@Test
	public void powerScreensLeftAndReturnedTo() throws Exception {
		reg("i8ret@example.com", "aabbccdde810");
		login("i8ret@example.com");
		CupStandIn cup = CupStandIn.put("het-i8r-20-1", "AA:BB:CC:DD:E8:10");
		for (Class<? extends Activity> screen : Arrays.asList(NewPowerDetailedActivity.class, PowerDetailedActivity.class)) {
			// left within the two seconds between service discovery and the reading's request
			Robolectric.buildActivity(screen).setup().pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Leaving early means no request frame ever reaches the cup.
			assertTrue(cup.frames.isEmpty());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
			// With battery left unset, the cup reports 80.
			run(() -> "80".equals(text(c.get(), R.id.powerTv)));
			cup.battery = 70;
			c.pause().resume(); // back from the devices screen
			// PowerDetailedActivity reads again on resume; NewPowerDetailedActivity goes on to the
			// pull-down case.
			if (screen == PowerDetailedActivity.class) {
				run(() -> "70".equals(text(c.get(), R.id.powerTv)));
				continue;
			}
			// the cup now out of range: a pull down looks for it and says it is not found
			CupStandIn.clear();
			View body = c.get().findViewById(R.id.bodyLl);
			long t = SystemClock.uptimeMillis();
			body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
			run(() -> "未搜索到指定设备".equals(ShadowToast.getTextOfLatestToast()));
			// The screen is destroyed and the cup put back for the next screen's pass.
			c.destroy();
			cup = CupStandIn.put("het-i8r-20-1", "AA:BB:CC:DD:E8:10");
		}
	}

	/** Registers an account through the app's biz classes and binds the given cups to it in the replacement. */
	String reg(String acct, String... macs) throws Exception {
		String id = Jobs.register(acct, PW);
		for (String m : macs)
			new BindFridgeBiz(ctx).bindFridgeInfo(id, AppPreferencesUtils.getString(ctx, "default_houseid"), "8", m, "20", "1", "2");
		return id;
	}

	String login(String acct) throws Exception {
		Jobs.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), acct, PW);
		// Returns the id the login stored.
		return AppPreferencesUtils.getString(ctx, "last_login_user_id");
	}

	/** Settings -> devices, its list loaded. */
	Activity devices() throws Exception {
		Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Jobs.click(s, R.id.deviceManagerRe);
		Activity a = Jobs.next();
		ListView list = a.findViewById(R.id.devicesList);
		// Loaded means an adapter is set and at least one row is laid out, so callers can use
		// getChildAt(0).
		run(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return a;
	}

	static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
	}

	static String text(Activity a, int id) {
		return Jobs.text(a.getWindow().getDecorView(), id);
	}

	/** Someone else's cup in range: the phone has Bluetooth on, but not the user's cup. */
	static void stranger() {
		CupStandIn.put("het-i8x-20-1", "AA:BB:CC:DD:E8:99");
	}

	static int mark(ListView list, int i) {
		ImageView v = list.getAdapter().getView(i, null, list).findViewById(R.id.radioFlagIv);
		// The resource id the row's radio image was created from.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static void swipe(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the row's right edge at its vertical middle, then moves 300 px left
		// over 100 ms in two steps.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 300, y, 0));
		assertTrue(row.getScrollX() > 0);
	}

	static boolean started(String name) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// Peeks without consuming, so a later Jobs.next() still gets the activity; the leading dot
		// stops a longer class name ending in the same text from matching.
		return i != null && i.getComponent().getClassName().endsWith("." + name);
	}

	/** The replacement's cup with this MAC. */
	static JsonObject cup(String mac) throws Exception {
		for (JsonElement e : Jobs.cloud().state().getAsJsonArray("cups"))
			if (mac.equals(e.getAsJsonObject().get("mac").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	/** Runs the app on, the main looper's clock 100 ms a step (scan window, delayed commands), until cond holds. */
	static void run(Callable<Boolean> cond) throws Exception {
		// Fails after 30 s of real time.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each round advances looper time by 100 ms and sleeps 10 ms of real time, so work
			// from other threads can arrive.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}
}
