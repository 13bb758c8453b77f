/*
 * Stand-in for the app's server (a test/demo replacement, not the product's server).
 * One JDK HttpServer on 127.0.0.1 answering what the app asks of its server and of the outside services it
 * talks to: the web interface (webinterface.properties), the lookup servlet, the carrier sign-in page, the
 * microblog providers, the template interfaces of a joy's config, downloads and images, the download
 * statistics, and http/impl/Tester's manual checks. Its state lives in StubState, seeded from stubs/data.json.
 *
 * Start it alone: java -cp <classes>:<org.json> com.belradex.camp.stubs.StubServer [port]
 * (default port 8080; the data file is stubs/data.json from the working directory, or -Dstubs.data=FILE).
 */
package com.belradex.camp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

	public static final String HOST = "127.0.0.1";
	/** Where the sign-in stand-in sends the browser on success; MainActivity waits for this address. */
	static final String SUCCESS_URL = "http://www.points.example/success.jsp?x=1";
	private static final List<String> BLOGS = Arrays.asList("sina", "tencent", "163");

	/** A request: its query and form parameters (multipart text parts as they came, as a server reads them) and files. */
	static final class Req {
		final String method, path;
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		final Map<String, String> fileNames = new LinkedHashMap<String, String>();
		String range;

		Req(String method, String path) {
			this.method = method;
			this.path = path;
		}

		String get(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		String get(String name, String def) {
			return get(name) == null ? def : get(name);
		}

		List<String> all(String name) {
			return params.containsKey(name) ? params.get(name) : new ArrayList<String>();
		}

		long num(String name, long def) {
			try {
				return Long.parseLong(get(name).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		byte[] file(String name) {
			return files.get(name);
		}

		void add(String name, String value) {
			if (!params.containsKey(name)) {
				params.put(name, new ArrayList<String>());
			}
			params.get(name).add(value);
		}
	}

	/** A reply, built while holding the state and sent after. */
	private static final class Reply {
		int code = 200;
		String type;
		byte[] body;
		/** Milliseconds to wait after the first half of the body (a slow network), 0 for none. */
		int hold;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private final HttpServer http;
	private final String base;
	private final File dataFile = new File(System.getProperty("stubs.data", "stubs/data.json"));
	private StubState state;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		base = "http://" + HOST + ":" + http.getAddress().getPort();
		reset();
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		}));
		http.start();
	}

	/** Starts the stand-in on 127.0.0.1:port (0 picks a free port). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in for the app's server on " + s.base + " (data " + s.dataFile.getPath() + ")");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Drops every change and reloads the seed from the data file. */
	public synchronized void reset() throws IOException {
		if (!dataFile.isFile()) {
			throw new IOException("no data file " + dataFile.getAbsolutePath() + " (run from the project root or set -Dstubs.data)");
		}
		try {
			state = new StubState(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)), base);
		} catch (JSONException e) {
			throw new IOException("bad data file " + dataFile, e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = parse(ex);
			synchronized (this) {
				reply = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = text(500, "error: " + e);
		}
		try {
			for (Map.Entry<String, String> h : reply.headers.entrySet()) {
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			if (reply.type != null) {
				ex.getResponseHeaders().set("Content-Type", reply.type);
			}
			ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0) {
				OutputStream out = ex.getResponseBody();
				if (reply.hold > 0) {
					out.write(reply.body, 0, reply.body.length / 2);
					out.flush();
					try {
						Thread.sleep(reply.hold);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					out.write(reply.body, reply.body.length / 2, reply.body.length - reply.body.length / 2);
				} else {
					out.write(reply.body);
				}
				out.close();
			}
		} finally {
			ex.close();
		}
	}

	private Reply route(Req r) throws Exception {
		String p = r.path;
		if (p.equals("/Website/webinterface/login!loginAndroid")) {
			Long id = state.tickets.remove(r.get("ticket", ""));
			if (id == null) {
				return text(403, "unknown or used sign-in ticket");
			}
			StubState.User u = state.users.get(id);
			return redirect(SUCCESS_URL + "&userId=" + u.id + "&randomSessionKey=" + state.newSession(u));
		} else if (p.startsWith("/Website/webinterface/")) {
			JSONObject o = state.call(p.substring("/Website/webinterface/".length()).replace('!', '.'), r);
			return o == null ? text(404, "no such interface " + p) : json(o);
		} else if (p.equals("/Website/lookup")) {
			String name = r.get("name", "");
			String value = name.equals("interface.service.host") ? HOST
					: name.equals("interface.service.port") ? String.valueOf(port())
					: name.equals("camp.user.forget.password") ? base + "/Website/page/forgetPassword.html"
					: name.equals("camp.user.register") ? base + "/Website/page/register.html"
					: name.equals("mmDownLoadUrl") ? base + "/Website/webinterface/mm!mmDownLoad" : null;
			return json(value == null ? new JSONObject() : StubState.obj("value", value));
		} else if (p.equals("/api/SSO/dologin")) {
			return signIn(r);
		} else if (p.startsWith("/Website/page/")) {
			return page(r, p.substring("/Website/page/".length()));
		} else if (p.equals("/Website/template/joyModelOpt")) {
			return json(state.joyModelOpt(r));
		} else if (p.equals("/Website/template/orderMusic")) {
			return json(state.orderByMobile(r));
		} else if (p.startsWith("/files/")) {
			String name = p.substring("/files/".length());
			byte[] data = state.files.get(name);
			Reply f = data == null ? text(404, "no such file " + name) : file(name, data, r.range);
			if (f.code == 200) { // ?hold=ms: the whole file comes slowly, its first half at once
				f.hold = (int) r.num("hold", 0);
			}
			return f;
		} else if (p.equals("/ScoreAddTask/management/mMAppClientData!saveMMotherData")
				|| p.equals("/Website/management/downLoad!saveDownLoadLog")) {
			JSONObject item = new JSONObject();
			for (String k : r.params.keySet()) {
				StubState.put(item, k, r.get(k));
			}
			state.record(p.startsWith("/ScoreAddTask") ? "mmStatistics" : "downloadStatistics", item);
			return json(StubState.ok());
		} else if (p.startsWith("/blog/")) {
			return blog(r, p.substring("/blog/".length()));
		} else if (p.equals("/test/audio.mp3")) {
			return file("audio.mp3", StubState.mp3(), r.range);
		} else if (p.equals("/test/get.jsp") || p.equals("/test/param.jsp") || p.equals("/test/upload.jsp")) {
			StringBuilder sb = new StringBuilder(r.method + " " + p + "\n");
			for (String k : r.params.keySet()) {
				for (String v : r.all(k)) {
					sb.append(k).append('=').append(v).append('\n');
				}
			}
			for (String k : r.files.keySet()) {
				sb.append("file ").append(k).append(" (").append(r.fileNames.get(k)).append("): ").append(r.files.get(k).length)
						.append(" bytes\n");
			}
			return text(200, sb.toString());
		} else if (p.equals("/test/login-fail.jsp")) {
			return html("登录失败", "登录失败：" + escape(r.get("failedReason", "")));
		} else if (p.equals("/stub/ping")) {
			return text(200, "camp-stub");
		} else if (p.equals("/stub/reset")) {
			reset();
			return text(200, "reset");
		} else if (p.equals("/stub/records")) {
			Object o = r.get("kind") == null ? new JSONObject(state.records) : state.records.get(r.get("kind"));
			return new Reply(200, "application/json; charset=utf-8",
					(o == null ? "[]" : o.toString()).getBytes(StandardCharsets.UTF_8));
		}
		return text(404, "not found " + p);
	}

	/** The carrier's sign-in form: a known phone and password go on to loginSuccessURL with a one-time ticket. */
	private Reply signIn(Req r) {
		if (!r.method.equals("POST")) {
			return html("登录", "<form method=\"post\" action=\"/api/SSO/dologin\">phone: <input name=\"phone\"><br>"
					+ "password: <input name=\"password\" type=\"password\"><br>"
					+ "<input type=\"hidden\" name=\"loginSuccessURL\" value=\"" + base + "/Website/webinterface/login!loginAndroid\">"
					+ "<input type=\"hidden\" name=\"loginFailedURL\" value=\"" + base + "/test/login-fail.jsp\">"
					+ "<input type=\"submit\"></form>");
		}
		String success = r.get("loginSuccessURL"), failed = r.get("loginFailedURL");
		if (success == null || failed == null) {
			return text(400, "loginSuccessURL and loginFailedURL are required");
		}
		StubState.User u = state.byMobile(r.get("phone", "").trim());
		if (u == null || !u.password.equals(r.get("password"))) {
			return redirect(failed + (failed.contains("?") ? "&" : "?") + "failedReason="
					+ (u == null ? "unknownPhone" : "wrongPassword"));
		}
		String ticket = state.token();
		state.tickets.put(ticket, u.id);
		return redirect(success + (success.contains("?") ? "&" : "?") + "ticket=" + ticket);
	}

	private Reply page(Req r, String name) {
		if (name.equals("forgetPassword.html")) {
			return html("找回密码", "请用注册手机号发送短信 MM 到 10658000，新密码将以短信发送给您。");
		} else if (name.equals("register.html")) {
			return html("注册", "<form method=\"post\" action=\"register\">手机号: <input name=\"phone\"><br>"
					+ "密码: <input name=\"password\" type=\"password\"><br>昵称: <input name=\"name\"><br>"
					+ "<input type=\"submit\" value=\"注册\"></form>");
		} else if (name.equals("register")) {
			StubState.User u = state.register(r.get("phone"), r.get("password"), r.get("name"));
			return u == null ? html("注册", "注册失败：手机号无效或已注册。") : html("注册", "注册成功，请用手机号 " + u.mobile + " 登录。");
		}
		Matcher m = Pattern.compile("joy-(\\d+)\\.html").matcher(name);
		JSONObject joy = m.matches() ? state.joyData(Long.parseLong(m.group(1))) : null;
		if (joy == null) {
			return text(404, "no such page " + name);
		}
		return html(joy.optString("title"), "<h3>" + escape(joy.optString("title")) + "</h3><p>" + escape(joy.optString("notes"))
				+ "</p><p>" + escape(joy.optString("appJoyRule")) + "</p>");
	}

	/** The microblog stand-ins: authorize pages and the status updates MicroBlogSender posts (replies in GBK, as it reads them). */
	private Reply blog(Req r, String path) {
		String provider = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
		String rest = path.substring(provider.length());
		if (!BLOGS.contains(provider)) {
			return text(404, "no such provider " + provider);
		}
		if (rest.equals("/oauth2/authorize")) {
			String redirect = r.get("redirect_uri");
			if (redirect == null || r.get("client_id") == null || !"token".equals(r.get("response_type"))) {
				return text(400, "client_id, response_type=token and redirect_uri are required");
			}
			String token = state.token(), openid = state.token().substring(0, 16);
			state.blogTokens.put(token, provider + ":" + openid);
			return redirect(redirect + "#access_token=" + token + "&expires_in=86400&openid=" + openid);
		}
		String owner = state.blogTokens.get(r.get("access_token", ""));
		boolean known = owner != null && owner.startsWith(provider + ":");
		String openid = known ? owner.substring(provider.length() + 1) : null;
		JSONObject o;
		if (provider.equals("tencent") && rest.equals("/api/t/add")) {
			String text = r.get("content", "");
			if (!known || !openid.equals(r.get("openid"))) {
				o = StubState.obj("ret", 3, "errcode", 36, "msg", "access token invalid");
			} else if (text.trim().length() == 0) {
				o = StubState.obj("ret", 1, "errcode", 4, "msg", "content is empty");
			} else {
				o = StubState.obj("ret", 0, "errcode", 0, "msg", "ok", "data", StubState.obj("id", post(provider, openid, text)));
			}
		} else if ((provider.equals("sina") && rest.equals("/2/statuses/update.json"))
				|| (provider.equals("163") && rest.equals("/statuses/update.json"))) {
			String text = r.get("status", "");
			if (!known) {
				o = StubState.obj("error", "invalid_access_token", "error_code", provider.equals("sina") ? 21332 : 401, "request", rest);
			} else if (text.trim().length() == 0) {
				o = StubState.obj("error", "content is null", "error_code", 20008, "request", rest);
			} else {
				o = StubState.obj("id", post(provider, openid, text), "text", text, "created_at", StubState.time(new java.util.Date()),
						"user", StubState.obj("id", openid, "screen_name", provider + "_" + openid.substring(0, 6)));
			}
		} else {
			return text(404, "not found /blog/" + path);
		}
		return new Reply(200, "application/json; charset=GBK", o.toString().getBytes(Charset.forName("GBK")));
	}

	private int post(String provider, String openid, String text) {
		state.record("blogPosts", StubState.obj("provider", provider, "openid", openid, "text", text));
		return state.records.get("blogPosts").length();
	}

	// ---- requests ----

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
		r.range = ex.getRequestHeaders().getFirst("Range");
		form(r, ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.toLowerCase().startsWith("multipart/form-data") && m.find()) {
			multipart(r, body, m.group(1));
		} else if (body.length > 0) {
			form(r, new String(body, StandardCharsets.ISO_8859_1));
		}
		return r;
	}

	private static void form(Req r, String query) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.add(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (file.find()) {
					r.files.put(name.group(1), content);
					r.fileNames.put(name.group(1), file.group(1));
				} else {
					r.add(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---- replies ----

	private static Reply json(JSONObject o) {
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(int code, String s) {
		return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String title, String body) {
		return new Reply(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static Reply redirect(String location) {
		Reply r = new Reply(302, null, new byte[0]);
		r.headers.put("Location", location);
		return r;
	}

	/** A file with its length and name; a Range of bytes=from-[to] is answered with 206 and that part. */
	private static Reply file(String name, byte[] data, String range) throws IOException {
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream";
		Reply r = new Reply(200, type, data);
		r.headers.put("Accept-Ranges", "bytes");
		r.headers.put("Content-Disposition", (type.startsWith("image/") ? "inline" : "attachment") + "; filename=\""
				+ URLEncoder.encode(name, "UTF-8") + "\"");
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
		if (m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
			long from = m.group(1).length() > 0 ? Long.parseLong(m.group(1)) : Math.max(0, data.length - Long.parseLong(m.group(2)));
			long to = m.group(1).length() > 0 && m.group(2).length() > 0 ? Math.min(Long.parseLong(m.group(2)), data.length - 1)
					: data.length - 1;
			if (from >= data.length || from > to) {
				r.code = 416;
				r.body = new byte[0];
				r.headers.put("Content-Range", "bytes */" + data.length);
			} else {
				r.code = 206;
				r.body = Arrays.copyOfRange(data, (int) from, (int) to + 1);
				r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			}
		}
		return r;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
