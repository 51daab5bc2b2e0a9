/*
 * start either launches the package if it is already installed, or shows a progress dialog and
 * runs this object on a new thread. run downloads url into the app cache directory, posts the
 * dialog dismissal and any failure toast to the main thread, and on success streams the file into
 * a PackageInstaller session whose commit reports back to ApkInstallReceiver. launchFullClient is
 * a separate static path that opens the full client or its download page.
 */
package com.icbc.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.icbc.application.AppConfig;
import com.icbc.util.AppLogger;
import com.icbc.view.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 已安装则启动应用，否则下载APK并交给系统安装
public class ApkDownloader implements Runnable {

	static final String FULL_CLIENT = "com.icbc.androidclient";

	final Context context;
	final String appName;
	final String packageName;
	final String url;
	final String fileName;
	/**
	 * Set only when started from an Activity, because a dialog needs an activity window; otherwise
	 * it stays null, which run checks before dismissing.
	 */
	private ProgressDialog progressDialog;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ApkDownloader(Context context, String appName, String packageName, String url, String fileName) {
		this.context = context;
		this.appName = appName;
		this.packageName = packageName;
		this.url = url;
		this.fileName = fileName;
	}

	public ApkDownloader(Context context, String appName, String packageName, String url) {
		this(context, appName, packageName, url, "temp.apk");
	}

	public ApkDownloader(Context context, String url) {
		// With no package name, start skips the installed check and always downloads.
		this(context, "", null, url, "temp.apk");
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks only for basic info; NameNotFoundException is the signal that the
			// package is not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 直销银行客户端中打开完整版客户端，未安装时打开客户端下载页
	public static void launchFullClient(Context context) {
		if (isInstalled(context, FULL_CLIENT)) {
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(FULL_CLIENT));
		} else {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getClientDownloadPageUrl())));
		}
	}

	public void start() {
		if (packageName != null && isInstalled(context, packageName)) {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// An installed package with no launchable activity falls through to download and
			// install instead of failing.
			if (launch != null) {
				context.startActivity(launch);
				return;
			}
		}
		if (context instanceof Activity) {
			progressDialog = ProgressDialog.show(context, null, "正在下载" + appName + "，请稍候...");
		}
		// The download leaves the calling thread, because Android forbids network access on the
		// main thread.
		new Thread(this).start();
	}

	@Override
	public void run() {
		// only the name: the file stays in the cache folder
		File apk = new File(context.getCacheDir(), new File(fileName).getName());
		// Runs on the worker thread, and any file of the same name in the cache is overwritten.
		final boolean ok = fetch(url, apk);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// These UI steps run on the main looper, because dialogs and toasts must be
				// touched from the main thread.
				if (progressDialog != null)
					progressDialog.dismiss();
				if (!ok)
					ToastUtil.show(context, "下载失败，请稍后再试");
			}
		});
		// install runs on the worker thread, possibly before the posted dismissal has run.
		if (ok)
			install(apk);
	}

	// 下载到本地文件，成功返回true
	static boolean fetch(String url, File dest) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 returns false before dest is opened, so an earlier file
			// with that name is left as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			try (InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(dest)) {
				// If the copy fails midway, the exception is caught below and a partial file stays
				// in the cache, but the result is false, so it is never installed.
				copy(in, out);
			}
			return true;
		} catch (Exception e) {
			AppLogger.logError(e);
			return false;
		} finally {
			// Disconnect happens on every path, the early non-200 return included.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		// Stops when read returns -1 at end of stream; read returns 0 only for an empty buffer,
		// which the 8192-byte buffer rules out.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
	}

	// 通过PackageInstaller会话把APK交给系统安装界面
	private void install(File apk) {
		try {
			PackageInstaller installer = context.getPackageManager().getPackageInstaller();
			// MODE_FULL_INSTALL replaces the whole package rather than adding split parts to it.
			int sessionId = installer.createSession(new PackageInstaller.SessionParams(
					PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			try (PackageInstaller.Session session = installer.openSession(sessionId)) {
				try (OutputStream out = session.openWrite(apk.getName(), 0, apk.length());
						InputStream in = new FileInputStream(apk)) {
					copy(in, out);
					// fsync makes sure the written bytes are persisted before the session is
					// committed.
					session.fsync(out);
				}
				// Using sessionId as the request code gives each session its own PendingIntent;
				// FLAG_MUTABLE lets the installer add its status extras to the broadcast to
				// ApkInstallReceiver.
				PendingIntent status = PendingIntent.getBroadcast(context, sessionId,
						new Intent(context, ApkInstallReceiver.class), PendingIntent.FLAG_MUTABLE);
				// commit returns at once; the system then shows its install confirmation and
				// reports the outcome through the status intent.
				session.commit(status.getIntentSender());
			}
		} catch (Exception e) {
			// Install errors are only logged, and the user sees no toast for them.
			AppLogger.logError(e);
		}
	}
}
