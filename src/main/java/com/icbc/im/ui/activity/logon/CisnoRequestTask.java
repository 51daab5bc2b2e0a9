/*
 * Sends the typed login and password to the bank IM server's ThirdPartyServlet as a CisNoQuery
 * request, keeping the owning login panel for the answer callbacks.
 */
package com.icbc.im.ui.activity.logon;

import com.icbc.im.constant.Constants;
import com.icbc.im.pojo.HttpReqEntity;
import com.icbc.im.service.HttpRequest;

import java.util.HashMap;

/** Asks the bank IM server for the customer number (CISNO) of the typed login. */
class CisnoRequestTask {
	final ICBCLoginService owner;

	CisnoRequestTask(ICBCLoginService owner) {
		this.owner = owner;
	}

	void send(String loginId, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Channel", "IM");
		params.put("fCode", "CisNoQuery");
		params.put("LoginId", loginId);
		params.put("Password", password);
		params.put("RETUAN_PACKAGE_TYPE", "1");
		HttpReqEntity req = new HttpReqEntity();
		req.setReqParams(params);
		req.setUrl(Constants.serverUrl + "/IMServiceServer/servlet/ThirdPartyServlet");
		// A success answer goes to LogonCisnoCallback; no connection, an HTTP error or a RETCODE
		// other than 0 goes to LogonFailureCallback.
		new HttpRequest(req, null, new LogonCisnoCallback(this), new LogonFailureCallback(this)).execute();
	}
}
