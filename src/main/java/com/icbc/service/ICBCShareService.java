/*
 * Static helpers wrap ShareSDK platform calls, and each of them reports its result to a caller's
 * handler. Authorize and share go through ShareActionListener; the status, removal and short-link
 * helpers send their message directly. The instance methods work with the owning activity: they
 * build one icon per platform from a page's share info, then show a picker whose choice opens the
 * share-to-platform screen.
 */
package com.icbc.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.icbc.activity.base.BaseActivity;
import com.icbc.application.ICBCApplication;
import com.icbc.pojo.ShareIconEntity;
import com.icbc.util.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享服务：微博授权、分享、短链接（经 ShareSDK），以及网页发起的分享到其他平台。
 * 结果经 Handler 通知：authorize/share 的 what 为 0 成功、1 取消、-1 失败。
 */
public class ICBCShareService {

	public enum ShareType {
		SinaWeibo
	}

	public enum UserInfoType {
		nickname
	}

	private final BaseActivity activity;

	public ICBCShareService(BaseActivity activity) {
		this.activity = activity;
	}

	private static Platform platform(String name) {
		// Uses the application instance as context, so the static calls need no activity.
		return ShareSDK.getPlatform(ICBCApplication.getInstance(), name);
	}

	public static void authorize(String platformName, Handler handler) {
		Platform platform = platform(platformName);
		// The listener is set before authorize so the outcome reaches the handler as what 0, 1 or
		// -1.
		platform.setPlatformActionListener(new ShareActionListener(handler));
		platform.authorize();
	}

	/** what 0: 未授权，1: 已授权 */
	public static void checkAuthorized(Context context, String platformName, Handler handler) {
		// isValid reports whether the platform holds a valid authorization; the message is sent
		// right away on the calling thread.
		handler.sendEmptyMessage(ShareSDK.getPlatform(context, platformName).isValid() ? 1 : 0);
	}

	/** what 0: 已解除授权 */
	public static void removeAuthorization(String platformName, Handler handler) {
		platform(platformName).removeAccount();
		// The message is sent after removeAccount returns, whatever that call did.
		handler.sendEmptyMessage(0);
	}

	/** 带图片（可为空）分享到新浪微博 */
	public static void share(Context context, String text, String imagePath, Handler handler) {
		Platform platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		platform.setPlatformActionListener(new ShareActionListener(handler));
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(text);
		// A null image path shares text only.
		params.setImagePath(imagePath);
		platform.share(params);
	}

	/** what 0，obj 为与 urls 顺序相同的短链接数组 */
	public static void getShortLinks(Context context, String platformName, String[] urls, Handler handler) {
		// The short links are fetched on the calling thread, and the message is sent only after
		// getShortLinks returns.
		handler.sendMessage(handler.obtainMessage(0, ShareSDK.getPlatform(context, platformName).getShortLinks(urls)));
	}

	public static String getUserInfo(String platformName, UserInfoType type) {
		return platform(platformName).getUserName();
	}

	public static boolean isWeChatInstalled() {
		// Checks for the package com.tencent.mm through the APK helper.
		return ApkDownloader.isInstalled(ICBCApplication.getInstance(), "com.tencent.mm");
	}

	/** 把图片交给微信发送给好友 */
	public static void sendBitmap(Bitmap bitmap) {
		Context context = ICBCApplication.getInstance();
		try {
			// The timestamp in the name gives each call its own file in the external cache
			// directory.
			File file = new File(context.getExternalCacheDir(), "share_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// setPackage limits the send intent to package com.tencent.mm, and NEW_TASK is needed
			// because the context is the application, not an activity.
			Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").setPackage("com.tencent.mm")
					.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// Any failure here, such as a write error or no activity to receive the intent, is
			// only logged.
			AppLogger.logError(e);
		}
	}

	/** 网页给出的分享信息中每个平台（sharePlatform）一个分享图标 */
	public ArrayList<ShareIconEntity> getShareIconList(HashMap<String, Object> shareInfo) {
		ArrayList<ShareIconEntity> icons = new ArrayList<ShareIconEntity>();
		// shareInfo must hold a List under "sharePlatform"; each element's toString is the
		// platform name.
		for (Object name : (List<?>) shareInfo.get("sharePlatform")) {
			// Example: the name "Email" looks up the string resource share_platform_email. If
			// there is none, getIdentifier returns 0 and the raw name is shown instead.
			int resId = activity.getResources().getIdentifier("share_platform_" + name.toString().toLowerCase(), "string",
					activity.getPackageName());
			// The whole shareInfo map goes into every icon, so the screen opened later has the
			// full share data.
			icons.add(new ShareIconEntity(name.toString(), resId == 0 ? name.toString() : activity.getString(resId), shareInfo));
		}
		return icons;
	}

	/** 选择分享平台，打开分享到该平台的页面 */
	public void showShare(ArrayList<ShareIconEntity> icons) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (ShareIconEntity icon : icons) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			// The keys "icon" and "name" must match the from array of the SimpleAdapter below.
			row.put("icon", icon.getIconResource());
			row.put("name", icon.getPlatformDisplayName());
			rows.add(row);
		}
		// The click listener gets the same list, so the clicked row position indexes the matching
		// icon.
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.activity_list_item,
						new String[] { "icon", "name" }, new int[] { android.R.id.icon, android.R.id.text1 }),
						new ShareIconClickListener(activity, icons))
				.show();
	}
}
