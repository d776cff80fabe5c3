/*
 * Drives the friend features end to end under Robolectric: each test taps through real activities
 * while the app's biz classes talk to the CloudServer that Jobs keeps, and assertions read both
 * the screens and the cloud's JSON state. Every activity is created through start() or next(),
 * which record its controller in shown so close() can tear it down after the test. Jobs.waitFor
 * pumps the main looper while the app's worker threads reach the cloud, and helpers such as rows()
 * and row() read lists through their adapters. The cloud outlives single tests, so accounts()
 * seeds A, B and C only when the cloud does not know A yet. Counts of reminders and PKs are read
 * before an action and compared after it, rather than assumed from a clean start.
 */
package com.calsalio.bluetoothcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.ui.FriendDetailedActivity;
import com.calsalio.bluetoothcup.ui.InteractActivity;
import com.calsalio.bluetoothcup.ui.LoginActivity;
import com.calsalio.bluetoothcup.ui.ModifyFriendNameActivity;
import com.calsalio.bluetoothcup.ui.PKActivity;
import com.calsalio.bluetoothcup.ui.SlidingActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends, from the menu's interact entry, with accounts A, B, C (friends; scores 33, 66, 0). */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
	/**
	 * C is an e-mail account, so friend lists show it in the e-mail form that index() builds
	 * rather than as a masked number.
	 */
	static final String A = "13800010001", B = "13800010002", C = "i10c@example.com", PW = "pw1010";
	/**
	 * Controllers of every activity this test created, in the order they were started.
	 */
	private final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();

	@Before
	public void accounts() throws Exception {
		// Starts the cloud only if needed; it stays up across tests, so users and friend links
		// carry over from earlier tests.
		Jobs.cloud();
		// If A is already known, the seed from an earlier test is still in place and is not built
		// again; after remindFriend drops the cloud, id(A) is null and the seed is rebuilt.
		if (id(A) != null) return;
		for (String a : new String[] {A, B, C}) Jobs.register(a, PW);
		befriend(A, B);
		befriend(A, C);
		befriend(B, C);
		// C never drinks, which gives the third ranking row a score of 0.
		drink(A, 700);
		drink(B, 1400);
	}

	@After
	public void close() {
		// Walking backwards closes child screens before the screens that started them.
		for (int i = shown.size() - 1; i >= 0; i--) shown.get(i).pause().stop().destroy();
	}

	@Test
	public void searchAddAgree() throws Exception {
		// Three fresh accounts sharing the prefix 138000101, which A, B and C do not have.
		String s1 = "13800010101", s2 = "13800010102", s3 = "13800010103";
		for (String a : new String[] {s1, s2, s3}) Jobs.register(a, PW);
		// s3 has already asked s1 to be friends, so s1's search shows s3 with an agree button
		// instead of an add button.
		new UserInfoBiz(app()).addFriend(id(s3), id(s1), "10003");
		Jobs.click(interact(s1), R.id.searchIv);
		Activity add = next();
		// An empty keyword is refused with a toast before any search runs.
		Jobs.click(add, R.id.searchIv);
		assertEquals("请输入要查询的关键字！", ShadowToast.getTextOfLatestToast());
		Jobs.type(add, R.id.searchContentEt, "138000101");
		Jobs.click(add, R.id.searchIv);
		ListView res = add.findViewById(R.id.resultLv);
		// Three accounts match the keyword but only two rows come back: s1, the searcher, is left
		// out, so row 0 is s2 and row 1 is s3.
		Jobs.waitFor(() -> res.getAdapter() != null && rows(res) == 2);
		assertTrue(shown(row(res, 0), R.id.addTv) && Jobs.text(row(res, 0), R.id.telTv).equals(s2));
		assertTrue(shown(row(res, 1), R.id.agreeTv));
		row(res, 0).findViewById(R.id.addTv).performClick();
		row(res, 1).findViewById(R.id.agreeTv).performClick();
		// Adding switches s2's row to the already-requested state; agreeing switches s3's row to
		// already-friend.
		Jobs.waitFor(() -> shown(row(res, 0), R.id.yishenqingTv) && shown(row(res, 1), R.id.alreadyfriendTv));
		login(s2);
		Jobs.click(interact(s2), R.id.searchIv);
		// On the add screen this icon opens the list of incoming friend requests.
		Jobs.click(next(), R.id.emailIv);
		ListView info = next().findViewById(R.id.infoLv);
		Jobs.waitFor(() -> rows(info) == 1 && shown(row(info, 0), R.id.btnAgree));
		row(info, 0).findViewById(R.id.btnAgree).performClick();
		Jobs.waitFor(() -> "已通过".equals(Jobs.text(row(info, 0), R.id.tvInfo)));
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		// Handling the request clears the flag that marks unread friend notifications.
		assertFalse(AppPreferencesUtils.getBoolean(app(), "NotificationFlag"));
		// Numbers are masked as in index(): 13800010101 becomes 138****0101.
		assertEquals("[138****0101]", friends(interact(s2)).toString());
		login(s1);
		assertEquals("[138****0103, 138****0102]", friends(interact(s1)).toString());
	}

	/** A full page of results loads more below it; a new search starts again at its first page. */
	@Test
	public void searchPages() throws Exception {
		// This makes 101 accounts, 13800030000 to 13800030100, one more than the 100 rows that the
		// first page returns.
		for (int i = 0; i <= 100; i++) Jobs.register(String.format("1380003%04d", i), PW);
		Jobs.click(interact(A), R.id.searchIv);
		Activity add = next();
		ListView res = add.findViewById(R.id.resultLv);
		Jobs.type(add, R.id.searchContentEt, "1380003");
		Jobs.click(add, R.id.searchIv);
		Jobs.waitFor(() -> rows(res) == 100);
		loadMore(res);
		Jobs.waitFor(() -> rows(res) == 101);
		// The second search is an exact number (i = 42 formatted with %04d); the list must hold
		// only that row and not the old search's next page.
		Jobs.type(add, R.id.searchContentEt, "13800030042");
		Jobs.click(add, R.id.searchIv);
		Jobs.waitFor(() -> rows(res) == 1 && Jobs.text(row(res, 0), R.id.telTv).equals("13800030042"));
	}

	@Test
	public void ranking() throws Exception {
		ListView l = interact(A).findViewById(R.id.rinkinglist);
		Jobs.waitFor(() -> rows(l) == 3);
		assertEquals("1 66, 2 33, 3 0", ranks(l));
		// e joins after the list has loaded, so it can only appear after a refresh.
		String e = "13800010005";
		Jobs.register(e, PW);
		befriend(A, e);
		drink(e, 2100);
		// Feeds the list a 400-pixel drag: DOWN at y 10, MOVE at 110, 210 and 310, and UP at 410.
		for (int y = 10; y <= 410; y += 100)
			l.onTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? MotionEvent.ACTION_DOWN : y < 410 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP, 50, y, 0));
		Jobs.waitFor(() -> rows(l) == 4);
		assertEquals("1 100, 2 66, 3 33, 4 0", ranks(l));
		// scrolled: the first row's view shows the fourth, without the first's medal
		View reused = l.getAdapter().getView(3 + l.getHeaderViewsCount(), row(l, 0), l);
		assertEquals(null, ((ImageView) reused.findViewById(R.id.iv_flag)).getDrawable());
	}

	@Test
	public void rankingWithoutNetwork() throws Exception {
		// Logs in while the network is still up, so that interact() reaches the interact screen
		// without needing the network.
		login(A);
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ListView l = interact(A).findViewById(R.id.rinkinglist);
		View e = l.getEmptyView();
		assertTrue(e.isShown());
		assertEquals("网络异常,请检查网络", ((TextView) ((ViewGroup) e).getChildAt(0)).getText().toString());
	}

	@Test
	public void friendDetail() throws Exception {
		// Waiting for the score shows that the cloud's answer has arrived.
		FriendDetailedActivity d = open(interact(A), B);
		Jobs.waitFor(() -> t(d, R.id.tvScore).equals("66"));
		// B has no remark, so the nickname field shows B's account.
		assertEquals("1400 1 13800010002", t(d, R.id.drinkNumberTv) + " " + t(d, R.id.drinkTimes) + " "
				+ t(d, R.id.nickNameTv));
		// The PK tab button moves the pager to page 1 without starting another screen.
		Jobs.click(d, R.id.PKRe);
		assertEquals(1, ((ViewPager) d.findViewById(R.id.mViewPager)).getCurrentItem());
		assertTrue(shown(d.getWindow().getDecorView(), R.id.PKIv));
	}

	@Test
	public void remark() throws Exception {
		InteractActivity ia = interact(A);
		FriendDetailedActivity d = open(ia, C);
		Jobs.click(d, R.id.editNameIv);
		ModifyFriendNameActivity m = next();
		// An empty name is refused first.
		Jobs.click(m, R.id.saveBtn);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// Six characters are one more than the five-character limit.
		Jobs.type(m, R.id.NameEt, "abcdef");
		Jobs.click(m, R.id.saveBtn);
		assertEquals("亲，昵称最多只能5个字哦！", ShadowToast.getTextOfLatestToast());
		Jobs.type(m, R.id.NameEt, "小C");
		Jobs.click(m, R.id.saveBtn);
		Jobs.waitFor(m::isFinishing);
		// The editor's result reaches the detail page, which then shows the new name.
		result(d, m);
		assertEquals("小C", t(d, R.id.nickNameTv));
		Jobs.click(d, R.id.backIv);
		back(ia);
		Jobs.waitFor(() -> friendsNames(ia).contains("小C"));
		// The remark is stored on A's link to C.
		assertEquals("小C", link(A, C).get("friendName").getAsString());
	}

	@Test
	public void remindFriend() throws Exception {
		FriendDetailedActivity d = open(interact(A), B);
		// Page 0 of the detail pager lists reminders between A and B, at most 10 on the first
		// page.
		ListView l = tab(d, 0);
		Jobs.waitFor(() -> rows(l) == Math.min(10, events("friendReminds", A, B)));
		// Counted after the first load, since earlier tests may have left reminders on the shared
		// cloud.
		int n = events("friendReminds", A, B);
		for (int i = 1; i <= 2; i++) {
			Jobs.click(d, R.id.remindRe);
			int k = i;
			// k is an effectively final copy of i for the lambda; each round must add exactly one
			// reminder.
			Jobs.waitFor(() -> events("friendReminds", A, B) == n + k && "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
			// Clearing the toast makes the next round wait for its own success toast.
			ShadowToast.reset();
		}
		Jobs.waitFor(() -> rows(l) == Math.min(10, n + 2));
		// A sent the newest reminder, so the first column shows 我 and the second shows B's number
		// cut to eight characters.
		assertEquals("我 13800010……", Jobs.text(row(l, 0), R.id.tv_notyInfo) + " " + Jobs.text(row(l, 0), R.id.tv_remided));
		// With the server stopped and dropped, the next remind fails; the next test's Jobs.cloud()
		// then starts a new server.
		Jobs.cloud.stop();
		Jobs.cloud = null;
		Jobs.click(d, R.id.remindRe);
		// On failure the network toast appears and the dialog shown during the request is closed.
		Jobs.waitFor(() -> app().getString(R.string.network_instability).equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pkFromDetail() throws Exception {
		FriendDetailedActivity d = open(interact(A), B);
		Jobs.waitFor(() -> t(d, R.id.tvScore).equals("66"));
		// PKs between A and B that already exist before this one.
		int n = events("pks", A, B);
		Jobs.click(d, R.id.compareRe);
		// peek waits for the PK screen to start without consuming the intent that next() takes.
		Jobs.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		PKActivity pk = next();
		Jobs.waitFor(() -> events("pks", A, B) == n + 1);
		// A's 33 against B's 66 shows 33:66 and the pk_f badge.
		assertPk(pk, "33", "66", R.drawable.pk_f);
		Jobs.click(pk, R.id.cancelBtn);
		// After cancel, the detail page gets the PK screen's result, and its PK tab then shows A's
		// loss first.
		result(d, pk);
		ListView l = tab(d, 1);
		Jobs.waitFor(() -> rows(l) > 0 && Jobs.text(row(l, 0), R.id.tvVictor).equals(" 败!"));
		// From B's side the same PK names A as its starter, shows B as 我, and marks the win.
		login(B);
		ListView theirs = tab(open(interact(B), A), 1);
		Jobs.waitFor(() -> rows(theirs) > 0);
		assertEquals("13800010…… 我  胜!", Jobs.text(row(theirs, 0), R.id.tv_notyInfo) + " "
				+ Jobs.text(row(theirs, 0), R.id.tv_remided) + " " + Jobs.text(row(theirs, 0), R.id.tvVictor));
	}

	@Test
	public void pkFromFriendsList() throws Exception {
		InteractActivity ia = interact(A);
		ListView l = friendsList(ia);
		int n = events("pks", A, C);
		// The PK icon inside C's row is tapped, not the row itself, which open() uses to reach the
		// detail page.
		row(l, index(l, C)).findViewById(R.id.ivPK).performClick();
		Jobs.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		PKActivity pk = next();
		Jobs.waitFor(() -> events("pks", A, C) == n + 1);
		// A's 33 against C's 0 gives the pk_s badge.
		assertPk(pk, "33", "0", R.drawable.pk_s);
		File dir = new File(Environment.getExternalStorageDirectory(), "bluetoothCup"); // first share: no folder yet
		// With the folder removed, the share has to create it again before it can write share.jpg.
		for (File f : dir.exists() ? dir.listFiles() : new File[0]) f.delete();
		dir.delete();
		Jobs.click(pk, R.id.shareBtn);
		Jobs.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.shareCircleBtn) != null);
		assertTrue(new File(dir, "share.jpg").length() > 0);
	}

	@Test
	public void history() throws Exception {
		CupBiz biz = new CupBiz(app());
		// Six rounds of C reminding A and A reminding B add twelve reminders involving A, enough
		// for a second page.
		for (int i = 0; i < 6; i++) {
			biz.remindFriend(id(C), id(A), "10003");
			biz.remindFriend(id(A), id(B), "10003");
		}
		// C starts a PK against A, then A starts one against B; the newer PK is listed first
		// below.
		biz.pkWithFriend(id(C), "0", id(A), "33", "10003");
		biz.pkWithFriend(id(A), "33", id(B), "66", "10003");
		InteractActivity ia = interact(A);
		friendsList(ia);
		Jobs.click(ia, R.id.historyRe);
		Activity h = next();
		// Tab 0 lists reminders and tab 1 lists PKs.
		ListView r = tab(h, 0), p = tab(h, 1);
		Jobs.waitFor(() -> rows(r) == 10 && rows(p) > 1);
		loadMore(r);
		// The second page brings the list to all of A's reminders with anyone, at most 20.
		Jobs.waitFor(() -> rows(r) == Math.min(20, events("friendReminds", A, null)));
		// Row 0 is A's PK against B, so its starter column is A, shown as 我.
		assertEquals("我", Jobs.text(row(p, 0), R.id.tv_notyInfo));
		// In row 1, A is the side that was challenged.
		assertEquals("我", Jobs.text(row(p, 1), R.id.tv_remided));
		// C started that PK: the row names C (by remark, if the remark job ran first), not A
		assertTrue(Arrays.asList("i10c@exa……", "小C").contains(Jobs.text(row(p, 1), R.id.tv_notyInfo)));
	}

	/** PK history: a load-more that failed asks for its page again; coming back shows the first page anew. */
	@Test
	public void pkHistoryPages() throws Exception {
		CupBiz biz = new CupBiz(app());
		// Eleven more PKs make sure the first page of 10 is full and a second page exists.
		for (int i = 0; i < 11; i++) biz.pkWithFriend(id(A), "33", id(B), "66", "10003");
		// The rows the list should reach after one extra page: all of A's PKs, capped at two pages
		// of 10.
		int n = Math.min(20, events("pks", A, null));
		InteractActivity ia = interact(A);
		friendsList(ia);
		Jobs.click(ia, R.id.historyRe);
		Activity h = next();
		ListView p = tab(h, 1);
		Jobs.waitFor(() -> rows(p) == 10);
		// With the server down, the load-more request fails.
		Jobs.cloud.stop();
		loadMore(p);
		Jobs.waitFor(() -> app().getString(R.string.network_instability).equals(ShadowToast.getTextOfLatestToast()));
		Jobs.cloud.start();
		ShadowToast.reset();
		// Only a retry that asks for the same second page again brings the list to n rows.
		loadMore(p);
		// The wait ends on either more rows or a new toast, so a second failure fails the assert
		// below instead of timing out.
		Jobs.waitFor(() -> rows(p) > 10 || ShadowToast.getTextOfLatestToast() != null);
		assertEquals(n, rows(p));
		// Back on the history screen, the PK list starts again from its first page.
		back(h);
		Jobs.waitFor(() -> rows(p) == 10);
	}

	/** In a friend's detail, the next page of reminders is still that friend's. */
	@Test
	public void loadMoreKeepsFriend() throws Exception {
		CupBiz biz = new CupBiz(app());
		// Eleven reminders to B fill a first page and start a second; the one sent to C must not
		// appear among B's rows.
		for (int i = 0; i < 11; i++) biz.remindFriend(id(A), id(B), "10003");
		biz.remindFriend(id(A), id(C), "10003");
		FriendDetailedActivity d = open(interact(A), B);
		ListView l = tab(d, 0);
		Jobs.waitFor(() -> rows(l) == 10);
		loadMore(l);
		Jobs.waitFor(() -> rows(l) > 10);
		assertEquals(Math.min(20, events("friendReminds", A, B)), rows(l));
		// C is an e-mail account, so any row of C's would show a different text here.
		for (int i = 0; i < rows(l); i++) assertEquals("13800010……", Jobs.text(row(l, i), R.id.tv_remided));
		// a reminder sent then reloads the first page, not the next one again
		Jobs.click(d, R.id.remindRe);
		Jobs.waitFor(() -> rows(l) == 10);
	}

	@Test
	public void deleteFriend() throws Exception {
		// A separate friend, so deleting it leaves A's links to B and C in place.
		String dd = "13800010004";
		Jobs.register(dd, PW);
		befriend(A, dd);
		InteractActivity ia = interact(A);
		FriendDetailedActivity d = open(ia, dd);
		Jobs.click(d, R.id.ivMenu);
		// The menu dialog's second entry is reached by its position in the content view and
		// deletes the friend.
		Dialog menu = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		Jobs.waitFor(d::isFinishing);
		// The detail page's result sends the user back to the friends list, which no longer lists
		// the deleted friend.
		result(ia, d);
		Jobs.waitFor(() -> !friends(ia).contains("138****0004"));
		// Deletion removes the link in both directions.
		assertEquals(null, link(A, dd));
		assertEquals(null, link(dd, A));
	}

	// --- the cloud's state, set up with the app's own biz classes ---

	static String t(Activity a, int id) {
		// Reads a text view anywhere in the activity's window.
		return Jobs.text(a.getWindow().getDecorView(), id);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Linear scan of the cloud's users by account; it returns null when the account is not
	 * registered, which is how accounts() spots a fresh cloud.
	 */
	static String id(String account) throws Exception {
		for (JsonElement u : Jobs.cloud().state().getAsJsonArray("users"))
			if (u.getAsJsonObject().get("account").getAsString().equals(account))
				return u.getAsJsonObject().get("userId").getAsString();
		return null;
	}

	static void befriend(String a, String b) throws Exception {
		// a asks and b agrees, both through the app's UserInfoBiz, leaving a friend link each way.
		new UserInfoBiz(app()).addFriend(id(a), id(b), "10003");
		new UserInfoBiz(app()).agreeFriend(id(b), id(a), "10003");
	}

	static void drink(String a, int ml) throws Exception {
		// The amount goes as two bytes, low byte first: 700 is 0xBC then 0x02, and 1400 is 0x78
		// then 0x05, so amounts above 65535 do not fit.
		new CupBiz(app()).syncDrinkData(id(a), "1", "8", new byte[] {(byte) ml, (byte) (ml >> 8)}, "10003");
	}

	/** Reminders or PKs ("friendReminds", "pks") between a and b (b null: anyone). */
	static int events(String list, String a, String b) throws Exception {
		int n = 0;
		// A null b leaves y null, which matches any partner below.
		String x = id(a), y = b == null ? null : id(b);
		for (JsonElement e : Jobs.cloud.state().getAsJsonArray(list)) {
			String u = e.getAsJsonObject().get("userId").getAsString(), f = e.getAsJsonObject().get("friendId").getAsString();
			// A row counts whichever side started it: a as userId with b as friendId, or the other
			// way round.
			if (u.equals(x) && (y == null || f.equals(y)) || f.equals(x) && (y == null || u.equals(y))) n++;
		}
		return n;
	}

	static JsonObject link(String a, String b) throws Exception {
		for (JsonElement e : Jobs.cloud.state().getAsJsonArray("friends")) {
			JsonObject o = e.getAsJsonObject();
			// Matches only the directed row from a to b, calling id() again for every row.
			if (o.get("userId").getAsString().equals(id(a)) && o.get("friendId").getAsString().equals(id(b))) return o;
		}
		return null;
	}

	// --- a user's moves ---

	void login(String account) throws Exception {
		// The LoginActivity is recorded in shown, and signIn waits until it finishes.
		Jobs.signIn(start(LoginActivity.class, null), account, PW);
	}

	/** The main screen's menu, interact entry; it asks a logged-out user to log in first. */
	InteractActivity interact(String account) throws Exception {
		// Each call starts a new main screen; earlier ones stay in shown until close().
		SlidingActivity s = start(SlidingActivity.class, null);
		Jobs.click(s, R.id.interactIv);
		Activity a = next();
		// The login screen the entry opened is removed from shown and destroyed, and login() signs
		// in on a new one.
		if (a instanceof LoginActivity) {
			shown.remove(shown.size() - 1).pause().stop().destroy();
			login(account);
			// The main screen resumes as if the user came back, and the entry is tapped again, now
			// logged in.
			back(s);
			Jobs.click(s, R.id.interactIv);
			a = next();
		}
		return (InteractActivity) a;
	}

	/** The friends tab's list, loaded. */
	ListView friendsList(InteractActivity ia) throws Exception {
		Jobs.click(ia, R.id.frientsRe);
		ListView l = ia.findViewById(R.id.friendslist);
		// Waits until at least one friend row is drawn.
		Jobs.waitFor(() -> rows(l) > 0);
		return l;
	}

	/** Phone or e-mail of each friend, as the friends tab shows them. */
	List<String> friends(InteractActivity ia) throws Exception {
		ListView l = friendsList(ia);
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < rows(l); i++) n.add(Jobs.text(row(l, i), R.id.telTv));
		return n;
	}

	List<String> friendsNames(InteractActivity ia) throws Exception {
		ListView l = friendsList(ia);
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < rows(l); i++) n.add(Jobs.text(row(l, i), R.id.nameTv));
		return n;
	}

	static int index(ListView l, String account) {
		String s = account.contains("@") ? account.substring(0, 8) + "..." : account.substring(0, 3) + "****" + account.substring(7);
		for (int i = 0; i < rows(l); i++) if (Jobs.text(row(l, i), R.id.telTv).equals(s)) return i;
		// Failing here names the missing account instead of returning an index.
		throw new AssertionError(account + " not listed");
	}

	/** Taps the friend's row on the friends tab. */
	FriendDetailedActivity open(InteractActivity ia, String account) throws Exception {
		ListView l = friendsList(ia);
		int i = index(l, account);
		// Position and id are both i, as a tap on the row would give.
		l.performItemClick(row(l, i), i, i);
		return next();
	}

	static ListView tab(Activity a, int i) {
		ViewPager p = a.findViewById(R.id.mViewPager);
		// Takes the fragment at page i from the pager; each tab's list uses the id rinkinglist.
		return ((FragmentPagerAdapter) p.getAdapter()).getItem(i).getView().findViewById(R.id.rinkinglist);
	}

	/**
	 * The adapter's last item is the footer, and clicking its first child asks for the next page.
	 */
	static void loadMore(ListView l) {
		((ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getChildAt(0).performClick();
	}

	/**
	 * Joins rank and score for each row, for example "1 66, 2 33, 3 0".
	 */
	static String ranks(ListView l) {
		String s = "";
		for (int i = 0; i < rows(l); i++)
			s += (i > 0 ? ", " : "") + Jobs.text(row(l, i), R.id.rankingTv) + " " + Jobs.text(row(l, i), R.id.scoreTv);
		return s;
	}

	static void assertPk(PKActivity pk, String mine, String theirs, int badge) {
		assertEquals(mine + ":" + theirs, t(pk, R.id.mySorceTv) + ":" + t(pk, R.id.pkSorceTv));
		// Drawables are compared by constant state, which drawables loaded from the same resource
		// share.
		assertEquals(app().getDrawable(badge).getConstantState(),
				((ImageView) pk.findViewById(R.id.pkResultIv)).getDrawable().getConstantState());
	}

	/** The user is back on this screen after another closed. */
	void back(Activity a) {
		// Pausing, stopping, restarting and resuming run the screen's callbacks as when a covering
		// screen closes.
		for (ActivityController<?> c : shown) if (c.get() == a) c.pause().stop().restart().resume();
	}

	/** child has closed: parent gets its result, and the user is back on parent. */
	void result(Activity parent, Activity child) {
		// receiveResult pairs the child's intent with its result code and data, as the system
		// would after the child finished.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		back(parent);
	}

	<T extends Activity> T start(Class<T> type, Intent i) {
		// setup() runs the activity through create, start and resume, and the controller is kept
		// for close().
		ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
		shown.add(c);
		return c.get();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T next() throws Exception {
		// Taking the intent off the queue means each started activity is built only once.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	static int rows(ListView l) {
		// Headers and footers are not counted, and a list with no adapter yet has zero rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Row i of a list (after its headers), as the adapter draws it. */
	static View row(ListView l, int i) {
		// A null convertView makes the adapter inflate a new view on every call.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static boolean shown(View v, int id) {
		// Throws a NullPointerException if v lacks the id; inside waitFor that counts as not yet
		// true.
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
