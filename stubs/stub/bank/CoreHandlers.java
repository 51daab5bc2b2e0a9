package stub.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the bank's side of the client's start and main screens: the loading advert and the
 * main-menu adverts (token updateadv, by tranFlag; data in adverts.json), their pictures and menu icons
 * (WAPLifeMobileImgServlet, a plain picture per name), advert click records (token recordadv) and the
 * full client's sign-off (SignOffOp: the ops the session did that users.json's workNames name) and the
 * session of an app started by another bank app (token f-imjump).
 */
class CoreHandlers {
	private final JSONObject adverts;
	private final JSONObject users;

	private CoreHandlers(JSONObject adverts, JSONObject users) {
		this.adverts = adverts;
		this.users = users;
	}

	static void register(BankServer bank) throws IOException {
		CoreHandlers h = new CoreHandlers(JSON.parseObject(BankServer.readData("adverts.json")),
				JSON.parseObject(BankServer.readData("users.json")));
		bank.session("updateadv", h::adverts);
		bank.session("recordadv", r -> {
			System.out.println("广告点击：" + r.param("in_ADV_ID") + " " + r.param("in_ADV_DESCRIPTION"));
			return new HashMap<String, Object>();
		});
		bank.path("/servlet/WAPLifeMobileImgServlet", CoreHandlers::picture);
		bank.op("SignOffOp", h::signOff);
		bank.session("f-imjump", h::appInject);
	}

	/** An app's start with the data another bank app got signed (encTranData "user=ID&..." in Base64, signed by its SHA-1): a session for that user. */
	private Object appInject(BankServer.Request r) throws Exception {
		String data = r.param("encTranData");
		String user = WebHandlers.sha1(data).equals(r.param("encSignMsg"))
				? new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8).replaceFirst("^user=([^&]*).*$", "$1") : null;
		for (Object u : users.getJSONArray("users"))
			if (((JSONObject) u).getString("loginId").equals(user)) {
				LoginHandlers.open(r, (JSONObject) u);
				HashMap<String, Object> op = new HashMap<String, Object>((JSONObject) u);
				op.remove("password");
				op.remove("payPwd");
				return op;
			}
		throw new BankServer.RtosError("3030", "应用跳转数据校验失败。");
	}

	/** tranFlag 6/61: the loading advert; 7/71: the main-menu adverts of the area and of all areas ("0000"). */
	private Object adverts(BankServer.Request r) {
		String flag = r.param("tranFlag");
		if ("6".equals(flag) || "61".equals(flag))
			return new HashMap<String, Object>(adverts.getJSONObject("loading"));
		ArrayList<Object> list = new ArrayList<Object>();
		for (Object adv : adverts.getJSONArray("menu")) {
			String area = ((JSONObject) adv).getString("ADV_AREACODE");
			if ("0000".equals(area) || area.equals(r.param("in_ADV_AREACODE")))
				list.add(adv);
		}
		return map("iADVList", list);
	}

	private Object signOff(BankServer.Request r) throws BankServer.RtosError {
		BankServer.Session s = r.requireSession();
		ArrayList<Object> done = new ArrayList<Object>();
		for (String[] op : s.done)
			if (users.getJSONObject("workNames").containsKey(op[1]))
				done.add(map("tranTimeformatTime", op[0].replace(" ", "<br/>"), "workName", users.getJSONObject("workNames").getString(op[1]),
						"accountFmt", "", "amountFmt", "", "feeFmt", ""));
		r.endSession();
		return map("loginTime", String.valueOf(s.data.getOrDefault("loginTime", "")), "logoutTime", now(),
				"managerCNCustName", s.data.getOrDefault("custName", s.user), "exitInfoIcoll", done);
	}

	/** A plain PNG per name (type advimg: banner, otherwise icon), its colour taken from the name. */
	private static Object picture(BankServer.Request r) throws IOException {
		boolean advert = "advimg".equals(r.param("type"));
		int w = advert ? 480 : 96, h = advert ? 240 : 96, rgb = r.param("param").hashCode() & 0x7F7F7F | 0x404040;
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (w * 3 + 1);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
			z.write(raw);
		}
		chunk(png, "IDAT", data.toByteArray());
		chunk(png, "IEND", new byte[0]);
		r.contentType = "image/png";
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(type.getBytes(StandardCharsets.US_ASCII));
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
