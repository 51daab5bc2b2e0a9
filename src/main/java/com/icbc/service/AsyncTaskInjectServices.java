/*
 * Runs one portal inject transaction off the UI thread. doInBackground keeps the callback and
 * return type and sends the request with the service name as the transaction name. onPostExecute
 * then runs on the UI thread. It either hands the callback the reply field that the return type
 * names, or shows the error text in an alert.
 */
package com.icbc.service;

import android.content.Context;
import android.os.AsyncTask;

import com.icbc.activity.base.BaseActivity;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.HttpRespEntity.HttpRespResultType;
import com.icbc.view.ICBCDialog;

import java.util.HashMap;

/**
 * 门户注入服务请求：参数依次为回调、返回类型、服务名(作为交易名)、请求参数。
 * 成功时把应答中返回类型对应的值交给回调，失败时提示错误信息。
 */
class AsyncTaskInjectServices extends AsyncTask<Object, Void, HttpRespEntity> {

	enum InjectReturnType {
		pageParams
	}

	final BaseActivity activity;
	private InjectServiceCallback callback;
	private InjectReturnType returnType;

	AsyncTaskInjectServices(BaseActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected HttpRespEntity doInBackground(Object... args) {
		// These are stored in fields because onPostExecute, which runs later on the UI thread,
		// needs them.
		callback = (InjectServiceCallback) args[0];
		returnType = (InjectReturnType) args[1];
		return TransactionService.sendRequest((String) args[2], (HashMap<String, String>) args[3], true, true);
	}

	@Override
	protected void onPostExecute(HttpRespEntity resp) {
		if (resp.getResult() == HttpRespResultType.HTTP_REQUEST_OK) {
			// returnType.toString() is the enum constant's name, so pageParams reads the opdata
			// key "pageParams"; the value is cast to String.
			callback.onResult((String) resp.getOpdata().get(returnType.toString()));
		} else {
			ICBCDialog.createAlertDialog((Context) activity, resp.getErrorMessage()).show();
		}
	}
}
