package com.lorlania.library.toolkit;

public class StrUtil {

	/** Joins the parts in order. */
	public static String appendString(String... parts) {
		// A null part appends the text "null"; no parts give an empty string.
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			sb.append(s);
		}
		return sb.toString();
	}
}
