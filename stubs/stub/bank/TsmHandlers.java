package stub.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stub.card.SimCard;

/**
 * The TSM servlet (path .../TsmServlet): form fields type, opType, param; param is the request XML
 * (airpay1/airpay2 as "xmlString=" + XML). Replies &lt;root&gt; XML in GBK with TransOk ("0" ok),
 * ErrMsg and per request AppList/App, ApduPacket, AppduList/Appdu or Apdu/ApduFlag. Card-side
 * cryptograms use the key the simulated card shares with the TSM.
 *   airpay1 TransCode 2: the applet catalogue of the branch's area (AreaCode; tsm.json); 1: check the
 *     card cryptogram of INITIALIZE UPDATE and answer EXTERNAL AUTHENTICATE + GET STATUS; 0: the area's
 *     catalogue entries of the listed card AIDs.
 *   airpay2: the applet's load/install commands from Index 1, then TransOk 100 with "0000".
 *   airpay3 persoreq: the card number and reset answer must be the simulated card's; cmdreq:
 *     personalisation in two command packages (open the secure channel; authenticate and install the
 *     instance InstanceId of module Pamid), then ApduFlag E.
 */
public class TsmHandlers {
	/** Aid, Name, Status, Version, Appletid, Zoneno (area), LoadFile (load file AID) of each applet. */
	private static JSONArray catalogue;
	private static final Map<String, byte[]> channels = new HashMap<String, byte[]>();

	static void register(BankServer bank) throws IOException {
		catalogue = JSON.parseObject(BankServer.readData("tsm.json")).getJSONArray("apps");
		bank.path("/TsmServlet", r -> {
			r.contentType = "text/xml; charset=GBK";
			return reply(r.params).getBytes("GBK");
		});
	}

	public static String reply(Map<String, String> form) throws Exception {
		String param = form.get("param") == null ? "" : form.get("param");
		Element req = parse(param.startsWith("xmlString=") ? param.substring(10) : param);
		String type = form.get("type"), op = form.get("opType");
		if ("airpay1".equals(type)) {
			return appQuery(req);
		}
		if ("airpay2".equals(type)) {
			return appLoad(text(req, "ApppletId"), text(req, "Index"));
		}
		if ("airpay3".equals(type) && "persoreq".equals(op)) {
			return SimCard.PAN.equals(text(req, "CardNo")) && SimCard.get().atr().equals(text(req, "ResetAns")) ? ok("") : fail("卡号或卡片复位应答不符");
		}
		if ("airpay3".equals(type) && "cmdreq".equals(op)) {
			return persoCommand(req);
		}
		return fail("不支持的请求");
	}

	private static String appQuery(Element req) {
		String code = text(req, "TransCode");
		if ("1".equals(code)) {
			byte[] host = SimCard.bytes(text(req, "RandNum")), init = SimCard.bytes(text(req, "ApduResp"));
			byte[] auth = externalAuthenticate(host, init);
			if (auth == null) {
				return fail("卡片认证失败");
			}
			return ok("<ApduPacket>" + entry(SimCard.hex(auth)) + entry("80F24000024F0000") + "</ApduPacket>");
		}
		StringBuilder apps = new StringBuilder("<AppList>");
		String aids = ";" + text(req, "AidList") + ";", area = text(req, "AreaCode").replaceFirst("^0+", "");
		for (Object o : catalogue) {
			JSONObject a = (JSONObject) o;
			if (a.getString("Zoneno").replaceFirst("^0+", "").equals(area) && ("2".equals(code) || aids.contains(";" + a.getString("Aid") + ";"))) {
				apps.append("<App>");
				for (String k : new String[] { "Aid", "Name", "Status", "Version", "Appletid", "Zoneno" })
					apps.append('<').append(k).append('>').append(a.getString(k)).append("</").append(k).append('>');
				apps.append("</App>");
			}
		}
		return ok(apps.append("</AppList>").toString());
	}

	/** EXTERNAL AUTHENTICATE for a card whose INITIALIZE UPDATE answer carries a valid card cryptogram; else null. */
	private static byte[] externalAuthenticate(byte[] hostChallenge, byte[] initUpdate) {
		if (hostChallenge.length != 8 || initUpdate.length < 28) {
			return null;
		}
		byte[] cardChallenge = Arrays.copyOfRange(initUpdate, 14, 20);
		byte[] cardCryptogram = Arrays.copyOf(SimCard.mac(SimCard.bytes("0001"), cardChallenge, hostChallenge), 8);
		if (!Arrays.equals(cardCryptogram, Arrays.copyOfRange(initUpdate, 20, 28))) {
			return null;
		}
		byte[] host = SimCard.hostCryptogram(hostChallenge, cardChallenge);
		return SimCard.bytes("8482000010" + SimCard.hex(host) + SimCard.hex(SimCard.mac(host)));
	}

	private static String appLoad(String appletId, String index) {
		for (Object o : catalogue) {
			JSONObject a = (JSONObject) o;
			if (a.getString("Appletid").equals(appletId)) {
				if (!"1".equals(index)) {
					return "<root><TransOk>100</TransOk><ErrMsg></ErrMsg><AppduList><Appdu>0000</Appdu></AppduList></root>";
				}
				String file = a.getString("LoadFile"), load = "80E60200" + lc(lv(file) + "00000000") + lv(file) + "00000000";
				return ok("<AppduList><Appdu>" + load + ";9000</Appdu><Appdu>80E88000" + lc("C4020102") + "C4020102;9000</Appdu>"
						+ "<Appdu>" + install(file, a.getString("Aid")) + ";9000</Appdu></AppduList>");
			}
		}
		return fail("应用不存在");
	}

	private static String persoCommand(Element req) {
		String card = text(req, "CardNo"), resp = text(req, "Resp");
		if (resp.startsWith("BB")) {
			return fail("个人化指令执行失败");
		}
		if (resp.isEmpty()) {
			byte[] host = new byte[8];
			new SecureRandom().nextBytes(host);
			channels.put(card, host);
			return ok("<Apdu>0002" + entry("00A4040008" + SimCard.ISD + "00") + entry("8050000008" + SimCard.hex(host) + "00")
					+ "</Apdu><ApduFlag></ApduFlag>");
		}
		byte[] host = channels.remove(card);
		if (host == null) {
			return ok("<Apdu></Apdu><ApduFlag>E</ApduFlag>");
		}
		byte[] auth = externalAuthenticate(host, SimCard.bytes(resp.substring(2, resp.length() - 4)));
		if (auth == null) {
			return fail("卡片认证失败");
		}
		return ok("<Apdu>0002" + entry(SimCard.hex(auth)) + entry(install(text(req, "Pamid"), text(req, "InstanceId")))
				+ "</Apdu><ApduFlag></ApduFlag>");
	}

	/** INSTALL [for install and make selectable] of instance from module (load file = module). */
	private static String install(String module, String instance) {
		String data = lv(module) + lv(module) + lv(instance) + "0100" + "02C900" + "00";
		return "80E60C00" + lc(data) + data;
	}

	/** A package entry [len][APDU][1][9000]. */
	private static String entry(String apdu) {
		return String.format("%04X", apdu.length() / 2) + apdu + "019000";
	}

	private static String lv(String hex) {
		return lc(hex) + hex;
	}

	private static String lc(String hex) {
		return String.format("%02X", hex.length() / 2);
	}

	private static String ok(String body) {
		return "<root><TransOk>0</TransOk><ErrMsg></ErrMsg>" + body + "</root>";
	}

	private static String fail(String msg) {
		return "<root><TransOk>1</TransOk><ErrMsg>" + msg + "</ErrMsg></root>";
	}

	private static Element parse(String xml) throws Exception {
		int root = xml.indexOf("<root");
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.substring(Math.max(root, 0)).getBytes("UTF-8"))).getDocumentElement();
	}

	private static String text(Element e, String name) {
		NodeList list = e.getElementsByTagName(name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}
}
