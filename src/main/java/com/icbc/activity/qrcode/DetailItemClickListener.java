package com.icbc.activity.qrcode;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.HashMap;

/**
 * The footer row loads the next page. Any other row re-requests a session for its stored QR code
 * text. Positions must match records.
 */
class DetailItemClickListener implements OnItemClickListener {
	
	final QRCodeDetailActivity activity;
	
	DetailItemClickListener(QRCodeDetailActivity activity)
	{
		this.activity=activity;
	}
	
	/** 列表点击时 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		if (view == activity.moreView) {
			activity.refreshList();
		} else {

			HashMap<String, String> item = activity.records.get(position);
			// /动态二维码--会话请求
			activity.qrCodeService.requestSessionForQrCode(item.get("QRCodeInfo"),
					false);
		}
	}
}
