/*
 * Handles the response to a forward-config request. It parses the JSON text stored under
 * RETUAN_JSON_STRING, and when the PRIVATE object's SameVersionFlag is "0" it turns each Record
 * entry into a MenuItem2 and saves it through MenuItemDao. After that it stores the current time
 * as the Forward_Config update time in PreferenceDao. Any JSONException, such as a missing field,
 * skips the remaining records and also skips that time stamp.
 */
package com.icbc.im.connection;

import com.icbc.im.database.MenuItemDao;
import com.icbc.im.database.PreferenceDao;
import com.icbc.im.datastruct.ClientInfo;
import com.icbc.im.datastruct.MenuItem2;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;
import com.icbc.im.utils.time.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ForwardConfigCallback implements HttpCallback {
	final ForwardConfigOwner owner;

	ForwardConfigCallback(ForwardConfigOwner owner) {
		this.owner = owner;
	}

	@Override
	public void onCallBack(HttpRespEntity httpResp) {
		String respJson = httpResp.getStringValue("RETUAN_JSON_STRING");
		try {
			JSONObject jsonResp = new JSONObject(respJson);
			JSONObject jsonSub = jsonResp.getJSONObject("PRIVATE");
			String sameVersionFlag = jsonSub.getString("SameVersionFlag");
			// Any other flag value leaves the stored menu items unchanged, but the time stamp
			// below is still written.
			if ("0".equals(sameVersionFlag)) {
				// 更新数据
				JSONArray aryTemp = jsonSub.getJSONArray("Record");
				if (aryTemp.length() > 0) {
					for (int p = 0; p < aryTemp.length(); ++p) {
						JSONObject aItem = aryTemp.getJSONObject(p);

						MenuItem2 menuItem = new MenuItem2();
						// 项目编号
						String no = aItem.getString("FuncNo");
						menuItem.setFuncNo(no);
						menuItem.setChannel(aItem.getString("Channel"));
						menuItem.setFuncUrlIpPort(aItem.getString("FuncUrlIpPort"));
						menuItem.setSwitch(aItem.getString("Switch"));
						menuItem.setForceCheck(aItem.getString("ForceCheck"));
						menuItem.setMenuType(aItem.getString("MenuType"));

						String type = aItem.getString("Type");
						menuItem.setType(type);
						// For type "2", a non-empty MenuId is stored as the url instead of Url. In
						// every other case Url is required, and if it is absent the JSONException
						// ends the loop.
						if ("2".equals(type) && aItem.optString("MenuId") != null && !"".equals(aItem.optString("MenuId"))) {
							menuItem.setUrl(aItem.getString("MenuId"));
						} else {
							menuItem.setUrl(aItem.getString("Url"));
						}

						menuItem.setFuncDesc(aItem.getString("FuncDesc"));
						menuItem.setLevel(aItem.getString("Level"));
						menuItem.setChannelId(aItem.getString("ChannelId"));
						menuItem.setVersionNo(aItem.getString("VersionNo"));
						// 更新数据库
						MenuItemDao.getInstance().save(menuItem);
					}
				}
			}

			// Reached only when every step above parsed without error, whether records were saved
			// or the versions matched.
			ClientInfo aInfo = new ClientInfo();
			aInfo.setName("Forward_Config");
			aInfo.setCode("Forward_Config_UpdateTime");
			aInfo.setRemark(TimeUtil.getCurrentTime());
			PreferenceDao.getInstance().save(aInfo);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
