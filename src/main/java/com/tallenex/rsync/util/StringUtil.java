/*
 * Static helpers for text: URL encoding, email format checks, lenient number parsing with a
 * fallback value, UTF-8 conversion between strings and bytes, truncation with a trailing ellipsis,
 * HTML escaping and tag stripping, and mapping an email address to a webmail address. No method
 * keeps state between calls; the two precompiled patterns are the only shared fields, and nothing
 * writes to them. Most methods check for null or empty input first and return an empty string,
 * zero, an empty list or false instead of throwing.
 */
package com.tallenex.rsync.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/***
 * 字符串操作类
 * 
 * 
 */
public class StringUtil {
	/**
	 * Used with matches(), so a whole token must be digits; there is no sign, so "-3" or "+3" is
	 * skipped rather than parsed.
	 */
	private static final Pattern numPattern = Pattern.compile("\\d+");
	private static final Pattern emailPattern = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	/***
	 * 字符串URLEncoder编码
	 * 
	 * @param sen
	 * @return
	 */
	public static String encode(String sen) {
		String result = "";
		try {
			// Form encoding turns spaces into "+", so "a b&c" becomes "a+b%26c"; if the charset
			// lookup throws, the empty initial value is returned.
			result = URLEncoder.encode(sen, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/***
	 * 是否为合法的邮箱格式
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(String email) {
		// Null or "" is rejected before trimming; a whitespace-only address trims to "" and then
		// fails the pattern.
		if (StringUtils.isEmpty(email)) {
			return false;
		}

		email = email.trim();
		Matcher mt = emailPattern.matcher(email);
		return mt.matches();
	}

	public static int floatToInt(float num) {
		// The cast truncates toward zero, so 2.9f gives 2 and -2.9f gives -2; NaN gives 0 and
		// out-of-range values clamp to the int limits.
		return (int) num;
	}

	public static int doubleToInt(double num) {
		return (int) num;
	}

	/***
	 * 根据分隔符将字符串分割成int类型的列表
	 * 
	 * @param ids
	 * @param separator
	 * @return
	 */
	public static List<Integer> splitToIntList(String ids, String separator) {
		List<Integer> list = null;
		if (StringUtils.isEmpty(ids)) {
			// The empty list from Collections is immutable, while non-empty input gets a mutable
			// ArrayList.
			list = Collections.emptyList();
		} else {
			// The separator is a regular expression, so "|" or "." must be escaped; "1, 2,,x,3"
			// split on "," yields [1, 2, 3] because blank and non-digit pieces are dropped.
			String[] split = ids.split(separator);
			list = new ArrayList<Integer>(split.length);

			for (String tmp : split) {
				tmp = tmp.trim();
				if (tmp.length() != 0 && numPattern.matcher(tmp).matches()) {
					// A digit string beyond int range, such as "99999999999", makes parseInt throw
					// NumberFormatException out of this method.
					list.add(Integer.parseInt(tmp));
				}
			}
		}

		return list;
	}

	/***
	 * 获得字符串的UTF-8字节长度
	 * 
	 * @param str
	 * @return
	 */
	public static int length(String str) {
		if (StringUtils.isEmpty(str)) {
			return 0;
		}

		try {
			// Counts encoded bytes, not characters: "a中" gives 1 + 3 = 4.
			return str.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			return str.length();
		}
	}

	public static int parseInteger(String str) {
		return parseInteger(str, 0);
	}

	/**
	 * Input is trimmed first, so " 42 " gives 42, while "1.5", "abc" or a value beyond int range
	 * leave defaultValue.
	 */
	public static int parseInteger(String str, int defaultValue) {
		int result = defaultValue;
		if (!StringUtils.isEmpty(str)) {
			str = str.trim();
			try {
				result = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	public static long parseLong(String str) {
		return parseLong(str, 0);
	}

	/**
	 * Same trimming and fallback rule as parseInteger, but over the long range.
	 */
	public static long parseLong(String str, long defaultValue) {
		long result = defaultValue;
		if (!StringUtils.isEmpty(str)) {
			str = str.trim();
			try {
				result = Long.parseLong(str);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * bytes转String
	 * 
	 * @param bytes
	 * @return
	 */
	public static String bytes2String(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return "";
		}

		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			return new String(bytes);
		}
	}

	/***
	 * String转bytes
	 * 
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] String2bytes(String str) {
		if (StringUtils.isEmpty(str)) {
			return new byte[0];
		}

		byte[] bytes = new byte[0];
		try {
			bytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		return bytes;
	}

	public static String parseString(byte[] bytes) {
		return parseString(bytes, "UTF-8");
	}

	/**
	 * Any exception, including a null array or an unknown encoding name, results in "".
	 */
	public static String parseString(byte[] bytes, String encoding) {
		String result = "";
		try {
			result = new String(bytes, encoding);
		} catch (Exception ex) {
		}
		return result;
	}

	public static String subString(String str, int length) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}

		int strLength = str.length();
		// Keeps the first min(length, str.length()) characters, without trimming or an ellipsis,
		// unlike cutStr.
		return str.substring(0, strLength > length ? length : strLength);
	}

	/***
	 * 截断字符串，按默认长度截断
	 * 
	 * @param str
	 * @return
	 */
	public static String cutStr(String str) {
		return cutStr(str, 50);
	}

	/***
	 * 截断字符串 例如：你好…
	 * 
	 * @param str
	 * @param length
	 * @return
	 */
	public static String cutStr(String str, int length) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		// Trimming happens before measuring, so "  abcdef " with length 3 gives "abc…", and a
		// string of exactly length characters gets no ellipsis.
		str = str.trim();
		int strLength = str.length();

		return strLength > length ? str.substring(0, length) + "…" : str
				.substring(0, strLength);
	}

	/***
	 * 特殊类型截断 ...
	 * 
	 * @param str
	 * @return
	 */
	public static String cutDescription(String str) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}

		// Same rule as cutStr with a fixed limit of 100 characters.
		int length = 100;
		str = str.trim();
		int strLength = str.length();

		return strLength > length ? str.substring(0, length) + "…" : str
				.substring(0, strLength);
	}

	public static String handleDescription(String str) {
		// Adds the ellipsis to any non-empty string, whatever its length.
		return str.length() > 0 ? str + "…" : str;

	}

	/***
	 * 截断名字
	 * 
	 * @param str
	 * @return
	 */
	public static String cutName(String str) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}

		// Eight-character limit: "abcdefghij" gives "abcdefgh…".
		int length = 8;
		str = str.trim();
		int strLength = str.length();

		return strLength > length ? str.substring(0, length) + "…" : str
				.substring(0, strLength);
	}

	/***
	 * 截断分类
	 * 
	 * @param categoryName
	 * @return
	 */
	public static String cutCategoryName(String categoryName) {
		return cutStr(categoryName, 10);
	}

	/***
	 * 格式化字符串，去掉单引号，将\n、\r替换为<br>
	 * 
	 * @param desc
	 * @return
	 */
	public static String formatString(String desc) {
		// The order matters: "\r\n" becomes "<br><br>", and the last step runs after newlines are
		// converted, so "</p>\n<p>" becomes "</p><br><p>" and then a single "<br>".
		return desc.replaceAll("'", "").replaceAll("\n", "<br>")
				.replaceAll("\r", "<br>").replaceAll("</p><br><p>", "<br>");
	}

	/***
	 * 根据标签去除对应的样式，传进来text的字符串，去除标签
	 * 
	 * @param text
	 * @return
	 */
	public static String replaceHighlightTag(String text) {
		// The non-greedy pattern removes each tag on its own, so "<em>a</em> b" gives "a b"; "."
		// does not match newlines, so a tag broken across lines is left.
		return text == null ? "" : text.replaceAll("<.*?>", "");
	}

	/**
	 * 转义HTML特殊字符，并将换行转换为<br/>
	 * 
	 * @param content
	 * @return
	 */
	public static String transfer(String content) {
		// Passing true turns line breaks into "<br/>" as well as escaping markup characters.
		return replaceHtml(content, true);
	}

	private static String replaceHtml(String content, boolean isNewLine) {
		if (StringUtils.isEmpty(content)) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < content.length(); i++) {
			char ch = content.charAt(i);
			switch (ch) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39");
				break;
			case '\r':
				if (!isNewLine) {
					sb.append(ch);
					break;
				}

				// A "\r" followed by "\n" is emitted as one "<br/>" and i++ skips the "\n":
				// "a\r\nb" gives "a<br/>b", and a "\r" followed by any other character is kept as
				// is.
				if (i < content.length() - 1) {
					char next = content.charAt(i + 1);
					if (next == '\n') {
						i++;
						sb.append("<br/>");
					} else {
						sb.append(ch);
					}
				}
				break;
			case '\n':
				if (!isNewLine) {
					sb.append(ch);
					break;
				}
				// A lone "\n" also becomes "<br/>", so "\r\n" and "\n" give the same output.
				sb.append("<br/>");
				break;
			default:
				sb.append(ch);
			}
		}

		return sb.toString();
	}

	public static String replaceTextIngore(String sourceText, String toReplace,
			String preStr, String postStr) {
		if (toReplace == null || "".equals(toReplace.trim()))
			return sourceText;// nothing to replace
		// The quoted text is matched literally and (?i) ignores case: source "Java and java",
		// toReplace "JAVA", pre "<b>", post "</b>" gives "<b>Java</b> and java".
		String regex = "(?i)" + Pattern.quote(toReplace);
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(sourceText);
		String g = "";
		if (m.find()) {
			g = m.group(0);
			String s2 = preStr + g + postStr;
			sourceText = sourceText.replace(g, s2);// wrap every occurrence
			// of the first match's text.
		}
		return sourceText;
	}

	/***
	 * 正则处理HTML中转义的符号还原
	 * @param sen
	 * @return
	 */
	public static String processResult(String sen) {
		// &amp; is decoded after the entities above, so "&amp;lt;" ends as "&lt;" rather than
		// being removed. Runs of single quotes collapse to one and each quote is then doubled, so
		// "a'''b" gives "a''b". sen must not be null.
		return sen.replaceAll("&lt;", "").replaceAll("&gt;", "")
				.replaceAll("<[bB][Rr] ?/?>", "\n").replaceAll("&nbsp;", "")
				.replaceAll("&ldquo;", "\"").replaceAll("&rdquo;", "\"")
				.replaceAll("&quot;", "\"").replaceAll("&mdash;", "-")
				.replaceAll("&hellip;", "...").replaceAll("&#183;", "·")
				.replaceAll("&#039;", "'").replaceAll("&#8207;", "")
				.replaceAll("&hellip;", "...").replaceAll("‘", "'")
				.replaceAll("’", "'").replaceAll("&amp;", "&")
				.replaceAll("'+", "'").replaceAll("'", "''").replaceAll("  +", " ").trim().trim();
	}

	/**
	 * email must be non-null and contain "@"; otherwise indexOf returns -1 and the substring call
	 * throws.
	 */
	public static String toEmailbox(String email) {
		String newemail = email
				.substring(email.indexOf("@"), email.length());

		String text = "http://mail."+newemail;
		String url = "";
		// The checks run in order, and the first substring found anywhere in the address chooses
		// the fixed webmail address.
		if (email.contains("gmail.com")) {
			url = "http://www.gmail.com";
		} else if (email.contains("hotmail.com")) {
			url = "http://www.hotmail.com";
		} else if (email.contains("outlook.com")) {
			url = "http://www.outlook.com";
		} else if (email.contains("msn.com")) {
			url = "http://www.msn.com";
		} else if (email.contains("sina.com")) {
			url = "http://mail.sina.com";
		} else if (email.contains("qq.com")) {
			url = "http://mail.qq.com";
		} else if (email.contains("163.com") || email.contains("126.com")
				|| email.contains("yeah.net")) {
			url = "http://email.163.com";
		} else if (email.contains("yahoo")) {
			url = "http://mail.cn.yahoo.com/";
		} else if (email.contains("sohu.com")) {
			url = "http://mail.sohu.com";
		} else if (email.contains("10086.cn")) {
			url = "http://mail.10086.cn/";
		} else if (email.contains("189.cn")) {
			url = "http://webmail17.189.cn/webmail/";
		} else if (email.contains("tom.com")) {
			url = "http://mail.tom.com/";
		} else if (email.contains("sogou.com")) {
			url = "http://mail.sogou.com/";
		} else if (email.contains("eyou.com")) {
			url = "http://www.eyou.com/";
		} else if (email.contains("21cn.com")) {
			url = "http://mail.21cn.com/";
		} else if (email.contains("188.com")) {
			url = "http://www.188.com/";
		} else if (email.contains("foxmail.com")) {
			url = "http://www.foxmail.com/";
		} else if (email.contains("263.net")) {
			url = "http://www.263.net/";
		} else if (email.contains("notesapp.example")) {
			url = "http://mail.notesapp.example";
		} else {
			// The +1 drops the "@", so the fallback joins the scheme, "mail." and the domain part.
			String newemailadd = email
					.substring(email.indexOf("@") + 1, email.length());
			url = "http://mail."+newemailadd;
		}

		return url;
	}

}
