/*
 * Shows the ticket number and the waiting count taken from the "opData" extra, and wires the save
 * and confirm buttons to their listeners. It then requests the ticket image as raw bytes by ticket
 * number, and BitmapLoadCallback receives the reply for this activity.
 */
package com.icbc.activity.map;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.TransactionService.TransactionType;

import java.util.HashMap;

/**
 * 取号成功：显示排队号码和取号凭证图片，可把凭证保存到相册，确定后回到网点详情。
 */
public class ArrangeNumberSuccessActivity extends BaseActivity {

	/** 取号凭证图片，取到之前为 null */
	Bitmap numberBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrangenumber_success);
		initTabbar();
		// The extra must be a HashMap with "ticketNo" and "waitNum". String concatenation prints a
		// missing key as the word null.
		HashMap opData = (HashMap) getIntent().getSerializableExtra("opData");

		aQuery.id(R.id.ticket_text).text("您的排队号码：" + opData.get("ticketNo") + "，前面还有" + opData.get("waitNum") + "人");
		aQuery.id(R.id.save_btn).clicked(new SaveContactClickListener(this));
		aQuery.id(R.id.confirm_btn).clicked(new ConfirmSaveClickListener(this));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ticketNo", (String) opData.get("ticketNo"));
		HttpReqEntity req = new HttpReqEntity();
		// GetByte fetches the servlet's body as bytes rather than text, and the ticket number is
		// the only parameter sent.
		req.setTransactionType(TransactionType.GetByte);
		req.setUrl(getConfiguration().getMainUrl() + "/servlet/WAPQueueTicketImgServlet");
		req.setParams(params);
		doAsync(req, new BitmapLoadCallback(this));
	}
}
