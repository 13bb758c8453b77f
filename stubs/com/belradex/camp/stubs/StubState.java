/*
 * Stand-in for the app's server (a test/demo replacement, not the product's server).
 * Its state in memory, seeded from stubs/data.json, and the web interface calls named by the keys of
 * webinterface.properties (module.action), each reading or changing that state.
 */
package com.belradex.camp.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps an in-memory model that the constructor builds once from a JSON object (areas, users,
 * rings, apps, joys, logs with comments, messages and notices), with generated images and
 * downloads held in files and served as base + "/files/" + name. call takes a "module.action" key
 * and rejects an unknown USessionId unless the key needs none, or is session-optional and no key
 * was sent. It then answers inline or through userCall, joyCall or messageCall, and gives null for
 * an unknown key. Entries, comments, messages and notices all draw ids from nextId, and friends
 * are mutual pairs in follows. orderByMobile and joyModelOpt answer the template URLs that
 * configJson writes.
 */
final class StubState {

	static final class User {
		long id;
		int areaId, auth, score;
		String mobile, password, name, realName, sex, description, birthday, photo, background, session;
		final Set<String> orders = new HashSet<String>();
	}

	/** A timeline entry (operation log); its resourceId is its own id. */
	static final class Entry {
		long id, userId, sourceId, receiveId;
		String type, content, image, name;
		Date time;
	}

	static final class Cmt {
		long id, entryId, userId, parentId;
		String content;
		Date time;
		boolean read;
	}

	static final class Msg {
		long id, from, to;
		String text;
		Date time;
		boolean read;
		final Set<Long> hiddenFor = new HashSet<Long>();
	}

	static final class Joy {
		JSONObject data;
		long id, supportCount;
		final Set<Long> joined = new LinkedHashSet<Long>(), supporters = new HashSet<Long>();
		final Map<Long, Integer> remain = new HashMap<Long, Integer>();
	}

	private static final Set<String> NO_SESSION = new HashSet<String>(Arrays.asList("version.newestVersionForBuddy",
			"version.downloadURLByVersion", "version.versionByPackageName", "user.areasInfo", "user.areasOfPersonId"));
	private static final Set<String> SESSION_OPTIONAL = new HashSet<String>(Arrays.asList("joy.list", "joy.detailById",
			"mm.mmList", "comment.commentsByResourceId"));

	final String base;
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, JSONArray> records = new HashMap<String, JSONArray>();
	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<String, Long> sessions = new HashMap<String, Long>(), tickets = new HashMap<String, Long>();
	final Map<String, String> blogTokens = new HashMap<String, String>();
	private final Set<String> follows = new HashSet<String>();
	private final Map<Integer, JSONObject> areas = new HashMap<Integer, JSONObject>();
	private final Map<Integer, List<JSONObject>> cities = new LinkedHashMap<Integer, List<JSONObject>>();
	private final List<Entry> entries = new ArrayList<Entry>();
	private final List<Cmt> comments = new ArrayList<Cmt>();
	private final Map<Long, Joy> joys = new LinkedHashMap<Long, Joy>();
	private final Map<Long, JSONObject> apps = new LinkedHashMap<Long, JSONObject>(), rings = new LinkedHashMap<Long, JSONObject>(),
			boxes = new LinkedHashMap<Long, JSONObject>();
	private final List<Msg> messages = new ArrayList<Msg>();
	private final List<Msg> notices = new ArrayList<Msg>();
	private final Set<String> noticesRead = new HashSet<String>(), signedIn = new HashSet<String>();
	private final Map<Long, List<JSONObject>> userAwards = new HashMap<Long, List<JSONObject>>();
	private final JSONObject version;
	private final Random lottery;
	private final SecureRandom random = new SecureRandom();
	private long nextId = 100000;
	private int uploads;

	StubState(JSONObject data, String base) {
		this.base = base;
		lottery = new Random(data.optLong("lotterySeed", 2));
		JSONArray a = data.optJSONArray("areas");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject p = a.optJSONObject(i);
			JSONObject province = obj("id", p.optInt("id"), "name", p.optString("name"), "enName", p.optString("enName"),
					"parent", obj("enName", "china"));
			areas.put(p.optInt("id"), province);
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray c = p.optJSONArray("cities");
			for (int j = 0; c != null && j < c.length(); j++) {
				JSONObject city = obj("id", c.optJSONObject(j).optInt("id"), "name", c.optJSONObject(j).optString("name"),
						"enName", c.optJSONObject(j).optString("enName"), "parent", province);
				areas.put(city.optInt("id"), city);
				list.add(city);
			}
			cities.put(p.optInt("id"), list);
		}
		a = data.optJSONArray("users");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject j = a.optJSONObject(i);
			User u = new User();
			u.id = j.optLong("id");
			u.mobile = j.optString("mobile");
			u.password = j.optString("password");
			u.name = j.optString("name");
			u.realName = j.optString("realName", null);
			u.sex = j.optString("sex", null);
			u.description = j.optString("description", null);
			u.birthday = j.optString("birthday", null);
			u.areaId = j.optInt("area");
			u.auth = j.optInt("auth");
			u.score = j.optInt("score");
			u.photo = image("u" + u.id + ".png");
			u.background = image("u" + u.id + "-bg.png");
			if (j.has("sessionKey")) {
				u.session = j.optString("sessionKey");
				sessions.put(u.session, u.id);
			}
			for (long f : longs(j.optJSONArray("follows"))) {
				follows.add(u.id + ">" + f);
			}
			for (long r : longs(j.optJSONArray("rings"))) {
				u.orders.add("music" + r);
			}
			users.put(u.id, u);
		}
		a = data.optJSONArray("rings");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject r = a.optJSONObject(i);
			put(r, "address", file("ring" + r.optLong("id") + ".mp3", mp3()));
			rings.put(r.optLong("id"), r);
		}
		a = data.optJSONArray("musicBoxes");
		for (int i = 0; a != null && i < a.length(); i++) {
			boxes.put(a.optJSONObject(i).optLong("id"), a.optJSONObject(i));
		}
		a = data.optJSONArray("mmApps");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject m = a.optJSONObject(i);
			put(m, "iconFileName", image("mm" + m.optLong("appId") + ".png"));
			put(m, "downUrl", file(m.optString("file"), bytes(m.optString("file"), m.optInt("size"))));
			apps.put(m.optLong("appId"), m);
		}
		version = data.optJSONObject("version");
		if (version != null) {
			put(version, "downLoadUrl", file(version.optString("file"), bytes(version.optString("file"), version.optInt("size"))));
		}
		a = data.optJSONArray("joys");
		for (int i = 0; a != null && i < a.length(); i++) {
			Joy j = new Joy();
			j.data = a.optJSONObject(i);
			j.id = j.data.optLong("id");
			j.supportCount = j.data.optLong("supportCount");
			j.joined.addAll(longs(j.data.optJSONArray("joined")));
			j.supporters.addAll(longs(j.data.optJSONArray("supporters")));
			JSONArray aw = j.data.optJSONArray("awards");
			for (int k = 0; aw != null && k < aw.length(); k++) {
				j.remain.put(aw.optJSONObject(k).optLong("id"), aw.optJSONObject(k).optInt("remain"));
			}
			joys.put(j.id, j);
		}
		a = data.optJSONArray("logs");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject l = a.optJSONObject(i);
			Entry e = addEntry(l.optLong("user"), l.optString("type"), l.optString("content"),
					l.has("image") ? image(l.optString("image")) : null, l.optLong("source"), l.optLong("receive"),
					l.optString("name", null));
			e.id = l.optLong("id", e.id);
			e.time = time(l.optString("time"));
			JSONArray cs = l.optJSONArray("comments");
			for (int k = 0; cs != null && k < cs.length(); k++) {
				Cmt top = seedComment(e, 0, cs.optJSONObject(k));
				JSONArray rs = cs.optJSONObject(k).optJSONArray("replies");
				for (int r = 0; rs != null && r < rs.length(); r++) {
					seedComment(e, top.id, rs.optJSONObject(r));
				}
			}
		}
		a = data.optJSONArray("messages");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject m = a.optJSONObject(i);
			Msg msg = addMessage(m.optLong("from"), m.optLong("to"), m.optString("text"));
			msg.time = time(m.optString("time"));
			msg.read = m.optBoolean("read");
		}
		a = data.optJSONArray("notices");
		for (int i = 0; a != null && i < a.length(); i++) {
			Msg n = new Msg();
			n.id = ++nextId;
			n.text = a.optJSONObject(i).optString("content");
			n.time = time(a.optJSONObject(i).optString("time"));
			notices.add(n);
		}
	}

	// ---- sessions and sign-in ----

	User bySession(String key) {
		Long id = key == null ? null : sessions.get(key);
		return id == null ? null : users.get(id);
	}

	User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return String.format("%032x", new java.math.BigInteger(1, b));
	}

	/** A new session key for the user; the one it had before is no longer known (signed in elsewhere). */
	String newSession(User u) {
		if (u.session != null) {
			sessions.remove(u.session);
		}
		u.session = token();
		sessions.put(u.session, u.id);
		return u.session;
	}

	void record(String kind, JSONObject item) {
		if (!records.containsKey(kind)) {
			records.put(kind, new JSONArray());
		}
		records.get(kind).put(put(item, "time", time(new Date())));
	}

	// ---- the web interface ----

	/** The reply to webinterface call key ("module.action"), or null when no such call exists. */
	JSONObject call(String key, StubServer.Req r) {
		User me = bySession(r.get("USessionId"));
		if (me == null && !NO_SESSION.contains(key) && (r.get("USessionId") != null || !SESSION_OPTIONAL.contains(key))) {
			return status("1", "登录异常，确认是否已在其他地方登录");
		}
		if (key.startsWith("version.")) {
			boolean ours = version != null && version.optString("packageName").equals(r.get("packageName"));
			if (key.equals("version.downloadURLByVersion")) {
				return ours ? obj("downLoadUrl", version.optString("downLoadUrl")) : new JSONObject();
			}
			if (key.equals("version.newestVersionForBuddy") && (!ours || version.optInt("versionCode") <= r.num("versionCode", 0))) {
				return new JSONObject();
			}
			return ours ? obj("appVersion", obj("id", version.optLong("id"), "versionName", version.optString("versionName"),
					"description", version.optString("description"), "versionCode", version.optString("versionCode"),
					"downLoadUrl", version.optString("downLoadUrl"), "packageName", version.optString("packageName"),
					"appName", version.optString("appName"), "pubDate", version.optString("pubDate"))) : new JSONObject();
		} else if (key.startsWith("user.") || key.startsWith("comment.") || key.startsWith("userLog.")) {
			return userCall(key, r, me);
		} else if (key.startsWith("joy.")) {
			return joyCall(key, r, me);
		} else if (key.startsWith("message.")) {
			return messageCall(key, r, me);
		} else if (key.equals("music.recommendMusic")) {
			List<JSONObject> all = new ArrayList<JSONObject>(rings.values());
			int rows = Math.max(1, (int) r.num("rows", 10)), pages = Math.max(1, (all.size() + rows - 1) / rows);
			int page = (int) (((r.num("page", 1) - 1) % pages + pages) % pages) + 1;
			return put(ok(), "musics", new JSONArray(page(all, page, rows)));
		} else if (key.equals("music.searchMusic")) {
			String q = r.get("search") == null ? "" : r.get("search").trim().toLowerCase();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : rings.values()) {
				if (m.optString("name").toLowerCase().contains(q)) {
					found.add(m);
				}
			}
			return put(put(ok(), "total", String.valueOf(found.size())), "musics", new JSONArray(page(found, r)));
		} else if (key.equals("music.downLoadMusic")) {
			return order(me, "music", r.num("musicId", -1));
		} else if (key.equals("mm.mmList")) {
			JSONArray list = new JSONArray();
			for (JSONObject m : page(new ArrayList<JSONObject>(apps.values()), r)) {
				list.put(obj("appId", m.optLong("appId"), "name", m.optString("name"), "iconFileName", m.optString("iconFileName"),
						"introduce", m.optString("introduce"), "typeName", m.optString("typeName")));
			}
			return put(put(ok(), "total", apps.size()), "androidApplications", list);
		} else if (key.equals("mm.saveMMLog")) {
			record("mmLogs", obj("user", me.id, "appIds", r.get("appIds"), "imei", r.get("imei"), "mobile", r.get("mobile")));
			return ok();
		} else if (key.equals("mm.mmDownLoad")) {
			JSONObject app = apps.get(r.num("appId", -1));
			if (app == null) {
				return status("2", "应用不存在");
			}
			record("mmDownloads", obj("user", me.id, "appId", app.optLong("appId"), "imsi", r.get("imsi"), "joyId", r.get("joyId")));
			return put(ok(), "downUrl", app.optString("downUrl"));
		}
		return null;
	}

	private JSONObject userCall(String key, StubServer.Req r, User me) {
		if (key.equals("user.userInfor")) {
			User u = r.get("otherId") == null ? me : users.get(r.num("otherId", -1));
			return u == null ? status("2", "用户不存在") : put(ok(), "user", userJson(u, me));
		} else if (key.equals("user.userUpdate")) {
			if (r.num("updateUser.id", me.id) != me.id) {
				return status("2", "只能修改自己的资料");
			}
			int area = (int) r.num("updateUser.area.id", me.areaId);
			if (area != 0 && !areas.containsKey(area)) {
				return status("2", "地区不存在");
			}
			String birthday = me.birthday;
			if (r.get("birthday") != null) {
				try {
					birthday = time(new SimpleDateFormat("yyyy-MM-dd").parse(r.get("birthday")));
				} catch (ParseException e) {
					return status("2", "生日格式错误");
				}
			}
			me.realName = r.get("updateUser.realName", me.realName);
			me.sex = r.get("updateUser.sex", me.sex);
			me.name = r.get("updateUser.name", me.name);
			me.description = r.get("updateUser.description", me.description);
			me.areaId = area;
			me.birthday = birthday;
			addEntry(me.id, "ot_xiugaiHomePage", "更新了个人资料", null, 0, 0, null);
			return ok();
		} else if (key.equals("user.dynamics") || key.equals("user.selfDynamics")) {
			long other = r.num("otherId", -1);
			User owner = other == -1 ? me : users.get(other);
			if (owner == null) {
				return status("2", "用户不存在");
			}
			List<Entry> list = new ArrayList<Entry>();
			for (Entry e : entries) {
				if (e.userId == owner.id || (key.equals("user.dynamics") && owner == me && follows(me.id, e.userId))) {
					list.add(e);
				}
			}
			sortNewestFirst(list);
			JSONArray page = new JSONArray();
			for (Entry e : page(list, r)) {
				page.put(entryJson(e));
			}
			JSONObject o = put(put(ok(), "imgbground", owner.background), "userPhoto", owner.photo);
			return put(key.equals("user.dynamics") ? put(o, "userName", owner.name) : o, "androidDynamics", page);
		} else if (key.equals("user.uploadUserPhoto") || key.equals("user.uploadBgImage")) {
			byte[] f = r.file("uploadFile");
			if (f == null || f.length == 0) {
				return status("2", "没有上传图片");
			}
			String url = store(f);
			if (key.equals("user.uploadUserPhoto")) {
				me.photo = url;
				addEntry(me.id, "ot_xiugaiHomePagePhoto", "更换了头像", url, 0, 0, null);
			} else {
				me.background = url;
				addEntry(me.id, "ot_xiugaiHomePageBackGround", "更换了背景", url, 0, 0, null);
			}
			return ok();
		} else if (key.equals("user.userComplaint")) {
			if (r.get("content", "").trim().length() == 0) {
				return status("2", "意见内容为空");
			}
			record("complaints", obj("user", me.id, "content", r.get("content")));
			return ok();
		} else if (key.equals("user.userRelationShipList")) {
			long owner = r.num("userId", 0) == 0 ? me.id : r.num("userId", 0);
			String type = r.get("type", "");
			if (!Arrays.asList("myAttentions", "myFans", "myFriends").contains(type)) {
				return status("2", "关系类型错误");
			}
			List<User> list = new ArrayList<User>();
			for (User u : users.values()) {
				boolean out = follows(owner, u.id), in = follows(u.id, owner);
				if (type.equals("myAttentions") ? out : type.equals("myFans") ? in : out && in) {
					list.add(u);
				}
			}
			return put(put(ok(), "users", usersJson(page(list, r), me)), "user", userJson(me, me));
		} else if (key.equals("user.addAttention") || key.equals("user.cancelAttention")) {
			User other = users.get(r.num("otherId", -1));
			if (other == null || other == me) {
				return status("4", "用户不存在");
			}
			boolean add = key.equals("user.addAttention");
			if (follows(me.id, other.id) == add) {
				return status("2", add ? "已经关注" : "已经取消关注");
			}
			if (add) {
				follows.add(me.id + ">" + other.id);
				if (follows(other.id, me.id)) {
					addEntry(me.id, "ot_friend", "与" + other.name + "成为好友", null, 0, other.id, other.name);
				}
			} else {
				follows.remove(me.id + ">" + other.id);
			}
			return put(ok(), "user", userJson(me, me));
		} else if (key.equals("user.searchFriends")) {
			List<User> list = new ArrayList<User>();
			for (User u : users.values()) {
				if (u != me && r.get("mobile") != null && r.get("mobile").trim().length() > 0 && u.mobile.contains(r.get("mobile").trim())) {
					list.add(u);
				}
			}
			return put(ok(), "users", usersJson(list, me));
		} else if (key.equals("user.recommendedUsers")) {
			return put(ok(), "users", usersJson(recommend(me, new ArrayList<String>(), (int) r.num("number", 10)), me));
		} else if (key.equals("user.searchUsersIfRecommend")) {
			String q = r.get("search", "").trim().toLowerCase();
			List<User> found = new ArrayList<User>();
			for (User u : users.values()) {
				if (u != me && q.length() > 0 && (u.name.toLowerCase().contains(q) || u.mobile.contains(q))) {
					found.add(u);
				}
			}
			JSONObject o = put(put(ok(), "total", found.size()), "users", usersJson(page(found, r), me));
			return put(o, "recomUsers", usersJson(recommend(me, r.all("recommendMobiles"), (int) r.num("number", 5)), me));
		} else if (key.equals("user.areasInfo")) {
			return put(ok(), "areas", new JSONArray(provinces()));
		} else if (key.equals("user.areasOfPersonId")) {
			List<JSONObject> list = cities.get((int) r.num("areasParentId", -1));
			return put(ok(), "areas", new JSONArray(list == null ? new ArrayList<JSONObject>() : list));
		} else if (key.equals("comment.commentsByResourceId")) {
			Entry e = entry(r.num("operationLogId", 0), r.num("resourceId", 0));
			if (e == null) {
				return status("2", "动态不存在");
			}
			return put(put(ok(), "comments", commentsJson(e.id, 0)), "androidDynamic", entryJson(e));
		} else if (key.equals("comment.sendMessage")) {
			Entry e = entry(r.num("operationLogId", 0), r.num("resourceId", 0));
			Cmt parent = comment(r.num("parentId", 0));
			if (e == null || (r.num("parentId", 0) != 0 && (parent == null || parent.entryId != e.id))) {
				return status("2", "评论对象不存在");
			}
			if (r.get("content", "").trim().length() == 0) {
				return status("2", "评论内容为空");
			}
			Cmt c = new Cmt();
			c.id = ++nextId;
			c.entryId = e.id;
			c.userId = me.id;
			c.parentId = parent == null ? 0 : (parent.parentId != 0 ? parent.parentId : parent.id);
			c.content = r.get("content");
			c.time = new Date();
			comments.add(c);
			return ok();
		} else if (key.equals("comment.deleteMessage")) {
			Cmt c = comment(r.num("commentId", -1));
			Entry e = c == null ? null : entry(c.entryId, 0);
			if (c == null || (c.userId != me.id && e.userId != me.id)) {
				return status("2", "评论不存在或无权删除");
			}
			for (Cmt x : new ArrayList<Cmt>(comments)) {
				if (x == c || x.parentId == c.id) {
					comments.remove(x);
				}
			}
			return ok();
		} else if (key.equals("comment.readComment")) {
			for (Cmt c : comments) {
				if (c.entryId == r.num("resourceId", -1) && addressee(c) == me.id) {
					c.read = true;
				}
			}
			return ok();
		} else if (key.equals("userLog.saveUserLog")) {
			byte[] f = r.file("uploadFile");
			String content = r.get("userLog.content", "");
			if (content.trim().length() == 0 && (f == null || f.length == 0)) {
				return status("2", "内容为空");
			}
			addEntry(me.id, "ot_fabiao", content, f == null || f.length == 0 ? null : store(f), 0, 0, null);
			return ok();
		}
		return null;
	}

	private JSONObject joyCall(String key, StubServer.Req r, User me) {
		Joy joy = joys.get(r.num("joyId", -1));
		if (key.equals("joy.list")) {
			String type = r.get("type");
			List<Joy> list = new ArrayList<Joy>();
			List<Joy> recommend = new ArrayList<Joy>();
			if (type != null && !type.equals("SEARCH") && me == null) {
				return status("1", "未登录");
			}
			for (Joy j : joys.values()) {
				int st = j.data.optInt("status");
				String q = r.get("keyWord", "").trim().toLowerCase();
				boolean in;
				if (type == null) {
					in = true;
				} else if (type.equals("SEARCH")) {
					in = q.length() > 0 && (j.data.optString("title").toLowerCase().contains(q) || j.data.optString("notes").toLowerCase().contains(q));
					if (!in && st == 2) {
						recommend.add(j);
					}
				} else if (type.equals("ISUPPORT")) {
					in = j.supporters.contains(me.id);
				} else {
					in = j.joined.contains(me.id) && (type.equals("SELF") ? st == 2 : type.equals("SELFEND") ? st == 3 : true);
				}
				if (in) {
					list.add(j);
				}
			}
			JSONArray page = new JSONArray();
			for (Joy j : page(list, r)) {
				page.put(joyJson(j, me));
			}
			JSONObject o = put(put(ok(), "joys", page), "total", String.valueOf(list.size()));
			if ("SEARCH".equals(type)) {
				JSONArray rec = new JSONArray();
				for (Joy j : recommend.subList(0, Math.min(3, recommend.size()))) {
					rec.put(joyJson(j, me));
				}
				put(o, "recommendJoys", rec);
			}
			return o;
		}
		if (joy == null) {
			return status("2", "活动不存在");
		} else if (key.equals("joy.detailById")) {
			JSONObject o = put(put(ok(), "joy", joyJson(joy, me)), "users", usersJson(joined(joy), me));
			return me == null ? o : put(put(o, "ifJoined", joy.joined.contains(me.id)), "ifSupport", joy.supporters.contains(me.id));
		} else if (key.equals("joy.supportJoy")) {
			if (!joy.supporters.add(me.id)) {
				return status("3", "已经支持过");
			}
			joy.supportCount++;
			return ok();
		} else if (key.equals("joy.joinJoy")) {
			if (joy.data.optInt("status") != 2) {
				return status("2", "活动未开始或已结束");
			}
			if (!joy.joined.add(me.id)) {
				return status("3", "已经报名");
			}
			String title = joy.data.optString("title");
			addEntry(me.id, "ot_joinJoy", "参加了活动 " + title, image("joy" + joy.id + "-list.png"), joy.id, 0, title);
			return ok();
		} else if (key.equals("joy.joyAppConfigByJoy")) {
			JSONObject o = put(ok(), "users", usersJson(page(joined(joy), r), me));
			return joy.data.has("config") ? put(o, "joyAppConfig", configJson(joy)) : o;
		}
		return null;
	}

	private JSONObject messageCall(String key, StubServer.Req r, User me) {
		if (key.equals("message.sendMessage")) {
			User other = users.get(r.num("otherId", -1));
			if (other == null || other == me) {
				return status("4", "用户不存在");
			}
			if (!follows(me.id, other.id) || !follows(other.id, me.id)) {
				return status("2", "只能给好友发私信");
			}
			if (r.get("content", "").trim().length() == 0) {
				return status("2", "私信内容为空");
			}
			addMessage(me.id, other.id, r.get("content"));
			return ok();
		} else if (key.equals("message.deleteMessage")) {
			int n = 0;
			for (String id : r.get("messageIds", "").split(",")) {
				for (Msg m : visible(me, null)) {
					if (String.valueOf(m.id).equals(id.trim()) && m.hiddenFor.add(me.id)) {
						n++;
					}
				}
			}
			return n == 0 ? status("2", "私信不存在") : ok();
		} else if (key.equals("message.readMessage")) {
			long id = r.num("messageId", -1);
			for (Msg m : messages) {
				if (m.id == id && m.to == me.id) {
					m.read = true;
					return ok();
				}
			}
			for (Msg n : notices) {
				if (n.id == id) {
					noticesRead.add(me.id + ":" + n.id);
					return ok();
				}
			}
			return status("2", "消息不存在");
		} else if (key.equals("message.sendMail")) {
			String to = r.get("mailAddress", "");
			if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return status("2", "邮件地址错误");
			}
			record("mails", obj("user", me.id, "mailAddress", to, "content", r.get("content")));
			return ok();
		} else if (key.equals("message.messageList")) {
			Map<Long, Msg> last = new LinkedHashMap<Long, Msg>();
			for (Msg m : visible(me, null)) {
				long other = m.from == me.id ? m.to : m.from;
				if (!last.containsKey(other)) {
					last.put(other, m);
				}
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map.Entry<Long, Msg> e : last.entrySet()) {
				list.add(put(put(messageJson(e.getValue(), me), "sender", userJson(users.get(e.getKey()), me)),
						"otherUnRead", unread(me, e.getKey()).size()));
			}
			return put(put(ok(), "unreadCount", String.valueOf(unread(me, null).size())), "messages", new JSONArray(page(list, r)));
		} else if (key.equals("message.messageForFriend")) {
			long other = r.num("otherId", -1);
			List<Msg> all = visible(me, other);
			JSONArray page = new JSONArray();
			for (Msg m : page(all, r)) {
				page.put(messageJson(m, me));
			}
			for (Msg m : unread(me, other)) {
				m.read = true;
			}
			return put(put(ok(), "total", String.valueOf(all.size())), "messages", page);
		} else if (key.equals("message.unreadMessage")) {
			JSONArray list = new JSONArray();
			for (Msg m : unread(me, null)) {
				list.put(messageJson(m, me));
			}
			return put(put(ok(), "unreadCount", String.valueOf(list.length())), "messages", list);
		} else if (key.equals("message.myUnRead")) {
			String type = r.get("type", "");
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (type.equals("comment")) {
				for (Cmt c : comments) {
					if (!c.read && c.userId != me.id && addressee(c) == me.id) {
						list.add(commentJson(c, true));
					}
				}
				Collections.reverse(list);
				return put(put(ok(), "total", String.valueOf(list.size())), "comments", new JSONArray(page(list, r)));
			} else if (type.equals("chat")) {
				for (Msg m : unread(me, null)) {
					list.add(messageJson(m, me));
				}
			} else if (type.equals("system")) {
				for (int i = notices.size() - 1; i >= 0; i--) {
					if (!noticesRead.contains(me.id + ":" + notices.get(i).id)) {
						list.add(messageJson(notices.get(i), me));
					}
				}
			} else {
				return status("2", "消息类型错误");
			}
			return put(put(ok(), "total", String.valueOf(list.size())), "messages", new JSONArray(page(list, r)));
		}
		return null;
	}

	JSONObject joyData(long id) {
		Joy j = joys.get(id);
		return j == null ? null : j.data;
	}

	/** A new user from the register page; null when the mobile is taken or not a mobile number. */
	User register(String mobile, String password, String name) {
		if (mobile == null || !mobile.matches("1\\d{10}") || byMobile(mobile) != null || password == null || password.length() == 0) {
			return null;
		}
		User u = new User();
		for (long id : users.keySet()) {
			u.id = Math.max(u.id, id + 1);
		}
		u.mobile = mobile;
		u.password = password;
		u.name = name == null || name.trim().length() == 0 ? mobile : name.trim();
		u.photo = image("u" + u.id + ".png");
		u.background = image("u" + u.id + "-bg.png");
		users.put(u.id, u);
		addEntry(u.id, "init", "加入了营地", image("init" + u.id + ".png"), 0, 0, null);
		return u;
	}

	// ---- the template interfaces a joy's config names ----

	/** orderMusic: the ring (musicId) or music box (boxId) for the user with that mobile; no session. */
	JSONObject orderByMobile(StubServer.Req r) {
		User u = byMobile(r.get("mobile", ""));
		String kind = r.get("boxId") != null ? "box" : "music";
		JSONObject s = u == null ? status("2", "用户不存在") : order(u, kind, r.num(kind.equals("box") ? "boxId" : "musicId", -1));
		String code = s.optJSONObject("statusInfo").optString("error");
		return obj("errorCode", code.equals("0") ? "success" : code.equals("2") ? "ordered" : "fail",
				"errorDescription", s.optJSONObject("statusInfo").optString("errorDescription"));
	}

	private JSONObject order(User u, String kind, long id) {
		JSONObject item = kind.equals("box") ? boxes.get(id) : rings.get(id);
		if (item == null) {
			return status("4", "铃音不存在");
		}
		if (!u.orders.add(kind + id)) {
			return status("2", "已经订购");
		}
		String name = item.optString("name");
		addEntry(u.id, "ot_dinggou", "订购了" + (kind.equals("box") ? "音乐盒《" : "彩铃《") + name + "》", null, id, 0, name);
		return ok();
	}

	/** joyModelOpt: the buttons, exchange and lottery of a joy's template, answered as client {returnType str|list}. */
	JSONObject joyModelOpt(StubServer.Req r) {
		User me = bySession(r.get("USessionId"));
		String action = r.get("action", "");
		if (me == null) {
			return client("str", "请先登录");
		}
		Joy joy = joys.get(r.num("joyId", -1));
		if (action.equals("score")) {
			return client("str", "您当前的积分：" + me.score);
		} else if (action.equals("awards")) {
			return awardsTable(me, "我的奖品");
		} else if (action.equals("signin")) {
			if (!signedIn.add(me.id + ":" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
				return client("str", "今天已经签到过了");
			}
			me.score += 10;
			return client("str", "签到成功，积分+10，当前积分：" + me.score);
		} else if (action.equals("exchange") || action.equals("lottery")) {
			JSONObject award = award(joy, r.num("awardId", -1));
			if (award == null) {
				return client("str", "奖品不存在");
			}
			if (!joy.joined.contains(me.id)) {
				return client("str", "请先报名参加活动");
			}
			boolean exchange = action.equals("exchange");
			int cost = Integer.parseInt(award.optString(exchange ? "prizeScore" : "lotteryScore", "0"));
			int remain = joy.remain.get(award.optLong("id"));
			if (remain <= 0) {
				return client("str", "奖品已经发完了");
			}
			if (me.score < cost) {
				return client("str", "积分不足，需要" + cost + "积分，当前积分：" + me.score);
			}
			me.score -= cost;
			if (!exchange && lottery.nextInt(2) == 0) {
				return client("str", "很遗憾，没有抽中" + award.optString("name") + "，当前积分：" + me.score);
			}
			joy.remain.put(award.optLong("id"), remain - 1);
			if (!userAwards.containsKey(me.id)) {
				userAwards.put(me.id, new ArrayList<JSONObject>());
			}
			// a row holds just the table's columns (the client's table reads a row's keys by column)
			userAwards.get(me.id).add(0, obj("awardName", award.optString("name"), "createDate", time(new Date()),
					"way", exchange ? "兑奖" : "抽奖"));
			return exchange ? awardsTable(me, "兑换成功：" + award.optString("name"))
					: client("str", "恭喜您抽中" + award.optString("name") + "，当前积分：" + me.score);
		}
		return client("str", "不支持的操作");
	}

	private JSONObject awardsTable(User me, String message) {
		List<JSONObject> list = userAwards.get(me.id);
		JSONObject c = client("list", message);
		put(c.optJSONObject("client"), "col", new JSONArray(Arrays.asList("awardName", "way", "createDate")));
		put(c.optJSONObject("client"), "title", new JSONArray(Arrays.asList("奖品", "方式", "时间")));
		put(c.optJSONObject("client"), "returnList", new JSONArray(list == null ? new ArrayList<JSONObject>() : list));
		return c;
	}

	private static JSONObject client(String type, String message) {
		return obj("client", obj("returnType", type, "message", message, "returnCode", "0", "dialogTitle", message));
	}

	// ---- JSON views ----

	private JSONObject userJson(User u, User viewer) {
		int friends = 0, fans = 0, attentions = 0, joined = 0;
		for (User o : users.values()) {
			boolean out = follows(u.id, o.id), in = follows(o.id, u.id);
			attentions += out ? 1 : 0;
			fans += in ? 1 : 0;
			friends += out && in ? 1 : 0;
		}
		for (Joy j : joys.values()) {
			joined += j.joined.contains(u.id) ? 1 : 0;
		}
		JSONObject o = obj("id", u.id, "name", u.name, "mobile", u.mobile, "realName", u.realName, "sex", u.sex,
				"description", u.description, "birthday", u.birthday, "userPhoto", u.photo, "userBackGround", u.background,
				"auth", u.auth, "joinedJoyCount", joined, "friendsCount", friends, "fnasCount", fans, "attentionCount", attentions,
				"messageCount", unread(u, null).size(), "area", u.areaId == 0 ? obj("id", -1) : areas.get(u.areaId));
		if (viewer != null && viewer != u) {
			put(o, "otherToMeUnRead", unread(viewer, u.id).size());
			if (follows(viewer.id, u.id)) {
				put(o, "friendType", follows(u.id, viewer.id) ? 2 : 1);
			}
		}
		return o;
	}

	private JSONArray usersJson(List<User> list, User viewer) {
		JSONArray a = new JSONArray();
		for (User u : list) {
			a.put(userJson(u, viewer));
		}
		return a;
	}

	private JSONObject entryJson(Entry e) {
		User u = users.get(e.userId);
		return obj("id", e.id, "userId", e.userId, "userName", u.name, "userIcon", u.photo, "type", e.type, "sourceId", e.sourceId,
				"resourceId", e.id, "receiveId", e.receiveId, "name", e.name, "imageUrl", e.image, "createTime", time(e.time),
				"content", e.content, "comments", commentsJson(e.id, 0));
	}

	private JSONArray commentsJson(long entryId, long parentId) {
		JSONArray a = new JSONArray();
		for (Cmt c : comments) {
			if (c.entryId == entryId && c.parentId == parentId) {
				a.put(commentJson(c, true));
			}
		}
		return a;
	}

	private JSONObject commentJson(Cmt c, boolean children) {
		Entry e = entry(c.entryId, 0);
		Cmt parent = comment(c.parentId);
		JSONObject o = obj("id", c.id, "user", userJson(users.get(c.userId), null), "content", c.content, "createTime", time(c.time),
				"resource", obj("id", e.id), "operationLogId", e.id, "resourceName", e.content,
				"parent", parent == null ? null : commentJson(parent, false));
		return children ? put(o, "childrenComments", commentsJson(c.entryId, c.id)) : o;
	}

	private JSONObject joyJson(Joy j, User viewer) {
		JSONObject d = j.data;
		JSONArray awards = new JSONArray();
		JSONArray a = d.optJSONArray("awards");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject w = a.optJSONObject(i);
			awards.put(obj("id", w.optLong("id"), "name", w.optString("name"), "total", w.optInt("total"), "remain",
					j.remain.get(w.optLong("id")), "description", w.optString("description"), "image", image("award" + w.optLong("id") + ".png"),
					"appImage", image("award" + w.optLong("id") + "-app.png"), "createTime", d.optString("createTime"),
					"lotteryScore", w.optString("lotteryScore"), "prizeScore", w.optString("prizeScore")));
		}
		int st = d.optInt("status");
		JSONObject o = obj("id", j.id, "title", d.optString("title"), "link", base + "/Website/page/joy-" + j.id + ".html",
				"homePageImg", d.optBoolean("homePageImg", true) ? image("joy" + j.id + "-home.png") : null, "image", image("joy" + j.id + ".png"),
				"listImg", image("joy" + j.id + "-list.png"), "notes", d.optString("notes"),
				"isConfig", d.has("config") ? 2 : 1, "isShow", 1, "supportCount", j.supportCount,
				"status", obj("id", st, "name", st == 1 ? "未开始" : st == 2 ? "进行中" : "已结束"), "joyAwards", a == null ? null : awards,
				"startTime", d.optString("startTime"), "endTime", d.optString("endTime"), "createTime", d.optString("createTime"));
		for (String k : new String[] {"appJoyRule", "appParticipateIn", "appDeclarativeRule", "appRewardArangement"}) {
			put(o, k, d.optString(k));
		}
		if (viewer != null) {
			put(put(o, "ifJoined", j.joined.contains(viewer.id)), "ifSupport", j.supporters.contains(viewer.id));
		}
		return o;
	}

	/** joyAppConfig: every list is a comma list, entries of the same index belong together. */
	private JSONObject configJson(Joy j) {
		JSONObject c = j.data.optJSONObject("config");
		int type = c.optInt("type");
		String opt = base + "/Website/template/joyModelOpt";
		String order = base + "/Website/template/orderMusic";
		String mm = base + "/Website/webinterface/mm!mmDownLoad";
		JSONObject o = obj("id", j.id, "joyId", j.id, "type", type, "sendSMS", c.optString("sendSMS"), "createTime",
				j.data.optString("createTime"));
		Map<String, String> names = new HashMap<String, String>();
		names.put("signin", "签到");
		names.put("score", "我的积分");
		names.put("awards", "我的奖品");
		List<String> bn = new ArrayList<String>(), bi = new ArrayList<String>();
		for (String b : strings(c.optJSONArray("buttons"))) {
			bn.add(names.get(b));
			bi.add(opt + "!!action=" + b + "&joyId=" + j.id);
		}
		put(put(o, "mySelectName", join(bn)), "mySelectInterface", join(bi));
		if (type == 1 || type == 4) {
			List<String> text = new ArrayList<String>(), number = new ArrayList<String>(), details = new ArrayList<String>();
			JSONArray sms = c.optJSONArray("sms");
			for (int i = 0; sms != null && i < sms.length(); i++) {
				text.add(sms.optJSONObject(i).optString("content"));
				number.add(sms.optJSONObject(i).optString("number"));
				details.add(sms.optJSONObject(i).optString("details"));
			}
			put(put(put(o, "editContents", join(text)), "receivesNumber", join(number)), "smsDetails", join(details));
		}
		if (type == 3) {
			String[] k = {"joyMusicId", "joyMusicName", "joyMusicIntroduce", "joyMusicAuthor", "joyMusicPrice", "joyMusicParams"};
			List<List<String>> v = lists(k.length);
			for (long id : longs(c.optJSONArray("musics"))) {
				JSONObject m = rings.get(id);
				add(v, String.valueOf(id), m.optString("name"), m.optString("introduce"), m.optString("author"), m.optString("price"),
						"musicId=" + id + ";joyId=" + j.id);
			}
			String[] bk = {"boxId", "boxName", "boxMusicName", "boxMusicAuthor", "boxMusicPrice", "joyBoxParams"};
			List<List<String>> bv = lists(bk.length);
			for (long id : longs(c.optJSONArray("boxes"))) {
				JSONObject b = boxes.get(id);
				List<String> songs = new ArrayList<String>(), authors = new ArrayList<String>();
				for (long s : longs(b.optJSONArray("songs"))) {
					songs.add(rings.get(s).optString("name"));
					authors.add(rings.get(s).optString("author"));
				}
				add(bv, String.valueOf(id), b.optString("name"), join(songs).replace(',', ';'), join(authors).replace(',', ';'),
						b.optString("price"), "boxId=" + id + ";joyId=" + j.id);
			}
			putLists(o, k, v);
			putLists(o, bk, bv);
			put(put(put(put(o, "joyMusicInterface", order), "joyBoxInterface", order), "joyMusicType", c.optString("joyMusicType")),
					"joyBoxIntroduce", c.optString("joyBoxIntroduce"));
		}
		if (type == 2 || type == 5) {
			String[] k = {"joyAppId", "joyAppName", "joyAppIntroduce", "joyAppImageUrl", "joyAppAuthor", "joyAppParams"};
			List<List<String>> v = lists(k.length);
			for (long id : longs(c.optJSONArray("apps"))) {
				JSONObject m = apps.get(id);
				add(v, String.valueOf(id), m.optString("name"), m.optString("introduce"), m.optString("iconFileName"),
						m.optString("author"), "appId=" + id + ";joyId=" + j.id);
			}
			putLists(o, k, v);
			put(o, "joyAppInterface", mm);
		}
		if (type == 4 || type == 5) {
			String[] k = {"joyAwardId", "joyAwardName", "joyAwardImageUrl", "joyAwardLotteryScore", "joyAwardPrizeScore",
					"lotteryParams", "prizeParams"};
			List<List<String>> v = lists(k.length);
			JSONArray a = j.data.optJSONArray("awards");
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject w = a.optJSONObject(i);
				String p = "awardId=" + w.optLong("id") + ";joyId=" + j.id + ";";
				add(v, String.valueOf(w.optLong("id")), w.optString("name"), image("award" + w.optLong("id") + "-app.png"),
						w.optString("lotteryScore"), w.optString("prizeScore"), "action=lottery;" + p, "action=exchange;" + p);
			}
			putLists(o, k, v);
			put(put(put(put(o, "joyAwardType", c.optString("awardType")), "awardIsCheck", c.optString("awardIsCheck")),
					"lotteryInterface", opt), "prizeInterface", opt);
		}
		return o;
	}

	private JSONObject messageJson(Msg m, User me) {
		JSONObject o = obj("id", m.id, "message", m.text, "createTime", time(m.time));
		return m.from == 0 ? o : put(put(o, "mySend", m.from == me.id), "sender", userJson(users.get(m.from), me));
	}

	// ---- helpers on the state ----

	private Entry addEntry(long userId, String type, String content, String image, long sourceId, long receiveId, String name) {
		Entry e = new Entry();
		e.id = ++nextId;
		e.userId = userId;
		e.type = type;
		e.content = content;
		e.image = image;
		e.sourceId = sourceId;
		e.receiveId = receiveId;
		e.name = name;
		e.time = new Date();
		entries.add(e);
		return e;
	}

	private Cmt seedComment(Entry e, long parentId, JSONObject j) {
		Cmt c = new Cmt();
		c.id = ++nextId;
		c.entryId = e.id;
		c.parentId = parentId;
		c.userId = j.optLong("user");
		c.content = j.optString("content");
		c.time = time(j.optString("time"));
		c.read = j.optBoolean("read");
		comments.add(c);
		return c;
	}

	private Msg addMessage(long from, long to, String text) {
		Msg m = new Msg();
		m.id = ++nextId;
		m.from = from;
		m.to = to;
		m.text = text;
		m.time = new Date();
		messages.add(m);
		return m;
	}

	private boolean follows(long a, long b) {
		return a != b && follows.contains(a + ">" + b);
	}

	private Entry entry(long id, long resourceId) {
		for (Entry e : entries) {
			if (e.id == id || (id == 0 && e.id == resourceId)) {
				return e;
			}
		}
		return null;
	}

	private Cmt comment(long id) {
		for (Cmt c : comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** Who a comment is for: the author of the comment it replies to, else the owner of the entry. */
	private long addressee(Cmt c) {
		Cmt parent = comment(c.parentId);
		return parent != null ? parent.userId : entry(c.entryId, 0).userId;
	}

	/** The messages between me and other (everyone when other is null) that I haven't deleted, newest first. */
	private List<Msg> visible(User me, Long other) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg m : messages) {
			if ((m.from == me.id || m.to == me.id) && !m.hiddenFor.contains(me.id)
					&& (other == null || m.from == other || m.to == other)) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator<Msg>() {
			public int compare(Msg a, Msg b) {
				int c = b.time.compareTo(a.time);
				return c != 0 ? c : Long.compare(b.id, a.id);
			}
		});
		return list;
	}

	private List<Msg> unread(User me, Long from) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg m : visible(me, from)) {
			if (m.to == me.id && !m.read) {
				list.add(m);
			}
		}
		return list;
	}

	private List<User> recommend(User me, List<String> mobiles, int number) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u != me && !follows(me.id, u.id) && mobiles.contains(u.mobile)) {
				list.add(u);
			}
		}
		for (User u : users.values()) {
			if (u != me && !follows(me.id, u.id) && !list.contains(u)) {
				list.add(u);
			}
		}
		return list.subList(0, Math.max(0, Math.min(number, list.size())));
	}

	private List<User> joined(Joy j) {
		List<User> list = new ArrayList<User>();
		for (long id : j.joined) {
			list.add(users.get(id));
		}
		return list;
	}

	private JSONObject award(Joy joy, long id) {
		JSONArray a = joy == null ? null : joy.data.optJSONArray("awards");
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i).optLong("id") == id) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}

	private List<JSONObject> provinces() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int id : cities.keySet()) {
			list.add(areas.get(id));
		}
		return list;
	}

	private void sortNewestFirst(List<Entry> list) {
		Collections.sort(list, new Comparator<Entry>() {
			public int compare(Entry a, Entry b) {
				int c = b.time.compareTo(a.time);
				return c != 0 ? c : Long.compare(b.id, a.id);
			}
		});
	}

	/** An uploaded picture under a name of its own (the client caches images by the last path segment). */
	private String store(byte[] data) {
		boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		return file("up" + (++uploads) + "-" + Long.toString(System.currentTimeMillis(), 36) + (png ? ".png" : ".jpg"), data);
	}

	private String file(String name, byte[] data) {
		files.put(name, data);
		return base + "/files/" + name;
	}

	private String image(String name) {
		return files.containsKey(name) ? base + "/files/" + name : file(name, png(name));
	}

	// ---- small utilities ----

	static <T> List<T> page(List<T> all, StubServer.Req r) {
		return page(all, (int) r.num("page", 1), (int) r.num("rows", 0));
	}

	/** Page numbers start at 1; no rows means all. */
	static <T> List<T> page(List<T> all, int page, int rows) {
		if (rows <= 0) {
			return all;
		}
		int from = (page - 1) * rows;
		return page < 1 || from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + rows));
	}

	static JSONObject status(String code, String description) {
		return obj("statusInfo", obj("error", code, "errorDescription", description));
	}

	static JSONObject ok() {
		return status("0", "成功");
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static Date time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (ParseException e) {
			return new Date();
		}
	}

	private static List<Long> longs(JSONArray a) {
		List<Long> list = new ArrayList<Long>();
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optLong(i));
		}
		return list;
	}

	private static List<String> strings(JSONArray a) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optString(i));
		}
		return list;
	}

	/** A comma list for the config; commas inside an entry would split it, so they become full-width. */
	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(i == 0 ? "" : ",").append(list.get(i) == null ? "" : list.get(i).replace(',', '，'));
		}
		return sb.toString();
	}

	private static List<List<String>> lists(int n) {
		List<List<String>> v = new ArrayList<List<String>>();
		for (int i = 0; i < n; i++) {
			v.add(new ArrayList<String>());
		}
		return v;
	}

	private static void add(List<List<String>> v, String... values) {
		for (int i = 0; i < values.length; i++) {
			v.get(i).add(values[i]);
		}
	}

	private static void putLists(JSONObject o, String[] keys, List<List<String>> v) {
		for (int i = 0; i < keys.length; i++) {
			put(o, keys[i], join(v.get(i)));
		}
	}

	/** A small solid PNG whose colour comes from its name. */
	static byte[] png(String name) {
		int w = 48, h = 48, rgb = name.hashCode() & 0xffffff;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = y * (1 + w * 3) + 1 + x * 3;
				raw[p] = (byte) (rgb >> 16);
				raw[p + 1] = (byte) (rgb >> 8);
				raw[p + 2] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] z = Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** One second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz). */
	static byte[] mp3() {
		byte[] out = new byte[38 * 417];
		for (int f = 0; f < 38; f++) {
			out[f * 417] = (byte) 0xFF;
			out[f * 417 + 1] = (byte) 0xFB;
			out[f * 417 + 2] = (byte) 0x90;
			out[f * 417 + 3] = (byte) 0x44;
		}
		return out;
	}

	/** Placeholder content for a download: the same bytes for the same name every time. */
	static byte[] bytes(String name, int size) {
		byte[] out = new byte[size];
		Random r = new Random(name.hashCode());
		r.nextBytes(out);
		return out;
	}
}
