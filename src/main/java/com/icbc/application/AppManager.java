/*
 * Keeps a process-wide stack of activities behind one instance. Every stack method is
 * synchronized, so callers on different threads see a single order.
 */
package com.icbc.application;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

// 界面栈管理
public class AppManager {

	private static AppManager instance = new AppManager();
	private final Stack<Activity> activities = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Removing first keeps each activity in the stack only once and moves a re-added one to
		// the top, so currentActivity returns the one added most recently.
		activities.remove(activity);
		activities.push(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized Activity currentActivity() {
		return activities.isEmpty() ? null : activities.peek();
	}

	public synchronized void finishAllActivities() {
		while (!activities.isEmpty()) {
			// Pops until the stack is empty and finishes only those not already finishing. The
			// stack is empty afterwards even though the activities close later.
			Activity activity = activities.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public void exitApp(Context context) {
		// Exiting here means finishing every tracked activity.
		finishAllActivities();
	}
}
