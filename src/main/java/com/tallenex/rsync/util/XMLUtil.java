/*
 * Converts model objects to and from XML through three XStream instances that are set up once in
 * the static block, each with its own element and attribute aliases and the same type permission
 * list for reading. Serialising goes through toXML, which derives a root element name from the
 * object's simple class name, registers it as an alias on the shared instance and prepends an XML
 * declaration. Parsing hands the text straight to the matching instance and casts the result to
 * the caller's type. The instances are static and shared, and each toXML call adds an alias to one
 * of them.
 */
package com.tallenex.rsync.util;

import android.util.Log;

import com.tallenex.rsync.dto.LoginInfo;
import com.tallenex.rsync.dto.RichNote;
import com.tallenex.rsync.model.Attachment;
import com.tallenex.rsync.model.Category;
import com.tallenex.rsync.model.Note;
import com.tallenex.rsync.model.NoteDetail;
import com.tallenex.rsync.model.NoteRevision;
import com.tallenex.rsync.model.RequestDTO;
import com.tallenex.rsync.model.Resource;
import com.tallenex.rsync.model.Tag;
import com.tallenex.rsync.model.User;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 将相应的对象转为XML文件的工具类
 * 
 *
 */
@SuppressWarnings("boxing")
public class XMLUtil {
	private static final String TAG = "XMLUtil";
	private static final String XMLHEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private static final XStream syncXstream;
	private static final XStream buildXstream;

	private static final XStream resXstream;

	static {
		syncXstream = new XStream(new DomDriver());
		// In NO_REFERENCES mode a repeated object is written out in full each time instead of as a
		// reference, and an object graph with a cycle fails to serialise.
		syncXstream.setMode(XStream.NO_REFERENCES);
		applyTypePermissions(syncXstream);
		syncXstream.alias("loginInfo", LoginInfo.class);
		syncXstream.alias("user", User.class);
		syncXstream.alias("richNote", RichNote.class);
		syncXstream.alias("category", Category.class);
		syncXstream.alias("note", Note.class);
		syncXstream.alias("detail", NoteDetail.class);
		syncXstream.alias("tag", Tag.class);
		syncXstream.alias("attachment", Attachment.class);
		syncXstream.alias("resource", Resource.class);
		syncXstream.alias("requestDTO", RequestDTO.class);
		// "note" is aliased to both Note and NoteRevision; writing either class uses "note", but
		// when reading, the later alias wins, so "note" elements become NoteRevision.
		syncXstream.alias("note", NoteRevision.class);
		syncXstream.aliasAttribute(NoteRevision.class, "noteId", "id");
		syncXstream.aliasAttribute(NoteRevision.class, "maxRevision", "rev");

		// This instance keeps XStream's default reference mode, unlike the sync instance, and
		// gives NoteRevision the short attribute names id, note, detail, tag, res and att.
		buildXstream = new XStream(new DomDriver());
		applyTypePermissions(buildXstream);
		buildXstream.alias("noteRevision", NoteRevision.class);
		buildXstream.aliasAttribute(NoteRevision.class, "noteId", "id");
		buildXstream.aliasAttribute(NoteRevision.class, "noteRevision", "note");
		buildXstream.aliasAttribute(NoteRevision.class, "detailRevision",
				"detail");
		buildXstream.aliasAttribute(NoteRevision.class, "tagRevision", "tag");
		buildXstream.aliasAttribute(NoteRevision.class, "resRevision", "res");
		buildXstream.aliasAttribute(NoteRevision.class, "attRevision", "att");

		// The resource instance maps Category and Note ids and revisions to short attributes, and
		// like the sync instance it reads "note" as NoteRevision because that alias comes last.
		resXstream = new XStream(new DomDriver());
		applyTypePermissions(resXstream);
		resXstream.alias("category", Category.class);
		resXstream.aliasAttribute(Category.class, "catId", "cid");
		resXstream.aliasAttribute(Category.class, "revision", "rev");
		resXstream.alias("note", Note.class);
		resXstream.aliasAttribute(Note.class, "noteId", "nid");
		resXstream.aliasAttribute(Note.class, "revision", "rev");
		resXstream.alias("note", NoteRevision.class);
		resXstream.aliasAttribute(NoteRevision.class, "noteId", "id");
		resXstream.aliasAttribute(NoteRevision.class, "maxRevision", "rev");
	}

	private static void applyTypePermissions(XStream xstream) {
		// NONE clears all permissions, so it must come first. After it, only nulls, primitives,
		// arrays, the listed types and classes under com.tallenex.rsync can be read, with
		// subpackages included by **. Any other class raises ForbiddenClassException.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class, BigDecimal.class,
				BigInteger.class });
		xstream.allowTypeHierarchy(Date.class);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypesByWildcard(new String[] { "com.tallenex.rsync.**" });
	}

	public static <T> T fromSyncXML(String xml, Class<T> type) {
		// The type argument only sets the generic return type; a document that parses to another
		// class fails with ClassCastException where the caller assigns the result.
		return (T) syncXstream.fromXML(xml);
	}

	public static String toSyncXML(Object t) {
		return toXML(syncXstream, t);
	}

	public static String buildNoteRevisionXML(Object t) {
		return toXML(buildXstream, t);
	}

	private static <T> String toXML(XStream xstream, T t) {
		String nodeName = parseNodeName(t);
		// t must be non-null; the alias is added to the shared instance on every call, so a
		// LoginInfo becomes a "loginInfo" root element even without a matching alias in the static
		// block.
		xstream.alias(nodeName, t.getClass());
		return XMLHEAD + xstream.toXML(t);
	}

	// 将类名转换成xml的节点名的方法
	private static String parseNodeName(Object o) {
		String sClassName = o.getClass().getName();
		// Drops the package name: com.tallenex.rsync.model.NoteRevision becomes "NoteRevision",
		// then "noteRevision" once its first letter is lowercased.
		sClassName = sClassName.substring(sClassName.lastIndexOf(".") + 1);

		char firstChar = sClassName.charAt(0);
		sClassName = Character.toLowerCase(firstChar)
				+ sClassName.substring(1);
		return sClassName;
	}

	/**
	 * 将XML数据解析为JavaBean对象
	 * 
	 * @param type
	 *            模型对象类型
	 * @param xml
	 *            模型对应的XML数据
	 * @return 模型beans
	 */
	public static <T> T fromResXML(String xml, Class<T> type) {
		// Null or empty input is logged and returns null instead of being passed to the parser.
		if (StringUtils.isEmpty(xml)) {
			Log.e(TAG, "传的xml为空");
			return null;
		}

		return (T) resXstream.fromXML(xml);
	}
}
