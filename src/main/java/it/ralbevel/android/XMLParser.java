/*
 * getXmlFromUrl fetches a feed as text, getDomElement turns it into a DOM, and getValue reads an
 * element's text. Failures become null, an empty document or "" rather than exceptions, so callers
 * can chain the three without checks.
 */
package it.ralbevel.android;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Downloads an XML feed and reads its elements.
 */
public class XMLParser {

	/**
	 * Returns the body of the URL, or null when the download fails.
	 */
	public String getXmlFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Reuses JsonReader.readAll, so the body is decoded as UTF-8 whatever charset the
				// server declares.
				return JsonReader.readAll(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the parsed document, or an empty one when xml is null or does not parse.
	 */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			if (xml != null) {
				try {
					return db.parse(new InputSource(new StringReader(xml)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// An empty Document has no elements, so any getElementsByTagName on it gives an empty
			// list.
			return db.newDocument();
		} catch (Exception e) {
			// Only a parser that cannot be configured escapes, as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the text of the first element named tag inside item, or "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		// getElementsByTagName searches all descendants, not only direct children, in document
		// order.
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() == 0)
			return "";
		return n.item(0).getTextContent();
	}
}
