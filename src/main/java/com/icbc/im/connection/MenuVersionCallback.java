/*
 * Handles the menu-version response started by PublicAccountCardManager.checkMenuVersion. It
 * decodes the result bytes as UTF-8 JSON and, unless errorcode is "-1", compares the returned
 * version with the one that was sent. Only a non-empty, different version leads to an update. The
 * new version is then stored on the account's PublicAccountCard, and a card is inserted if none
 * exists. Finally the owner parses the record list and replaces the saved menu entries.
 */
package com.icbc.im.connection;

import com.icbc.im.application.AppContext;
import com.icbc.im.database.PublicAccountCardDao;
import com.icbc.im.datastruct.MenuEntry;
import com.icbc.im.datastruct.PublicAccountCard;
import com.icbc.im.pojo.HttpRespEntity;
import com.icbc.im.service.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class MenuVersionCallback implements HttpCallback {
	/**
	 * The version sent with the request, used to tell whether the server returned a different one.
	 */
	final String version;
	final long userId;
	final PublicAccountCardManager owner;

	MenuVersionCallback(PublicAccountCardManager owner, String version, long userId) {
		this.owner = owner;
		this.version = version;
		this.userId = userId;
	}

	@Override
	public void onCallBack(HttpRespEntity httpResp) {
		// 处理返回数据
		byte[] res = httpResp.getResultByte();
		if (null != res) {
			try {
				String json = new String(res, "UTF-8").trim();
				try {
					JSONObject aResponse = new JSONObject(json);
					String code = aResponse.getString("errorcode");
					if (!"-1".equals(code)) {
						String version = aResponse.getString("version");
						if (null != version && !"".equals(version) && !this.version.equals(version)) {
							PublicAccountCard aUser = AppContext.getInstance().getPublicAccountManager().getPublicAccountCard(this.userId);
							if (aUser == null) {
								aUser = new PublicAccountCard(this.userId);
								// 记录本次版本号
								aUser.setVersionCode(Long.valueOf(version));
								PublicAccountCardDao.getInstance().insert(aUser);
							} else {
								aUser.setVersionCode(Long.valueOf(version));
								PublicAccountCardDao.getInstance().update(aUser);
							}
							// The same JSON text is parsed again by the owner, which reads its
							// record array.
							ArrayList<MenuEntry> aryMenu = owner.parseMenuList(json, userId);
							// 服务端返回则保存所有菜单项
							if (aryMenu.size() > 0) {
								owner.saveMenuItems(aryMenu, userId);
							}
						}
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
