/*
 * Both bridge methods run on a WebView background thread. They record data or forward it, then
 * leave the work to MapHandler: message 951 follows a location report, and message 95 carries a
 * tapped ORGID as obj.
 */
package com.icbc.activity.map;

import android.webkit.JavascriptInterface;

/**
 * 地图页面调用的本地对象 mapObject：报告当前位置、打开所点网点的详情（转到主线程的 MapHandler）。
 */
public class MapJsInterface {
	final ICBCMapActivity activity;

	MapJsInterface(ICBCMapActivity activity) {
		this.activity = activity;
	}

	/** location: "经度,纬度" */
	@JavascriptInterface
	public void setMyLocation(String location) {
		activity.mapView.setMyLocation(location);
		activity.mapHandler.sendEmptyMessage(951);
	}

	@JavascriptInterface
	public void openNetDetail(String orgId) {
		activity.mapHandler.sendMessage(activity.mapHandler.obtainMessage(95, orgId));
	}
}
