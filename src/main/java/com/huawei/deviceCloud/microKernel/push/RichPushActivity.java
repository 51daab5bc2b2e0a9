/*
 * Hosts a push rich-media page whose logic lives in another class, reached only through
 * reflection. onCreate starts the micro kernel and loads the push plugin if needed. It then looks
 * up the class named by CLASS_NAME, builds it with its no-arg constructor, hands it this activity
 * through setActivity and calls its onCreate. Later lifecycle callbacks and onActivityResult run
 * the platform step first and then call the same-named method on that instance; onKeyDown asks the
 * instance first. The class and instance fields are the only shared state, and every reflective
 * failure is logged and swallowed.
 */
package com.huawei.deviceCloud.microKernel.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;

import java.lang.reflect.Method;

/**
 * 通过反射对富媒体推送页面进行调用
 */
public class RichPushActivity extends Activity {

	public static final String TAG = "PushMicrokernel";

	/**
	 * Both stay null until onCreate fills them; if the lookup works but construction fails, only
	 * the class is set, and each forwarder's null check still skips the call.
	 */
	private Class<?> pActivityClass;
	private Object pActivityInstance;
	/**
	 * Resolved with Class.forName, so it must be reachable from this class's loader; otherwise
	 * onCreate logs ClassNotFoundException and nothing is ever forwarded.
	 */
	public static final String CLASS_NAME = "com.huawei.android.pushselfshow.richpush.RichPushActivity";

	private MicroKernelFramework framework;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "enter onActivityResult of MK RichPush");

		if (pActivityClass != null && pActivityInstance != null) {
			try {
				// getDeclaredMethod sees only methods declared on the delegate class itself, not
				// inherited ones; a missing method, or an exception thrown inside the delegate and
				// wrapped in InvocationTargetException, lands in the catch and is only logged.
				Method method = pActivityClass.getDeclaredMethod("onActivityResult", int.class, int.class,
						Intent.class);
				method.setAccessible(true);
				method.invoke(pActivityInstance, requestCode, resultCode, data);
			} catch (Exception e) {
				Log.d(TAG, pActivityClass.getName() + " doesn't has onActivityResult method,err info " + e.toString());
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Runs before the class lookup so the plugin load is tried first; it swallows its own
			// errors, so a failed start still falls through to Class.forName.
			startMicroKernel();

			Log.i(TAG, "run push MK RichPushActivity");
			pActivityClass = Class.forName(CLASS_NAME);
			pActivityInstance = pActivityClass.getConstructor().newInstance();

			// 向推送传递Activity
			Method setAcMethod = pActivityClass.getDeclaredMethod("setActivity", Activity.class);
			setAcMethod.setAccessible(true);
			Log.d(TAG, "call setActivity in RichPush!");
			// The delegate receives this activity before its onCreate runs, since that onCreate
			// gets only the Bundle.
			setAcMethod.invoke(pActivityInstance, this);

			// 调用推送的onCreate
			Method onCreateMethod = pActivityClass.getDeclaredMethod("onCreate", Bundle.class);
			onCreateMethod.setAccessible(true);
			onCreateMethod.invoke(pActivityInstance, savedInstanceState);

		} catch (Exception ex) {
			// Failures are logged and startup continues; fields assigned before the failing step
			// keep their values, so a failure after construction still leaves forwarding active.
			Log.e(TAG, ex.toString(), ex);
		}
		// The base onCreate runs after the delegate's onCreate, not before it.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "enter onDestroy of RichPush");

		// Super-first order, shared by the pause, restart, resume, start and stop forwarders.
		super.onDestroy();
		if (pActivityClass != null && pActivityInstance != null) {
			try {
				Method method = pActivityClass.getDeclaredMethod("onDestroy");
				method.setAccessible(true);
				method.invoke(pActivityInstance);
			} catch (Exception e) {
				Log.d(TAG, pActivityClass.getName() + " doesn't has onDestroy method,err info " + e.toString());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "enter onKeyDown of MK RichPush");
		if (pActivityClass != null && pActivityInstance != null) {
			try {
				Method method = pActivityClass.getDeclaredMethod("onKeyDown", int.class, KeyEvent.class);
				method.setAccessible(true);
				// Only Boolean.TRUE counts as consumed; false, null or a failed call goes on to
				// super.
				Object handled = method.invoke(pActivityInstance, keyCode, event);
				if (Boolean.TRUE.equals(handled)) {
					return true;
				}
			} catch (Exception e) {
				Log.d(TAG, pActivityClass.getName() + " doesn't has onKeyDown method,err info " + e.toString());
			}
		}
		// Keys the delegate did not consume, back included, fall through to the default handling.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		Log.d(TAG, "enter onPause of MK RichPush");

		super.onPause();
		if (pActivityClass != null && pActivityInstance != null) {
			try {
				Method method = pActivityClass.getDeclaredMethod("onPause");
				method.setAccessible(true);
				method.invoke(pActivityInstance);
			} catch (Exception e) {
				Log.d(TAG, pActivityClass.getName() + " doesn't has onPause method,err info " + e.toString());
			}
		}
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "enter onRestart of MK RichPush");
		super.onRestart();
		if (pActivityClass != null && pActivityInstance != null) {
			try {
				Method method = pActivityClass.getDeclaredMethod("onRestart");
				method.setAccessible(true);
				method.invoke(pActivityInstance);
			} catch (Exception e) {
				Log.d(TAG, pActivityClass.getName() + " doesn't has onRestart method,err info " + e.toString());
			}
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "enter onResume of MK RichPush");

		super.onResume();
		if (pActivityClass != null && pActivityInstance != null) {
			try {
				Method method = pActivityClass.getDeclaredMethod("onResume");
				method.setAccessible(true);
				method.invoke(pActivityInstance);
			} catch (Exception e) {
				Log.d(TAG, pActivityClass.getName() + " doesn't has onResume method,err info " + e.toString());
			}
		}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "enter onStart of MK RichPush");

		super.onStart();
		if (pActivityClass != null && pActivityInstance != null) {
			try {
				Method method = pActivityClass.getDeclaredMethod("onStart");
				method.setAccessible(true);
				method.invoke(pActivityInstance);
			} catch (Exception e) {
				Log.d(TAG, pActivityClass.getName() + " doesn't has onStart method,err info " + e.toString());
			}
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "enter onStop of MK RichPush");

		super.onStop();
		if (pActivityClass != null && pActivityInstance != null) {
			try {
				Method method = pActivityClass.getDeclaredMethod("onStop");
				method.setAccessible(true);
				method.invoke(pActivityInstance);
			} catch (Exception e) {
				Log.d(TAG, pActivityClass.getName() + " doesn't has onStop method,err info " + e.toString());
			}
		}
	}

	/**
	 * 实例化微内核，加载Push插件
	 */
	public void startMicroKernel() {
		// getInstance and start run on every onCreate; the getPlugin check keeps PushPlugin from
		// being loaded a second time when it is already present.
		try {
			framework = MicroKernelFramework.getInstance(this);
			framework.start();
			Log.d(TAG, "framework is running");
			if (framework.getPlugin("PushPlugin") == null) { // 判断push包是否已经被加载
				Log.d(TAG, "try to load PushPlugin");
				framework.loadPlugin("PushPlugin");
			}
		} catch (Exception ex) {
			Log.d(TAG, "run into startMicroKernel error " + ex.toString(), ex);
		}
	}
}
