package stub.im;

import static stub.im.ImServer.NOT_FOUND;
import static stub.im.ImServer.OK;
import static stub.im.ImServer.add;
import static stub.im.ImServer.num;
import static stub.im.ImServer.resp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The two public accounts of the stand-in IM server: 90000000 (online service) answers a question
 * with the closest entries of its question list ("aiservice"), 90000002 (bank service) with a
 * notice and the matching service menus ("icbcnotice"). Closeness is the share of character pairs
 * the question and an entry have in common.
 */
class ImRobot {
	static final long ONLINE = 90000000L, BANK = 90000002L, VERSION = 1;
	static final String[][] FAQ = {
			{ "如何查询账户余额", "登录后在“我的账户”中可查看各账户余额和明细。", "我的账户" },
			{ "如何转账汇款", "在“转账汇款”中选择收款人、输入金额并确认，即可完成转账。", "转账汇款" },
			{ "忘记登录密码怎么办", "在登录页点击“忘记密码”，验证身份后即可重新设置登录密码。", "重置密码" },
			{ "银行卡丢失如何挂失", "请立即在“安全中心”办理临时挂失，并携带证件到网点办理正式挂失。", "挂失" },
			{ "信用卡如何还款", "在“信用卡”中选择“还款”，可从借记卡账户立即还款或设置自动还款。", "信用卡还款" },
			{ "如何购买理财产品", "在“理财”中选择产品，阅读说明并完成风险评估后即可购买。", "理财" } };
	private final ImServer s;

	ImRobot(ImServer s) {
		this.s = s;
	}

	/** Eight-digit ids belong to public accounts. */
	static boolean isAccount(long id) {
		return id >= 10000000L && id <= 99999999L;
	}

	static boolean exists(long id) {
		return id == ONLINE || id == BANK;
	}

	static String name(long id) {
		return id == ONLINE ? "在线客服" : "银行服务";
	}

	/** Take card (its body only when the client's version is older) or portrait. */
	void card(ImServer.Conn c, CinRequest r, boolean portrait) {
		long id = num(r, 2);
		if (!exists(id)) {
			c.reply(r, resp(NOT_FOUND));
			return;
		}
		CinResponse ok = add(resp(OK), 21, VERSION);
		if (portrait)
			ok.addBody(png(id == ONLINE ? new Color(0x3366CC) : new Color(0xCC3333)));
		else if (num(r, 21) != VERSION)
			ok.addBody(card(id).toBytes());
		c.reply(r, ok);
	}

	/** Memo 1 "1": the account has a menu (served by the bank stand-in, I0001). */
	static CinMessage card(long id) {
		return add(new CinMessage((byte) 1), 1, id, 0x42, name(id), 0x43, id == ONLINE ? "智能客服，随时为您解答" : "账户、转账、理财等服务入口",
				0x44, 1, 0x45, "1", 0x47, VERSION);
	}

	void search(ImServer.Conn c, CinRequest r) {
		String text = r.getBody().getString();
		CinResponse ok = resp(OK);
		for (long id : new long[] { ONLINE, BANK })
			if (name(id).contains(text) || String.valueOf(id).equals(text))
				ok.addBody(card(id).toBytes());
		c.reply(r, ok);
	}

	/**
	 * A question to an account: the reply comes as a bank message (10 = 0xFF) from the account. An
	 * event asks the entry of its code, or the question of its text; feedback on an answer (code
	 * 0, 1, 2 with the answer as event data) gets no reply.
	 */
	void message(ImServer.Conn c, CinRequest r, CinResponse ok) {
		long id = num(r, 2);
		if (!exists(id)) {
			c.reply(r, resp(NOT_FOUND));
			return;
		}
		c.reply(r, ok);
		String question = null, clicked = null;
		if (num(r, 10) == 0xFF) {
			JSONObject json = JSON.parseObject(r.getBodys().get(1).getString());
			if ("publictext".equals(json.getString("msgtype")))
				question = json.getJSONObject("publictext").getString("text");
			else if ("event".equals(json.getString("msgtype"))) {
				JSONObject event = json.getJSONObject("event");
				clicked = event.getString("eventcode");
				if (event.containsKey("eventdata") && clicked.matches("[012]"))
					return;
				if (!clicked.matches("\\d+")) {
					question = clicked;
					clicked = null;
				}
			} else
				return;
		} else
			question = r.getBody().getString();
		List<double[]> hits = new ArrayList<double[]>();
		for (int i = 0; i < FAQ.length; i++) {
			double score = clicked != null ? (String.valueOf(i).equals(clicked) ? 1 : 0) : score(question, FAQ[i][0]);
			if (score >= 0.2)
				hits.add(new double[] { score, i });
		}
		hits.sort((a, b) -> Double.compare(b[0], a[0]));
		if (hits.size() > 3)
			hits = hits.subList(0, 3);
		UUID uuid = UUID.randomUUID();
		JSONObject reply = new JSONObject();
		if (id == ONLINE) {
			JSONArray answers = new JSONArray();
			for (double[] h : hits)
				answers.add(new JSONObject().fluentPut("question", FAQ[(int) h[1]][0]).fluentPut("answer", FAQ[(int) h[1]][1])
						.fluentPut("matchscore", String.format("%.2f", h[0])));
			reply.fluentPut("msgtype", "aiservice").fluentPut("aiservice", new JSONObject().fluentPut("msgid", uuid.toString())
					.fluentPut("questionid", hits.isEmpty() ? "" : String.valueOf((int) hits.get(0)[1])).fluentPut("answers", answers));
		} else {
			JSONArray menus = new JSONArray();
			for (int i = 0; i < FAQ.length; i++)
				if (hits.isEmpty() || contains(hits, i))
					menus.add(new JSONObject().fluentPut("menuName", FAQ[i][2]).fluentPut("menuUrl", "menu:" + i));
			reply.fluentPut("msgtype", "icbcnotice").fluentPut("message", new JSONObject().fluentPut("busstype", "faq")
					.fluentPut("isguide", hits.isEmpty() ? "1" : "0")
					.fluentPut("content", hits.isEmpty() ? "未找到相关问题，您可以选择以下服务：" : FAQ[(int) hits.get(0)[1]][1])
					.fluentPut("menuInfo", menus));
		}
		CinRequest out = add(new CinRequest((byte) 2), 1, id, 10, new byte[] { -1 }, 5, bytes(uuid), 6, ImServer.now());
		out.addBody(new byte[0]);
		out.addBody(reply.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		s.push(c.userId, out, true);
	}

	private static boolean contains(List<double[]> hits, int i) {
		for (double[] h : hits)
			if ((int) h[1] == i)
				return true;
		return false;
	}

	/** Dice coefficient of the two texts' character pairs. */
	static double score(String a, String b) {
		Set<String> x = pairs(a), y = pairs(b);
		int both = 0;
		for (String p : x)
			if (y.contains(p))
				both++;
		return x.isEmpty() || y.isEmpty() ? 0 : 2.0 * both / (x.size() + y.size());
	}

	private static Set<String> pairs(String t) {
		Set<String> set = new HashSet<String>();
		for (int i = 0; i + 1 < t.length(); i++)
			set.add(t.substring(i, i + 2));
		return set;
	}

	private static byte[] bytes(UUID u) {
		byte[] b = new byte[16];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (u.getMostSignificantBits() >>> (56 - 8 * i));
			b[8 + i] = (byte) (u.getLeastSignificantBits() >>> (56 - 8 * i));
		}
		return b;
	}

	static byte[] png(Color color) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, color.getRGB());
		return png(img);
	}

	static byte[] png(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
