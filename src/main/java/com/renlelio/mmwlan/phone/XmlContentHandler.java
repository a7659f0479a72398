package com.renlelio.mmwlan.phone;

import com.renlelio.mmwlan.vo.StringHolder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the records of a result document: one StringHolder per "result" element, holding the
 * texts of its first five child elements by position (first child in first, and so on). Missing
 * children leave their places null; children past the fifth are ignored.
 */
public class XmlContentHandler extends DefaultHandler {
	/**
	 * Filled as each result element closes; getResults hands out this same list, not a copy.
	 */
	private ArrayList<StringHolder> results = new ArrayList<StringHolder>();
	private StringHolder current = null;
	// depth of the open elements below the current result element
	private int depth = 0;
	private int childIndex = 0;
	private StringBuilder text = new StringBuilder();

	public ArrayList getResults() {
		return results;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Outside a record only a "result" start opens one; a "result" nested inside a record
		// counts as an ordinary child.
		if (current == null) {
			if ("result".equals(name(localName, qName))) {
				current = new StringHolder();
				depth = 0;
				childIndex = 0;
			}
			return;
		}
		depth++;
		// Text restarts only at a direct child, so text of deeper elements is appended to that
		// child's text.
		if (depth == 1) {
			text.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (current != null && depth >= 1) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (current == null) {
			return;
		}
		// Depth 0 here means the result element itself is closing.
		if (depth == 0) {
			results.add(current);
			current = null;
			return;
		}
		if (depth == 1) {
			// childIndex keeps counting past the fifth child; setField ignores those places.
			setField(childIndex++, text.toString());
		}
		depth--;
	}

	private void setField(int index, String value) {
		switch (index) {
		case 0:
			current.setFirst(value);
			break;
		case 1:
			current.setSecond(value);
			break;
		case 2:
			current.setThird(value);
			break;
		case 3:
			current.setFourth(value);
			break;
		case 4:
			current.setFifth(value);
			break;
		default:
			break;
		}
	}

	private static String name(String localName, String qName) {
		// localName is empty when the parser is not namespace aware, so the qualified name is
		// used.
		return (localName != null && localName.length() > 0) ? localName : qName;
	}
}
