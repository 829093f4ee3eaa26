package com.lorlania.moneypulse.util;

import android.os.SystemClock;

public class CommonUtils {

	private static long lastClickTime;

	/** True when the previous accepted tap was less than 500 ms ago, so the repeated tap is ignored. */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// Uptime does not change with wall-clock changes. A rejected tap does not move
		// lastClickTime.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
