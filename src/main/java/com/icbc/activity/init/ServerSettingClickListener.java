/*
 * Applies the server settings typed into a dialog. It stores the three trimmed fields in the
 * global Constants URLs and appends the untrimmed entry to the history saved under TestServerIP.
 * It then points the activity's configuration at the new main and portal URLs, restarts
 * initialization and closes the dialog.
 */
package com.icbc.activity.init;

import android.content.DialogInterface;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.icbc.application.Constants;
import com.icbc.util.DeviceInfo;

import java.util.ArrayList;

class ServerSettingClickListener implements DialogInterface.OnClickListener {
	final LoadingActivity loadingActivity;
	final EditText hostField;
	final EditText portField;
	final EditText pathField;
	
	ServerSettingClickListener(LoadingActivity loadingActivity, EditText hostField, EditText portField, EditText pathField) {
		this.loadingActivity = loadingActivity;
		this.hostField = hostField;
		this.portField = portField;
		this.pathField = pathField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		String host = hostField.getText().toString();
		String port = portField.getText().toString();
		String path = pathField.getText().toString();
		Constants.secureWapUrl = host.trim();
		Constants.wapUrl = port.trim();
		Constants.mimsUrl = path.trim();
		
		String serverIPStr = DeviceInfo.getValue("TestServerIP");
		ArrayList<String> serverList = JSONObject.parseObject(serverIPStr, new ServerListTypeReference(this));
		serverList.add((host.equals("") ? " " : host) + "|" + (port.equals("") ? " " : port) + "|" + (path.equals("") ? " " : path));
		DeviceInfo.saveValue("TestServerIP", JSONObject.toJSONString(serverList));
		
		loadingActivity.getConfiguration().setMainUrl(Constants.secureWapUrl + "/ICBCWAPBank");
		loadingActivity.getConfiguration().setPortalUrl(Constants.wapUrl + "");
		
		loadingActivity.requestInit();
		dialog.dismiss();
	}
}
