// Part of the notes server replacement (see NotesServer): the sync host.
package notesserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import notesserver.NotesServer.Part;
import notesserver.NotesServer.Req;
import notesserver.Store.Acct;
import org.w3c.dom.Element;

/**
 * The sync host http://api.example/notes-api/ (the app's rsync/Rsync.java and rsync/util/HttpUtil.java).
 * Bodies are XStream XML: element names are the field names of the app's rsync model classes, so only
 * those fields are ever written back.
 */
final class Sync {
	static final String BASE = "http://api.example/notes-api/";
	static final String[] NOTE = {"noteId", "title", "description", "type", "source", "sourceProgram", "size",
			"serverPath", "url", "hasVoice", "hasPicture", "hasEncrypt", "hasAttachment", "privacy", "deleted", "syncTime",
			"viewCount", "likeCount", "commentCount", "collectCount", "shareCount", "tagCount", "attachmentCount",
			"createGpsX", "createGpsY", "createTime", "updateTime", "createType", "sourceUrl", "userId", "categoryId",
			"revision"}; // content and thumbnail are left out on purpose; updateTime is not last (Rsync.timePattern)
	static final String[] DETAIL = {"noteId", "content", "createTime", "updateTime", "revision"};
	static final String[] CATEGORY = {"catId", "name", "description", "createTime", "updateTime", "userId", "parentId",
			"privacy", "deleted", "revision"};
	static final String[] ATTACHMENT = {"attachmentId", "noteId", "createTime", "serverPath", "clientPath", "name", "size",
			"deleted", "updateTime", "revision"};
	static final String[] RESOURCE = {"noteId", "name", "serverPath", "clientPath", "size", "createTime", "revision"};

	private final NotesServer srv;

	Sync(NotesServer srv) { this.srv = srv; }

	void handle(Req r, String rel) throws IOException {
		try {
			route(r, rel);
		} catch (RuntimeException e) { // the reply each caller survives: see request() and the <list> uploads
			e.printStackTrace();
			if (rel.equals("rsync/request.xml")) empty(r);
			else if (rel.endsWith("upload.xml") && !rel.startsWith("rsync/resource") && !rel.startsWith("rsync/attachment"))
				NotesServer.xml(r, "<list/>");
			else NotesServer.xml(r, "<richNote>" + Xml.result(0, "服务器错误") + "</richNote>");
		}
	}

	private void route(Req r, String rel) throws IOException {
		Matcher m;
		if (rel.equals("rsync/request.xml")) request(r);
		else if ((m = match("rsync/note/(-?\\d+)/request\\.xml", rel)) != null) richNote(r, Long.parseLong(m.group(1)));
		else if (rel.equals("rsync/category/upload.xml")) uploadCategories(r);
		else if (rel.equals("rsync/note/upload.xml")) uploadNotes(r);
		else if ((m = match("rsync/(resource|attachment)/(-?\\d+)/upload\\.xml", rel)) != null)
			uploadFile(r, m.group(1).equals("resource") ? "res" : "att", Long.parseLong(m.group(2)));
		else if ((m = match("rsync/attachment/(-?\\d+)/download\\.xml", rel)) != null)
			downloadAttachment(r, Long.parseLong(m.group(1)));
		else if ((m = match("rsync/resource/(\\d+)/(-?\\d+)/([^/]+)", rel)) != null && NotesServer.safeName(m.group(3)))
			NotesServer.file(r, NotesServer.uploaded(files(Integer.parseInt(m.group(1)), "res", Long.parseLong(m.group(2)))
					.resolve(m.group(3))));
		else NotesServer.action(r, 0, "unsupported call");
	}

	/** An empty XML reply: what request() and the failures it survives answer with. */
	private static void empty(Req r) throws IOException {
		NotesServer.send(r, 200, "text/xml; charset=UTF-8", new byte[0]);
	}

	private static Matcher match(String re, String s) {
		Matcher m = Pattern.compile(re).matcher(s);
		return m.matches() ? m : null;
	}

	private Path files(int uid, String kind, long noteId) {
		return srv.dir.resolve("files").resolve(String.valueOf(uid)).resolve(kind).resolve(String.valueOf(noteId));
	}

	private static Long num(String s) {
		try {
			return s == null ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Fills missing times: the client drops notes or attachments whose updateTime is null. */
	private static void stamp(Map<String, String> m, boolean update) {
		String now = Store.now();
		if (m.get("createTime") == null || m.get("createTime").trim().isEmpty()) m.put("createTime", now);
		if (update && (m.get("updateTime") == null || m.get("updateTime").trim().isEmpty())) m.put("updateTime", now);
	}

	/**
	 * B1 GET rsync/request.xml?skey&rev=N: categories and note revisions newer than N. An unknown session gets an
	 * empty body: anything else that is not a requestDTO makes the client retry with the same skey, forever.
	 */
	private void request(Req r) throws IOException {
		StringBuilder b = new StringBuilder("<requestDTO><cateList>");
		synchronized (srv.st) {
			Acct a = srv.st.bySkey(r.p.get("skey"));
			Long n = num(r.p.get("rev"));
			if (a == null) {
				empty(r);
				return;
			}
			long since = n == null ? 0 : n;
			for (Map<String, String> c : a.cats.values())
				if (num(c.get("revision")) != null && num(c.get("revision")) > since) Xml.obj(b, "category", c, CATEGORY);
			b.append("</cateList><nrList>");
			for (Map.Entry<Long, Integer> e : a.noteRev.entrySet())
				if (e.getValue() > since && a.notes.containsKey(e.getKey()))
					b.append("<note id=\"").append(e.getKey()).append("\" rev=\"").append(e.getValue()).append("\"/>");
		}
		NotesServer.xml(r, b.append("</nrList></requestDTO>").toString());
	}

	/** B2 POST rsync/note/<id>/request.xml: the whole note; detail, resources and attachments unless deleted. */
	private void richNote(Req r, long nid) throws IOException {
		StringBuilder b = new StringBuilder("<richNote>");
		synchronized (srv.st) {
			Acct a = srv.st.bySkey(r.p.get("skey"));
			Map<String, String> note = a == null ? null : a.notes.get(nid);
			if (note == null) {
				NotesServer.xml(r, "<richNote>" + Xml.result(0, a == null ? "请重新登录" : "笔记不存在") + "</richNote>");
				return;
			}
			Xml.obj(b, "note", note, NOTE);
			if (!"1".equals(note.get("deleted"))) {
				if (a.details.containsKey(nid)) Xml.obj(b, "detail", a.details.get(nid), DETAIL);
				list(b, "resList", "resource", a.res.values(), nid, RESOURCE);
				list(b, "attList", "attachment", a.atts.values(), nid, ATTACHMENT);
			}
		}
		NotesServer.xml(r, b.append(Xml.result(1, "ok")).append("</richNote>").toString());
	}

	private static void list(StringBuilder b, String tag, String item, Iterable<Map<String, String>> all, long nid,
			String[] order) {
		int start = b.length();
		for (Map<String, String> m : all)
			if (String.valueOf(nid).equals(m.get("noteId"))) Xml.obj(b, item, m, order);
		if (b.length() > start) b.insert(start, "<" + tag + ">").append("</" + tag + ">");
	}

	/** B3: upserts the posted categories; replies each one's new revision. */
	private void uploadCategories(Req r) throws IOException {
		StringBuilder b = new StringBuilder("<list>");
		synchronized (srv.st) {
			Acct a = srv.st.bySkey(r.p.get("skey"));
			Element root = Xml.parse(r.p.get("xml"));
			if (a != null && root != null) {
				for (Element e : Xml.kids(root, "category")) {
					Map<String, String> c = Xml.fields(e, CATEGORY);
					Long id = num(c.get("catId"));
					if (id == null) continue;
					c.put("catId", String.valueOf(id));
					c.put("userId", a.info.get("userId"));
					stamp(c, true);
					c.put("revision", String.valueOf(++a.rev));
					a.cats.put(id, c);
					b.append("<category cid=\"").append(id).append("\" rev=\"").append(a.rev).append("\"/>");
				}
				srv.save();
			}
		}
		NotesServer.xml(r, b.append("</list>").toString());
	}

	/**
	 * B4: each posted richNote may hold a note, a detail, attachments or resources (of any notes). Every part is
	 * stored; each note touched gets one new revision, set on its touched parts and replied as note id/rev.
	 */
	private void uploadNotes(Req r) throws IOException {
		StringBuilder b = new StringBuilder("<list>");
		synchronized (srv.st) {
			Acct a = srv.st.bySkey(r.p.get("skey"));
			Element root = Xml.parse(r.p.get("xml"));
			if (a != null && root != null) {
				Map<Long, List<Map<String, String>>> touched = new LinkedHashMap<>();
				for (Element rn : Xml.kids(root, "richNote")) {
					Element n = Xml.kid(rn, "note"), d = Xml.kid(rn, "detail");
					if (n != null) {
						Map<String, String> m = Xml.fields(n, NOTE);
						Long nid = num(m.get("noteId"));
						if (nid != null) {
							m.put("noteId", String.valueOf(nid));
							m.put("userId", a.info.get("userId")); // guest notes arrive with user 0
							stamp(m, true);
							a.notes.put(nid, put(touched, nid, m));
						}
					}
					if (d != null) {
						Map<String, String> m = Xml.fields(d, DETAIL);
						Long nid = num(m.get("noteId"));
						if (nid != null) {
							String c = m.get("content");
							m.put("noteId", String.valueOf(nid));
							m.put("content", Base64.getEncoder().encodeToString(
									Base64.getMimeDecoder().decode(c == null ? "" : c.trim())));
							stamp(m, true);
							a.details.put(nid, put(touched, nid, m));
						}
					}
					for (Element e : Xml.kids(Xml.kid(rn, "attList"), "attachment")) {
						Map<String, String> m = Xml.fields(e, ATTACHMENT);
						Long aid = num(m.get("attachmentId")), nid = num(m.get("noteId"));
						if (aid == null || nid == null || !NotesServer.safeName(m.get("name"))) continue;
						m.put("attachmentId", String.valueOf(aid));
						m.put("noteId", String.valueOf(nid));
						m.put("serverPath", BASE + "rsync/attachment/" + aid + "/download.xml");
						stamp(m, true);
						a.atts.put(aid, put(touched, nid, m));
					}
					for (Element e : Xml.kids(Xml.kid(rn, "resList"), "resource")) {
						Map<String, String> m = Xml.fields(e, RESOURCE);
						Long nid = num(m.get("noteId"));
						String name = m.get("name");
						if (nid == null || !NotesServer.safeName(name)) continue;
						m.put("noteId", String.valueOf(nid));
						// The client saves the download under the URL's last segment: keep it equal to name.
						m.put("serverPath", BASE + "rsync/resource/" + a.uid() + "/" + nid + "/"
								+ URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
						stamp(m, false);
						a.res.put(nid + "/" + name, put(touched, nid, m));
					}
				}
				for (Map.Entry<Long, List<Map<String, String>>> t : touched.entrySet()) {
					int rev = ++a.rev;
					for (Map<String, String> m : t.getValue()) m.put("revision", String.valueOf(rev));
					a.noteRev.put(t.getKey(), rev);
					b.append("<note id=\"").append(t.getKey()).append("\" rev=\"").append(rev).append("\"/>");
				}
				srv.save();
			}
		}
		NotesServer.xml(r, b.append("</list>").toString());
	}

	private static Map<String, String> put(Map<Long, List<Map<String, String>>> touched, long nid, Map<String, String> m) {
		touched.computeIfAbsent(nid, k -> new ArrayList<>()).add(m);
		return m;
	}

	/** B5/B6: multipart skey + file, stored under (user, kind, note id, file name). Only HTTP 200 counts as success. */
	private void uploadFile(Req r, String kind, long nid) throws IOException {
		Acct a;
		synchronized (srv.st) {
			a = srv.st.bySkey(r.p.get("skey"));
		}
		Part f = r.files.get("file");
		if (a == null || f == null || !NotesServer.safeName(f.filename())) {
			NotesServer.xml(r, a == null ? 403 : 400,
					"<actionInfo>" + Xml.result(0, a == null ? "请重新登录" : "没有文件") + "</actionInfo>");
			return;
		}
		Path d = Files.createDirectories(files(a.uid(), kind, nid));
		Files.write(d.resolve(f.filename()), f.data());
		NotesServer.action(r, 1, "ok");
	}

	/** B7: the attachment's file; 404 when unknown or not uploaded. */
	private void downloadAttachment(Req r, long aid) throws IOException {
		Path f = null;
		synchronized (srv.st) {
			Acct a = srv.st.bySkey(r.p.get("skey"));
			Map<String, String> m = a == null ? null : a.atts.get(aid);
			if (m != null) {
				f = NotesServer.uploaded(files(a.uid(), "att", num(m.get("noteId"))).resolve(m.get("name")));
			}
		}
		NotesServer.file(r, f);
	}

	/** C: GET /api/attachment/<noteId>/list.xml?skey (data/AttachmentOnlineList; dates as the app's local format). */
	void attachmentList(Req r, long nid) throws IOException {
		Acct a = srv.st.bySkey(r.p.get("skey"));
		if (a == null) {
			NotesServer.xml(r, "<attachmentList><version>1.0</version>" + Xml.result(0, "请重新登录") + "</attachmentList>");
			return;
		}
		StringBuilder b = new StringBuilder("<attachmentList><version>1.0</version>").append(Xml.result(1, "ok"));
		b.append("<attList>");
		for (Map<String, String> m : a.atts.values())
			if (String.valueOf(nid).equals(m.get("noteId"))) {
				Map<String, String> c = new LinkedHashMap<>(m);
				c.put("createTime", Store.localDate(m.get("createTime")));
				Xml.obj(b, "attachment", c, new String[] {"attachmentId", "noteId", "createTime", "serverPath", "clientPath",
						"name", "size", "deleted"});
			}
		NotesServer.xml(r, b.append("</attList></attachmentList>").toString());
	}
}
