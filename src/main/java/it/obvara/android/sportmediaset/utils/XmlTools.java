/*
 * Parses XML from a Reader into a DOM Document and reads single string values from it with XPath
 * expressions, optionally resolving prefixes through a NamespaceContext.
 */
package it.obvara.android.sportmediaset.utils;

import android.util.Log;

import java.io.IOException;
import java.io.Reader;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlTools {
	
	public static Document parse(Reader reader) throws ParserConfigurationException, IOException, SAXException {
		InputSource is = new InputSource(reader);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// disattiva la risoluzione delle entita' esterne, dove il parser lo consente
		for (String feature : new String[] { "http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" }) {
			// Each feature is set on its own, so one the platform parser does not support is only
			// logged and the rest still apply, turning off external entities and external DTD
			// loading where possible.
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				Log.w("SportmediasetCommons", "feature not supported: " + feature);
			}
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Malformed XML or a read failure reaches the caller as SAXException or IOException.
		Document document = builder.parse(is);
		return document;
	}
	
	public static String getProperty(Document document, String expression) {
		// Delegates with no namespace context, for expressions that use no prefixes.
		return getProperty(document, expression, null);
	}
	
	public static String getProperty(Document document, String expression, NamespaceContext ctx) {
		String value = null;
		XPath xpath = XPathFactory.newInstance().newXPath();

		if (ctx != null) {
			xpath.setNamespaceContext(ctx);
		}
		
		try {
			// With STRING, a match yields the string value of the first node found in document
			// order, and no match yields an empty string; null is returned only for an invalid
			// expression, after logging it.
			value = (String) xpath.evaluate(expression, document, XPathConstants.STRING);
		} catch (XPathExpressionException ex) {
			Log.e("SportmediasetCommons", ex.getMessage(), ex);
		}
		
		Log.d("SportmediasetCommons", "expression: " + expression + " - value: " + value);
		
		return value;
	}

}
