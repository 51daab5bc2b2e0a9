/*
 * Shows a modal progress dialog and fetches the URL's bytes on a background thread. It writes them
 * to the given directory under the given name, then dismisses the dialog and reports the outcome
 * to the handler.
 */
package com.icbc.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.HttpRespEntity.HttpRespResultType;
import com.icbc.util.AppLogger;
import com.icbc.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件下载：execute(url, 目录 File, 文件名, Handler)，完成后 Message.arg1 为 0（成功）或 1（失败）
 */
public class DownloadTask extends AsyncTask<Object, Void, Boolean> {
	private final ProgressDialog progressDialog;
	private Handler doneHandler;

	public DownloadTask(Context context, String title, String message) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		// Not cancelable, so the user cannot close it before onPostExecute dismisses it.
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Object... args) {
		doneHandler = (Handler) args[3];
		HttpRespEntity resp = HttpUtils.getBytes((String) args[0], null);
		// A failed fetch returns false before any directory or file is touched.
		if (resp.getResult() != HttpRespResultType.HTTP_REQUEST_OK)
			return false;
		File dir = (File) args[1];
		// The mkdirs result is ignored; if the directory cannot be made, the FileOutputStream
		// constructor throws and the catch returns false.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, (String) args[2]));
			try {
				out.write(resp.getResultByte());
			} finally {
				// The finally closes the stream even when write throws, and the exception then
				// reaches the catch below.
				out.close();
			}
			return true;
		} catch (Exception e) {
			AppLogger.logError(e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.arg1 = ok ? 0 : 1;
		// doneHandler was set in doInBackground, which always runs before this step.
		doneHandler.sendMessage(msg);
	}
}
