/*
 * Returns the first capture group of the first match, compiling the pattern anew on each call.
 */
package com.selvatro.fullscreencall.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

	/** The first group of the first match of regex in text, or null. */
	public static String findFirst(String regex, String text) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// A regex without groups yields null instead of throwing.
		if (matcher.find() && matcher.groupCount() > 0) {
			return matcher.group(1);
		}
		return null;
	}
}
