package stub.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Bank messages, QR codes, branch map, share records and photo upload of the bank stand-in.
 * Messages (bankmessages.json) go to each machine once (sync, netType 59 tranFlag 5); QR codes resolve by
 * their text (qrcodes.json, netType 46); branches (branches.json) are found by kind, keyword and
 * distance (iPhoneMapQueryOp tranFlag 1), show their queues (2) and hand out numbers by SMS (3), each
 * ticket also as a picture; QR pictures are drawn from their text; shares are recorded (token
 * recordshare); a photo upload keeps the file if it is at most 3 MB.
 */
class FeatureHandlers {
	static final String QR_IMAGE_PATH = "/servlet/WAPQRCodeImgServlet";
	static final String TICKET_IMAGE_PATH = "/servlet/WAPQueueTicketImgServlet";
	static final String UPLOAD_PATH = "/servlet/WAPPhotoUploadServlet";
	private static final int MAX_UPLOAD = 3 * 1024 * 1024;
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111" };

	private final JSONArray messages;
	private final JSONObject qrCodes;
	private final JSONArray branches;
	/** Message ids already sent, by machine id. */
	private final HashMap<String, HashSet<String>> delivered = new HashMap<String, HashSet<String>>();
	/** Tickets handed out: ticket number to [branch name, business name, people ahead]. */
	private final HashMap<String, String[]> tickets = new HashMap<String, String[]>();
	private final ArrayList<Map<String, String>> shareRecords = new ArrayList<Map<String, String>>();
	private final ArrayList<byte[]> uploads = new ArrayList<byte[]>();
	private int ticketSeq = 0;

	private FeatureHandlers() throws IOException {
		messages = JSON.parseArray(BankServer.readData("bankmessages.json"));
		qrCodes = JSON.parseObject(BankServer.readData("qrcodes.json"));
		branches = JSON.parseObject(BankServer.readData("branches.json")).getJSONArray("branches");
	}

	static void register(BankServer bank) throws IOException {
		FeatureHandlers h = new FeatureHandlers();
		bank.session("59/40", h::bindState);
		bank.session("59/5", h::syncMessages);
		bank.session("46", h::resolveQrCode);
		bank.session("recordshare", r -> {
			h.shareRecords.add(new HashMap<String, String>(r.params));
			return new HashMap<String, Object>();
		});
		bank.op("iPhoneMapQueryOp", h::mapQuery);
		bank.path(QR_IMAGE_PATH, h::qrImage);
		bank.path(TICKET_IMAGE_PATH, h::ticketImage);
		bank.path(UPLOAD_PATH, h::upload);
	}

	/** isBindFlag: "1" bound (the record id issued for the machine, and a mobile), "2" that record id without a mobile, "0" not bound. */
	private Object bindState(BankServer.Request r) {
		String flag = !r.param("inRecordId").equals(PushHandlers.records.get(r.param("inMachineId"))) ? "0" : r.param("inBindMobile").length() == 0 ? "2" : "1";
		return map("isBindFlag", flag);
	}

	private Object syncMessages(BankServer.Request r) {
		HashSet<String> sent = delivered.get(r.param("inMachineId"));
		if (sent == null)
			delivered.put(r.param("inMachineId"), sent = new HashSet<String>());
		ArrayList<Object> list = new ArrayList<Object>();
		for (Object m : messages)
			if (sent.add(((JSONObject) m).getString("ID")))
				list.add(m);
		return map("iNotificationMsgList", list);
	}

	private Object resolveQrCode(BankServer.Request r) {
		String text = r.param("qrCode");
		JSONObject code = qrCodes.getJSONObject(text);
		if (code == null)
			return map("tranErrCode", "QR0001", "tranErrDispMsg", "您扫描的不是本行二维码，无法识别。", "qrCode", text);
		HashMap<String, Object> op = new HashMap<String, Object>(code);
		op.put("qrDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		return op;
	}

	private Object mapQuery(BankServer.Request r) throws BankServer.RtosError {
		String flag = r.param("tranFlag");
		if ("1".equals(flag))
			return searchNets(r);
		JSONObject net = findNet(r.param("in_NetAreaCode"), r.param("in_NetNetCode"));
		JSONObject queue = net.getJSONObject("queue");
		if (queue == null)
			throw new BankServer.RtosError("MAP002", "该网点暂不提供排队信息。");
		if ("2".equals(flag))
			return queue;
		if ("3".equals(flag))
			return takeNumber(r, net, queue);
		throw new BankServer.RtosError("MAP009", "不支持的查询。");
	}

	/** in_NetType 0 branches / 1 ATMs; in_QueryType "1" within in_Radius km of in_Location, "2" by in_KeyWord. */
	private Object searchNets(BankServer.Request r) {
		boolean atm = "1".equals(r.param("in_NetType"));
		boolean nearby = "1".equals(r.param("in_QueryType"));
		String keyword = r.param("in_KeyWord").trim();
		double[] here = location(r.param("in_Location"));
		double radius = r.param("in_Radius").length() == 0 ? 1 : Double.parseDouble(r.param("in_Radius"));
		ArrayList<Object[]> found = new ArrayList<Object[]>();
		for (Object o : branches) {
			JSONObject net = (JSONObject) o;
			if (atm != "4".equals(net.getString("ORGType")))
				continue;
			double distance = here == null ? 0 : distanceKm(here, net);
			if (nearby ? here == null || distance > radius
					: !(net.getString("Name").contains(keyword) || net.getString("Address").contains(keyword)))
				continue;
			found.add(new Object[] { distance, net });
		}
		Collections.sort(found, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		ArrayList<Object> mapInfo = new ArrayList<Object>();
		for (Object[] f : found) {
			HashMap<String, Object> row = new HashMap<String, Object>((JSONObject) f[1]);
			row.remove("queue");
			mapInfo.add(row);
		}
		return map("MapInfo", mapInfo);
	}

	private Object takeNumber(BankServer.Request r, JSONObject net, JSONObject queue) throws BankServer.RtosError {
		if (!r.param("in_mobile").matches("1[0-9]{10}"))
			throw new BankServer.RtosError("MAP003", "手机号码格式不正确。");
		JSONObject busi = null;
		for (Object o : queue.getJSONArray("iBusiList"))
			if (((JSONObject) o).getString("busiNo").equals(r.param("in_busiNo")))
				busi = (JSONObject) o;
		if (busi == null || "1".equals(busi.getString("busyFlag")) || !"1".equals(busi.getString("phoneGetFlag"))
				|| !"1".equals(queue.getString("MobileNetArrangeTakeNumberSwitch")))
			throw new BankServer.RtosError("MAP004", "该业务暂不能手机取号。");
		int ahead = Integer.parseInt(busi.getString("waitNum"));
		busi.put("waitNum", String.valueOf(ahead + 1));
		String ticketNo = busi.getString("busiNo") + String.format("%03d", ++ticketSeq);
		tickets.put(ticketNo, new String[] { net.getString("Name"), busi.getString("busiName"), String.valueOf(ahead) });
		return map("ticketNo", ticketNo, "waitNum", String.valueOf(ahead), "busiName", busi.getString("busiName"),
				"netName", net.getString("Name"), "mobile", r.param("in_mobile"), "smsType", r.param("in_smsType"));
	}

	private JSONObject findNet(String area, String node) throws BankServer.RtosError {
		for (Object o : branches)
			if (((JSONObject) o).getString("netareacode").equals(area) && ((JSONObject) o).getString("netnodecode").equals(node))
				return (JSONObject) o;
		throw new BankServer.RtosError("MAP001", "没有找到该网点。");
	}

	/** "lng,lat", or null. */
	private static double[] location(String text) {
		String[] part = text.split(",");
		if (part.length != 2)
			return null;
		return new double[] { Double.parseDouble(part[0].trim()), Double.parseDouble(part[1].trim()) };
	}

	private static double distanceKm(double[] here, JSONObject net) {
		double lat1 = Math.toRadians(here[1]), lat2 = Math.toRadians(net.getDoubleValue("Latitude"));
		double dLat = lat2 - lat1, dLng = Math.toRadians(net.getDoubleValue("Longitude") - here[0]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The QR code of param (type=qrcode) as a PNG. */
	private Object qrImage(BankServer.Request r) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(r.param("param"), BarcodeFormat.QR_CODE, 240, 240,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
		return png(r, image);
	}

	/** The ticket (ticketNo) as a 262x200 PNG: the number large, the people ahead below it. */
	private Object ticketImage(BankServer.Request r) throws Exception {
		String[] ticket = tickets.get(r.param("ticketNo"));
		if (ticket == null)
			return new byte[0];
		BufferedImage image = new BufferedImage(262, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 262; x++)
				image.setRGB(x, y, 0xFFFFFF);
		drawDigits(image, r.param("ticketNo"), 20, 30, 12);
		drawDigits(image, ticket[2], 20, 130, 6);
		return png(r, image);
	}

	private static void drawDigits(BufferedImage image, String digits, int left, int top, int scale) {
		for (int i = 0; i < digits.length(); i++)
			for (int row = 0; row < 5; row++)
				for (int col = 0; col < 3; col++)
					if (DIGITS[digits.charAt(i) - '0'].charAt(row * 3 + col) == '1')
						for (int y = 0; y < scale; y++)
							for (int x = 0; x < scale; x++)
								image.setRGB(left + (i * 4 + col) * scale + x, top + row * scale + y, 0x000000);
	}

	private static byte[] png(BankServer.Request r, BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		r.contentType = "image/png";
		return out.toByteArray();
	}

	/** A multipart POST of one file: "successed" when kept, "lengthmax" when over 3 MB. */
	private Object upload(BankServer.Request r) {
		r.contentType = "text/plain; charset=UTF-8";
		byte[] body = r.body;
		int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		if (lineEnd < 0 || headersEnd < 0)
			return "failed";
		byte[] closing = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
		int dataEnd = indexOf(body, closing, headersEnd + 4);
		if (dataEnd < 0)
			return "failed";
		int size = dataEnd - headersEnd - 4;
		if (size > MAX_UPLOAD)
			return "lengthmax";
		byte[] file = new byte[size];
		System.arraycopy(body, headersEnd + 4, file, 0, size);
		uploads.add(file);
		return "successed";
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int k = 0; k < pattern.length; k++)
				if (data[i + k] != pattern[k])
					continue outer;
			return i;
		}
		return -1;
	}

	private static HashMap<String, Object> map(Object... keyValues) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}
}
