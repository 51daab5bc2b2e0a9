/*
 * Keeps the location string reported by the page, which arrives through MapJsInterface. It pushes
 * marker JSON back into the page by evaluating setAndShowNetMaker with that text inlined as the
 * argument.
 */
package com.icbc.activity.map;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示地图页面的 WebView：记下页面报来的当前位置（"经度,纬度"），把网点标记交给页面显示。
 */
public class MapWebView extends WebView {

	private String myLocation;

	public MapWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 尚未定位时为 null */
	String getMyLocation() {
		return myLocation;
	}

	void setMyLocation(String location) {
		myLocation = location;
	}

	/** markers: [{ORGID, Latitude, Longitude, Name}, ...] 的 JSON */
	void setAndShowNetMaker(String markers) {
		// markers is inserted verbatim into the script, so it must already be a valid JSON array
		// literal.
		loadUrl("javascript:setAndShowNetMaker(" + markers + ")");
	}
}
