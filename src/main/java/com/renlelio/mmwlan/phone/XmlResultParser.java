/*
 * Parses an XML string with a SAX reader whose content handler collects the results, then returns
 * the handler's list. Each call builds a new factory, parser and handler. If any step throws, the
 * trace is printed and the list left in the field by an earlier call is returned, or null on the
 * first call.
 */
package com.renlelio.mmwlan.phone;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class XmlResultParser {
	private XmlContentHandler handler = null;
	private ArrayList results = null;
	public final ArrayList parse(String strResult) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			try {
				// Turn off external general and parameter entities so the reader does not load
				// outside resources. If the reader rejects either feature, the exception is
				// swallowed and parsing goes on with the reader's defaults.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support switching off external entities
			}
			handler = new XmlContentHandler();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(strResult)));
			results = handler.getResults();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}
}
