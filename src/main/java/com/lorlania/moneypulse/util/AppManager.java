/*
 * Keeps one process-wide AppManager, created on the first request, which holds activities in the
 * order they were added.
 */
package com.lorlania.moneypulse.util;

import android.app.Activity;

import java.util.Stack;

/**
 * App-wide stack of activities.
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Synchronized so that two threads making the first call cannot create two instances.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
