/*
 * Exercises reminders and reminder voices reached from Settings against Jobs.cloud. Each action is
 * checked in three places: the rows and flags the screens show, the server's reminds, voices and
 * users, and the alarms or media players the app creates. Each test registers with preferences
 * cleared, logs in from Settings, walks the screens with open, and hands results back with back,
 * which parcels the result Intent first. Saves are awaited by watching for the list's adapter to
 * be replaced, since each reload installs a new one. setUp fixes the phone's zone at GMT+8, points
 * external storage at the app's clip folder and gives every clip a 500 ms duration, so alarm days,
 * file paths and clip ends are predictable.
 */
package com.calsalio.bluetoothcup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.biz.RecordBiz;
import com.calsalio.bluetoothcup.receiver.AlarmReceiver;
import com.calsalio.bluetoothcup.ui.DrinkWater;
import com.calsalio.bluetoothcup.ui.SettingActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Reminders and voices from Settings, against the cloud replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
	/**
	 * Indexed 0 = Monday, as today() and the repeat list are. The entries are the alarm actions
	 * alarms() collects.
	 */
	static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
	/**
	 * Prefix of a preset clip's data source, followed by its raw resource id.
	 */
	static final String RES = "android.resource://com.calsalio.bluetoothcup/";
	/**
	 * The bytes every recorded or uploaded clip holds, so downloaded files can be compared byte
	 * for byte.
	 */
	static final byte[] CLIP = "fake-aac-clip".getBytes();
	/**
	 * Read before setUp changes the default zone, so tearDown can restore it for the next test
	 * class.
	 */
	static final TimeZone HOST = TimeZone.getDefault();
	Context ctx;
	File dir;

	@Before
	public void setUp() throws Exception {
		Jobs.cloud();
		// Fixed so today() and the app agree on the weekday, whatever the host's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8")); // the phone's zone
		ctx = RuntimeEnvironment.getApplication();
		// The app keeps its folder in static fields, AlarmReceiver's fixed when the manifest was read:
		// one SD card (that one) for the whole run.
		dir = new File((String) ReflectionHelpers.getStaticField(AlarmReceiver.class, "SDcard_path"));
		// Storage root is the folder's parent, so the app's path under it resolves to dir.
		ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] old = dir.listFiles();
		// Old clips are removed so a download in this test is seen to create its file.
		if (old != null) for (File f : old) f.delete();
		// Every data source reports 500 ms, so idling the looper for a second always ends a clip.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(HOST);
	}

	@Test
	public void addAndEditReminders() throws Exception {
		String acct = register("i9add@example.com");
		Activity list = reminders(login(acct));
		Activity add = open(list, R.id.addBtn);
		name(add, "喝水");
		Jobs.click(add, R.id.OKBtn);
		assertEquals("亲，至少选择一天", ShadowToast.getTextOfLatestToast());
		// Days 0 and 2 are Monday and Wednesday. The stored weeks values fit a mask with Monday as
		// 64 down to Sunday as 1: 64 + 16 = 80 here, Sunday alone gives 1.
		save(list, add, 7, 5, 0, 2);
		add = open(list, R.id.addBtn);
		name(add, "午休");
		save(list, add, 0, 5, 6);
		assertEquals(Arrays.asList("7:05|喝水|周一  周三   ", "00:05|午休|周日"), rows(list));
		// Times are stored as hour * 100 + minute: 7:05 gives 705 and 0:05 gives 5.
		assertEquals("80|705|1", saved(acct, "喝水"));
		assertEquals("1|5|1", saved(acct, "午休"));
		// One alarm per chosen weekday, with each action a day name; the set merges days shared by
		// reminders.
		assertEquals(set("monday", "sunday", "wednesday"), alarms());

		ListView lv = list.findViewById(R.id.notificationLv);
		lv.performItemClick(row(lv, 0), 0, 0);
		Activity edit = Jobs.next();
		assertEquals("喝水", Jobs.text(edit.getWindow().getDecorView(), R.id.nameTv));
		// Days toggle on the repeat screen, so tapping 2 and 4 on {Monday, Wednesday} leaves
		// Monday and Friday: 64 + 4 = 68.
		save(list, edit, 21, 30, 2, 4);
		assertEquals("21:30|喝水|周一  周五   ", rows(list).get(0));
		assertEquals("68|2130|1", saved(acct, "喝水"));
		// Wednesday's alarm is gone once no reminder uses it, while Sunday stays for the other
		// reminder.
		assertEquals(set("friday", "monday", "sunday"), alarms());
	}

	@Test
	public void switchAndDeleteReminder() throws Exception {
		String acct = register("i9switch@example.com");
		Activity list = reminders(login(acct));
		Activity add = open(list, R.id.addBtn);
		name(add, "早起");
		save(list, add, 6, 30, 0, 1);
		add = open(list, R.id.addBtn);
		name(add, "睡前");
		save(list, add, 22, 0, 6);
		String id = remind(acct, "早起").get("remindId").getAsString();
		// While active, the reminder's weeks value 96 (Monday 64 + Tuesday 32) is kept in
		// preferences under remindId plus its id.
		assertEquals("96", AppPreferencesUtils.getString(ctx, "remindId" + id));
		ListView lv = list.findViewById(R.id.notificationLv);
		// The first tap turns the reminder off on the server, greys the icon, drops its Monday and
		// Tuesday alarms and removes the preference.
		clock(lv);
		assertEquals("96|630|0", saved(acct, "早起"));
		ImageView icon = row(lv, 0).findViewById(R.id.clockIv);
		assertEquals(R.drawable.iv_clock_darkgrey, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(set("sunday"), alarms());
		assertNull(AppPreferencesUtils.getString(ctx, "remindId" + id));
		clock(lv);
		assertEquals("96|630|1", saved(acct, "早起"));
		assertEquals(set("monday", "sunday", "tuesday"), alarms());

		// The long click opens a confirm dialog; its positive button deletes on the server and
		// reloads the list.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Jobs.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertNull(remind(acct, "早起"));
		assertEquals(Arrays.asList("22:00|睡前|周日"), rows(list));
		assertNull(AppPreferencesUtils.getString(ctx, "remindId" + id));
		assertEquals(set("sunday"), alarms());
	}

	@Test
	public void alarmRingsOnItsDayOnly() throws Exception {
		// The second day is always three days on from today, so it never falls on today.
		int today = today(), other = (today + 3) % 7;
		Activity list = reminders(login(register("i9ring@example.com")));
		Activity add = open(list, R.id.addBtn);
		name(add, "喝水");
		save(list, add, 9, 0, today, other);
		assertEquals(set(DAYS[today], DAYS[other]), alarms());
		MediaPlayer mp = ring(DAYS[today]);
		assertTrue(mp.isPlaying());
		assertEquals(RES + R.raw.jijiao, src(mp));
		// Null shows the receiver started no player for an alarm whose day is not today.
		assertNull(ring(DAYS[other]));
	}

	@Test
	public void presetVoice() throws Exception {
		String acct = register("i9preset@example.com");
		Activity voice = open(reminders(login(acct)), R.id.voiceBtn);
		// The voice screen loads the current choice behind a progress dialog, which must close
		// before rows are tapped.
		settle();
		Jobs.click(voice, R.id.putongRecordIv);
		MediaPlayer first = ReflectionHelpers.getField(voice, "mediaPlayer");
		assertTrue(first.isPlaying());
		Jobs.click(voice, R.id.shanxiRecordIv);
		MediaPlayer mp = ReflectionHelpers.getField(voice, "mediaPlayer");
		// Picking another preset releases the player that was playing, which leaves it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(RES + R.raw.apple, src(mp));
		assertTrue(mp.isPlaying());
		// With the 500 ms duration from setUp, one second of idling passes the end of the clip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the clip ends
		assertFalse(mp.isPlaying());
		Jobs.click(voice, R.id.hubeiRecordIv);
		MediaPlayer next = ReflectionHelpers.getField(voice, "mediaPlayer");
		assertEquals(RES + R.raw.liushui, src(next));
		assertTrue(next.isPlaying());
		Jobs.click(voice, R.id.kejiaRe);
		settle();
		// Selecting a preset row saves type 1 with its number in preferences and that number as
		// the user's voiceId on the server.
		assertEquals("1,4", AppPreferencesUtils.getString(ctx, "voiceFlag"));
		assertEquals("4", user(acct).get("voiceId").getAsString());
		assertEquals(View.VISIBLE, voice.findViewById(R.id.kejiaFlagIv).getVisibility());
		assertEquals(View.GONE, voice.findViewById(R.id.putongFlagIv).getVisibility());
	}

	/** A friend's drink reminder sounds while its screen is shown, and stops when the screen is left. */
	@Test
	public void drinkWaterSoundEndsWithScreen() throws Exception {
		// Flag 1,3 selects the preset whose clip is liushui, so the screen's sound is known.
		AppPreferencesUtils.putString(ctx, "voiceFlag", "1,3");
		ActivityController<DrinkWater> c = Robolectric.buildActivity(DrinkWater.class).setup();
		MediaPlayer first = ReflectionHelpers.getField(c.get(), "mediaPlayer");
		assertTrue(first.isPlaying());
		// Pausing releases the player; resuming starts a new one, checked by its source and state.
		c.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		c.resume();
		MediaPlayer again = ReflectionHelpers.getField(c.get(), "mediaPlayer");
		assertEquals(RES + R.raw.liushui, src(again));
		assertTrue(again.isPlaying());
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
	}

	@Test
	public void recordClips() throws Exception {
		String acct = register("i9rec@example.com");
		Activity custom = open(open(reminders(login(acct)), R.id.voiceBtn), R.id.customRe);
		ListView lv = custom.findViewById(R.id.voicelv);
		Jobs.waitFor(() -> lv.getAdapter() != null);
		record(custom, "早安");
		record(custom, "晚安");
		assertEquals(Arrays.asList("早安", "晚安"), names(lv));
		// Each saved recording becomes a server voice, and its file is found in dir named by that
		// voiceId.
		assertEquals(2, voices(acct).size());
		for (String id : voices(acct))
			assertArrayEquals(CLIP, Files.readAllBytes(new File(dir, id + ".m4a").toPath()));
	}

	@Test
	public void selectAndDeleteClip() throws Exception {
		String acct = register("i9clip@example.com");
		String a = upload(acct, "甲"), b = upload(acct, "乙");
		Activity custom = open(open(reminders(login(acct)), R.id.voiceBtn), R.id.customRe);
		ListView lv = custom.findViewById(R.id.voicelv);
		Jobs.waitFor(() -> lv.getAdapter() != null);
		// The first tap finds no local file, downloads it and reports by toast; the next tap plays
		// it from dir.
		row(lv, 0).findViewById(R.id.recordIv).performClick();
		assertEquals("本地不存在，正在下载请稍后...", ShadowToast.getTextOfLatestToast());
		Jobs.waitFor(() -> "下载成功,点击进行播放！".equals(ShadowToast.getTextOfLatestToast()));
		File f = new File(dir, a + ".m4a");
		assertArrayEquals(CLIP, Files.readAllBytes(f.toPath()));
		row(lv, 0).findViewById(R.id.recordIv).performClick();
		MediaPlayer mp = ReflectionHelpers.getField(lv.getAdapter(), "mediaPlayer");
		assertTrue(mp.isPlaying());
		assertEquals(f.getPath(), src(mp));
		row(lv, 0).findViewById(R.id.recordIv).performClick(); // stop: the player is let go
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		// This play runs to its end; the tap after must start it again instead of acting as a
		// stop.
		row(lv, 0).findViewById(R.id.recordIv).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the clip ends
		row(lv, 0).findViewById(R.id.recordIv).performClick(); // and plays again
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(lv.getAdapter(), "mediaPlayer")).isPlaying());

		lv.performItemClick(row(lv, 1), 1, 0);
		// A custom clip is selected as type 2 with its voiceId, set once the request returns.
		Jobs.waitFor(() -> ("2," + b).equals(AppPreferencesUtils.getString(ctx, "voiceFlag")));
		settle();
		assertEquals(b, user(acct).get("voiceId").getAsString());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.radioFlagIv).getVisibility());
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.radioFlagIv).getVisibility());

		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Jobs.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("乙"), names(lv));
		// Deleting a clip removes its local file as well as its server record.
		assertFalse(f.exists());
		assertEquals(Arrays.asList(b), voices(acct));
	}

	/** With the cloud down, each reminder and voice screen closes its dialog and says so. */
	@Test
	public void cloudDownReported() throws Exception {
		String acct = register("i9down@example.com");
		upload(acct, "甲");
		Activity settings = login(acct);
		Activity voice = open(reminders(settings), R.id.voiceBtn);
		settle();
		Activity custom = open(voice, R.id.customRe);
		ListView lv = custom.findViewById(R.id.voicelv);
		Jobs.waitFor(() -> lv.getAdapter() != null);
		Activity rec = open(custom, R.id.addBtn);
		View btn = rec.findViewById(R.id.recordIv);
		// Down starts recording into recordFile; the test writes CLIP there because the recorder
		// under Robolectric writes no audio.
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Files.write(((File) ReflectionHelpers.getField(rec, "recordFile")).toPath(), CLIP);
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Jobs.type(rec, R.id.recordNameEt, "乙");
		// The recording is made before the server stops, so only its upload fails on save.
		Jobs.cloud.stop();
		Jobs.cloud = null;

		Jobs.click(voice, R.id.kejiaRe);
		down();
		lv.performItemClick(row(lv, 0), 0, 0);
		down();
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		down();
		Jobs.click(rec, R.id.saveBtn);
		down();
		Jobs.click(rec, R.id.backIv);
		// Going back makes the custom list reload, which fails with the server down.
		back(rec, custom);
		down();
		// the list never loaded: a reminder added meanwhile still reloads it
		Activity list = open(settings, R.id.notificationRe);
		down();
		Activity add = open(list, R.id.addBtn);
		// Result code 1 is set by hand, as a save would, so the list reloads against the stopped
		// server.
		add.setResult(1, new Intent());
		back(add, list);
		down();
	}

	@Test
	public void selectedClipDownloadsAtLogin() throws Exception {
		String acct = register("i9dl@example.com");
		String id = upload(acct, "早安");
		// The clip is chosen as type 2 directly on the server, and preferences are cleared, so
		// only login can bring the choice and the file to the phone.
		new CupBiz(ctx).setRecord(user(acct).get("userId").getAsString(), "2", id, "10003");
		AppPreferencesUtils.clear(ctx);
		File f = new File(dir, id + ".m4a");
		assertFalse(f.exists());
		Activity list = reminders(login(acct));
		// The download runs in the background; the wait ends once the file reaches the clip's
		// length.
		Jobs.waitFor(() -> f.length() == CLIP.length);
		assertArrayEquals(CLIP, Files.readAllBytes(f.toPath()));
		assertEquals("2," + id, AppPreferencesUtils.getString(ctx, "voiceFlag"));
		Activity add = open(list, R.id.addBtn);
		name(add, "喝水");
		save(list, add, 8, 0, today());
		// The alarm plays the downloaded file, not a preset.
		assertEquals(f.getPath(), src(ring(DAYS[today()])));
	}

	// --- helpers ---

	/** Registers an account with the app's own biz classes (as the register screens do), logged out. */
	private String register(String acct) throws Exception {
		Jobs.register(acct, "secret9");
		// Clearing preferences drops whatever registration stored, leaving the phone logged out.
		AppPreferencesUtils.clear(ctx);
		return acct;
	}

	/** Logs in from Settings as the user does; returns Settings. */
	private Activity login(String acct) throws Exception {
		Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Activity login = open(s, R.id.logginBtn);
		Jobs.signIn(login, acct, "secret9");
		// Handing the login result to Settings switches it to the logged-in state the other
		// screens need.
		back(login, s);
		return s;
	}

	/** Settings -> reminders list, loaded. */
	private Activity reminders(Activity settings) throws Exception {
		Activity list = open(settings, R.id.notificationRe);
		ListView lv = list.findViewById(R.id.notificationLv);
		// The adapter is set only when the list has loaded, so its presence marks the end of the
		// request.
		Jobs.waitFor(() -> lv.getAdapter() != null);
		return list;
	}

	private static Activity open(Activity a, int id) throws Exception {
		Jobs.click(a, id);
		// Jobs.next returns the activity the click started, which the caller then drives.
		return Jobs.next();
	}

	/** Gives a finished screen's result to the one that started it, parcelled as between processes. */
	private static void back(Activity child, Activity parent) {
		Intent data = shadowOf(child).getResultIntent();
		// A save without data leaves the result Intent null, which is passed on as it is.
		if (data != null) {
			Parcel p = Parcel.obtain();
			data.writeToParcel(p, 0);
			p.setDataPosition(0);
			// The parcel round trip means the parent receives fresh copies of the extras, and
			// extras that cannot be parcelled fail here as they would on a device.
			data = Intent.CREATOR.createFromParcel(p);
		}
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), data);
		// Idling runs whatever the result handler posted before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void name(Activity add, String name) throws Exception {
		Activity n = open(add, R.id.nameRe);
		Jobs.type(n, R.id.NameEt, name);
		Jobs.click(n, R.id.saveBtn);
		back(n, add);
	}

	/** Toggles the given days (0 = Monday) in the repeat screen, sets the time, saves, waits for the list. */
	private static void save(Activity list, Activity add, int h, int m, int... days) throws Exception {
		Activity rep = open(add, R.id.repeatRe);
		ListView lv = rep.findViewById(R.id.repeatLv);
		// Days are toggled, not set, so a day that is already chosen is turned off.
		for (int d : days) lv.performItemClick(row(lv, d), d, 0);
		Jobs.click(rep, R.id.saveBtn);
		back(rep, add);
		TimePicker tp = add.findViewById(R.id.timePicker);
		tp.setHour(h);
		tp.setMinute(m);
		Jobs.click(add, R.id.OKBtn);
		// The screen finishes only after its server save returns, so waiting here orders the save
		// before the reload.
		Jobs.waitFor(add::isFinishing);
		ListView l = list.findViewById(R.id.notificationLv);
		Object old = l.getAdapter();
		back(add, list);
		// The list's old adapter is kept, and a new object shows the reload after the result has
		// finished.
		Jobs.waitFor(() -> l.getAdapter() != old);
	}

	private static View row(ListView lv, int i) {
		// A fresh row view from the adapter reflects its current data, independent of what the
		// ListView has laid out.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Each reminder row as time|name|days. */
	private static List<String> rows(Activity list) {
		ListView lv = list.findViewById(R.id.notificationLv);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = row(lv, i);
			out.add(Jobs.text(v, R.id.timeTv) + "|" + Jobs.text(v, R.id.nameTv) + "|" + Jobs.text(v, R.id.dayOfWeekTv));
		}
		return out;
	}

	/** Actions of the scheduled alarms, checking each repeats daily within a day from now. */
	private Set<String> alarms() {
		Set<String> out = new TreeSet<>();
		for (ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Every alarm repeats daily with its first trigger within the next day.
			assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
			long in = a.getTriggerAtMs() - SystemClock.elapsedRealtime();
			assertTrue(in > 0 && in <= AlarmManager.INTERVAL_DAY);
			// The action of the scheduled PendingIntent's intent names the weekday it serves.
			out.add(shadowOf(a.operation).getSavedIntent().getAction());
		}
		return out;
	}

	/** Today's weekday in GMT+8, 0 = Monday. */
	private static int today() {
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; adding 5 modulo 7 maps Monday 2 to 0
		// and Sunday 1 to 6.
		return (Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/** Waits for the network failure's toast and the progress dialog gone. */
	private void down() throws Exception {
		Jobs.waitFor(() -> ctx.getString(R.string.network_instability).equals(ShadowToast.getTextOfLatestToast()));
		// Assumes a progress dialog has been shown and checks it was closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The reset lets the next call wait for a toast of its own.
		ShadowToast.reset();
	}

	/** Waits until the latest progress dialog is gone. */
	private static void settle() throws Exception {
		Jobs.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the first row's clock icon and waits for the list to reload. */
	private static void clock(ListView lv) throws Exception {
		Object old = lv.getAdapter();
		row(lv, 0).findViewById(R.id.clockIv).performClick();
		// A tap saves on the server and the list then installs a new adapter, which marks that the
		// save is done.
		Jobs.waitFor(() -> lv.getAdapter() != old);
	}

	/** Fires the receiver with the scheduled alarm of that action now; the player it started, or null. */
	private MediaPlayer ring(String action) {
		for (ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getAction().equals(action)) {
				// A new receiver is driven directly with the saved intent, the way the alarm would
				// deliver it.
				AlarmReceiver r = new AlarmReceiver();
				r.onReceive(ctx, i);
				return ReflectionHelpers.getField(r, "mediaPlayer");
			}
		}
		// Fails when no alarm with that action is scheduled, which is distinct from an alarm that
		// rings nothing.
		throw new AssertionError("no alarm " + action);
	}

	/** Holds the record button while the host's recorder writes the clip, names it (first without a name), saves, goes back. */
	private static void record(Activity custom, String name) throws Exception {
		Activity rec = open(custom, R.id.addBtn);
		View btn = rec.findViewById(R.id.recordIv);
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		File f = ReflectionHelpers.getField(rec, "recordFile");
		Files.write(f.toPath(), CLIP);
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// After the button is released, the finish panel with play and save appears.
		assertEquals(View.VISIBLE, rec.findViewById(R.id.FinishLl).getVisibility());
		Jobs.click(rec, R.id.playIv);
		MediaPlayer first = ReflectionHelpers.getField(rec, "mPlayer");
		assertTrue(first.isPlaying());
		Jobs.click(rec, R.id.playIv);
		// The second play tap stops and releases the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		Jobs.click(rec, R.id.saveBtn);
		// Saving without a name is refused with a toast, so the name is typed and saving is tried
		// again.
		assertEquals("给录音取个名字吧！", ShadowToast.getTextOfLatestToast());
		Jobs.type(rec, R.id.recordNameEt, name);
		Jobs.click(rec, R.id.saveBtn);
		Jobs.waitFor(() -> rec.findViewById(R.id.FinishLl).getVisibility() == View.GONE);
		Jobs.click(rec, R.id.backIv);
		ListView lv = custom.findViewById(R.id.voicelv);
		Object old = lv.getAdapter();
		back(rec, custom);
		Jobs.waitFor(() -> lv.getAdapter() != old);
	}

	private static String src(MediaPlayer mp) {
		// Reads the raw path or URI the shadow holds for the player.
		return ReflectionHelpers.getField(shadowOf(mp).getDataSource(), "dataSource");
	}

	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(Jobs.text(row(lv, i), R.id.nameTv));
		return out;
	}

	/** A clip recorded on another phone: uploaded with the app's RecordBiz; its voiceId. */
	private String upload(String acct, String name) throws Exception {
		new RecordBiz(ctx).uploadRecord(user(acct).get("userId").getAsString(), name, new ByteArrayInputStream(CLIP), "10003");
		// The id of the new voice is read from preferences, where the upload leaves it.
		return AppPreferencesUtils.getString(ctx, "recordId");
	}

	/** The user's voiceIds in the replacement. */
	private static List<String> voices(String acct) {
		List<String> out = new ArrayList<>();
		for (JsonElement e : Jobs.cloud.state().getAsJsonArray("voices"))
			if (e.getAsJsonObject().get("userId").equals(user(acct).get("userId")))
				out.add(e.getAsJsonObject().get("voiceId").getAsString());
		return out;
	}

	private static Set<String> set(String... s) {
		return new TreeSet<>(Arrays.asList(s));
	}

	private static JsonObject user(String acct) {
		for (JsonElement u : Jobs.cloud.state().getAsJsonArray("users"))
			if (u.getAsJsonObject().get("account").getAsString().equals(acct)) return u.getAsJsonObject();
		return null;
	}

	/** A reminder in the replacement as weeks|time|active. */
	private static String saved(String acct, String name) {
		JsonObject r = remind(acct, name);
		// Throws if the reminder is absent; callers that expect a deletion use remind and check
		// for null.
		return r.get("remindWeeks").getAsString() + "|" + r.get("remindTime").getAsString() + "|" + r.get("active").getAsString();
	}

	private static JsonObject remind(String acct, String name) {
		int id = user(acct).get("userId").getAsInt();
		for (JsonElement e : Jobs.cloud.state().getAsJsonArray("reminds")) {
			JsonObject r = e.getAsJsonObject();
			// Matches on both the user and the reminder name, so names only need to be unique for
			// each account.
			if (r.get("userId").getAsInt() == id && r.get("remindName").getAsString().equals(name)) return r;
		}
		return null;
	}
}
