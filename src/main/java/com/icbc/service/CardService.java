/*
 * Wraps an operation name and its params in a request entity tagged with the transaction type. It
 * runs the request through the activity's async helper and forwards the reply's result map to the
 * caller's handler.
 */
package com.icbc.service;

import android.os.Handler;
import android.os.Message;

import com.icbc.activity.base.BaseActivity;
import com.icbc.pojo.HttpReqEntity;

import java.util.HashMap;

/**
 * 自助注册等页面的交易：应答的结果集（opdata、parameter）作为 Message.obj 交给 handler
 */
public class CardService {
	private final BaseActivity activity;

	public CardService(BaseActivity activity) {
		this.activity = activity;
	}

	public void execute(TransactionService.TransactionType type, String opName, HashMap params, final Handler handler) {
		HttpReqEntity entity = new HttpReqEntity(opName, params);
		entity.setTransactionType(type);
		activity.doAsync(entity, resp -> {
			// Message.obtain takes a pooled message; what stays 0, so the handler can tell replies
			// apart only by obj.
			Message msg = Message.obtain();
			msg.obj = resp.getResultHashMap();
			handler.sendMessage(msg);
		});
	}
}
