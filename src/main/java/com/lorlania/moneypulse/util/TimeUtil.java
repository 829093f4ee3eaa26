package com.lorlania.moneypulse.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/** Current system time in milliseconds. */
	public static long getxtdata() {
		return System.currentTimeMillis();
	}

	/** The month of the given time as "yyyy-MM". */
	public static String gettime(long millis) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; the default time
		// zone applies.
		return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date(millis));
	}
}
