/*
 * Keeps at most one small and one big floating overlay window on screen, using static fields as
 * the shared state and a cached WindowManager to add and remove them. showBigWindow and
 * showSmallWindow swap one window for the other. Each create call builds its layout params only
 * the first time and reuses them on every later showing. A field is non-null exactly while its
 * window is added. The show-icon flag is held in memory and backed by shared preferences.
 */
package com.icbc.im.plugin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class ICBCIMFloatWindowService {
	/** Apps may only add overlay windows of this type from API 26 on. */
	private static final int OVERLAY_TYPE = android.os.Build.VERSION.SDK_INT >= 26
			? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
	private static ICBCIMSmallFloatWindow smallWindow;
	private static ICBCIMBigFloatWindow bigWindow;

	/**
	 * These are kept after a window is removed, so the next showing reuses the same object and any
	 * values left in it.
	 */
	private static WindowManager.LayoutParams smallWindowParams;
	private static WindowManager.LayoutParams bigWindowParams;


	/**
	 * Taken from the first context passed in and reused for every later add and remove.
	 */
	private static WindowManager mWindowManager;

	private static void createBigWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		// Does nothing while the big window already exists, so repeated calls never add a second
		// view.
		if (bigWindow == null) {
			bigWindow = new ICBCIMBigFloatWindow(context);
			if (bigWindowParams == null) {
				bigWindowParams = new WindowManager.LayoutParams(OVERLAY_TYPE,
						LayoutParams.FLAG_DIM_BEHIND);

				// This centres the window; for example, a screen 1080 wide and a view 600 wide
				// give x = 540 - 300 = 240.
				bigWindowParams.x = ICBCIMUtils.getScreenWidth(context) / 2
						- ICBCIMBigFloatWindow.viewWidth / 2;
				bigWindowParams.y = ICBCIMUtils.getScreenHeight(context) / 2
						- ICBCIMBigFloatWindow.viewHeight / 2;
				bigWindowParams.format = PixelFormat.TRANSLUCENT;
				bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				bigWindowParams.width = ICBCIMBigFloatWindow.viewWidth;
				bigWindowParams.height = ICBCIMBigFloatWindow.viewHeight;
				// With FLAG_DIM_BEHIND, everything behind the big window is darkened to 55
				// percent.
				bigWindowParams.dimAmount = 0.55f;
			}
			windowManager.addView(bigWindow, bigWindowParams);
			bigWindow.startShowAnimation();
		}
	}

	public static void createSmallWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		if (smallWindow == null) {
			smallWindow = new ICBCIMSmallFloatWindow(context);
			if (smallWindowParams == null) {
				smallWindowParams = new WindowManager.LayoutParams();
				smallWindowParams.type = OVERLAY_TYPE;
				smallWindowParams.format = PixelFormat.TRANSLUCENT;
				// Touches outside the small window go to the windows behind it, and it never takes
				// key focus.
				smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				smallWindowParams.width = ICBCIMSmallFloatWindow.viewWidth;
				smallWindowParams.height = ICBCIMSmallFloatWindow.viewHeight;

				// The window starts at the right screen edge at half the height; for example,
				// 1080x1920 gives (1080, 960).
				smallWindowParams.x = ICBCIMUtils.getScreenWidth(context);
				smallWindowParams.y = ICBCIMUtils.getScreenHeight(context) / 2;
			}
			// The view gets the same params object before it is added, so it works on the params
			// the window manager uses.
			smallWindow.setParams(smallWindowParams);
			windowManager.addView(smallWindow, smallWindowParams);
			smallWindow.startShowAnimation();
		}
	}
	/**
	 * An empty string means the flag has not been loaded from preferences yet.
	 */
	private static String isShowFloatIcon = "";
	public static boolean getIsShowFloatIcon(Context context){
		if("".equals(isShowFloatIcon)){
			isShowFloatIcon=ICBCIMUtils.readSharedPreferences(context, "isShowFloatIcon");
		}
		// If preferences are still empty, "false" is stored as the default so later calls skip the
		// read; any value but "true" counts as hidden.
		if("".equals(isShowFloatIcon)){
			isShowFloatIcon="false";
			ICBCIMUtils.writeSharedPreferences(context, "isShowFloatIcon", "false");
		}
		return "true" .equals(isShowFloatIcon);
	}
	private static WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	public static void hideAllWindow(Context context) {
		removeBigWindow(context);
		removeSmallWindow(context);
	}


	public static boolean isWindowShowing() {
		return smallWindow != null || bigWindow != null;
	}

	/**
	 * Does nothing when the big window is not showing, as does removeSmallWindow.
	 */
	private static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(bigWindow);
			bigWindow = null;
		}
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(smallWindow);
			smallWindow = null;
		}
	}

	/**
	 * The value is cached and persisted as given; getIsShowFloatIcon treats anything other than
	 * "true" as hidden.
	 */
	public static void setIsShowFloatIcon(Context context,String isShow){
		isShowFloatIcon=isShow;
		ICBCIMUtils.writeSharedPreferences(context, "isShowFloatIcon", isShowFloatIcon);
	}

	/**
	 * The big window is added before the small one goes, so the monitor's check on its own thread
	 * never finds no window showing and brings the small one back.
	 */
	public static void showBigWindow(Context context) {
		createBigWindow(context);
		removeSmallWindow(context);
	}


	public static void showSmallWindow(Context context) {
		removeBigWindow(context);
		createSmallWindow(context);
	}

	/**
	 * Does nothing while no small window is showing.
	 */
	public static void updateSmallWindowTips() {
		if (smallWindow != null) {
			smallWindow.initTipsNum();
		}
	}

}
