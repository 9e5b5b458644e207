/*
 * Static helpers shared across the app: dates as stored text, ids and attachment paths, file
 * copying, plain editor text from HTML note bodies, size-limited bitmap decoding, and small checks
 * and conversions. The methods keep no state; only the public formatter instances are shared
 * objects.
 */
package com.tallenex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tallenex.data.Note;
import com.tallenex.rsync.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	private static final String TAG = "Utils";
	private static final String DB_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The methods here do not use these shared instances; they make a fresh SimpleDateFormat per
	 * call, since one instance is not safe across threads.
	 */
	public static final SimpleDateFormat DB_DATE_FORMATTER = new SimpleDateFormat(DB_DATE_PATTERN);
	public static final SimpleDateFormat NYR_FULL_DATE_FORMATTER = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	public static final SimpleDateFormat NYR_SFM_DATE_FORMATTER = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	public static final SimpleDateFormat ANDROID_DATE_FORMATTER_WEEK = new SimpleDateFormat("yyyy年MM月dd日 EEEE");

	/** "yyyy-MM-dd HH:mm:ss", or "" for null. */
	public static String formatter(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(DB_DATE_PATTERN).format(date);
	}

	/**
	 * Reads formatter's text (trailing text such as ".0 CST" is ignored) or Date.toString(). null,
	 * "" and unreadable text give null.
	 */
	public static Date parseDate(String str) {
		if (isEmpty(str)) {
			return null;
		}
		try {
			// A leading digit marks the stored pattern. Anything else is read as Date.toString()
			// output, in Locale.US, so English day and month names parse on any device.
			if (Character.isDigit(str.charAt(0))) {
				return new SimpleDateFormat(DB_DATE_PATTERN).parse(str);
			}
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String safeString(String str) {
		return str == null ? "" : str;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String valueOf(boolean b) {
		return String.valueOf(b);
	}

	/** The current time in ms with the last three digits of the user id appended. */
	public static long generateID(int userId) {
		// At 5,000 ms with user id 123456 the id is 5,000,000 + 456 = 5,000,456; two calls for the
		// same user in the same millisecond give the same id.
		return System.currentTimeMillis() * 1000 + userId % 1000;
	}

	/** A new file path in the note's attachment folder, which is created. */
	public static String generateAttachmentPath(long noteId, String ext) {
		File dir = new File(Setting.ATTACHMENT_DIR_PATH + noteId);
		dir.mkdirs();
		long name = System.currentTimeMillis();
		// Counts up from the current ms until a free name is found, so a taken 1234.jpg gives
		// 1235.jpg; the file itself is not created here.
		while (new File(dir, name + "." + ext).exists()) {
			name++;
		}
		return dir.getPath() + "/" + name + "." + ext;
	}

	public static String generatePath(int uid, String sep) {
		// uid 12345 with "/" gives "345/12345".
		return (uid % 1000) + sep + uid;
	}

	/** Returns the number of bytes copied, 0 on failure. */
	public static int copyFile(String from, String to) {
		int length = 0;
		try {
			File target = new File(to);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int count = 0;
			// read returns -1 at the end of the stream, which stops the loop; an empty source and
			// a failed copy both return 0.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				length += count;
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			length = 0;
		}
		return length;
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/** Removes HTML tags. */
	public static String filterHtml(String str) {
		// Removes everything from a < up to the next >; a < with no later > stays.
		return str == null ? "" : str.replaceAll("<[^>]*>", "");
	}

	/** Turns the common HTML entities back into characters. */
	public static String replaceHtml(String str) {
		if (str == null) {
			return "";
		}
		// &amp; is decoded last, so "&amp;lt;" becomes the text "&lt;" and not "<".
		return str.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}

	/** The note body as editor text: line breaks for br and p, other tags removed. */
	public static String safeContent(Note note) {
		// note itself must not be null; only its content is checked.
		if (note.content == null) {
			return "";
		}
		// Breaks become newlines before tags are stripped, and entities are decoded after, so an
		// encoded "&lt;b&gt;" stays as the text "<b>". Matching ignores case: <BR>, <br/> and <br
		// /> all count.
		return replaceHtml(filterHtml(note.content.replaceAll("(?i)<br\\s*/?>|</p>", "\n")));
	}

	public static boolean checkMail(String mail) {
		// checkMail and emailFormat both return StringUtil.isValidEmail's answer, so they agree
		// for every input.
		return StringUtil.isValidEmail(mail);
	}

	public static boolean emailFormat(String mail) {
		return StringUtil.isValidEmail(mail);
	}

	/** The decoded file, or null when it is missing or unreadable. */
	public static Bitmap loadImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Decodes the file subsampled so that its longer side is at most 800 pixels. */
	public static Bitmap decodeFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// For 3000x2000 the step doubles to 4 (3000/4 = 750), giving about 750x500. A missing file
		// leaves the size at -1, so the loop never runs and the second decode returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 800) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Whether WeChat is installed. */
	public static boolean checkwx(Context context) {
		try {
			// Only whether the package lookup succeeds matters; NameNotFoundException means it is
			// absent.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int Dp2Px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
