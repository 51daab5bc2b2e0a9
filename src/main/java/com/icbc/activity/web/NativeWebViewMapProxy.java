/*
 * Lets a page start and stop location updates and read the latest fix as JSON. openGPS registers
 * this listener with every enabled provider on the main looper and takes a cached fix as the first
 * value. Each update then replaces location and is forwarded to handler as message 0 with the
 * Location as obj. closeGPS unregisters from all providers at once.
 */
package com.icbc.activity.web;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.icbc.activity.base.BaseActivity;
import com.icbc.util.AppLogger;

/**
 * 页面定位服务(JS 对象 NativeMap)：打开/关闭定位，取当前位置 {latitude, longitude}。
 * 位置更新同时通过 handler(obj 为 Location)通知页面所在的 Activity。
 */
public class NativeWebViewMapProxy implements LocationListener {

	final BaseActivity activity;
	final WebView webView;
	final Handler handler;
	private final LocationManager locationManager;
	/**
	 * Null until a cached or live fix arrives. openGPS writes it on the bridge thread, and updates
	 * write it on the main looper.
	 */
	private Location location;

	public NativeWebViewMapProxy(BaseActivity activity, WebView webView, Handler handler) {
		this.activity = activity;
		this.webView = webView;
		this.handler = handler;
		this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	// showSettings 为 true 且 GPS 未开启时打开系统定位设置
	@JavascriptInterface
	public void openGPS(boolean showSettings) {
		try {
			// With showSettings set and GPS off, the settings screen opens, but registration still
			// goes ahead with whatever providers are enabled.
			if (showSettings && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
			// getProviders(true) lists only enabled providers. Updates come at most every 1000 ms
			// with no minimum distance. Registering from the bridge thread works because callbacks
			// are tied to the main looper.
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
				Location last = locationManager.getLastKnownLocation(provider);
				// A fix already held is kept, so the first cached fix found wins over those of
				// later providers.
				if (last != null && location == null)
					location = last;
			}
		} catch (SecurityException e) {
			// A missing permission is only logged, and providers registered before it stay
			// registered.
			AppLogger.logError(e);
		}
	}

	@JavascriptInterface
	public void closeGPS() {
		locationManager.removeUpdates(this);
	}

	@JavascriptInterface
	public String getJsonLocation() {
		JSONObject json = new JSONObject();
		// With no fix yet the page gets {}. Coordinates are sent as strings, not numbers.
		if (location != null) {
			json.put("latitude", String.valueOf(location.getLatitude()));
			json.put("longitude", String.valueOf(location.getLongitude()));
		}
		return json.toJSONString();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		handler.sendMessage(handler.obtainMessage(0, location));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
