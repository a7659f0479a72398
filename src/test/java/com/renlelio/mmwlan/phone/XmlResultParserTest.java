/*
 * Tests XmlResultParser: each result element yields one StringHolder that holds its child values
 * in order, and a failed parse returns the parser's previous list, or null when there is none.
 */
package com.renlelio.mmwlan.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.renlelio.mmwlan.vo.StringHolder;

import java.util.ArrayList;

import org.junit.Test;

public class XmlResultParserTest {

	@Test
	public void parseReturnsOneRecordPerResult() {
		ArrayList records = new XmlResultParser().parse("<response><result><code>0</code><cert>abc</cert></result>"
				+ "<result><code>1</code><cert>def</cert><a>3</a><b>4</b><c>5</c><d>6</d></result></response>");
		assertEquals(2, records.size());
		StringHolder first = (StringHolder) records.get(0);
		StringHolder second = (StringHolder) records.get(1);
		assertEquals("0", first.getFirst());
		assertEquals("abc", first.getSecond());
		// A missing third child leaves getThird null.
		assertNull(first.getThird());
		assertEquals("def", second.getSecond());
		// The fifth value is <c>, which follows code, cert, a and b.
		assertEquals("5", second.getFifth());
	}

	@Test
	public void brokenDocumentKeepsEarlierResult() {
		XmlResultParser parser = new XmlResultParser();
		ArrayList earlier = parser.parse("<response><result><code>0</code></result></response>");
		// The truncated document fails to parse, and the same parser returns the earlier list
		// object itself.
		assertSame(earlier, parser.parse("<response><result><code>1</code>"));
		// A new parser with no earlier result returns null for text that is not XML.
		assertNull(new XmlResultParser().parse("not xml"));
	}
}
