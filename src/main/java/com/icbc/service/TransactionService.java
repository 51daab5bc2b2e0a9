package com.icbc.service;

import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icbc.application.AppConfig;
import com.icbc.application.Constants;
import com.icbc.application.Constants.ClientVersionType;
import com.icbc.application.SessionInfo;
import com.icbc.pojo.HttpRespEntity;
import com.icbc.pojo.HttpRespEntity.HttpRespResultType;
import com.icbc.util.HttpUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client's requests to the bank's WAP servlets (stand-in: stub.bank.BankServer).
 * Wire format: POST, form-encoded UTF-8, the caller's parameters plus the session (dse_sessionId,
 * dse_pageId, dse_applicationId, wapVersion) when there is one. Ops go to WAPReqServlet with
 * dse_operationName (Normal and CustomOpName alike), sessions to WAPEstablishSessionServlet, Init to
 * the config servlet of the client type. The reply is JSON {"opdata":{...},"parameter":{...}}, scalars
 * as strings; a failed transaction carries opdata.tranErrCode (RTOS code, "000000" = success) and
 * opdata.tranErrDispMsg, code 999999 meaning the session is gone. URLXML: GET, an XML reply whose leaf
 * elements become opdata. An error sets getErrorCode/getErrorMessage (RTOS code and message, or the
 * failed result type); the WithOutError variants still end HTTP_REQUEST_OK (callers may be no Activity).
 */
public class TransactionService {

	public enum TransactionType {
		Init, EstablishSession, EstablishSessionWithOutUpdate, EstablishSessionWithOutError,
		EstablishSessionWithOutUpdateWithOutError, Normal, CustomOpName, WithOutError,
		CustomOpNameWithOutError, GetByte, URLXML, URLXMLWithOutError
	}

	static final String SESSION_ERROR_CODE = "999999";

	/** Loads the server's settings, menus and inject config, then decides whether to offer an update. */
	public static HttpRespEntity initialize(HttpRequestTask task) {
		AppConfig config = AppConfig.getInstance();
		HttpRespEntity resp = post(Constants.clientVersionType == ClientVersionType.DirectBank ? config.getDirectBankConfigUrl()
				: config.getWapConfigUrl(), new HashMap(), true);
		if (resp.getResult() != HttpRespResultType.HTTP_REQUEST_OK)
			return resp;
		HashMap opdata = resp.getOpdata();
		AppConfig.saveServerConfig(opdata);
		config.setConfigJson(JSON.toJSONString(opdata.get("configJSON")));
		config.setMenuJson(JSON.toJSONString(opdata.get("menuJSON")));
		config.setInjectXml((String) opdata.get("injectXML"));
		HashMap menus = JSONObject.parseObject(config.getMenuJson(), HashMap.class);
		ICBCAllMenuService.loadRawMenus(menus);
		ICBCAllMenuService.loadMenus(menus, JSONObject.parseObject(config.getConfigJson(), HashMap.class));
		UpdateService.needUpdate = UpdateService.hasNewVersion();
		return resp;
	}

	/** withUpdate: a reply that carries a session becomes the client's session. */
	public static HttpRespEntity establishSession(HashMap params, boolean withUpdate, boolean withError) {
		HttpRespEntity resp = post(AppConfig.getInstance().getEstablishSessionUrl(), params, withError);
		if (withUpdate && resp.getErrorCode().length() == 0 && resp.getResultHashMap().get("parameter") != null)
			SessionInfo.parseSession(resp.getResultHashMap());
		return resp;
	}

	public static HttpRespEntity sendRequest(String opName, HashMap params, boolean customOpName, boolean withError) {
		HashMap form = params == null ? new HashMap() : new HashMap(params);
		form.put("dse_operationName", opName);
		return post(AppConfig.getInstance().getReqUrl(), form, withError);
	}

	public static HttpRespEntity requestUrlXml(String url, boolean withError) {
		HttpRespEntity resp = HttpUtils.getBytes(url, null);
		if (resp.getResult() != HttpRespResultType.HTTP_REQUEST_OK)
			return failure(resp.getResult(), resp.getErrorMessage(), withError);
		HashMap<String, Object> opdata = new HashMap<String, Object>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(resp.getResultByte()), null);
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG)
					tag = parser.getName();
				else if (event == XmlPullParser.TEXT && tag != null && parser.getText().trim().length() > 0)
					opdata.put(tag, parser.getText().trim());
				else if (event == XmlPullParser.END_TAG)
					tag = null;
			}
		} catch (Exception e) {
			return failure(HttpRespResultType.HTTP_REQUEST_FAILED, "服务器应答格式错误。", withError);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("opdata", opdata);
		return toResult(map, withError);
	}

	private static HttpRespEntity post(String url, HashMap params, boolean withError) {
		HashMap<String, String> form = new HashMap<String, String>();
		HashMap<String, String> session = SessionInfo.getInstance().toParamMap();
		if (session != null)
			form.putAll(session);
		for (Object key : params.keySet())
			form.put(String.valueOf(key), params.get(key) == null ? "" : String.valueOf(params.get(key)));
		String reply = HttpUtils.post(url, form, "UTF-8");
		if (reply == null)
			return failure(HttpRespResultType.HTTP_REQUEST_FAILED, "网络连接失败，请稍后再试。", withError);
		try {
			return toResult((HashMap) plain(JSON.parse(reply)), withError);
		} catch (Exception e) {
			return failure(HttpRespResultType.HTTP_REQUEST_FAILED, "服务器应答格式错误。", withError);
		}
	}

	private static HttpRespEntity toResult(HashMap map, boolean withError) {
		HttpRespEntity resp = new HttpRespEntity(HttpRespResultType.HTTP_REQUEST_OK, map, "", "");
		String code = (String) resp.getOpdata().get("tranErrCode");
		if (code != null && !"000000".equals(code)) {
			resp.setErrorCode(code);
			resp.setErrorMessage((String) resp.getOpdata().get("tranErrDispMsg"));
			if (withError)
				resp.setResult(SESSION_ERROR_CODE.equals(code) ? HttpRespResultType.HTTP_SESSION_ERROR
						: HttpRespResultType.HTTP_REQUEST_OK_ERRORCODE);
		}
		return resp;
	}

	private static HttpRespEntity failure(HttpRespResultType type, String message, boolean withError) {
		return new HttpRespEntity(withError ? type : HttpRespResultType.HTTP_REQUEST_OK, null, type.toString(), message);
	}

	/** JSON objects and arrays as HashMap and ArrayList, every other value as a string. */
	private static Object plain(Object value) {
		if (value instanceof Map) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				map.put(String.valueOf(e.getKey()), plain(e.getValue()));
			return map;
		}
		if (value instanceof List) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object o : (List<?>) value)
				list.add(plain(o));
			return list;
		}
		return value == null ? null : String.valueOf(value);
	}
}
