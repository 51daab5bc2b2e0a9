/*
 * Resolves a page attachment path to a URL and a file in the app's external downloads directory,
 * then fetches it on a new thread. It reports the result with a toast on the main thread. The url
 * and file fields are written by download and read by run, so download sets them before starting
 * the thread.
 */
package com.icbc.service;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.icbc.application.AppConfig;
import com.icbc.view.ToastUtil;

import java.io.File;

// 下载页面给出的附件，保存到应用的下载目录
public class FileDownloader implements Runnable {

	final Context context;
	private String url;
	private File file;

	public FileDownloader(Context context) {
		this.context = context;
	}

	public void download(String path) {
		// 相对路径按服务器地址补全
		url = path.startsWith("http") ? path : AppConfig.getInstance().getMainUrl() + path;
		// Example: ".../files/report.pdf?id=3" gives "report.pdf" once the query is cut off at
		// '?'.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.indexOf('?') >= 0)
			name = name.substring(0, name.indexOf('?'));
		// An empty name, as for a URL ending in '/', falls back to "attachment".
		file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name.length() > 0 ? name : "attachment");
		ToastUtil.show(context, "正在下载附件...");
		new Thread(this).start();
	}

	@Override
	public void run() {
		final boolean ok = ApkDownloader.fetch(url, file);
		// The result is posted to the main looper because the toast has to be shown on the UI
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(context, ok ? "附件已保存至：" + file.getAbsolutePath() : "附件下载失败");
			}
		});
	}
}
