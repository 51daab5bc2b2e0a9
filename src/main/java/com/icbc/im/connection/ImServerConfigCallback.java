/*
 * Handles the HTTP response carrying server configuration. It parses the JSON string under
 * RETUAN_JSON_STRING, and if the PRIVATE object is non-empty, has the owner reset its config, then
 * apply that object through applyConfig and applyExtraConfig.
 */
package com.icbc.im.connection;

import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ImServerConfigCallback implements HttpCallback {

	final ForwardConfigOwner owner;

	ImServerConfigCallback(ForwardConfigOwner owner) {
		this.owner = owner;
	}

	@Override
	public void onCallBack(HttpRespEntity result) {
		String strJson = result.getStringValue("RETUAN_JSON_STRING");
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONObject serverConfig = jsonObject.getJSONObject("PRIVATE");
			if (serverConfig.length() > 0) {
				// getString throws when IMAndroidUrl is absent, so such a PRIVATE object leaves
				// the owner's config untouched.
				String imServer = serverConfig.getString("IMAndroidUrl");
				owner.resetConfig();
				owner.applyConfig(serverConfig);
				String updateFlag = result.getStringValue("UpdateFlag");
				owner.applyExtraConfig(serverConfig);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
