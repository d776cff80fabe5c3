/*
 * Replacement of the app's cloud service (a stand-in, not the real one): does the work of every call
 * the app's biz classes make, state in memory. HTTPS on loopback:443 (key: -Dcloud.keystore, default
 * target/stub.p12, password changeit) and HTTP on loopback:80; routes on the path, ignores the host.
 */
package com.calsalio.stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {
	/** Files it hands out (avatars, voices, update) are served here over plain http. */
	static final String FILES = "http://avatar.vendor.example/files/";
	static final int NO_USER = 1401, NOT_FOUND = 1404, NOT_FRIEND = 2104, LACK = -1001, BAD = -1002;
	static final Pattern NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");

	static class User {
		int userId, houseId;
		String account, password, userName, sex = "1", height = "170", weight = "60000", birthday = "1990-01-01",
				avatar = "", regTime, houseName = "我的家", voiceType = "1", voiceId = "1";
		TreeMap<String, Integer> plans = new TreeMap<String, Integer>(); // day set -> plan (ml)
	}
	static class Cup { int deviceId, userId, lastUserId, houseId; String mac, cupName, bindTime, timeZone; }
	static class Drink { int userId, ml; String cupId, day, time; }
	static class Remind { int remindId, userId; String remindName, remindWeeks, remindTime, active; }
	static class Request { int from, to; String time; boolean accepted; }
	static class Friend { int userId, friendId; String friendName = ""; }
	/** A friend drink reminder or a PK record (userId = who started it). */
	static class Event { int userId, friendId, userScore, friendScore; String time; }
	static class Test { int userId, drinkAmount, drinkTimes, score, beat; String testTime; }
	static class Voice { int voiceId, userId; String voiceName, voiceUrl, createTime; }
	static class Feedback { String userId, content, time; }
	static class Push { String userId, deviceId, channelId, deviceType; }
	static class State {
		int lastId = 1000, version = 8;
		String linkUrl = FILES + "update/app-8.apk";
		List<User> users = new ArrayList<User>();
		Map<String, String> codes = new HashMap<String, String>(), randoms = new HashMap<String, String>(),
				inbox = new HashMap<String, String>();
		List<Cup> cups = new ArrayList<Cup>();
		List<Drink> drinks = new ArrayList<Drink>();
		List<Remind> reminds = new ArrayList<Remind>();
		List<Request> requests = new ArrayList<Request>();
		List<Friend> friends = new ArrayList<Friend>();
		List<Event> friendReminds = new ArrayList<Event>(), pks = new ArrayList<Event>();
		List<Test> tests = new ArrayList<Test>();
		List<Voice> voices = new ArrayList<Voice>();
		List<Feedback> feedback = new ArrayList<Feedback>();
		List<String> logs = new ArrayList<String>();
		List<Push> pushes = new ArrayList<Push>();
	}

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final State st = new State();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer[] servers;
	private ExecutorService pool;

	public static void main(String[] args) throws Exception {
		new CloudServer().start();
		System.out.println("cloud replacement listening on https :443 and http :80");
	}

	public void start() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("cloud.keystore", "target/stub.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		InetAddress lo; // where stubs/hosts points the app, else loopback
		try {
			lo = InetAddress.getByName("api.cupapp.example");
		} catch (java.net.UnknownHostException e) {
			lo = InetAddress.getLoopbackAddress();
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		servers = new HttpServer[] {https, HttpServer.create(new InetSocketAddress(lo, 80), 0)};
		pool = Executors.newCachedThreadPool();
		for (HttpServer s : servers) {
			s.createContext("/", this::handle);
			s.setExecutor(pool);
			s.start();
		}
	}

	public void stop() {
		if (servers == null) return;
		for (HttpServer s : servers) s.stop(0);
		pool.shutdownNow();
		servers = null;
	}

	/** The last verification code sent to this account (either flow), or null. */
	public synchronized String code(String account) {
		return st.inbox.get(account);
	}

	/** Sets the latest app version offered by the update check; apk (if not null) becomes the update file. */
	public synchronized void setLatestVersion(int version, byte[] apk) {
		st.version = version;
		if (apk != null) {
			files.put("update/app-" + version + ".apk", apk);
			st.linkUrl = FILES + "update/app-" + version + ".apk";
		}
	}

	/** A snapshot of the whole state as JSON (field names as in the nested classes; file bytes left out). */
	public synchronized JsonObject state() {
		return gson.toJsonTree(st).getAsJsonObject();
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] out;
		int status = 200;
		String type = "application/json; charset=UTF-8";
		try {
			byte[] body = read(x.getRequestBody());
			if ("GET".equals(x.getRequestMethod()) && path.startsWith("/files/")) {
				synchronized (this) {
					out = files.get(path.substring(7));
				}
				type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".m4a") ? "audio/mp4"
						: "application/vnd.android.package-archive";
			} else {
				Map<String, String> p = new HashMap<String, String>();
				Map<String, byte[]> f = new HashMap<String, byte[]>();
				parse(x.getRequestHeaders().getFirst("Content-Type"), body, p, f);
				if (x.getRequestURI().getRawQuery() != null) form(x.getRequestURI().getRawQuery(), p);
				String route = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
				JsonObject r;
				synchronized (this) {
					r = "POST".equals(x.getRequestMethod()) ? call(route, p, f) : null;
				}
				System.out.println("[cloud] " + route + " -> " + (r == null ? "404" : r.get("code")));
				out = r == null ? null : r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = new byte[0];
			status = 500;
		}
		if (out == null) {
			out = new byte[0];
			status = 404;
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = x.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** Form fields into p; for multipart, text parts into p and parts with a filename (even "") into f. */
	private static void parse(String ct, byte[] body, Map<String, String> p, Map<String, byte[]> f) throws IOException {
		if (ct == null || !ct.toLowerCase().startsWith("multipart/")) {
			form(new String(body, StandardCharsets.UTF_8), p);
			return;
		}
		String bnd = ct.substring(ct.toLowerCase().indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("\r\n--" + bnd).getBytes(StandardCharsets.ISO_8859_1);
		int i = find(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (i >= 0) {
			int s = i + delim.length - 2;
			if (s + 1 >= body.length || body[s] == '-' && body[s + 1] == '-') break;
			int h = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s);
			int e = h < 0 ? -1 : find(body, delim, h + 4);
			if (e < 0) break;
			String head = new String(body, s, h - s, StandardCharsets.UTF_8);
			byte[] v = Arrays.copyOfRange(body, h + 4, e);
			Matcher m = NAME.matcher(head);
			if (m.find()) {
				if (head.toLowerCase().contains("filename=")) f.put(m.group(1), v);
				else p.put(m.group(1), new String(v, StandardCharsets.UTF_8));
			}
			i = e + 2;
		}
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int eq = kv.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	private static int find(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private JsonObject call(String path, Map<String, String> p, Map<String, byte[]> f) {
		String acct = v(p, "account").trim();
		User me = user(p.get("userId"));
		String today = today();
		if (me == null && !path.startsWith("/user/user/login") && !path.startsWith("/user/user/register")
				&& !path.startsWith("/user/user/password") && !path.startsWith("/oms/") && !path.startsWith("/push/")
				&& !path.startsWith("/statistical/") && !path.equals("/cup/cup/update")
				&& !path.equals("/cup/cup/getListByMacs")) {
			JsonObject r = err(NO_USER, "用户不存在");
			if (path.equals("/cup/cup/voice/getSelect")) r.add("data", obj("voiceType", "1", "voiceId", "1"));
			return r;
		}
		User fr = user(p.get("friendId"));
		switch (path) {
		case "/user/user/login": {
			User u = byAccount(acct);
			if (u == null) return err(1001, "账号未注册");
			if (!u.password.equals(v(p, "password"))) return err(1500, "密码错误");
			return ok(obj("userId", u.userId, "regTime", u.regTime));
		}
		case "/user/user/register/getVeriCode":
			return byAccount(acct) != null ? err(1000, "账号已注册") : sendCode("register", acct);
		case "/user/user/password/getVeriCode":
			return byAccount(acct) == null ? err(1001, "账号未注册") : sendCode("password", acct);
		case "/user/user/register/checkVeriCode":
			return checkCode("register", acct, v(p, "code"));
		case "/user/user/password/checkVeriCode":
			return byAccount(acct) == null ? err(1001, "账号未注册") : checkCode("password", acct, v(p, "code"));
		case "/user/user/register/setAccount": {
			if (v(p, "password").isEmpty()) return err(LACK, "缺少密码");
			if (!takeRandom("register", acct, v(p, "random"))) return err(1302, "随机码错误");
			if (byAccount(acct) != null) return err(1000, "账号已注册");
			User u = new User();
			u.userId = id();
			u.houseId = id();
			u.account = u.userName = acct;
			u.password = v(p, "password");
			u.regTime = now();
			u.plans.put(today, recommend(u));
			st.users.add(u);
			return ok(obj("houseId", u.houseId, "houseName", u.houseName, "userId", u.userId));
		}
		case "/user/user/password/setPassword": {
			User u = byAccount(acct);
			if (u == null) return err(1001, "账号未注册");
			if (v(p, "password").isEmpty()) return err(LACK, "缺少密码");
			if (!takeRandom("password", acct, v(p, "random"))) return err(1302, "随机码错误");
			u.password = v(p, "password");
			return ok(null);
		}
		case "/user/user/get":
			return ok(profile(me));
		case "/user/user/set": {
			if (p.containsKey("weight") && num(p.get("weight")) == null) return err(BAD, "体重须为整数(克)");
			if (p.containsKey("userName")) me.userName = p.get("userName");
			if (p.containsKey("sex")) me.sex = p.get("sex");
			if (p.containsKey("height")) me.height = p.get("height");
			if (p.containsKey("weight")) me.weight = p.get("weight").trim();
			if (p.containsKey("birthday")) me.birthday = p.get("birthday");
			return ok(null);
		}
		case "/user/user/uploadAvatar": {
			byte[] a = f.get("avatar");
			if (a == null || a.length == 0) return err(1700, "图片类型不正确");
			if (me.avatar.startsWith(FILES)) files.remove(me.avatar.substring(FILES.length()));
			String name = me.userId + "_" + System.currentTimeMillis() + ".jpg";
			files.put("avatar/" + name, a);
			me.avatar = FILES + "avatar/" + name;
			return ok(name);
		}
		case "/user/user/search": {
			String kw = v(p, "keyword").trim();
			List<JsonElement> l = new ArrayList<JsonElement>();
			for (User u : st.users) {
				if (u == me || !(u.account.contains(kw) || u.userName.contains(kw) || kw.equals("" + u.userId))) continue;
				JsonObject o = profile(u);
				o.addProperty("status", friends(me, u) ? 3 : pending(me, u) != null ? 1 : pending(u, me) != null ? 2 : 0);
				l.add(o);
			}
			return ok(page(l, p, 100).get("list"));
		}
		case "/user/friend/list": {
			JsonArray a = new JsonArray();
			for (Friend x : st.friends) {
				if (x.userId != me.userId) continue;
				JsonObject o = profile(byId(x.friendId));
				o.addProperty("friendName", x.friendName);
				a.add(o);
			}
			return ok(a);
		}
		case "/user/friend/add": {
			if (fr == null) return err(NO_USER, "用户不存在");
			if (fr == me) return err(1704, "不能添加自己");
			if (friends(me, fr)) return err(1702, "已是好友");
			if (pending(me, fr) != null) return err(1700, "已申请");
			if (pending(fr, me) != null) return agree(me, fr);
			Request r = new Request();
			r.from = me.userId;
			r.to = fr.userId;
			r.time = now();
			st.requests.add(r);
			return ok(null);
		}
		case "/user/friend/agree":
			if (fr == null) return err(NO_USER, "用户不存在");
			if (pending(fr, me) == null) return friends(me, fr) ? err(1702, "已是好友") : err(1701, "请求不存在");
			return agree(me, fr);
		case "/user/friend/event/list": {
			List<JsonElement> l = new ArrayList<JsonElement>();
			for (int i = st.requests.size() - 1; i >= 0; i--) {
				Request r = st.requests.get(i);
				if (r.from != me.userId && r.to != me.userId) continue;
				JsonObject o = profile(byId(r.from == me.userId ? r.to : r.from));
				o.addProperty("status", r.accepted ? 3 : r.from == me.userId ? 1 : 2);
				l.add(o);
			}
			return ok(page(l, p, 10).get("list"));
		}
		case "/user/friend/delete":
			if (fr == null || !friends(me, fr)) return err(NOT_FRIEND, "非好友");
			st.friends.remove(link(me, fr));
			st.friends.remove(link(fr, me));
			return ok(null);
		case "/user/friend/updateName":
			if (fr == null || !friends(me, fr)) return err(NOT_FRIEND, "非好友");
			link(me, fr).friendName = v(p, "friendName");
			return ok(null);
		case "/user/feedback/add": {
			if (v(p, "content").trim().isEmpty()) return err(LACK, "内容为空");
			Feedback b = new Feedback();
			b.userId = v(p, "userId");
			b.content = v(p, "content");
			b.time = now();
			st.feedback.add(b);
			return ok(null);
		}
		case "/user/device/bind": {
			String mac = v(p, "mac").trim().toLowerCase();
			if (!mac.matches("[0-9a-f]{12}")) return err(BAD, "MAC错误");
			Cup c = cupByMac(mac);
			if (c == null) {
				c = new Cup();
				c.deviceId = id();
				c.mac = mac;
				c.cupName = "酷玩水杯" + mac.substring(6);
				st.cups.add(c);
			}
			c.userId = c.lastUserId = me.userId;
			c.houseId = me.houseId;
			c.bindTime = now();
			c.timeZone = v(p, "timeZone");
			return ok("" + c.deviceId);
		}
		case "/user/device/bind/getBind": {
			JsonArray d = new JsonArray();
			for (Cup c : st.cups) {
				if (c.userId == me.userId) d.add(obj("deviceTypeId", "20", "deviceId", "" + c.deviceId,
						"deviceSubtypeId", "1", "bindTime", c.bindTime, "mac", c.mac));
			}
			JsonArray a = new JsonArray();
			a.add(obj("houseId", me.houseId, "houseName", me.houseName, "devices", d));
			return ok(a);
		}
		case "/user/device/bind/unbind": {
			Cup c = cupById(p.get("deviceId"));
			if (c == null || c.userId != me.userId) return err(NOT_FOUND, "设备未绑定");
			c.userId = 0;
			return ok(null);
		}
		case "/cup/cup/list": {
			JsonArray a = new JsonArray();
			for (Cup c : st.cups) if (c.userId == me.userId) a.add(obj("cupId", "" + c.deviceId, "cupName", c.cupName));
			return ok(a);
		}
		case "/cup/cup/update": {
			Cup c = cupById(p.get("cupId"));
			if (c == null) return err(NOT_FOUND, "水杯不存在");
			if (v(p, "cupName").trim().isEmpty()) return err(LACK, "名称为空");
			c.cupName = v(p, "cupName").trim();
			return ok(null);
		}
		case "/cup/cup/getListByMacs": {
			JsonArray a = new JsonArray();
			for (String m : v(p, "macs").toLowerCase().split(",")) {
				Cup c = cupByMac(m.trim());
				if (c != null && c.lastUserId != 0) {
					a.add(obj("cupId", "" + c.deviceId, "cupName", c.cupName, "userName", byId(c.lastUserId).userName,
							"mac", c.mac));
				}
			}
			return ok(a);
		}
		case "/cup/cup/drinking/upload": {
			byte[] d = f.get("data");
			if (d == null) return err(LACK, "缺少数据");
			for (int i = 0; i + 1 < d.length; i += 2) {
				int ml = (d[i] & 0xff) | (d[i + 1] & 0xff) << 8;
				if (ml == 0) continue;
				Drink k = new Drink();
				k.userId = me.userId;
				k.cupId = v(p, "cupId");
				k.day = today;
				k.time = now();
				k.ml = ml;
				st.drinks.add(k);
			}
			return ok(null);
		}
		case "/cup/cup/drinking/day/list": {
			LocalDate end = LocalDate.parse(day(p.get("endTime"), today));
			if (end.isAfter(LocalDate.parse(today))) end = LocalDate.parse(today);
			JsonArray a = new JsonArray();
			LocalDate d = LocalDate.parse(day(p.get("startTime"), me.regTime.substring(0, 10)));
			for (int n = 0; !d.isAfter(end) && n < 4000; d = d.plusDays(1), n++) {
				int[] t = totals(me, d.toString());
				a.add(obj("userId", "" + me.userId, "drinkTime", d.toString(), "planDrinkAmount", t[2], "drinkAmount", t[0],
						"drinkTimes", t[1], "score", t[3]));
			}
			return ok(a);
		}
		case "/cup/cup/drinking/day/ranking": {
			String d = day(p.get("drinkTime"), today);
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (User u : st.users) {
				if (u == me || friends(me, u)) {
					l.add(obj("userId", "" + u.userId, "userName", u.userName, "score", totals(u, d)[3], "avatar", u.avatar));
				}
			}
			l.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
			return ok(gson.toJsonTree(l));
		}
		case "/cup/cup/drinking/day/friend": {
			if (fr == null) return err(v(p, "friendId").isEmpty() ? LACK : NO_USER, "好友不存在");
			if (fr != me && !friends(me, fr)) return err(NOT_FRIEND, "非好友");
			int[] t = totals(fr, day(p.get("drinkTime"), today));
			return ok(obj("userId", "" + fr.userId, "userName", fr.userName, "avatar", fr.avatar, "drinkAmount", t[0],
					"drinkTimes", t[1], "planDrinkAmount", t[2], "score", t[3]));
		}
		case "/cup/cup/drinking/plan/recommend":
			return ok(recommend(me));
		case "/cup/cup/drinking/plan/get":
			return ok(planOn(me, today));
		case "/cup/cup/drinking/plan/set": {
			Integer a = num(p.get("drinkAmount"));
			if (a == null || a < 200 || a > 5000 || a % 10 != 0) return err(BAD, "计划饮水量须为200-5000ml,步长10");
			me.plans.put(today, a);
			return ok(null);
		}
		case "/cup/cup/drinking/pk/add":
		case "/cup/cup/friend/remind/add": {
			if (fr == null) return err(v(p, "friendId").isEmpty() ? LACK : NO_USER, "好友不存在");
			if (!friends(me, fr)) return err(NOT_FRIEND, "非好友");
			Event e = new Event();
			e.userId = me.userId;
			e.friendId = fr.userId;
			e.time = now();
			boolean pk = path.endsWith("pk/add");
			if (pk) {
				e.userScore = num(p.get("userScore")) == null ? 0 : num(p.get("userScore"));
				e.friendScore = num(p.get("friendScore")) == null ? 0 : num(p.get("friendScore"));
			}
			(pk ? st.pks : st.friendReminds).add(e);
			return ok(null);
		}
		case "/cup/cup/drinking/pk/list":
		case "/cup/cup/friend/remind/list": {
			boolean pk = path.endsWith("pk/list");
			List<Event> src = pk ? st.pks : st.friendReminds;
			String fid = v(p, "friendId").trim();
			List<JsonElement> l = new ArrayList<JsonElement>();
			for (int i = src.size() - 1; i >= 0; i--) {
				Event e = src.get(i);
				boolean mine = e.userId == me.userId;
				User o = byId(mine ? e.friendId : e.userId);
				if (!mine && e.friendId != me.userId || !fid.isEmpty() && !fid.equals("" + o.userId)) continue;
				Friend al = link(me, o);
				JsonObject j = obj("friendId", "" + o.userId, "friendAvatar", o.avatar,
						"friendName", al != null && !al.friendName.isEmpty() ? al.friendName : o.userName);
				if (pk) {
					j.addProperty("userScore", "" + (mine ? e.userScore : e.friendScore));
					j.addProperty("friendScore", "" + (mine ? e.friendScore : e.userScore));
					j.addProperty("pkTime", e.time);
					j.addProperty("pkType", mine ? "1" : "2");
				} else {
					j.addProperty("remindTime", e.time);
					j.addProperty("remindType", mine ? "1" : "2");
				}
				l.add(j);
			}
			return ok(page(l, p, 10));
		}
		case "/cup/cup/remind/add": {
			if (!remindOk(p)) return err(BAD, "提醒参数错误");
			Remind r = new Remind();
			r.remindId = id();
			r.userId = me.userId;
			setRemind(r, p);
			st.reminds.add(r);
			return ok(r.remindId);
		}
		case "/cup/cup/remind/update":
		case "/cup/cup/remind/delete": {
			Remind r = null;
			for (Remind x : st.reminds) if (x.userId == me.userId && ("" + x.remindId).equals(v(p, "remindId").trim())) r = x;
			if (r == null) return err(NOT_FOUND, "提醒不存在");
			if (path.endsWith("delete")) st.reminds.remove(r);
			else if (remindOk(p)) setRemind(r, p);
			else return err(BAD, "提醒参数错误");
			return ok(null);
		}
		case "/cup/cup/remind/list": {
			JsonArray a = new JsonArray();
			for (Remind r : st.reminds) {
				if (r.userId == me.userId) a.add(obj("remindId", "" + r.remindId, "userId", "" + r.userId, "remindWeeks",
						r.remindWeeks, "remindTime", r.remindTime, "remindName", r.remindName, "active", r.active));
			}
			return ok(a);
		}
		case "/cup/cup/health/test": {
			int[] t = totals(me, today);
			int lower = 0;
			for (User u : st.users) if (u != me && totals(u, today)[3] < t[3]) lower++;
			Test x = new Test();
			x.userId = me.userId;
			x.testTime = now();
			x.drinkAmount = t[0];
			x.drinkTimes = t[1];
			x.score = t[3];
			x.beat = st.users.size() > 1 ? lower * 100 / (st.users.size() - 1) : 0;
			st.tests.add(x);
			return ok(obj("testTime", x.testTime, "drinkTimes", "" + x.drinkTimes, "drinkAmount", "" + x.drinkAmount,
					"score", "" + x.score, "beat", "" + x.beat));
		}
		case "/cup/cup/health/test/list": {
			List<JsonElement> l = new ArrayList<JsonElement>();
			for (int i = st.tests.size() - 1; i >= 0; i--) {
				Test x = st.tests.get(i);
				if (x.userId == me.userId) l.add(obj("userId", "" + x.userId, "testTime", x.testTime, "drinkAmount",
						"" + x.drinkAmount, "drinkTimes", "" + x.drinkTimes, "score", "" + x.score));
			}
			return ok(page(l, p, 10));
		}
		case "/cup/cup/voice/upload": {
			byte[] d = f.get("voiceData");
			if (d == null || d.length == 0) return err(LACK, "缺少录音");
			Voice vo = new Voice();
			vo.voiceId = id();
			vo.userId = me.userId;
			vo.voiceName = v(p, "voiceName");
			vo.voiceUrl = FILES + "voice/" + vo.voiceId + ".m4a";
			vo.createTime = now();
			files.put("voice/" + vo.voiceId + ".m4a", d);
			st.voices.add(vo);
			return ok("" + vo.voiceId);
		}
		case "/cup/cup/voice/list": {
			JsonArray a = new JsonArray();
			for (Voice vo : st.voices) {
				if (vo.userId == me.userId) a.add(obj("voiceId", "" + vo.voiceId, "voiceName", vo.voiceName, "voiceUrl",
						vo.voiceUrl, "createTime", vo.createTime));
			}
			return ok(a);
		}
		case "/cup/cup/voice/select": {
			String t = v(p, "voiceType").trim(), id = v(p, "voiceId").trim();
			Integer n = num(id);
			if (!(t.equals("1") && n != null && n >= 1 && n <= 6 || t.equals("2") && voice(me, id) != null)) {
				return err(BAD, "声音不存在");
			}
			me.voiceType = t;
			me.voiceId = "" + n;
			return ok(null);
		}
		case "/cup/cup/voice/getSelect": {
			JsonObject o = obj("voiceType", me.voiceType, "voiceId", me.voiceId);
			if (me.voiceType.equals("2")) o.addProperty("voiceUrl", voice(me, me.voiceId).voiceUrl);
			return ok(o);
		}
		case "/cup/cup/voice/delete": {
			Voice vo = voice(me, v(p, "voiceId").trim());
			if (vo == null) return err(NOT_FOUND, "录音不存在");
			st.voices.remove(vo);
			files.remove("voice/" + vo.voiceId + ".m4a");
			if (me.voiceType.equals("2") && me.voiceId.equals("" + vo.voiceId)) me.voiceType = me.voiceId = "1";
			return ok(null);
		}
		case "/oms/web/app/version/getAppLastVersionInfo":
			return ok(obj("appMainVersion", "" + st.version, "linkUrl", st.linkUrl));
		case "/statistical/appOperatorLog/uploadOperatorLog":
			if (f.get("logData") != null) {
				for (String line : new String(f.get("logData"), StandardCharsets.UTF_8).split("\r?\n")) {
					if (!line.trim().isEmpty()) st.logs.add(line);
				}
			}
			return ok(null);
		case "/push/push/bind":
		case "/push/push/unbind": {
			String uid = v(p, "userId"), ch = v(p, "channelId");
			boolean bind = path.endsWith("/bind");
			String dev = v(p, "deviceId");
			st.pushes.removeIf(b -> bind ? !ch.isEmpty() && b.channelId.equals(ch) || b.userId.equals(uid) && b.deviceId.equals(dev)
					: b.userId.equals(uid) && (ch.isEmpty() || b.channelId.equals(ch)));
			if (bind) {
				Push b = new Push();
				b.userId = uid;
				b.deviceId = dev;
				b.channelId = ch;
				b.deviceType = v(p, "deviceType");
				st.pushes.add(b);
			}
			return ok(null);
		}
		default:
			return null;
		}
	}

	private JsonObject sendCode(String flow, String acct) {
		if (acct.isEmpty()) return err(LACK, "缺少账号");
		String c = String.format("%06d", random.nextInt(1000000));
		st.codes.put(flow + ":" + acct, c);
		st.inbox.put(acct, c);
		System.out.println("[cloud] " + flow + " code for " + acct + ": " + c);
		return ok(null);
	}

	private JsonObject checkCode(String flow, String acct, String code) {
		String c = st.codes.get(flow + ":" + acct);
		if (c == null || !c.equals(code.trim())) return err(1301, "验证码错误");
		st.codes.remove(flow + ":" + acct);
		String r = UUID.randomUUID().toString().replace("-", "");
		st.randoms.put(flow + ":" + acct, r);
		return ok(r);
	}

	private boolean takeRandom(String flow, String acct, String r) {
		if (r.isEmpty() || !r.equals(st.randoms.get(flow + ":" + acct))) return false;
		st.randoms.remove(flow + ":" + acct);
		return true;
	}

	private JsonObject agree(User me, User fr) {
		for (Request r : st.requests) {
			if (!r.accepted && (r.from == fr.userId && r.to == me.userId || r.from == me.userId && r.to == fr.userId)) {
				r.accepted = true;
			}
		}
		for (User[] ab : new User[][] {{me, fr}, {fr, me}}) {
			Friend x = new Friend();
			x.userId = ab[0].userId;
			x.friendId = ab[1].userId;
			st.friends.add(x);
		}
		return ok(null);
	}

	private static boolean remindOk(Map<String, String> p) {
		Integer w = num(p.get("remindWeeks")), t = num(p.get("remindTime"));
		int len = v(p, "remindTime").trim().length();
		return w != null && w >= 0 && w <= 127 && t != null && len >= 1 && len <= 4 && t >= 0 && t / 100 < 24
				&& t % 100 < 60 && (v(p, "active").equals("0") || v(p, "active").equals("1"));
	}

	private static void setRemind(Remind r, Map<String, String> p) {
		r.remindName = v(p, "remindName");
		r.remindWeeks = v(p, "remindWeeks").trim();
		r.remindTime = v(p, "remindTime").trim();
		r.active = v(p, "active");
	}

	/** {drunk ml, drinks, plan ml, score} of a user on a day. */
	private int[] totals(User u, String day) {
		int ml = 0, n = 0;
		for (Drink d : st.drinks) {
			if (d.userId == u.userId && d.day.equals(day)) {
				ml += d.ml;
				n++;
			}
		}
		int plan = planOn(u, day);
		return new int[] {ml, n, plan, Math.min(100, ml * 100 / plan)};
	}

	private int planOn(User u, String day) {
		Map.Entry<String, Integer> e = u.plans.floorEntry(day);
		if (e == null) e = u.plans.firstEntry();
		return e == null ? recommend(u) : e.getValue();
	}

	/** 35 ml per kg of body weight, step 10, in 200-5000. */
	private static int recommend(User u) {
		Integer g = num(u.weight);
		int ml = (int) (((g == null ? 60000 : g) * 35L / 1000 + 5) / 10 * 10);
		return Math.max(200, Math.min(5000, ml));
	}

	private JsonObject profile(User u) {
		JsonObject o = obj("userId", "" + u.userId, "userName", u.userName, "sex", u.sex, "birthday", u.birthday,
				"weight", u.weight, "height", u.height, "avatar", u.avatar, "city", "", "address", "");
		o.addProperty(u.account.contains("@") ? "email" : "phone", u.account);
		return o;
	}

	/** {list: rows of page pageIndex (from 1) of pageRows, pager}. */
	private JsonObject page(List<JsonElement> l, Map<String, String> p, int rows) {
		Integer pi = num(p.get("pageIndex")), pr = num(p.get("pageRows"));
		int i = pi == null || pi < 1 ? 1 : pi, r = pr == null || pr < 1 ? rows : pr;
		JsonArray a = new JsonArray();
		for (int k = (i - 1) * r; k < Math.min(l.size(), i * r); k++) a.add(l.get(k));
		return obj("list", a, "pager", obj("pageIndex", i, "pageRows", r, "totalRows", l.size()));
	}

	private boolean friends(User a, User b) {
		return link(a, b) != null;
	}

	private Friend link(User a, User b) {
		for (Friend x : st.friends) if (x.userId == a.userId && x.friendId == b.userId) return x;
		return null;
	}

	private Request pending(User from, User to) {
		for (Request r : st.requests) if (!r.accepted && r.from == from.userId && r.to == to.userId) return r;
		return null;
	}

	private User byAccount(String a) {
		for (User u : st.users) if (u.account.equals(a)) return u;
		return null;
	}

	private User byId(int id) {
		for (User u : st.users) if (u.userId == id) return u;
		return null;
	}

	private User user(String id) {
		Integer n = num(id);
		return n == null ? null : byId(n);
	}

	private Cup cupByMac(String mac) {
		for (Cup c : st.cups) if (c.mac.equals(mac)) return c;
		return null;
	}

	private Cup cupById(String id) {
		for (Cup c : st.cups) if (("" + c.deviceId).equals(id == null ? "" : id.trim())) return c;
		return null;
	}

	private Voice voice(User u, String id) {
		for (Voice x : st.voices) if (x.userId == u.userId && ("" + x.voiceId).equals(id)) return x;
		return null;
	}

	private int id() {
		return ++st.lastId;
	}

	private static String v(Map<String, String> p, String k) {
		String s = p.get(k);
		return s == null ? "" : s;
	}

	private static Integer num(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The yyyy-MM-dd day a text starts with, else def. */
	private static String day(String s, String def) {
		try {
			return LocalDate.parse(s.trim().substring(0, 10)).toString();
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static String today() {
		return LocalDate.now(ZoneOffset.UTC).toString();
	}

	private static String now() {
		return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
		}
		return o;
	}

	private JsonObject ok(Object data) {
		return obj("code", 0, "msg", "ok", "data", data);
	}

	/** Errors carry data "" (some callers read data before the code). */
	private JsonObject err(int code, String msg) {
		return obj("code", code, "msg", msg, "data", "");
	}
}
