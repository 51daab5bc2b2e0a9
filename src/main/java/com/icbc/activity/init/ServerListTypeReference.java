/*
 * fastjson type token carrying ArrayList<String>, so the saved server list parses as a list of
 * strings rather than generic JSON.
 */
package com.icbc.activity.init;

import java.util.ArrayList;

class ServerListTypeReference extends com.alibaba.fastjson.TypeReference<ArrayList<String>>{
	final ServerSettingClickListener serverSettingClickListener;
	
	ServerListTypeReference(ServerSettingClickListener serverSettingClickListener) {
		this.serverSettingClickListener = serverSettingClickListener;
	}
}
