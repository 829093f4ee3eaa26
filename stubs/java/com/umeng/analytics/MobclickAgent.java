// Stand-in for Umeng analytics' MobclickAgent: accepts the app's analytics calls and records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String id) {
	}

	public static void onProfileSignIn(String provider, String id) {
	}
}
