package stub.bank;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the bank's web side of navigation and the page bridge: the pages the web activities
 * post to (WAPJspReqServlet with a session, WAPEstablishSessionServlet netType 66 for trade pages
 * without logon, portal and merchant pages), the native ops behind them (encrypted customer info,
 * jump-to-app data, the portal inject services, B2C logon info and pay page, direct-bank sign-off, the flash-card
 * and SD-card sessions) and the client update / attachment downloads.
 */
class WebHandlers {

	/** The portal inject services; each answers the page params of its trade page. */
	static final String[] INJECT_SERVICES = { "fundsubscribe", "goldimmetrade", "goldentrusttrade", "realgoldentrustbuy",
			"realgoldentrustsell", "futuresgoldrealentrust", "financeproductbuy", "foreignexchangeimmetrade",
			"foreignexchangeentrusttrade", "giftquery", "giftexchange", "epayopen" };

	static void register(BankServer bank) {
		bank.path("/servlet/WAPJspReqServlet", r -> {
			if (r.session == null)
				return page("会话失效", "<p>您的登录已超时，请重新登录。</p>");
			return page("网上银行", "<p>客户：" + r.session.user + "</p>" + paramList(r.params));
		});
		bank.session("66", r -> page("金融服务", paramList(r.params)));
		bank.path("/portal/index", r -> page("生活服务", paramList(r.params)));
		bank.path("/servlet/WAPB2CPayServlet", r -> page("在线支付", "<p>" + (r.param("logonInfoXMLIn").isEmpty() ? "请登录后支付"
				: "付款人：" + decode(r.param("logonInfoXMLIn"))) + "</p>" + paramList(r.params)));
		bank.path("/merchant/pay", r -> page("商户", "<p>客户信息：" + decode(r.param("xml")) + "</p>" + paramList(r.params)));
		for (String name : INJECT_SERVICES)
			bank.op(name, r -> {
				r.requireSession();
				StringBuilder pageParams = new StringBuilder("netType=66&injectService=" + r.param("dse_operationName"));
				for (Map.Entry<String, String> e : new TreeMap<String, String>(r.params).entrySet())
					if (!e.getKey().startsWith("dse_") && !e.getKey().equals("wapVersion"))
						pageParams.append('&').append(e.getKey()).append('=').append(e.getValue());
				return map("pageParams", pageParams.toString());
			});
		bank.op("iPhoneEncryptCustInfoOp", r -> {
			BankServer.Session s = r.requireSession();
			String name = String.valueOf(s.data.getOrDefault("custName", s.user));
			String mobile = String.valueOf(s.data.getOrDefault("mobile", ""));
			Map<String, Object> op = map("key", sha1(s.id).substring(0, 16), "transFlag", r.param("transFlag"));
			op.put("xml", encode("<custInfo><name>" + name + "</name><mobile>" + mobile + "</mobile></custInfo>"));
			op.put("xml1", encode("<custInfo></custInfo>"));
			op.put("leftArray", Arrays.asList("姓名", "手机号码"));
			op.put("rightArray", Arrays.asList(name, mobile));
			return op;
		});
		bank.op("client_WAPJumpToOtherAppOp", r -> {
			BankServer.Session s = r.requireSession();
			String tranData = encode("user=" + s.user + "&appType=" + r.param("appType") + "&time=" + now());
			return map("encTranData", tranData, "merSignMsg", sha1(tranData));
		});
		bank.op("B2CPayV1006Op", r -> {
			BankServer.Session s = r.requireSession();
			return map("logonInfoXMLOut", encode("<logonInfo><user>" + s.user + "</user></logonInfo>"));
		});
		bank.op("DirectBankSignOffOp", r -> {
			Object loginTime = r.requireSession().data.getOrDefault("loginTime", "");
			r.endSession();
			return map("loginTime", loginTime, "logoutTime", now(), "logoutTip", "您已安全退出。");
		});
		// flash-card activation (63) goes on without a login only in a logged-in user's session; 64 tells whether it has one
		bank.session("63", r -> map("flashCardActiveNoLogin", r.session != null && r.session.user.length() > 0 ? "1" : "0"));
		bank.session("64", r -> map("sessionFlag", r.session != null && r.session.user.length() > 0 ? "1" : "0"));
		bank.path("/download/ICBCClient.apk", r -> {
			r.contentType = "application/vnd.android.package-archive";
			return "PK stand-in package".getBytes(StandardCharsets.UTF_8);
		});
		bank.path("/download/finance.pdf", r -> {
			r.contentType = "application/pdf";
			return "%PDF-1.4 stand-in attachment".getBytes(StandardCharsets.UTF_8);
		});
	}

	/** A bank page: BACK runs returnButtonClick, which closes the page through the bridge. */
	static String page(String title, String body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title><script>"
				+ "function returnButtonClick(){Native.returnBack();}</script></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
	}

	private static String paramList(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<ul>");
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet())
			if (!e.getKey().startsWith("dse_"))
				sb.append("<li>").append(e.getKey()).append('=').append(e.getValue()).append("</li>");
		return sb.append("</ul>").toString();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String decode(String b64) {
		try {
			return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String sha1(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
