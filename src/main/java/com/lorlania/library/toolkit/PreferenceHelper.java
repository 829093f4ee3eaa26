package com.lorlania.library.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file; every write is committed at once.
 */
public class PreferenceHelper {
	private final SharedPreferences sp;

	private PreferenceHelper(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * Each call builds a new helper, but Android gives back the same SharedPreferences for one
	 * file name.
	 */
	public static PreferenceHelper getInstance(Context context, String fileName) {
		return new PreferenceHelper(context, fileName);
	}

	/** Returns "" for a missing key, never null. */
	public String getStringValue(String key) {
		return sp.getString(key, "");
	}

	/** Returns false for a missing key. */
	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, false);
	}

	public void setStringValue(String key, String value) {
		// commit() writes synchronously and blocks the calling thread until the write is done.
		sp.edit().putString(key, value).commit();
	}

	public void setBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
