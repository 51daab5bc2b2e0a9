/*
 * Dialog button listener that resends the self-registration operation with tranFlag "13". It
 * replaces the activity's CardService with a new one and sends the reply to a RetryRegHandler,
 * which feeds it into the same navigateByFlag path as the first submit.
 */
package com.icbc.activity.reg;

import android.content.DialogInterface;

import com.icbc.service.CardService;
import com.icbc.service.TransactionService.TransactionType;

import java.util.HashMap;

class RetryRegDialogListener implements DialogInterface.OnClickListener {
	final SelfRegInput2Activity activity;

	RetryRegDialogListener(SelfRegInput2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tranFlag", "13");

		RetryRegHandler handler = new RetryRegHandler(this);
		activity.service = new CardService(activity);
		activity.service.execute(TransactionType.Normal, "RegSelfRegisterOp", params, handler);
	}
}
