/*
 * Handles the reply to the session request that initFunctionButton sends when push is on but the
 * session flag is off.
 */
package com.icbc.activity.bankmessage;

import com.icbc.pojo.HttpRespEntity;
import com.icbc.service.HttpCallback;
import com.icbc.service.PushServiceHelper;

import java.util.HashMap;

class SessionCallback implements HttpCallback {
	final BankMessageListActivity listActivity;

	SessionCallback(BankMessageListActivity listActivity) {
		this.listActivity = listActivity;
	}

	public void onCallBack(HttpRespEntity httpRespEntity) {
		try {
			// A missing opdata map or a flag that is not a string is treated as a null flag.
			Object opdataFlag = httpRespEntity.getOpdata() == null ? null : httpRespEntity.getOpdata().get("isBindFlag");
			String bindFlag = opdataFlag instanceof String ? (String) opdataFlag : null;
			// An isBindFlag of "0" or "2" clears the saved push switch, bound mobile and record
			// id, then offers the option dialog. Any other value, null included, loads messages.
			// Exceptions are swallowed, so a failure leads to neither outcome.
			if (("0".equals(bindFlag)) || ("2".equals(bindFlag))) {
				HashMap<String, String> pushSettings = new HashMap<String, String>();

				pushSettings.put("pushSwitch", "0");
				pushSettings.put("pushBindMobile", "");
				pushSettings.put("pushRecordId", "");

				PushServiceHelper.savePushConfig(listActivity.thisActivity.getBaseContext(), pushSettings);
				listActivity.showOptionDialog("预留手机后您可通过在线方式接收我行余额变动提醒、相关营销信息及更多服务信息，请确认"
								+ "是否继续？", "继续",
						"取消");
			} else {
				listActivity.loadMessages();
			}
		} catch (Exception e) {
		}
	}
}
