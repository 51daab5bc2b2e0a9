package stub.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Sign-in and self-registration of the bank stand-in. Logins (session servlet, netType 1 full client,
 * 2 direct bank) are checked against the users of users.json; the answer code is the user's loginCode
 * (full) or directLoginCode (direct bank). Password change and reserved message (ChangeInitialPwdOp),
 * welcome page, U-key info and the self-registration steps (RegSelfRegisterOp by tranFlag) work on those
 * users in memory, so a newly registered user can log in. A login keeps its time, the user's name and
 * mobile in the session data ("loginTime", "custName", "mobile"); the user's previous login is its
 * last login. The flags of a login answer come from the user's data: logonBindParam (the phone must
 * be bound first), mergeJumpParam (a page to go on to after setting passwords or the reserved
 * message), param (the page of login codes 7, 8 and direct-bank 88, 99), directTestFlag "0" (a
 * direct-bank test account). A refused full-client login asks for the image code (verifyFlag) until a
 * login succeeds; a payment page's relogin (token paymentplatformback) renews its user's session.
 */
class LoginHandlers {
	/** The U-key driver of factory 4 (UKeyJarName4 hhUKey.jar; its SHA-1 is UKeyJarSHA14). */
	private static final String UKEY_DRIVER = "simulated U-key driver, factory 4\n";
	private static final String IMAGE_PATH = "/icbc/aperson/main/client_verifyCodeImage.jsp";
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111" };

	private final JSONObject data;
	/** The self-registration in progress (one client at a time on loopback). */
	private final HashMap<String, String> reg = new HashMap<String, String>();
	private final Random random = new Random();
	private String verifyCode = "";
	/** A refused full-client login asks for the image code until a login succeeds. */
	private boolean needCode;

	private LoginHandlers(JSONObject data) {
		this.data = data;
		needCode = "1".equals(data.getString("verifyCode"));
	}

	static void register(BankServer bank) throws IOException {
		LoginHandlers h = new LoginHandlers(JSON.parseObject(BankServer.readData("users.json")));
		bank.session("1", h::login);
		bank.session("2", h::login);
		bank.session("paymentplatformback", r -> {
			JSONObject user = h.user(r);
			r.endSession();
			open(r, user);
			return h.welcome(user);
		});
		bank.session("30/3", r -> {
			r.newSession("");
			return new HashMap<String, Object>();
		});
		bank.op("ChangeInitialPwdOp", h::changeInitialPwd);
		bank.op("RegSelfRegisterOp", h::selfRegister);
		bank.op("AndroidRegSelfRegisterOp", h::selfRegister);
		bank.op("ServiceWelcomPageOp", r -> h.welcome(h.user(r)));
		bank.op("client_HandleUserInfoOp", h::userInfo);
		bank.path("/client_getVerifyCodeInfo.jsp", h::verifyCodeInfo);
		bank.path(IMAGE_PATH, h::verifyCodeImage);
		// The body served as hhUKey.jar is the single text line of UKEY_DRIVER, not a ZIP archive
		// as any real .jar file is, so a client that tries to open it as a jar will fail.
		bank.path("/ukey/hhUKey.jar", r -> {
			r.contentType = "application/java-archive";
			return UKEY_DRIVER.getBytes("UTF-8");
		});
	}

	private Object login(BankServer.Request r) throws BankServer.RtosError {
		boolean direct = "2".equals(r.param("netType"));
		String id = r.param("loginId");
		JSONObject user = find("users", "loginId", id);
		if (user == null)
			user = find("users", "cardNum", id);
		boolean ok = user != null && user.getString("password").equals(r.param("key1_loginPwd"));
		if (direct && !ok)
			return map("iPhoneFlag", "2");
		if (!direct && needCode && !r.param("verifyCode").equalsIgnoreCase(verifyCode))
			return map("tranErrCode", "3001", "tranErrDispMsg", "您输入的验证码有误，请重新输入。", "verifyFlag", "1");
		if (!ok) {
			needCode = true;
			return map("tranErrCode", "3002", "tranErrDispMsg", user == null ? "您输入的登录名不存在，请重新输入。" : "您输入的登录密码有误，请重新输入。", "verifyFlag", "1");
		}
		needCode = false;
		user.put("lastLoginTime", user.getString("loginTime"));
		user.put("loginTime", open(r, user).data.get("loginTime"));
		if (!direct)
			return loginReply(user, user.getString("loginCode"));
		HashMap<String, Object> op = loginReply(user, user.getString("directLoginCode"));
		op.putIfAbsent("directTestFlag", "1");
		return op;
	}

	/** A session for the user, with the time, name and mobile of this login. */
	static BankServer.Session open(BankServer.Request r, JSONObject user) {
		BankServer.Session s = r.newSession(user.getString("loginId"));
		s.data.put("loginTime", now("yyyy-MM-dd HH:mm:ss"));
		s.data.put("custName", user.getString("CNcustName"));
		s.data.put("mobile", user.getString("mobile"));
		return s;
	}

	/** A logged-in answer: the user's data (as the welcome page reads it) and the result code. */
	private HashMap<String, Object> loginReply(JSONObject user, String code) {
		HashMap<String, Object> op = welcome(user);
		if ("1".equals(code) && "".equals(user.getString("custMessage")))
			code = "6";
		op.put("iPhoneFlag", code);
		op.put("verifyFlag", needCode ? "1" : "0");
		op.put("logonBindFlag", user.containsKey("logonBindParam") ? "1" : "0");
		op.put("shakeSwitchFlag", "0");
		if ("3".equals(code))
			op.putAll(user.getJSONObject("setPwd"));
		return op;
	}

	HashMap<String, Object> welcome(JSONObject user) {
		HashMap<String, Object> op = new HashMap<String, Object>(data.getJSONObject("welcome"));
		op.putAll(user);
		op.remove("password");
		op.remove("payPwd");
		String last = user.getString("lastLoginTime");
		op.put("loginFlag", last == null ? "0" : "1");
		if (last != null) {
			op.put("lastLoginDatechndate", last.substring(0, 4) + "年" + last.substring(5, 7) + "月" + last.substring(8, 10) + "日");
			op.put("lastLoginTimecvtTime", last.substring(10));
		}
		return op;
	}

	private JSONObject user(BankServer.Request r) throws BankServer.RtosError {
		JSONObject user = find("users", "loginId", r.requireSession().user);
		if (user == null)
			throw new BankServer.RtosError("999999", "您的登录已超时，请重新登录。");
		return user;
	}

	/**
	 * pageMark 0 submits a new password or (changeType 5) the reserved message; 7 confirms the form kept
	 * by a "99" answer; 4/2 reopen the password page; 5/6/1 accept a weak or equal password, either the
	 * kept form or the login one (6 also stops the reminder).
	 */
	@SuppressWarnings("unchecked")
	private Object changeInitialPwd(BankServer.Request r) throws BankServer.RtosError {
		BankServer.Session s = r.requireSession();
		JSONObject user = user(r);
		String mark = r.param("pageMark");
		HashMap<String, String> pending = (HashMap<String, String>) s.data.remove("pendingForm");
		if ("4".equals(mark) || "2".equals(mark)) {
			HashMap<String, Object> op = welcome(user);
			op.put("iPhoneFlag", "3");
			op.putAll(user.containsKey("setPwd") ? user.getJSONObject("setPwd") : JSON.parseObject("{\"changeType\":\"0\",\"opLoginPWD\":\"1\",\"opPayPWD\":\"0\"}"));
			return op;
		}
		if (!"0".equals(mark) && !"7".equals(mark)) {
			if (pending != null)
				return applyPasswords(user, pending);
			if ("6".equals(mark))
				user.put("loginCode", "1");
			return loginReply(user, "1");
		}
		HashMap<String, String> form = "7".equals(mark) ? pending : new HashMap<String, String>(r.params);
		if (form == null || !user.getString("credNum").equalsIgnoreCase(form.get("credNum1")))
			throw new BankServer.RtosError("3010", "您输入的证件号码有误，请重新输入。");
		if ("0".equals(mark) && user.containsKey("credTypeTip")) {
			s.data.put("pendingForm", form);
			return map("iPhoneFlag", "99", "credTypeErrorTipMsg", user.getString("credTypeTip"));
		}
		if ("5".equals(form.get("changeType"))) {
			user.put("custMessage", form.get("secinfo"));
			HashMap<String, Object> op = loginReply(user, "1");
			op.put("mergeJumpFlag", user.containsKey("mergeJumpParam") ? "1" : "0");
			return op;
		}
		check(form.get("key1_oldLoginPwd"), user.getString("password"), "原登录密码");
		check(form.get("key1_oldPayPwd"), user.getString("payPwd"), "原支付密码");
		String login = form.get("key1_newLoginPwd");
		String pay = form.get("key1_newPayPwd");
		if (login != null && weak(login) || login != null && login.equals(pay != null ? pay : user.getString("payPwd"))) {
			s.data.put("pendingForm", form);
			return map("iPhoneFlag", weak(login) ? "2" : "4");
		}
		return applyPasswords(user, form);
	}

	private static void check(String given, String stored, String name) throws BankServer.RtosError {
		if (given != null && !given.equals(stored))
			throw new BankServer.RtosError("3011", "您输入的" + name + "有误，请重新输入。");
	}

	private HashMap<String, Object> applyPasswords(JSONObject user, HashMap<String, String> form) {
		if (form.get("key1_newLoginPwd") != null)
			user.put("password", form.get("key1_newLoginPwd"));
		if (form.get("key1_newPayPwd") != null)
			user.put("payPwd", form.get("key1_newPayPwd"));
		user.put("loginCode", "1");
		user.remove("setPwd");
		HashMap<String, Object> op = loginReply(user, "5");
		op.put("iPhoneFlag", "5");
		op.put("msgHTML", encode("<b>密码设置成功。</b>请牢记您的新密码。"));
		op.put("mergeJumpFlag", user.containsKey("mergeJumpParam") ? "1" : "0");
		return op;
	}

	private static boolean weak(String pwd) {
		return pwd.length() < 6 || pwd.matches("(.)\\1*") || "0123456789".contains(pwd) || "9876543210".contains(pwd);
	}

	/** Self-registration by tranFlag: 7 agreement text, 10 accept, 2/18 card and mobile, 12 SMS code, 0/13/8 details, 1 register. */
	private Object selfRegister(BankServer.Request r) throws BankServer.RtosError {
		String flag = r.param("tranFlag");
		if ("7".equals(flag)) {
			ArrayList<HashMap<String, Object>> lines = new ArrayList<HashMap<String, Object>>();
			for (Object line : data.getJSONArray("agreements").getJSONArray(Integer.parseInt(r.param("agreementNo"))))
				lines.add(map("info", line));
			return map("iContractData", lines);
		}
		if ("10".equals(flag)) {
			reg.clear();
			return map("iPhoneFlag", "1");
		}
		if ("2".equals(flag))
			return checkCard(r);
		if ("18".equals(flag))
			return sendSms();
		if (!reg.containsKey("cardNum"))
			throw new BankServer.RtosError("3020", "请从第一步开始注册。");
		if ("12".equals(flag)) {
			if (!r.param("inVerifyNo").equals(reg.get("verifyNo")))
				throw new BankServer.RtosError("3021", "您输入的短信验证码有误，请重新输入。");
			return details();
		}
		if ("0".equals(flag)) {
			if (!r.param("inname").equals(reg.get("name")) || !r.param("incredNum").equalsIgnoreCase(reg.get("credNum")))
				throw new BankServer.RtosError("3022", "您输入的姓名或证件号码与注册卡开户信息不符。");
			for (String k : new String[] { "key1_ininitPass", "incustInfo", "regEpayFlagTmp", "ePayCardAliasTmp", "incredType" })
				reg.put(k, r.param(k));
			if (!r.param("incredType").equals(credTypeCode(reg.get("credType"))))
				return map("iPhoneFlag", "99", "credTypeErrorTipMsg", "您选择的证件类型与开卡证件类型不一致，是否以开卡证件类型继续注册？");
			if (weak(r.param("key1_ininitPass")))
				return map("iPhoneFlag", "2", "tipMsg", "您设置的登录密码过于简单，建议您返回修改；如继续注册，请在登录后尽快修改登录密码。");
		}
		if ("0".equals(flag) || "13".equals(flag) || "8".equals(flag))
			return confirmData();
		if ("1".equals(flag))
			return registerUser();
		throw new BankServer.RtosError("3029", "不支持的注册步骤。");
	}

	private Object checkCard(BankServer.Request r) throws BankServer.RtosError {
		boolean flash = "1".equals(r.param("isFlashCardFlagTmp"));
		JSONObject card = flash ? find("cards", "flashSerial", r.param("inFlashCardSerial")) : find("cards", "cardNum", r.param("inregCardNum"));
		if (card == null || !card.getString("password").equals(r.param("key1_inregCardPass")))
			throw new BankServer.RtosError("3023", "您输入的卡号或卡密码有误，请重新输入。");
		if (weak(card.getString("password")))
			return map("iPhoneFlag", "2");
		if (find("users", "cardNum", card.getString("cardNum")) != null)
			return map("iPhoneFlag", "3");
		reg.clear();
		reg.put("cardNum", card.getString("cardNum"));
		reg.put("name", card.getString("name"));
		reg.put("credType", card.getString("credType"));
		reg.put("credNum", card.getString("credNum"));
		reg.put("flash", flash ? "1" : "0");
		reg.put("mobile", r.param("inmobileNum"));
		if (!"1".equals(r.param("1302ClientFlag")))
			return details();
		if (flash && (!r.param("incredType").equals(credTypeCode(card.getString("credType"))) || !r.param("incredNum").equalsIgnoreCase(card.getString("credNum"))))
			return map("iPhoneFlag", "99", "credTypeErrorTipMsg", "您输入的证件信息与开卡证件信息不一致，是否以开卡证件继续注册？");
		return sendSms();
	}

	/** The card's holder data for the details step (after the SMS code, or at once on the legacy card step). */
	private Object details() {
		return map("iPhoneFlag", "1", "isFlashCardFlag", reg.get("flash"), "regCardNum", reg.get("cardNum"), "inmobileNum", reg.get("mobile"),
				"haveRegEpay", "0", "credNum", reg.get("credNum"), "credTypecredName", reg.get("credType"));
	}

	private Object sendSms() throws BankServer.RtosError {
		if (!reg.containsKey("cardNum"))
			throw new BankServer.RtosError("3020", "请从第一步开始注册。");
		reg.put("messageNo", String.format("%06d", random.nextInt(1000000)));
		reg.put("verifyNo", String.format("%06d", random.nextInt(1000000)));
		// Nothing goes to the mobile here: the message is only printed to the console, and the
		// code is also handed back in outVerifyNo.
		System.out.println("短信 " + reg.get("mobile") + "：业务编号" + reg.get("messageNo") + "的手机银行注册验证码为" + reg.get("verifyNo"));
		return map("iPhoneFlag", "1", "outMessageNo", reg.get("messageNo"), "outVerifyNo", reg.get("verifyNo"));
	}

	private String credTypeCode(String name) {
		return String.valueOf(data.getJSONArray("credTypes").indexOf(name));
	}

	private HashMap<String, Object> confirmData() {
		boolean epay = "1".equals(reg.get("regEpayFlagTmp"));
		return map("iPhoneFlag", "1", "haveRegEpay", "0", "isFlashCardFlag", reg.get("flash"), "regopenflag", "0", "netregopenflag", "1",
				"CustLeftArray", Arrays.asList("注册卡号", "手机号码", "姓名", "证件类型", "证件号码", "预留验证信息"),
				"CustRightArray", Arrays.asList(reg.get("cardNum"), reg.get("mobile"), reg.get("name"), reg.get("credType"), reg.get("credNum"), reg.get("incustInfo")),
				"EpayLeftArray", epay ? Arrays.asList("电子支付", "电子账户别名") : Arrays.asList("电子支付"),
				"EpayRightArray", epay ? Arrays.asList("开通", reg.get("ePayCardAliasTmp")) : Arrays.asList("不开通"));
	}

	private HashMap<String, Object> registerUser() {
		JSONObject user = new JSONObject(new HashMap<String, Object>(data.getJSONObject("newUser")));
		String card = reg.get("cardNum");
		user.put("loginId", reg.get("mobile").isEmpty() ? card : reg.get("mobile"));
		user.put("password", reg.get("key1_ininitPass"));
		user.put("payPwd", find("cards", "cardNum", reg.get("cardNum")).getString("password"));
		user.put("directMainAcctNum", reg.get("cardNum"));
		user.put("CNcustName", reg.get("name"));
		user.put("cardNum", reg.get("cardNum"));
		user.put("custCertTypecredName", reg.get("credType"));
		user.put("credNum", reg.get("credNum"));
		user.put("custMessage", reg.get("incustInfo"));
		user.put("mobile", reg.get("mobile"));
		user.put("currentCISNum", String.format("%012d", data.getJSONArray("users").size() + 1));
		data.getJSONArray("users").add(user);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		HashMap<String, Object> op = map("regEpayFlag", reg.get("regEpayFlagTmp"), "haveRegEpay", "0",
				"new_success_tips", "恭喜您，手机银行注册成功！登录名为" + user.getString("loginId") + "。",
				"new_success_tips1", "您已同时开通电子支付功能。", "new_success_tips2", "您可随时登录手机银行开通电子支付功能。",
				"UmsOrderResult", "1", "UmsTips", "您已同时开通账户余额变动短信提醒服务：", "regCardNumlastfnum", card.substring(card.length() - 4),
				"mobilePhone", reg.get("mobile"), "rmbRemindDefaultcur", "1,000.00", "forexRemindDefaultcur", "100.00",
				"UmsEndDatechndate", new SimpleDateFormat("yyyy年MM月dd日").format(end.getTime()));
		reg.clear();
		return op;
	}

	private Object userInfo(BankServer.Request r) throws Exception {
		if (!"2".equals(r.param("tranFlag")))
			return PushHandlers.autoBind(r);
		JSONObject user = user(r);
		return map("custAuthenType", user.getString("custAuthenType"), "audioUkeyFlag", user.getString("audioUkeyFlag"), "UKeyCorpor", user.getString("UKeyCorpor"));
	}

	private Object verifyCodeInfo(BankServer.Request r) {
		verifyCode = String.format("%04d", random.nextInt(10000));
		System.out.println("登录验证码：" + verifyCode);
		r.contentType = "text/xml; charset=UTF-8";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><verifyCode><verifyImagePath>" + IMAGE_PATH + "?t=" + System.nanoTime()
				+ "</verifyImagePath></verifyCode>";
	}

	/** The code as a grey-scale PNG, each digit drawn from a 3x5 font scaled by 4. */
	private Object verifyCodeImage(BankServer.Request r) throws IOException {
		int scale = 4, w = (verifyCode.length() * 4 + 1) * scale, h = 7 * scale;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int col = x / scale - 1, row = y / scale - 1, digit = col / 4, dx = col % 4;
				boolean ink = col >= 0 && digit < verifyCode.length() && dx < 3 && row >= 0 && row < 5
						&& DIGITS[verifyCode.charAt(digit) - '0'].charAt(row * 3 + dx) == '1';
				raw.write(ink ? 0x20 : 0xE8);
			}
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(zipped);
		z.write(raw.toByteArray());
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 0).array());
		chunk(png, "IDAT", zipped.toByteArray());
		chunk(png, "IEND", new byte[0]);
		r.contentType = "image/png";
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(body);
		out.write(ByteBuffer.allocate(4).putInt(body.length).array());
		out.write(type.getBytes("US-ASCII"));
		out.write(body);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private JSONObject find(String list, String key, String value) {
		JSONArray items = data.getJSONArray(list);
		for (int i = 0; i < items.size(); i++)
			if (value.length() > 0 && value.equals(items.getJSONObject(i).getString(key)))
				return items.getJSONObject(i);
		return null;
	}

	private static HashMap<String, Object> map(Object... keyValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put((String) keyValues[i], keyValues[i + 1]);
		return map;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
