package com.lorlania.library.toolkit;

public class TextUtil {

	/** Mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNumber(String s) {
		// matches needs the whole string to fit: "1" and then exactly ten digits. Null gives
		// false.
		return s != null && s.matches("1\\d{10}");
	}
}
