/*
 * Keeps location, verification-code and note state in in-memory maps and answers each request
 * through the connection's reply. Nearby lists sort the other located users by a flat-earth
 * distance estimate, and each picture draws every digit from a 3x5 bit mask scaled four times.
 * Notes go first come to a user other than the sender. Each user starts with a quota of five,
 * which sending decrements and nothing in this class restores.
 */
package stub.im;

import static stub.im.ImServer.NOT_FOUND;
import static stub.im.ImServer.OK;
import static stub.im.ImServer.REFUSED;
import static stub.im.ImServer.add;
import static stub.im.ImServer.num;
import static stub.im.ImServer.resp;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods 19 (location: share, cancel, shake, nearby users), 23 (picture verification codes) and
 * 24 (notes: send, pick one of another user's, delete, quota of five) of the stand-in IM server.
 */
class ImExtras {
	/** 3x5 pixel digits, rows top down, three bits a row. */
	private static final int[] DIGITS = { 0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF };
	private final ImServer s;
	private final SecureRandom random = new SecureRandom();
	private final Map<Long, long[]> places = new HashMap<Long, long[]>();
	final Map<Long, String> codes = new HashMap<Long, String>();
	private final Map<Long, String> picIds = new HashMap<Long, String>();
	private final List<Note> notes = new ArrayList<Note>();
	private final Map<Long, Long> quota = new HashMap<Long, Long>();
	private long nextNote = 1;

	static class Note {
		long id, from, time, picker;
		CinRequest request;
	}

	ImExtras(ImServer s) {
		this.s = s;
	}

	void lbs(ImServer.Conn c, CinRequest r) {
		long uid = c.userId;
		byte event = r.Event.getValue()[0];
		if (event == 0x04 || event == 0x21) {
			CinMessage m = CinMessageReader.parse(r.getBody().getValue());
			places.put(uid, m.containsHeader((byte) 8) ? new long[] { num(m, 8), num(m, 9) } : new long[] { num(m, 5), num(m, 6) });
		} else if (event == 0x03)
			places.remove(uid);
		CinResponse ok = resp(OK);
		if (event == 0x21 || event == 0x02) {
			if (event == 0x02 && places.containsKey(uid))
				add(ok, 19, new byte[] { 1 });
			List<Long> near = nearby(uid);
			for (int i = 0; i < near.size() && (event == 0x02 || i < 4); i++)
				ok.addBody(add(new CinMessage((byte) (event == 0x21 ? i + 1 : 1)), 1, near.get(i), 2, s.user(near.get(i)).name(), 4,
						distance(places.get(uid), places.get(near.get(i)))).toBytes());
		}
		c.reply(r, ok);
	}

	/** Other located users, nearest first; none when the user has no location. */
	private List<Long> nearby(long uid) {
		List<Long> near = new ArrayList<Long>();
		if (!places.containsKey(uid))
			return near;
		for (long id : places.keySet())
			if (id != uid)
				near.add(id);
		near.sort(Comparator.comparingLong(id -> distance(places.get(uid), places.get(id))));
		return near;
	}

	/** Metres between two points given in millionths of a degree. */
	static long distance(long[] a, long[] b) {
		double dy = (a[0] - b[0]) * 0.1113, dx = (a[1] - b[1]) * 0.1113 * Math.cos(Math.toRadians(a[0] / 1e6));
		return Math.round(Math.sqrt(dx * dx + dy * dy));
	}

	void picCode(ImServer.Conn c, CinRequest r) {
		long uid = c.userId;
		if (r.Event.getValue()[0] == 1) {
			String code = String.format("%04d", random.nextInt(10000)), picId = Long.toHexString(random.nextLong());
			codes.put(uid, code);
			picIds.put(uid, picId);
			CinResponse ok = add(resp(OK), 5, picId);
			ok.addBody(picture(code));
			c.reply(r, ok);
		} else if (picIds.containsKey(uid) && picIds.get(uid).equals(text(r, 5)) && codes.get(uid).equals(text(r, 18))) {
			codes.remove(uid);
			picIds.remove(uid);
			c.reply(r, resp(OK));
		} else
			c.reply(r, body(resp(REFUSED), "验证码错误"));
	}

	private static byte[] picture(String code) {
		int scale = 4;
		BufferedImage img = new BufferedImage(code.length() * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				img.setRGB(x, y, 0xFFFFFF);
		for (int i = 0; i < code.length(); i++)
			for (int bit = 0; bit < 15; bit++)
				if ((DIGITS[code.charAt(i) - '0'] >> (14 - bit) & 1) != 0)
					for (int x = 0; x < scale; x++)
						for (int y = 0; y < scale; y++)
							img.setRGB(scale + (i * 4 + bit % 3) * scale + x, scale + bit / 3 * scale + y, 0x203080);
		return ImRobot.png(img);
	}

	void note(ImServer.Conn c, CinRequest r) {
		long uid = c.userId, left = quota.getOrDefault(uid, 5L);
		long id = num(r, 18);
		switch (r.Event.getValue()[0]) {
		case 1 -> {
			if (left == 0) {
				c.reply(r, body(resp(REFUSED), "今天的漂流瓶已经扔完了"));
				return;
			}
			Note n = new Note();
			n.id = nextNote++;
			n.from = uid;
			n.time = ImServer.now();
			n.request = r;
			notes.add(n);
			quota.put(uid, left - 1);
			c.reply(r, add(resp(OK), 18, n.id, 22, left - 1));
		}
		case 2 -> {
			Note n = notes.stream().filter(x -> x.from != uid && x.picker == 0).findFirst().orElse(null);
			if (n == null) {
				c.reply(r, body(resp(NOT_FOUND), "暂时没有漂流瓶"));
				return;
			}
			n.picker = uid;
			CinMessage card = s.user(n.from).card == null ? new CinMessage((byte) 1) : s.user(n.from).card;
			CinMessage user = add(new CinMessage((byte) 24), 1, s.user(n.from).name(), 2,
					card.containsHeader((byte) 68) ? String.valueOf(num(card, 68)) : null, 3, text(card, 69), 4,
					card.containsHeader((byte) 71) ? num(card, 71) : null);
			CinMessage info = add(new CinMessage((byte) 24), 1, n.from);
			ImServer.copy(n.request, info, 18, 19, 21);
			info.addBody(n.request.getBody());
			info.addBody(user.toBytes());
			CinResponse ok = add(resp(OK), 18, n.id, 6, n.time, 10, n.request.getHeader((byte) 10), 22, new byte[] { 1 });
			ok.addBody(info.toBytes());
			c.reply(r, ok);
		}
		case 3, 5 -> {
			boolean mine = r.Event.getValue()[0] == 3;
			boolean done = notes.removeIf(n -> n.id == id && (mine ? n.from == uid : n.picker == uid));
			c.reply(r, resp(done ? OK : NOT_FOUND));
		}
		case 6 -> c.reply(r, add(resp(OK), 22, left));
		default -> c.reply(r, resp(0x82));
		}
	}

	private static String text(CinMessage m, int type) {
		return m.containsHeader((byte) type) ? m.getHeader((byte) type).getString() : null;
	}

	private static CinResponse body(CinResponse r, String text) {
		r.addBody(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return r;
	}
}
