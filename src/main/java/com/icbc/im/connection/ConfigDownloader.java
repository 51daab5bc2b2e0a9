package com.icbc.im.connection;

import com.icbc.im.constant.Constants;
import com.icbc.im.pojo.HttpReqEntity;
import com.icbc.im.service.HttpCallback;
import com.icbc.im.service.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Fetches, after a logon, the IM server settings (kept under VERSIONSETTING) and the forward-menu
 * config: what each public-account menu function does. The config is asked for with the time of
 * its last update, so the bank sends the rows only when they changed.
 */
public class ConfigDownloader implements ForwardConfigOwner {

	public void download() {
		request("IMServerConfig", "", new ImServerConfigCallback(this));
		request("ForwardMenuConfig", PreferenceHelper.getValue("Forward_Config", "Forward_Config_UpdateTime"), new ForwardConfigCallback(this));
	}

	private void request(String fCode, String updateTime, HttpCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Channel", "IM");
		params.put("fCode", fCode);
		params.put("UpdateTime", updateTime);
		params.put("RETUAN_PACKAGE_TYPE", "1");
		HttpReqEntity req = new HttpReqEntity();
		req.setReqParams(params);
		req.setUrl(Constants.serverUrl + "/IMServiceServer/servlet/ThirdPartyServlet");
		new HttpRequest(req, null, callback, null).execute();
	}

	@Override
	public void resetConfig() {
		for (String key : PreferenceHelper.getAllValues().keySet()) {
			if (key.startsWith("VERSIONSETTING")) {
				PreferenceHelper.removeValue("VERSIONSETTING", key.substring("VERSIONSETTING".length() + 1));
			}
		}
	}

	@Override
	public void applyConfig(JSONObject config) {
		for (Iterator<String> keys = config.keys(); keys.hasNext();) {
			String key = keys.next();
			PreferenceHelper.putValue("VERSIONSETTING", key, config.optString(key));
		}
	}

	@Override
	public void applyExtraConfig(JSONObject config) {
	}
}
