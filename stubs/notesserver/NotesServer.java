/*
 * Replacement of the app's notes server for local runs and tests (not the original server): one HTTP server
 * on a loopback address that answers the hosts the app names (notes-api.example, api.example, we.notes.example,
 * photos.example, notes.example, downloads.example; a hosts file maps them to that address, the build's
 * notes.ip) with the calls the app makes (see shared spec server-db.md section 2). It keeps accounts, sessions,
 * notes and files in memory and under a data folder. Depends on the JDK only:
 *   java -cp <classes> notesserver.NotesServer [port, default 80] [datadir, default a new temp dir]
 *       [address, default the loopback address]
 * It also takes the crash-report mail for smtp.mail.example on port 25 (Smtp, kept under <datadir>/mail).
 * It prints "READY <port>" once it listens.
 */
package notesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.Element;

public final class NotesServer {
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private static final long TOKEN_TTL_MS = 10 * 60 * 1000;

	final Path dir;
	final Store st;
	private final Sync sync;
	private final Map<String, String[]> tokens = new HashMap<>(); // prelogin index -> {token, expiry}

	NotesServer(Path dir) throws IOException {
		this.dir = dir;
		Files.createDirectories(dir);
		st = Store.load(dir);
		sync = new Sync(this);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		Path dir = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("notesserver");
		NotesServer s = new NotesServer(dir);
		InetAddress address = args.length > 2 ? InetAddress.getByName(args[2]) : InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(address, port), 64);
		http.createContext("/", s::handle);
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.start();
		Smtp.start(address, 25, dir.resolve("mail"));
		System.out.println("READY " + http.getAddress().getPort());
		System.out.flush();
	}

	/** A file part of a multipart request. */
	record Part(String filename, byte[] data) {}

	/** One request: host without port, path with repeated slashes collapsed, query and form fields, file parts. */
	static final class Req {
		final HttpExchange ex;
		final String host, path;
		final Map<String, String> p = new HashMap<>();
		final Map<String, Part> files = new HashMap<>();

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
			path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			// Clients put raw values in queries (an email may hold '+'), so only %xx is decoded there.
			fill(ex.getRequestURI().getRawQuery(), false);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.toLowerCase().startsWith("multipart/form-data")) multipart(body, type);
			else if (body.length > 0) fill(new String(body, StandardCharsets.ISO_8859_1), true);
		}

		private void fill(String q, boolean form) {
			if (q == null) return;
			for (String kv : q.split("&")) {
				if (kv.isEmpty()) continue;
				int i = kv.indexOf('=');
				p.put(dec(i < 0 ? kv : kv.substring(0, i), form), i < 0 ? "" : dec(kv.substring(i + 1), form));
			}
		}

		private static String dec(String s, boolean form) {
			try {
				return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		/** Parts of a multipart/form-data body: text parts go to p, parts with a filename to files. */
		private void multipart(byte[] body, String type) {
			Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (!bm.find()) return;
			byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
			while (pos >= 0) {
				int start = pos + delim.length - 2;
				if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
				int hend = indexOf(body, crlf2, start);
				int next = hend < 0 ? -1 : indexOf(body, delim, hend + 4);
				if (next < 0) break;
				String headers = new String(body, start, hend - start, StandardCharsets.UTF_8);
				Matcher n = Pattern.compile("(?i)[;:]\\s*name=\"([^\"]*)\"").matcher(headers);
				Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
				byte[] data = Arrays.copyOfRange(body, hend + 4, next);
				if (n.find()) {
					if (f.find()) files.put(n.group(1), new Part(f.group(1), data));
					else p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
				}
				pos = next + 2;
			}
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++)
					if (a[i + j] != b[j]) continue outer;
				return i;
			}
			return -1;
		}
	}

	// ---- replies

	static void send(Req r, int status, String type, byte[] body) throws IOException {
		if (type != null) r.ex.getResponseHeaders().set("Content-Type", type);
		r.ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		r.ex.getResponseBody().write(body);
		r.ex.close();
	}

	/** An XML reply (the declaration, then body), HTTP 200. */
	static void xml(Req r, String body) throws IOException {
		xml(r, 200, body);
	}

	static void xml(Req r, int status, String body) throws IOException {
		send(r, status, "text/xml; charset=UTF-8", (XML_HEAD + body).getBytes(StandardCharsets.UTF_8));
	}

	static void notFound(Req r) throws IOException {
		send(r, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	static void text(Req r, String s) throws IOException {
		send(r, 200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static void action(Req r, int code, String msg) throws IOException {
		xml(r, "<actionInfo><version>1.0</version>" + Xml.result(code, msg) + "</actionInfo>");
	}

	/** The file's bytes, or 404. */
	static void file(Req r, Path f) throws IOException {
		if (f == null || !Files.isRegularFile(f)) notFound(r);
		else {
			String t = Files.probeContentType(f);
			send(r, 200, t == null ? "application/octet-stream" : t, Files.readAllBytes(f));
		}
	}

	/** f, or else its sibling named as commons-httpclient 3.1 uploads names (US-ASCII: other characters become '?'). */
	static Path uploaded(Path f) {
		return Files.exists(f) ? f : f.resolveSibling(f.getFileName().toString().replaceAll("[^\\x00-\\x7f]", "?"));
	}

	/** A single path segment usable as a file name. */
	static boolean safeName(String s) {
		return s != null && !s.isEmpty() && !s.equals(".") && !s.equals("..") && s.indexOf('/') < 0
				&& s.indexOf('\\') < 0 && s.indexOf('\0') < 0;
	}

	void save() throws IOException { st.save(dir); }

	// ---- dispatch

	private void handle(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			route(r);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
				// reply already started
			}
			ex.close();
		}
	}

	private void route(Req r) throws IOException {
		String path = r.path;
		switch (r.host) {
			case "notes-api.example":
				if (path.startsWith("/api/")) { account(r, path.substring(5)); return; }
				break;
			case "api.example":
				if (path.startsWith("/notes-api/")) {
					String rel = path.substring(11);
					if (rel.equals("prelogin.xml") || rel.equals("login.xml")) account(r, rel); // HttpUtil.login
					else sync.handle(r, rel);
					return;
				}
				break;
			case "we.notes.example":
				if (path.equals("/notes-api/version.xml")) { version(r); return; }
				// else the photo paths below
			case "photos.example":
				if (path.startsWith("/static/photo/") && safeName(path.substring(14))) {
					file(r, dir.resolve("avatars").resolve(path.substring(14)));
					return;
				}
				break;
			case "notes.example": // note thumbnails: /static/note/<uid>/<noteId>/<resource name>
				Matcher m = Pattern.compile("/static/note/(\\d+)/(\\d+)/([^/]+)").matcher(path);
				if (m.matches() && safeName(m.group(3))) {
					file(r, uploaded(dir.resolve("files").resolve(m.group(1)).resolve("res").resolve(m.group(2)).resolve(m.group(3))));
					return;
				}
				break;
			case "downloads.example": // files put under <datadir>/download
				Path f = dir.resolve("download").resolve(path.replaceFirst("^/download/", "")).normalize();
				if (path.startsWith("/download/") && f.startsWith(dir.resolve("download"))) { file(r, f); return; }
				break;
			default:
		}
		notFound(r);
	}

	/** The release the app checks for: <datadir>/version.xml as stored there, else version 1 (the shipped one). */
	private void version(Req r) throws IOException {
		Path f = dir.resolve("version.xml");
		if (Files.isRegularFile(f)) send(r, 200, "text/xml; charset=UTF-8", Files.readAllBytes(f));
		else xml(r, "<versionInfo><versionCode>1</versionCode><url>http://downloads.example/download/android/telririo.apk</url>"
				+ "<description>微笔记 1.0</description></versionInfo>");
	}

	// ---- account host http://notes-api.example/api/

	private void account(Req r, String rel) throws IOException {
		synchronized (st) {
			switch (rel) {
				case "prelogin.xml": prelogin(r); return;
				case "login.xml": login(r); return;
				case "checkuser.xml": text(r, st.byLogin(r.p.get("usr")) == null ? "true" : "false"); return;
				case "app/register.xml": register(r); return;
				case "feedback.xml": feedback(r); return;
				case "password/forget.xml": forget(r); return;
				case "sync/user/upload.xml": profile(r); return;
				case "sync/avatar/upload.xml": avatar(r); return;
				default:
			}
			Matcher m = Pattern.compile("attachment/(-?\\d+)/list\\.xml").matcher(rel);
			if (m.matches()) sync.attachmentList(r, Long.parseLong(m.group(1)));
			else action(r, 0, "unsupported call");
		}
	}

	private void prelogin(Req r) throws IOException {
		long now = System.currentTimeMillis();
		for (Iterator<String[]> it = tokens.values().iterator(); it.hasNext();)
			if (Long.parseLong(it.next()[1]) < now) it.remove();
		String index = r.p.get("index");
		String token = Store.randomHex(16);
		if (index != null && !index.isEmpty()) tokens.put(index, new String[] {token, String.valueOf(now + TOKEN_TTL_MS)});
		text(r, token);
	}

	/** pwd must be MD5(token + "-" + P), P being the stored MD5 of the password; the token is used once. */
	private void login(Req r) throws IOException {
		String[] t = r.p.get("index") == null ? null : tokens.remove(r.p.get("index"));
		Store.Acct a = st.byLogin(r.p.get("usr"));
		String pwd = r.p.get("pwd");
		if (t == null || a == null || pwd == null || !pwd.equalsIgnoreCase(Store.md5(t[0] + "-" + a.info.get("password")))) {
			xml(r, "<loginInfo><version>1.0</version>" + Xml.result(0, t == null ? "登录已过期，请重试" : "用户名或密码错误")
					+ "</loginInfo>");
			return;
		}
		String skey = Store.randomHex(16);
		st.sessions.put(skey, a.uid());
		save();
		StringBuilder b = new StringBuilder("<loginInfo><version>1.0</version>").append(Xml.result(1, "ok"));
		Xml.el(b, "uid", a.uid());
		Xml.el(b, "skey", skey);
		Xml.el(b, "sex", a.info.get("sex"));
		Xml.el(b, "shareCount", 0);
		Xml.obj(b, "user", a.info, new String[] {"userId", "login", "password", "userEmail", "nickName", "introduction",
				"picture", "type", "defaultCategoryId"});
		xml(r, b.append("</loginInfo>").toString());
	}

	private void register(Req r) throws IOException {
		String usr = r.p.get("usr"), pwd = r.p.get("pwd");
		if (usr == null || usr.trim().isEmpty() || pwd == null || pwd.isEmpty() || st.byLogin(usr) != null) {
			xml(r, "<registerInfo><version>1.0</version>" + Xml.result(0, "该账号已被使用") + "</registerInfo>");
			return;
		}
		usr = usr.trim();
		Store.Acct a = new Store.Acct();
		int uid = st.nextUser++;
		long cat = st.nextCat++;
		a.info.put("userId", String.valueOf(uid));
		a.info.put("login", usr);
		a.info.put("password", pwd);
		a.info.put("userEmail", usr);
		a.info.put("nickName", usr.contains("@") ? usr.substring(0, usr.indexOf('@')) : usr);
		a.info.put("introduction", "");
		a.info.put("picture", "default");
		a.info.put("type", "0");
		a.info.put("sex", "0");
		a.info.put("defaultCategoryId", String.valueOf(cat));
		String now = Store.now();
		Map<String, String> c = new LinkedHashMap<>();
		c.put("catId", String.valueOf(cat));
		c.put("name", "默认分类"); // clearDefaultCategory keeps only the default category of this name
		c.put("description", "");
		c.put("createTime", now);
		c.put("updateTime", now);
		c.put("userId", String.valueOf(uid));
		c.put("parentId", "0");
		c.put("privacy", "0");
		c.put("deleted", "0");
		c.put("revision", String.valueOf(++a.rev));
		a.cats.put(cat, c);
		st.users.put(uid, a);
		save();
		xml(r, "<registerInfo><version>1.0</version>" + Xml.result(1, "ok") + "</registerInfo>");
	}

	private void feedback(Req r) throws IOException {
		Map<String, String> f = new LinkedHashMap<>();
		for (String k : new String[] {"content", "email", "tel"}) f.put(k, String.valueOf(r.p.getOrDefault(k, "")));
		f.put("time", Store.now());
		st.feedback.add(f);
		writeText("feedback", st.feedback.size(), f.toString());
		save();
		action(r, 1, "ok");
	}

	/** Sets a new random password and puts the mail that tells it into the outbox. */
	private void forget(Req r) throws IOException {
		String email = r.p.get("email");
		Store.Acct a = st.byLogin(email);
		if (a == null) {
			action(r, 0, "该邮箱未注册");
			return;
		}
		String pw = Store.randomPassword();
		a.info.put("password", Store.md5(pw));
		Map<String, String> mail = new LinkedHashMap<>();
		mail.put("to", a.info.get("userEmail"));
		mail.put("subject", "微笔记密码重置");
		mail.put("body", "您好，" + a.info.get("login") + "：您的新密码是 " + pw);
		mail.put("time", Store.now());
		st.outbox.add(mail);
		writeText("outbox", st.outbox.size(), "To: " + mail.get("to") + "\nSubject: " + mail.get("subject") + "\nDate: "
				+ mail.get("time") + "\nPassword: " + pw + "\n\n" + mail.get("body") + "\n");
		save();
		action(r, 1, "新密码已发送到您的邮箱");
	}

	private void writeText(String sub, int n, String text) throws IOException {
		Path d = Files.createDirectories(dir.resolve(sub));
		Files.write(d.resolve(n + ".txt"), text.getBytes(StandardCharsets.UTF_8));
	}

	/** userDTO upload: only nickName, introduction and sex are taken. */
	private void profile(Req r) throws IOException {
		Store.Acct a = st.bySkey(r.p.get("skey"));
		Element root = Xml.parse(r.p.get("xml"));
		if (a == null || root == null) {
			action(r, 0, a == null ? "请重新登录" : "数据格式错误");
			return;
		}
		Element user = Xml.kid(root, "user");
		for (String k : new String[] {"nickName", "introduction"}) {
			Element e = Xml.kid(user, k);
			if (e != null) a.info.put(k, e.getTextContent());
		}
		Element sex = Xml.kid(root, "sex");
		if (sex != null && sex.getTextContent().trim().matches("[012]")) a.info.put("sex", sex.getTextContent().trim());
		save();
		action(r, 1, "ok");
	}

	/** Avatar upload; the client counts only HTTP 200 as success, so failures get 400. */
	private void avatar(Req r) throws IOException {
		Store.Acct a = st.bySkey(r.p.get("skey"));
		Part f = r.files.get("avatar");
		if (a == null || f == null || f.data().length == 0) {
			xml(r, 400, "<actionInfo>" + Xml.result(0, "上传失败") + "</actionInfo>");
			return;
		}
		Path d = Files.createDirectories(dir.resolve("avatars"));
		Files.write(d.resolve(a.uid() + ".jpg"), f.data());
		a.info.put("picture", "/" + a.uid() + ".jpg");
		save();
		action(r, 1, "ok");
	}
}
