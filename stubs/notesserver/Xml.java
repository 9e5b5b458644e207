// Part of the notes server replacement (see NotesServer): XML helpers.
package notesserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Small XML helpers: escaped writing and DOM reading of the flat elements the client exchanges. */
final class Xml {
	private Xml() {}

	static String esc(Object o) {
		String s = String.valueOf(o);
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '&': b.append("&amp;"); break;
				case '"': b.append("&quot;"); break;
				default: if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') b.append(c);
			}
		}
		return b.toString();
	}

	/** Appends {@code <name>value</name>}; nothing when value is null. */
	static StringBuilder el(StringBuilder b, String name, Object value) {
		if (value != null) b.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
		return b;
	}

	/** Appends an element holding the fields of m named in order, in that order (XStream reads only known fields). */
	static void obj(StringBuilder b, String tag, Map<String, String> m, String[] order) {
		b.append('<').append(tag).append('>');
		for (String k : order) el(b, k, m.get(k));
		b.append("</").append(tag).append('>');
	}

	static String result(int code, String msg) {
		return el(el(new StringBuilder("<result>"), "code", code), "msg", msg).append("</result>").toString();
	}

	/** The document element of xml, or null if it is not well-formed. DTDs are refused. */
	static Element parse(String xml) {
		if (xml == null || xml.trim().isEmpty()) return null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/** Child elements of e, those named name (any when null). */
	static List<Element> kids(Element e, String name) {
		List<Element> l = new ArrayList<>();
		if (e == null) return l;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) l.add((Element) n);
		return l;
	}

	static Element kid(Element e, String name) {
		List<Element> l = kids(e, name);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The child elements of e as name -> text, keeping only the names in allowed. */
	static Map<String, String> fields(Element e, String[] allowed) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Element k : kids(e, null))
			for (String a : allowed)
				if (a.equals(k.getNodeName())) m.put(a, k.getTextContent());
		return m;
	}
}
