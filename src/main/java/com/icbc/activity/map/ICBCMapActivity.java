/*
 * Hosts a local HTML map page in a MapWebView and queries outlets or ATMs through the single
 * operation iPhoneMapQueryOp. tranFlag "1" lists outlets near a location or by keyword, and
 * tranFlag "2" fetches queue details for one outlet. The page reports its position through
 * MapJsInterface, which stores it in mapView and signals mapHandler. Marker taps arrive as ORGIDs,
 * and handleMapResult looks each one up in netInfoMap, so details open only once that map holds a
 * query result.
 */
package com.icbc.activity.map;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.icbc.activity.base.BaseActivity;
import com.icbc.directbank.R;
import com.icbc.pojo.HttpReqEntity;
import com.icbc.service.TransactionService.TransactionType;

import java.util.HashMap;

/**
 * 网点/ATM查询：地图页面显示查到的网点，可按关键字或按附近（半径1/5/10公里）查询，点网点标记看详情。
 */
public class ICBCMapActivity extends BaseActivity {

	MapWebView mapView;
	EditText searchEdit;
	/** 网点 */
	RadioButton modeZeroRadio;
	/** ATM */
	RadioButton modeOneRadio;
	/**
	 * searchMode is the in_NetType used by refreshMap's automatic nearby query. radius is sent as
	 * in_Radius with every query and starts at "1".
	 */
	int searchMode = 0;
	String radius = "1";
	/** 最近一次查询结果，以 ORGID 为键 */
	HashMap<String, HashMap<String, String>> netInfoMap;
	/**
	 * MapJsInterface posts its location and marker messages here from the JavaScript bridge
	 * thread.
	 */
	Handler mapHandler = new MapHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		initTabbar();
		initViews();
	}

	private void initViews() {
		aQuery.id(R.id.return_btn).clicked(new CloseClickListener(this));
		searchEdit = aQuery.id(R.id.search_edit).getEditText();
		aQuery.id(R.id.search_btn).clicked(new SearchClickListener(this));
		modeZeroRadio = (RadioButton) findViewById(R.id.mode_zero_radio);
		modeOneRadio = (RadioButton) findViewById(R.id.mode_one_radio);
		((RadioGroup) findViewById(R.id.mode_group)).setOnCheckedChangeListener(new MapModeCheckListener(this));
		((Spinner) findViewById(R.id.radius_spinner)).setOnItemSelectedListener(new RadiusSpinnerListener(this));

		mapView = (MapWebView) findViewById(R.id.map_view);
		// JavaScript, geolocation and the mapObject interface are all set up before loadUrl, so
		// the page can call mapObject as soon as its scripts run.
		mapView.getSettings().setJavaScriptEnabled(true);
		mapView.getSettings().setGeolocationEnabled(true);
		mapView.setWebViewClient(new MapWebViewClient(this));
		mapView.setWebChromeClient(new MapWebChromeClient(this));
		mapView.addJavascriptInterface(new MapJsInterface(this), "mapObject");
		mapView.loadUrl("file:///android_asset/map/map.html");
	}

	/**
	 * Passes through the last location the page reported, or null before any report.
	 */
	String getLocationInfo() {
		return mapView.getMyLocation();
	}

	/**
	 * 查询网点
	 * @param mode 0 网点，1 ATM
	 * @param type "1" 附近，"2" 关键字
	 */
	final void queryNets(int mode, String type, String keyword, String location) {
		// Every key is always sent. A null location becomes an empty string, while keyword goes
		// through exactly as given.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tranFlag", "1");
		params.put("in_NetType", String.valueOf(mode));
		params.put("in_QueryType", type);
		params.put("in_KeyWord", keyword);
		params.put("in_Location", location == null ? "" : location);
		params.put("in_Radius", radius);
		HttpReqEntity req = new HttpReqEntity();
		req.setReqParams(params);
		// List and detail queries share this operation name, and tranFlag tells them apart.
		req.setOpName("iPhoneMapQueryOp");
		req.setTransactionType(TransactionType.CustomOpName);
		doAsync(req, new MapSearchCallback(this));
	}

	/** 点了网点标记：查询该网点的排队信息后打开详情 */
	final void handleMapResult(String orgId) {
		// A tap before any result, or an ORGID missing from the last result, does nothing.
		HashMap<String, String> netInfo = netInfoMap == null ? null : netInfoMap.get(orgId);
		if (netInfo == null)
			return;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tranFlag", "2");
		// The detail query is keyed by the stored entry's area and node codes. The entry itself is
		// also handed to OpenDetailCallback along with the reply.
		params.put("in_NetAreaCode", netInfo.get("netareacode"));
		params.put("in_NetNetCode", netInfo.get("netnodecode"));
		HttpReqEntity req = new HttpReqEntity();
		req.setReqParams(params);
		req.setOpName("iPhoneMapQueryOp");
		req.setTransactionType(TransactionType.CustomOpName);
		doAsync(req, new OpenDetailCallback(this, netInfo));
	}

	/** 定位后，尚未查询过就查附近的网点 */
	final void refreshMap() {
		// Only the first location report triggers a nearby query with type "1" and the current
		// searchMode. After netInfoMap is set, later reports leave the shown results alone.
		if (netInfoMap == null)
			queryNets(searchMode, "1", "", getLocationInfo());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, is handled: it taps the return button so
		// that back closes the screen the same way. Held-down repeats and all other keys return
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			aQuery.id(R.id.return_btn).click();
			return true;
		}
		return false;
	}
}
