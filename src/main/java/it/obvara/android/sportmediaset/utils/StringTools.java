/*
 * Strips markup with one regular expression.
 */
package it.obvara.android.sportmediaset.utils;

public class StringTools {

	/**
	 * Drops every HTML tag from the text; null gives the empty string.
	 */
	public static String removeHtmlTag(String text) {
		if (text == null)
			return "";
		// Each "<" up to the next ">" is removed, so "a<b>c</b>" gives "ac" and an unclosed "<"
		// stays.
		return text.replaceAll("<[^>]*>", "");
	}

}
