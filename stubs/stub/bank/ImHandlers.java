package stub.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bank's IM servlet (/IMServiceServer/servlet/ThirdPartyServlet, Channel=IM) of the bank
 * stand-in, by fCode: I0041 gives each device token its IM account (id, password, domain) and the
 * address of the IM stand-in (system property stub.im.address, default 127.0.0.1:8090), and issues
 * the password to the IM stand-in for its logon; I0019
 * binds the account's mobile and device (also on the IM stand-in, for phone-book matching); I0018
 * tells whether it is bound; I0036 whether the customer (CisNo) has a customer manager; I0056 whether a forward URL is allowed; I0022 a user's
 * bank card; I0001 a public account's menu when its version changed; IMServerConfig the IM server
 * settings; ForwardMenuConfig what each menu function does (rows only for a client without them);
 * for a menu function behind a mobile-banking logon, CisNoQuery the customer of a login and
 * UnifiedAuth the right to the function, whose ForwardUrl (WAP_LOGON) logs on. Data: im.json. Replies are
 * the XML package &lt;CC&gt;&lt;PUB&gt;RETCODE..&lt;/PUB&gt;&lt;OUT&gt;..&lt;/OUT&gt;&lt;/CC&gt;, I0001 plain JSON.
 */
class ImHandlers {
	static final String PATH = "/IMServiceServer/servlet/ThirdPartyServlet";
	/** RETCODE of a request about something the server does not know. */
	static final String NOT_FOUND = "L99990003";
	/** The mobile-banking logon of a menu function (ForwardUrl of UnifiedAuth). */
	static final String WAP_LOGON = "/IMServiceServer/servlet/WapLogonServlet";
	/** Where the bank's function pages are served: this stand-in. */
	static final String FUNC_HOST = "http://127.0.0.1:18080";

	private final JSONObject data;
	private final SecureRandom random = new SecureRandom();
	/** IM user id and password by device token. */
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	/** Mobile and device id bound to an IM user id. */
	private final Map<String, String[]> binds = new HashMap<String, String[]>();
	private long nextUserId = 1000000001L;

	private ImHandlers() throws IOException {
		data = JSON.parseObject(BankServer.readData("im.json"));
	}

	static void register(BankServer bank) throws IOException {
		ImHandlers h = new ImHandlers();
		bank.path(PATH, h::handle);
		bank.path(WAP_LOGON, h::wapLogon);
	}

	/** The mobile-banking user with this login id and password, or null. */
	private static JSONObject user(String loginId, String password) throws IOException {
		for (Object o : JSON.parseObject(BankServer.readData("users.json")).getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			if (u.getString("loginId").equals(loginId) && u.getString("password").equals(password)) {
				return u;
			}
		}
		return null;
	}

	/** The logon at ForwardUrl: the answer of a WAP transaction, opdata and parameter with the session. */
	private Object wapLogon(BankServer.Request r) throws IOException {
		r.contentType = "application/json; charset=UTF-8";
		JSONObject u = user(r.param("LoginId"), r.param("Password"));
		JSONObject opdata = new JSONObject().fluentPut("SuccessFlag", u != null && u.getString("currentCISNum").equals(r.param("CisNo")) ? "1" : "0")
				.fluentPut("FuncUrl", "/icbc/im/managerinfo.jsp?sCisNo=" + r.param("CisNo"));
		JSONObject parameter = new JSONObject().fluentPut("dse_sessionId", Long.toHexString(random.nextLong())).fluentPut("serverId", "1");
		return new JSONObject().fluentPut("opdata", opdata).fluentPut("parameter", parameter).toJSONString();
	}

	Object handle(BankServer.Request r) throws IOException {
		if (!"IM".equals(r.param("Channel"))) {
			return reply(r, "L99990001", null);
		}
		String fCode = r.param("fCode");
		if ("I0001".equals(fCode)) {
			return menu(r);
		}
		Map<String, String> out = new LinkedHashMap<String, String>();
		String code = "0";
		if ("I0041".equals(fCode)) {
			String token = r.param("DeviceToken");
			if (token.length() == 0) {
				return reply(r, "L99990002", null);
			}
			String[] account = accounts.get(token);
			if (account == null) {
				account = new String[] { String.valueOf(nextUserId++), Long.toHexString(random.nextLong()) };
				accounts.put(token, account);
			}
			out.put("IMUserId", account[0]);
			out.put("CMPAddress", System.getProperty("stub.im.address", "127.0.0.1:8090"));
			out.put("CMPDomain", data.getString("domain"));
			out.put("CMPPwd", account[1]);
			if (stub.im.ImServer.running != null) {
				stub.im.ImServer.running.issue(Long.parseLong(account[0]), account[1], data.getString("domain"));
			}
		} else if ("I0019".equals(fCode)) {
			if (r.param("UUID").length() == 0 || r.param("Mobile").length() == 0) {
				return reply(r, "L99990002", null);
			}
			binds.put(r.param("UUID"), new String[] { r.param("Mobile"), r.param("Deviceid"), r.param("CisNo") });
			if (stub.im.ImServer.running != null) {
				stub.im.ImServer.running.bindMobile(Long.parseLong(r.param("UUID")), Long.parseLong(r.param("Mobile")));
			}
		} else if ("I0018".equals(fCode)) {
			out.put("BindFlag", binds.containsKey(r.param("IMUserId")) ? "1" : "0");
		} else if ("I0036".equals(fCode)) {
			String manager = data.getJSONObject("managers").getString(r.param("CisNo"));
			if (manager == null) {
				code = NOT_FOUND;
			} else {
				JSONObject record = new JSONObject();
				record.put("MgrIMUserid", manager);
				record.put("ManageType", r.param("QueryFlag"));
				JSONObject priv = new JSONObject();
				priv.put("Record", new Object[] { record });
				JSONObject json = new JSONObject();
				json.put("PRIVATE", priv);
				out.put("RETUAN_JSON_STRING", json.toJSONString());
			}
		} else if ("I0056".equals(fCode)) {
			String url = r.param("ForwardUrl");
			out.put("ForwardFlag", url.startsWith(FUNC_HOST) && data.getJSONArray("forwardUrls").contains(url.substring(FUNC_HOST.length())) ? "1" : "0");
		} else if ("CisNoQuery".equals(fCode)) {
			JSONObject u = user(r.param("LoginId"), r.param("Password"));
			if (u == null) {
				code = NOT_FOUND;
			} else {
				out.put("CISNO", u.getString("currentCISNum"));
				out.put("ICBCUserid", r.param("LoginId"));
			}
		} else if ("UnifiedAuth".equals(fCode)) {
			boolean func = false;
			for (Object o : data.getJSONArray("forwardMenu")) {
				func |= ((JSONObject) o).getString("FuncNo").equals(r.param("FuncNo"));
			}
			out.put("NeedLogInFlag", "0");
			out.put("CheckCredFlag", r.param("CisNo").length() > 0 ? "1" : "0");
			out.put("ForwardFlag", func ? "1" : "0");
			out.put("ForwardUrl", FUNC_HOST + WAP_LOGON);
			out.put("FuncUrlIpPort", FUNC_HOST);
		} else if ("IMServerConfig".equals(fCode)) {
			out.put("RETUAN_JSON_STRING", new JSONObject().fluentPut("PRIVATE", data.getJSONObject("serverConfig")).toJSONString());
		} else if ("ForwardMenuConfig".equals(fCode)) {
			JSONObject priv = new JSONObject().fluentPut("SameVersionFlag", r.param("UpdateTime").length() > 0 ? "1" : "0");
			out.put("RETUAN_JSON_STRING", new JSONObject().fluentPut("PRIVATE", priv.fluentPut("Record", data.getJSONArray("forwardMenu"))).toJSONString());
		} else if ("I0022".equals(fCode)) {
			JSONObject card = data.getJSONObject("cards").getJSONObject(r.param("IMUserid"));
			if (card == null) {
				code = NOT_FOUND;
			} else {
				out.put("IMUserid", r.param("IMUserid"));
				for (String key : card.keySet()) {
					out.put(key, card.getString(key));
				}
			}
		} else {
			code = "L99990001";
		}
		return reply(r, code, out);
	}

	/** The menu of public account mpid, or no entries when the client has its version already. */
	private Object menu(BankServer.Request r) {
		r.contentType = "application/json; charset=UTF-8";
		JSONObject menu = data.getJSONObject("menus").getJSONObject(r.param("mpid"));
		JSONObject result = new JSONObject();
		if (menu == null) {
			result.put("errorcode", "-1");
			return result.toJSONString();
		}
		result.put("errorcode", "0");
		result.put("version", menu.getString("version"));
		result.put("record", menu.getString("version").equals(r.param("versionIn")) ? new Object[0] : menu.getJSONArray("record"));
		return result.toJSONString();
	}

	private static String reply(BankServer.Request r, String retCode, Map<String, String> out) {
		r.contentType = "text/xml; charset=UTF-8";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CC><PUB><RETCODE>");
		xml.append(retCode).append("</RETCODE></PUB><OUT>");
		if (out != null) {
			for (Map.Entry<String, String> e : out.entrySet()) {
				xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
			}
		}
		return xml.append("</OUT></CC>").toString();
	}

	private static String escape(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
