/*
 * Tracks the IM activities in the order add was called, and which one is resumed. The top activity
 * is the last one added that is still listed, which need not be the resumed one.
 */
package com.icbc.im.application;

import android.app.Activity;

import java.util.ArrayList;

/** The IM screens in the order they were opened, and the one in front. */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	private Activity resumed;

	public static AppManager getInstance() {
		return instance;
	}

	public synchronized void add(Activity activity) {
		activities.add(activity);
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
		if (resumed == activity) {
			resumed = null;
		}
	}

	public synchronized void setResumed(Activity activity, boolean isResumed) {
		if (isResumed) {
			resumed = activity;
		} else if (resumed == activity) {
			resumed = null;
		}
	}

	public synchronized Activity getResumedActivity() {
		return resumed;
	}

	public synchronized boolean isResumed(Activity activity) {
		return resumed == activity;
	}

	public synchronized Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * Not synchronized, so finish is called after the lock is released.
	 */
	public void finishTopActivity() {
		Activity top = getTopActivity();
		if (top != null) {
			top.finish();
		}
	}
}
