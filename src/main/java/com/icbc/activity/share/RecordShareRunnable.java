/*
 * Reports a finished share to the server. It builds a request map from fixed transaction fields
 * plus values copied out of the icon entity's share parameter map, then sends it asynchronously
 * without a progress dialog. Success and error go to RecordShareCallback and
 * RecordShareErrorCallback. Any exception while building or sending is printed and swallowed, so
 * no record is sent and the caller is not told.
 */
package com.icbc.activity.share;

import cn.sharesdk.sina.weibo.SinaWeibo;

import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.TransactionService.TransactionType;

import java.util.HashMap;

class RecordShareRunnable implements Runnable { 
	final ShareToOtherPlatformActivity activity;

	RecordShareRunnable(final ShareToOtherPlatformActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// in_Share_Reffer is "1" when the platform name equals SinaWeibo.NAME, and the empty
			// string for every other platform.
			String type = "";
			if (activity.iconEntity.getPlatformName().equals(SinaWeibo.NAME)) {
				type = "1";
			}
			final HashMap<String, Object> recordShareHashMap = new HashMap<String, Object>();
			recordShareHashMap.put("tranFlag", "10");
			recordShareHashMap.put("token", "recordshare");
			recordShareHashMap.put("netType", "59");
			// Each in_Share_* value is cast to String from the share parameter map. A missing key
			// puts null into the request, while a non-String value throws ClassCastException; the
			// catch below handles it and nothing is sent.
			recordShareHashMap.put("in_Share_CNCustName",
					(String) activity.iconEntity.getShareParamsHashMap().get(
							"shareCustName"));
			recordShareHashMap.put("in_Share_CerType",
					(String) activity.iconEntity.getShareParamsHashMap().get(
							"shareCustCertType"));
			recordShareHashMap.put("in_Share_CertNum",
					(String) activity.iconEntity.getShareParamsHashMap().get(
							"shareCustCertNum"));
			recordShareHashMap.put("in_Share_MobileNum",
					(String) activity.iconEntity.getShareParamsHashMap().get(
							"shareMobilePhone"));
			recordShareHashMap.put("in_Share_SerialNO",
					(String) activity.iconEntity.getShareParamsHashMap().get(
							"shareSerialNO"));
			recordShareHashMap.put("in_Share_TransName",
					(String) activity.iconEntity.getShareParamsHashMap().get(
							"shareTransName"));
			recordShareHashMap.put("in_Share_AreaCode",
					(String) activity.iconEntity.getShareParamsHashMap().get(
							"shareAreaCode"));
			recordShareHashMap.put("in_Share_Reffer", type);
			recordShareHashMap.put("in_Share_LastSerialNO",
					(String) activity.iconEntity.getShareParamsHashMap().get(
							"shareLastUUID"));
			recordShareHashMap.put("in_Share_currentSerialNO",
					(String) activity.iconEntity.getShareParamsHashMap().get(
							"shareCurrentUUID"));
			recordShareHashMap.put("in_Share_Amount",
					(String) activity.iconEntity.getShareParamsHashMap().get(
							"shareAmount"));
			recordShareHashMap
					.put("in_Share_ChannelTranCode",
							(String) activity.iconEntity
									.getShareParamsHashMap().get(
											"shareChannelTranCode"));
			recordShareHashMap.put("in_Share_CISNum", (String) activity.iconEntity.getShareParamsHashMap().get(
					"shareCISNum"));

			final HttpReqEntity reqEntity = new HttpReqEntity();
			reqEntity.setReqParams(recordShareHashMap);
			reqEntity
					.setTransactionType(TransactionType.EstablishSessionWithOutUpdateWithOutError);
			// With the progress dialog flag off, the report gives the user no on-screen sign while
			// it runs.
			reqEntity.setShowProgressDialogFlag(false);
			activity.thisActivity.doAsync(reqEntity,
					null, new RecordShareCallback(this),
					new RecordShareErrorCallback(this));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
