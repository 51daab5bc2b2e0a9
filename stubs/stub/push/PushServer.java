/*
 * Serves XMPP on loopback, one daemon thread per connection: each Session parses every top-level
 * element into a Node tree and answers registration, login and binding from the in-memory accounts
 * map, while send writes notification iqs to the sessions held in online. It answers only SASL
 * PLAIN auth elements and iq elements that have a child, and ignores presence, message and every
 * other element, which a full XMPP server would route.
 */
package stub.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Stands in for the androidpn push server: plain XMPP (no TLS) on loopback. Accounts come from in-band
 * registration (jabber:iq:register; 409 conflict when the name is taken) and live in memory; login by
 * jabber:iq:auth (password or digest) or SASL PLAIN with resource binding. {@link #send} (static
 * {@link #push}: on the running server started first) sends &lt;notification xmlns="androidpn:iq:notification"&gt;
 * (id, apiKey, title, message, uri) to a logged-in user, or to all. main(PORT) serves and reads
 * "push USER|all TITLE MESSAGE [URI]" lines from standard input.
 */
public class PushServer {

	static final String API_KEY = "1234567890";
	/** The running servers in the order started, JVM-wide (each test sandbox loads its own copy of this class); {@link #push} uses the first. */
	private static final List<Function<String[], Integer>> running = running();
	private final Function<String[], Integer> sender = a -> send(a[0], a[1], a[2], a[3]);

	private final ServerSocket serverSocket;
	private final Thread acceptThread;
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();

	private PushServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptThread = new Thread(this::accept, "push-server");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public static PushServer start(int port) throws IOException {
		PushServer server = new PushServer(port);
		running.add(server.sender);
		return server;
	}

	@SuppressWarnings("unchecked")
	private static List<Function<String[], Integer>> running() {
		System.getProperties().putIfAbsent("stub.push.running", new CopyOnWriteArrayList<Function<String[], Integer>>());
		return (List<Function<String[], Integer>>) System.getProperties().get("stub.push.running");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18222;
		start(port);
		System.out.println("push stand-in on 127.0.0.1:" + port + "; type: push USER|all TITLE MESSAGE [URI]");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+", 5);
			if (w[0].equals("push") && w.length >= 4)
				System.out.println("sent to " + push(w[1], w[2], w[3], w.length > 4 ? w[4] : "") + " user(s)");
		}
		Thread.currentThread().join();
	}

	/** Pushes a notification with the running server started first (the launcher's); returns how many users got it. */
	public static int push(String user, String title, String message, String uri) {
		return running.get(0).apply(new String[] { user, title, message, uri });
	}

	/** Pushes a notification to the user ("all" or null: everyone logged in); returns how many got it. */
	public int send(String user, String title, String message, String uri) {
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
		int sent = 0;
		for (Session s : new ArrayList<Session>(online.values())) {
			if (user != null && !user.equals("all") && !user.equals(s.user))
				continue;
			s.send("<iq type='set' id='" + id + "' to='" + esc(s.jid) + "'><notification xmlns='androidpn:iq:notification'><id>" + id
					+ "</id><apiKey>" + API_KEY + "</apiKey><title>" + esc(title) + "</title><message>" + esc(message)
					+ "</message><uri>" + esc(uri) + "</uri></notification></iq>");
			sent++;
		}
		return sent;
	}

	/** Whether the user is logged in now. */
	public boolean isOnline(String user) {
		return online.containsKey(user);
	}

	/** Closes the port and every connection (accounts are kept). */
	public void stop() throws IOException {
		running.remove(sender);
		serverSocket.close();
		for (Session s : online.values())
			s.close();
	}

	private void accept() {
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				Thread t = new Thread(() -> new Session(socket).run(), "push-session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/** An element of a stanza: name, namespace, attributes, text and children. */
	static class Node {
		String name;
		String ns;
		final Map<String, String> attrs = new HashMap<String, String>();
		final StringBuilder text = new StringBuilder();
		final ArrayList<Node> children = new ArrayList<Node>();

		Node child(String childName) {
			for (Node c : children)
				if (c.name.equals(childName))
					return c;
			return null;
		}

		String childText(String childName) {
			Node c = child(childName);
			return c == null ? null : c.text.toString();
		}

		static Node read(XMLStreamReader r) throws Exception {
			Node n = new Node();
			n.name = r.getLocalName();
			n.ns = r.getNamespaceURI();
			for (int i = 0; i < r.getAttributeCount(); i++)
				n.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
			while (true) {
				int ev = r.next();
				if (ev == XMLStreamConstants.START_ELEMENT)
					n.children.add(read(r));
				else if (ev == XMLStreamConstants.CHARACTERS)
					n.text.append(r.getText());
				else if (ev == XMLStreamConstants.END_ELEMENT)
					return n;
			}
		}
	}

	/** One client connection: stream, registration, login, and pushes written to it. */
	class Session {
		private final Socket socket;
		private Writer out;
		private final String streamId = UUID.randomUUID().toString().substring(0, 8);
		private String domain = "localhost";
		private boolean saslDone;
		String user;
		String jid;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(socket.getInputStream(), "UTF-8");
				while (r.hasNext()) {
					int ev = r.next();
					if (ev == XMLStreamConstants.START_ELEMENT && r.getLocalName().equals("stream"))
						openStream(r.getAttributeValue(null, "to"));
					else if (ev == XMLStreamConstants.START_ELEMENT)
						handle(Node.read(r));
					else if (ev == XMLStreamConstants.END_ELEMENT)
						break;
				}
			} catch (Exception e) {
				// client gone
			}
			close();
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (user != null)
				online.remove(user, this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		private void openStream(String to) {
			if (to != null)
				domain = to;
			String features = saslDone
					? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
					: "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
							+ "<auth xmlns='http://jabber.org/features/iq-auth'/><register xmlns='http://jabber.org/features/iq-register'/>";
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
					+ streamId + "' from='" + esc(domain) + "' version='1.0'><stream:features>" + features + "</stream:features>");
		}

		private void handle(Node stanza) throws Exception {
			if (stanza.name.equals("auth") && "PLAIN".equals(stanza.attrs.get("mechanism"))) {
				String[] parts = new String(Base64.getDecoder().decode(stanza.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
				// The authorization identity in parts[0] is never checked, whereas a SASL PLAIN
				// server (RFC 4616) rejects one the user may not act as.
				saslDone = parts.length == 3 && parts[2].equals(accounts.get(parts[1]));
				if (saslDone)
					user = parts[1];
				send(saslDone ? "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>"
						: "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
			} else if (stanza.name.equals("iq") && !stanza.children.isEmpty()) {
				iq(stanza, stanza.children.get(0));
			}
		}

		private void iq(Node iq, Node query) throws Exception {
			String type = iq.attrs.get("type");
			String id = esc(iq.attrs.get("id"));
			if (!type.equals("get") && !type.equals("set"))
				return;
			String result = "<iq type='result' id='" + id + "'/>";
			// A get on jabber:iq:register falls through to the 501 error below, whereas an
			// XEP-0077 server answers it with the fields to fill in; only a set registers here.
			if (query.ns.equals("jabber:iq:register") && type.equals("set")) {
				String name = query.childText("username");
				if (name == null || accounts.putIfAbsent(name, String.valueOf(query.childText("password"))) != null)
					result = error(id, "409", "cancel", "conflict");
			} else if (query.ns.equals("jabber:iq:auth") && type.equals("get")) {
				result = "<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username>" + esc(query.childText("username"))
						+ "</username><password/><digest/><resource/></query></iq>";
			} else if (query.ns.equals("jabber:iq:auth")) {
				String name = query.childText("username");
				String password = accounts.get(String.valueOf(name));
				String digest = query.childText("digest");
				boolean ok = password != null && (digest != null ? digest.equalsIgnoreCase(sha1(streamId + password))
						: password.equals(query.childText("password")));
				if (ok)
					login(name, query.childText("resource"));
				else
					result = error(id, "401", "auth", "not-authorized");
			} else if (query.ns.equals("urn:ietf:params:xml:ns:xmpp-bind") && user != null) {
				login(user, query.childText("resource"));
				result = "<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid) + "</jid></bind></iq>";
			} else if (query.ns.equals("jabber:iq:roster") && type.equals("get")) {
				result = "<iq type='result' id='" + id + "'><query xmlns='jabber:iq:roster'/></iq>";
			} else if (!query.ns.equals("urn:ietf:params:xml:ns:xmpp-session")) {
				result = error(id, "501", "cancel", "feature-not-implemented");
			}
			send(result);
		}

		private void login(String name, String resource) {
			user = name;
			jid = name + "@" + domain + "/" + (resource == null ? "push" : resource);
			// Keyed by user name alone, so a second login closes the first session even under
			// another resource, whereas an RFC 6120 server lets different resources of one account
			// stay online together.
			Session old = online.put(name, this);
			if (old != null && old != this)
				old.close();
		}

		private String error(String id, String code, String type, String condition) {
			return "<iq type='error' id='" + id + "'><error code='" + code + "' type='" + type + "'><" + condition
					+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>";
		}
	}

	static String sha1(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
