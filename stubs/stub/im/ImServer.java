package stub.im;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageParser;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the IM (CIN) server the client's com.dalnetix code talks to: TCP on loopback, the
 * frames of CinMessage. It logs users on, relays messages, images and voices between them (kept
 * while they are offline), and serves friends, contacts, groups, public accounts, cards, LBS,
 * notes and picture codes from memory. A user the bank issued an IM password to (issue) logs on
 * with that password's credential, any other user (public accounts' agents) with a non-empty one;
 * mobile numbers are bound to users by bindMobile (or "userId=mobile" arguments to main).
 */
public class ImServer {
	static final int OK = 0x80, REFUSED = 0x81, NOT_FOUND = 0x84;

	/** The server started last in this class loader (the bank stand-in binds mobiles on it). */
	public static ImServer running;
	final ServerSocket server;
	final Map<Long, User> users = new HashMap<Long, User>();
	final Map<Long, Long> mobiles = new HashMap<Long, Long>();
	/** The logon credential of each user, as the bank issued it (issue). */
	final Map<Long, byte[]> credentials = new HashMap<Long, byte[]>();
	final Map<String, Media> media = new HashMap<String, Media>();
	final ImContacts contacts = new ImContacts(this);
	final ImGroups groups = new ImGroups(this);
	final ImRobot robot = new ImRobot(this);
	final ImExtras extras = new ImExtras(this);

	static class User {
		final long id;
		Conn conn;
		CinMessage card;
		long cardVersion;
		final Map<Long, Friend> friends = new LinkedHashMap<Long, Friend>();
		final Map<Long, Long> requests = new HashMap<Long, Long>();
		final LinkedHashSet<Long> blocked = new LinkedHashSet<Long>();
		final Map<Long, String> contacts = new LinkedHashMap<Long, String>();
		final LinkedHashSet<Long> uploaded = new LinkedHashSet<Long>();
		long friendVersion, blockVersion, contactsVersion;
		final List<Out> offline = new ArrayList<Out>();
		long smsQuota = 100;
		String tokenName;
		byte[] token;

		User(long id) {
			this.id = id;
		}

		String name() {
			return card != null && card.containsHeader((byte) 66) ? card.getHeader((byte) 66).getString() : String.valueOf(id);
		}
	}

	static class Friend {
		long type;
		String remark;

		Friend(long type) {
			this.type = type;
		}
	}

	/** A request kept for its user until taken, and what to do once the user has taken it. */
	record Out(CinRequest request, Runnable taken) {
	}

	/** An image (packages) or a voice (clips) kept under its message id. */
	static class Media {
		long from, to;
		boolean voice, delivered;
		CinRequest start;
		CinMessage info;
		byte[] thumb;
		byte[][] packages;
		final List<byte[]> clips = new ArrayList<byte[]>();
	}

	/** One client connection; it numbers the requests this server sends it. */
	class Conn implements Runnable {
		final Socket socket;
		final OutputStream out;
		long userId;
		int seq;
		final Map<Long, Out> awaiting = new HashMap<Long, Out>();

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void send(CinMessage m) {
			try {
				out.write(m.toBytes());
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void reply(CinRequest r, CinResponse response) {
			response.setKey(r.getKey());
			send(response);
		}

		/** A kept request waits here for the client's 0x80; if the connection ends first, it is kept again. */
		void push(CinRequest r, Out kept) {
			r.setKey(++seq);
			if (kept != null)
				awaiting.put(r.getKey(), kept);
			send(r);
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		public void run() {
			try {
				InputStream in = socket.getInputStream();
				CinMessageParser parser = new CinMessageParser();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					for (CinMessage m : parser.parse(buf, n))
						received(this, m);
			} catch (IOException e) {
			} finally {
				close();
				closed(this);
			}
		}
	}

	private final Thread acceptor = new Thread(this::accept, "ImServer");

	ImServer(ServerSocket server) {
		this.server = server;
	}

	/** Listens on 127.0.0.1:port (0 = any free port) until stop(); its threads do not keep the JVM alive. */
	public static ImServer start(int port) throws IOException {
		ImServer s = new ImServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		running = s;
		s.acceptor.setDaemon(true);
		s.acceptor.start();
		return s;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (User u : users.values())
				if (u.conn != null)
					u.conn.close();
		}
	}

	/** Args: port (default 8090), then userId=mobile bindings. Runs until killed. */
	public static void main(String[] args) throws IOException, InterruptedException {
		ImServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		for (int i = 1; i < args.length; i++) {
			String[] kv = args[i].split("=");
			s.bindMobile(Long.parseLong(kv[0]), Long.parseLong(kv[1]));
		}
		System.out.println("IM server on 127.0.0.1:" + s.getPort());
		s.acceptor.join();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				socket.setTcpNoDelay(true);
				Thread t = new Thread(new Conn(socket), "ImServer-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
			}
		}
	}

	/** The bank's I0041 gave the user this IM password: its logon credential is MD5(MD5(password + domain)). */
	public synchronized void issue(long userId, String password, String domain) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			credentials.put(userId, md5.digest(md5.digest((password + domain).getBytes())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Binds a mobile number to a user; who uploaded that number hears the user is on the service. */
	public synchronized void bindMobile(long userId, long mobile) {
		mobiles.put(mobile, userId);
		for (User u : users.values())
			if (u.uploaded.contains(mobile))
				push(u.id, ImContacts.notice(0x8A, add(new CinMessage((byte) 2), 1, mobile, 2, userId, 3, 1)), true);
	}

	/** Sends a request of the server's own (a notice, a file offer) to a user, kept while offline. */
	public synchronized void push(long userId, CinRequest request) {
		push(userId, request, true);
	}

	/** The picture code last given to the user. */
	public synchronized String picCode(long userId) {
		return extras.codes.get(userId);
	}

	synchronized void closed(Conn c) {
		User u = users.get(c.userId);
		if (u != null && u.conn == c) {
			u.conn = null;
			u.offline.addAll(c.awaiting.values());
			c.awaiting.clear();
		}
	}

	User user(long id) {
		User u = users.get(id);
		if (u == null)
			users.put(id, u = new User(id));
		return u;
	}

	void push(long userId, CinRequest r, boolean keep) {
		push(userId, r, keep, null);
	}

	void push(long userId, CinRequest r, boolean keep, Runnable taken) {
		User u = user(userId);
		Out kept = keep ? new Out(r, taken) : null;
		if (u.conn != null)
			u.conn.push(r, kept);
		else if (keep)
			u.offline.add(kept);
	}

	synchronized void received(Conn c, CinMessage m) {
		if (m instanceof CinResponse) {
			Out kept = c.awaiting.remove(m.getKey());
			if (kept != null && kept.taken() != null && ((CinResponse) m).isResponseCode((byte) OK))
				kept.taken().run();
			return;
		}
		CinRequest r = m.toRequest();
		if (c.userId == 0 && !r.isMethod((byte) 7)) {
			c.reply(r, resp(REFUSED));
			return;
		}
		switch (r.getMethod()) {
		case 7 -> logon(c, r);
		case 5 -> c.reply(r, resp(OK));
		case 6 -> {
			c.reply(r, resp(OK));
			closed(c);
		}
		case 8 -> offline(c, r);
		case 9 -> {
			User u = user(c.userId);
			u.tokenName = r.getHeader((byte) 23).getString();
			u.token = r.getHeader((byte) 5).getValue();
			System.out.println("IM " + u.id + " push token " + u.tokenName + " " + new String(u.token, java.nio.charset.StandardCharsets.UTF_8));
			c.reply(r, resp(OK));
		}
		case 2, 17 -> message(c, r);
		case 4, 12 -> {
			c.reply(r, resp(OK));
			push(num(r, 2), add(new CinRequest(r.getMethod()), 1, c.userId, 5, r.getHeader((byte) 5)), r.isMethod((byte) 4));
		}
		case 14 -> image(c, r);
		case 18 -> voice(c, r);
		case 15 -> card(c, r);
		case 1 -> contacts.service(c, r);
		case 16 -> groups.handle(c, r);
		case 19 -> extras.lbs(c, r);
		case 23 -> extras.picCode(c, r);
		case 24 -> extras.note(c, r);
		default -> c.reply(r, resp(0x82));
		}
	}

	private void logon(Conn c, CinRequest r) {
		CinHeader credential = r.getHeader((byte) 14);
		byte[] expected = credentials.get(num(r, 1));
		if (credential == null || credential.getValue().length == 0 || expected != null && !Arrays.equals(credential.getValue(), expected)) {
			c.reply(r, resp(REFUSED));
			return;
		}
		User u = user(num(r, 1));
		if (u.conn != null && u.conn != c) {
			Conn old = u.conn;
			old.userId = 0;
			u.offline.addAll(old.awaiting.values());
			old.push(add(new CinRequest((byte) 7), 13, new byte[] { 5 }, 10, 1), null);
			old.close();
		}
		c.userId = u.id;
		u.conn = c;
		c.reply(r, add(resp(OK), 12, 300, 6, now()));
	}

	private void offline(Conn c, CinRequest r) {
		c.reply(r, resp(OK));
		User u = user(c.userId);
		for (Out o : u.offline) {
			CinRequest copy = CinMessageReader.parse(o.request().toBytes()).toRequest();
			c.push(add(copy, 12, 1), o);
		}
		u.offline.clear();
	}

	/** Methods 2 and 17: one peer, a mobile, a public account, a group, or a list (header 22). */
	private void message(Conn c, CinRequest r) {
		long from = c.userId, time = now();
		if (r.Event != null) {
			long event = r.Event.getInt64();
			if (event == 3 || event == 4) {
				Media m = new Media();
				m.from = from;
				m.voice = event == 4;
				m.delivered = true;
				m.packages = new byte[(int) ((num(r, 21) + num(r, 19) - 1) / Math.max(1, num(r, 19)))][];
				media.put(hex(r.getHeader((byte) 18).getValue()), m);
			}
			c.reply(r, add(resp(OK), 6, time));
			for (CinHeader to : r.getHeaders((byte) 22))
				push(to.getInt64(), relay(r, r.getMethod(), from, time), true);
			return;
		}
		long to = num(r, 2);
		CinResponse ok = add(resp(OK), 5, r.getHeader((byte) 5), 6, time);
		if (isMobile(to)) {
			User u = user(from);
			if (u.smsQuota == 0) {
				c.reply(r, add(resp(REFUSED), 6, time));
				return;
			}
			add(ok, 12, --u.smsQuota);
			if (!mobiles.containsKey(to)) {
				c.reply(r, ok);
				return;
			}
			to = mobiles.get(to);
		}
		if (ImRobot.isAccount(to)) {
			robot.message(c, r, ok);
			return;
		}
		if (isGroup(to)) {
			groups.message(c, r, ok, time);
			return;
		}
		if (refused(c, r, to))
			return;
		c.reply(r, ok);
		final long peer = to;
		push(to, relay(r, (byte) 2, from, time), true, () -> push(from, add(new CinRequest((byte) 3), 1, peer, 5, r.getHeader((byte) 5), 10, 1), true));
	}

	/** A copy for the receiver: From = sender, the server's time, everything else as sent. */
	static CinRequest relay(CinRequest r, byte method, long from, long time) {
		CinRequest out = add(new CinRequest(method), 1, from, 6, time);
		for (CinHeader h : r.getHeaders())
			if (!h.isTypeOf((byte) 1) && !h.isTypeOf((byte) 2) && !h.isTypeOf((byte) 6) && !h.isTypeOf((byte) 11) && !h.isTypeOf((byte) 22))
				out.addHeader(h);
		for (CinBody b : r.getBodys())
			out.addBody(b);
		return out;
	}

	/** Method 14: index (0x10/0x20), thumb (0x11), package (0x12); get thumb (3), get package (1), delete (2). */
	private void image(Conn c, CinRequest r) {
		byte event = r.Event.getValue()[0];
		String id = hex(r.getHeader((byte) 5).getValue());
		long to = resolve(num(r, 2));
		if (event == 0x10 || event == 0x20) {
			if (refused(c, r, to))
				return;
			Media m = new Media();
			m.from = c.userId;
			m.to = to;
			m.start = r;
			m.delivered = event == 0x20;
			m.info = CinMessageReader.parse(r.getBody().getValue());
			m.packages = new byte[(int) m.info.getHeader((byte) 4).getInt64()][];
			media.put(id, m);
			c.reply(r, add(resp(OK), 5, r.getHeader((byte) 5), 6, now()));
			return;
		}
		Media m = media.get(id);
		int index = (int) num(r, 22);
		if (m == null || (event == 3 && m.thumb == null) || (event == 1 && (index < 0 || index >= m.packages.length || m.packages[index] == null))) {
			c.reply(r, resp(NOT_FOUND));
			return;
		}
		CinResponse ok = resp(OK);
		if (event == 0x11)
			m.thumb = r.getBody().getValue();
		else if (event == 0x12)
			m.packages[index] = r.getBody().getValue();
		else if (event == 3)
			ok.addBody(m.thumb);
		else if (event == 1)
			ok.addBody(m.packages[index]);
		else if (event == 2)
			media.remove(id);
		c.reply(r, ok);
		if (event == 0x12 && !m.delivered && !java.util.Arrays.asList(m.packages).contains(null)) {
			m.delivered = true;
			CinRequest out = add(new CinRequest((byte) 14), 13, new byte[] { 0x10 }, 5, m.start.getHeader((byte) 5), 6, now());
			copy(m.start, out, 10, 21);
			out.addBody(m.info.toBytes());
			deliver(m.from, m.to, out);
		}
	}

	/** Method 18: start (1, attachment 0x20), clip (2), end (3), register session (4), delete (5). */
	private void voice(Conn c, CinRequest r) {
		byte event = r.Event.getValue()[0];
		if (event == 1 || event == 0x20) {
			long to = resolve(num(r, 2));
			if (refused(c, r, to))
				return;
			Media m = new Media();
			m.from = c.userId;
			m.to = to;
			m.voice = true;
			m.start = r;
			m.delivered = event == 0x20;
			CinHeader id = event == 1 ? r.getHeader((byte) 5) : r.getHeader((byte) 18);
			media.put(hex(id.getValue()), m);
			c.reply(r, add(resp(OK), 5, id, 6, now()));
			return;
		}
		String id = hex(r.getHeader((byte) 5).getValue());
		Media m = media.get(id);
		if (m == null) {
			c.reply(r, resp(NOT_FOUND));
			return;
		}
		c.reply(r, resp(OK));
		if (event == 2)
			m.clips.add(r.getBody().getValue());
		else if (event == 3 && !m.delivered) {
			m.delivered = true;
			CinRequest out = add(new CinRequest((byte) 18), 13, new byte[] { 1 }, 5, m.start.getHeader((byte) 5), 6, now());
			copy(m.start, out, 10, 19);
			deliver(m.from, m.to, out);
		} else if (event == 4) {
			for (int i = 0; i < m.clips.size(); i++) {
				CinRequest clip = add(new CinRequest((byte) 18), 13, new byte[] { 2 }, 1, m.from, 5, r.getHeader((byte) 5), 22, i);
				clip.addBody(m.clips.get(i));
				c.push(clip, null);
			}
			c.push(add(new CinRequest((byte) 18), 13, new byte[] { 3 }, 1, m.from, 5, r.getHeader((byte) 5)), null);
		} else if (event == 5)
			media.remove(id);
	}

	long resolve(long to) {
		return isMobile(to) && mobiles.containsKey(to) ? mobiles.get(to) : to;
	}

	/** A receiver who blocked the sender refuses (0x81) with header 19 = 1. */
	private boolean refused(Conn c, CinRequest r, long to) {
		if (isGroup(to) || !user(to).blocked.contains(c.userId))
			return false;
		c.reply(r, add(resp(REFUSED), 19, 1, 6, now()));
		return true;
	}

	/** To a user (From = sender) or to the other members of a group (From = group, 3 = sender, 18 = key). */
	private void deliver(long from, long to, CinRequest out) {
		if (isGroup(to))
			groups.deliver(to, from, out);
		else
			push(to, add(out, 1, from), true);
	}

	/** Method 15: take card (1), take portrait (2), update own card (3). */
	private void card(Conn c, CinRequest r) {
		byte event = r.Event.getValue()[0];
		long id = num(r, 2);
		if (event == 3) {
			User u = user(c.userId);
			u.card = CinMessageReader.parse(r.getBody().getValue());
			c.reply(r, add(resp(OK), 21, ++u.cardVersion));
			return;
		}
		if (ImRobot.isAccount(id)) {
			robot.card(c, r, event == 2);
			return;
		}
		byte[] portrait = isGroup(id) ? groups.portrait(id) : null;
		User u = users.get(id);
		if (event == 2 && portrait != null) {
			CinResponse ok = resp(OK);
			ok.addBody(portrait);
			c.reply(r, ok);
			return;
		}
		if (event == 1 && u != null && u.card != null) {
			CinResponse ok = add(resp(OK), 21, u.cardVersion);
			ok.addBody(u.card.toBytes());
			c.reply(r, ok);
			return;
		}
		c.reply(r, resp(NOT_FOUND));
	}

	static boolean isMobile(long id) {
		return id >= 10000000000L && id < 20000000000L;
	}

	static boolean isGroup(long id) {
		return id >= 3000000000L && id < 4000000000L;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static long num(CinMessage m, int type) {
		return m.containsHeader((byte) type) ? m.getHeader((byte) type).getInt64() : -1;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static CinResponse resp(int status) {
		return new CinResponse((byte) status);
	}

	/** Adds headers given as type, value pairs; a value is a number, text, bytes or a header. */
	static <T extends CinMessage> T add(T m, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			byte type = ((Number) pairs[i]).byteValue();
			Object v = pairs[i + 1];
			if (v instanceof CinHeader)
				m.addHeader(new CinHeader(type, ((CinHeader) v).getValue()));
			else if (v instanceof String)
				m.addHeader(new CinHeader(type, (String) v));
			else if (v instanceof byte[])
				m.addHeader(new CinHeader(type, (byte[]) v));
			else if (v != null)
				m.addHeader(new CinHeader(type, ((Number) v).longValue()));
		}
		return m;
	}

	static void copy(CinMessage from, CinMessage to, int... types) {
		for (int t : types)
			if (from.containsHeader((byte) t))
				to.addHeader(from.getHeader((byte) t));
	}
}
