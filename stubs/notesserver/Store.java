// Part of the notes server replacement (see NotesServer): its saved state.
package notesserver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/** The notes server's state: accounts with their synced data, sessions, feedback and outbox; saved to state.bin. */
final class Store implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final SecureRandom RND = new SecureRandom();

	/** One account: its profile (info, element name to text) and its synced objects, each a map of field name to text. */
	static final class Acct implements Serializable {
		private static final long serialVersionUID = 1L;
		final Map<String, String> info = new LinkedHashMap<>();
		int rev; // revision counter: every accepted change takes the next value
		final Map<Long, Map<String, String>> cats = new LinkedHashMap<>(), notes = new LinkedHashMap<>(),
				details = new LinkedHashMap<>(), atts = new LinkedHashMap<>();
		final Map<String, Map<String, String>> res = new LinkedHashMap<>(); // key noteId/name
		final Map<Long, Integer> noteRev = new HashMap<>(); // note id -> revision of its last change

		int uid() { return Integer.parseInt(info.get("userId")); }
	}

	final Map<Integer, Acct> users = new TreeMap<>();
	final Map<String, Integer> sessions = new HashMap<>(); // skey -> user id; never expire
	final List<Map<String, String>> feedback = new ArrayList<>(), outbox = new ArrayList<>();
	int nextUser = 1;
	long nextCat = 900001;

	static Store load(Path dir) throws IOException {
		Path f = dir.resolve("state.bin");
		if (!Files.exists(f)) return new Store();
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(f))) {
			return (Store) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	void save(Path dir) throws IOException {
		Path tmp = dir.resolve("state.bin.tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(tmp))) {
			out.writeObject(this);
		}
		Files.move(tmp, dir.resolve("state.bin"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** The account whose login or email equals name, ignoring case. */
	Acct byLogin(String name) {
		if (name == null) return null;
		for (Acct a : users.values())
			if (name.trim().equalsIgnoreCase(a.info.get("login")) || name.trim().equalsIgnoreCase(a.info.get("userEmail")))
				return a;
		return null;
	}

	Acct bySkey(String skey) {
		Integer uid = skey == null ? null : sessions.get(skey);
		return uid == null ? null : users.get(uid);
	}

	/** Lowercase hex MD5 of the UTF-8 bytes, as the client's MD5Util. */
	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RND.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte x : bytes) s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	static String randomPassword() {
		String abc = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 8; i++) s.append(abc.charAt(RND.nextInt(abc.length())));
		return s.toString();
	}

	/** XStream's date format (its DateConverter default), used for every date the sync host exchanges. */
	static SimpleDateFormat xsFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	static String now() { return xsFormat().format(new Date()); }

	/** An XStream date rewritten as the app's local "yyyy-MM-dd HH:mm:ss"; other text unchanged. */
	static String localDate(String xs) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(xsFormat().parse(xs));
		} catch (Exception e) {
			return xs;
		}
	}
}
