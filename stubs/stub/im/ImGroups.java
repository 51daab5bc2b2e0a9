/*
 * Holds groups in memory, with ids counted up from 3000000000. A request with no event creates a
 * group whose only member is the caller, with type 1. Every other request first looks the group up
 * by header 2, or by header 19 for a join (event 0x15), and answers NOT_FOUND to non-members. Most
 * changes bump the group's version, which replies carry in header 21, and send or membersChanged
 * push notices to the other members. A group is removed when its last member leaves or its creator
 * dissolves it.
 */
package stub.im;

import static stub.im.ImServer.NOT_FOUND;
import static stub.im.ImServer.OK;
import static stub.im.ImServer.REFUSED;
import static stub.im.ImServer.add;
import static stub.im.ImServer.num;
import static stub.im.ImServer.resp;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Method 16 of the stand-in IM server, and group traffic. Members hear of changes as method 16
 * notices: 0x10 you joined, 0x11 group info changed, 0x12 members changed, 0x13 members left (10 =
 * 1: the group was dissolved).
 */
class ImGroups {
	private final ImServer s;
	private final Map<Long, Group> groups = new HashMap<Long, Group>();
	private final Map<Long, byte[]> portraits = new HashMap<Long, byte[]>();
	private long nextId = 3000000000L, nextPortrait = 1000;

	static class Group {
		long id, creator, portrait, version, key, max = 100;
		String topic;
		final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
	}

	static class Member {
		long type;
		String nick;

		Member(long type) {
			this.type = type;
		}
	}

	ImGroups(ImServer s) {
		this.s = s;
	}

	void handle(ImServer.Conn c, CinRequest r) {
		long uid = c.userId;
		if (r.Event == null) {
			Group g = new Group();
			g.id = nextId++;
			g.creator = uid;
			g.topic = text(r, 23);
			g.portrait = num(r, 22);
			g.members.put(uid, new Member(1));
			groups.put(g.id, g);
			c.reply(r, add(resp(OK), 18, g.id, 19, g.max, 2, uid, 21, g.version));
			return;
		}
		byte event = r.Event.getValue()[0];
		Group g = groups.get(event == 0x15 ? num(r, 19) : num(r, 2));
		if (g == null || (event != 0x15 && !g.members.containsKey(uid))) {
			c.reply(r, resp(NOT_FOUND));
			return;
		}
		switch (event) {
		case 0x01 -> {
			if (r.containsHeader((byte) 23))
				g.topic = text(r, 23);
			if (r.containsHeader((byte) 22))
				g.portrait = num(r, 22);
			c.reply(r, add(resp(OK), 21, ++g.version));
			CinRequest n = notice(g, 0x11, 3, uid);
			ImServer.copy(r, n, 22, 23);
			send(g, n, uid);
		}
		case 0x02 -> {
			List<Long> added = new ArrayList<Long>();
			for (CinHeader h : r.getHeaders((byte) 22))
				if (!g.members.containsKey(h.getInt64()) && g.members.size() < g.max) {
					g.members.put(h.getInt64(), new Member(0));
					added.add(h.getInt64());
				}
			c.reply(r, add(resp(OK), 6, uid, 21, ++g.version));
			for (long id : added)
				s.push(id, add(notice(g, 0x10), 23, g.topic, 22, g.portrait, 19, g.max, 18, g.version, 6, 0), true);
			membersChanged(g, uid, added, added);
		}
		case 0x03 -> {
			List<Long> ids = new ArrayList<Long>();
			for (CinHeader h : r.getHeaders((byte) 18))
				ids.add(h.getInt64());
			if (!ids.isEmpty() && uid != g.creator) {
				c.reply(r, resp(REFUSED));
				return;
			}
			if (ids.isEmpty())
				ids.add(uid);
			CinRequest n = add(notice(g, 0x13), 18, uid, 10, 0);
			for (long id : ids)
				if (g.members.remove(id) != null)
					add(n, 22, id);
			c.reply(r, add(resp(OK), 6, uid, 21, ++g.version));
			add(n, 21, g.version);
			send(g, n, uid);
			for (long id : ids)
				if (id != uid)
					s.push(id, n, true);
			if (g.members.isEmpty())
				groups.remove(g.id);
		}
		case 0x04 -> {
			CinResponse ok = add(resp(OK), 10, g.creator, 19, g.max, 22, g.portrait, 23, g.topic, 21, g.version);
			for (Map.Entry<Long, Member> e : g.members.entrySet())
				ok.addBody(add(new CinMessage((byte) 16), 1, e.getKey(), 2, e.getValue().nick, 3, e.getValue().type).toBytes());
			c.reply(r, ok);
		}
		case 0x06 -> {
			List<Long> changed = new ArrayList<Long>();
			for (CinBody b : r.getBodys()) {
				CinMessage m = CinMessageReader.parse(b.getValue());
				Member member = g.members.get(num(m, 1));
				if (member != null) {
					member.type = num(m, 2);
					changed.add(num(m, 1));
				}
			}
			c.reply(r, add(resp(OK), 6, uid, 21, ++g.version));
			membersChanged(g, uid, changed, List.of());
		}
		case 0x07, 0x09 -> {
			long id = event == 0x07 ? uid : num(r, 18);
			Member member = g.members.get(id);
			if (member == null || (event == 0x09 && uid != g.creator)) {
				c.reply(r, resp(member == null ? NOT_FOUND : REFUSED));
				return;
			}
			if (r.containsHeader((byte) 10))
				member.type = num(r, 10);
			if (r.containsHeader((byte) 23))
				member.nick = text(r, 23);
			c.reply(r, add(resp(OK), 21, ++g.version));
			membersChanged(g, uid, List.of(id), List.of());
		}
		case 0x08 -> {
			if (uid != g.creator) {
				c.reply(r, resp(REFUSED));
				return;
			}
			send(g, add(notice(g, 0x13), 18, uid, 10, 1, 21, ++g.version), uid);
			groups.remove(g.id);
			c.reply(r, resp(OK));
		}
		case 0x0A -> {
			portraits.put(nextPortrait, r.getBody().getValue());
			c.reply(r, add(resp(OK), 22, nextPortrait++));
		}
		case 0x14 -> c.reply(r, add(resp(OK), 23, g.topic, 10, 0, 18, g.version, 19, g.max));
		case 0x15 -> {
			if (g.members.containsKey(uid)) {
				c.reply(r, resp(OK));
				return;
			}
			if (g.members.size() >= g.max) {
				c.reply(r, resp(REFUSED));
				return;
			}
			g.members.put(uid, new Member(0));
			g.version++;
			c.reply(r, resp(OK));
			membersChanged(g, uid, List.of(uid), List.of(uid));
		}
		case (byte) 0x80 -> c.reply(r, resp(OK));
		default -> c.reply(r, resp(0x82));
		}
	}

	/** Method 17: to every other member, From = group, 3 = sender, 18 = the group's message key. */
	void message(ImServer.Conn c, CinRequest r, CinResponse ok, long time) {
		Group g = groups.get(num(r, 2));
		if (g == null || !g.members.containsKey(c.userId)) {
			c.reply(r, resp(NOT_FOUND));
			return;
		}
		c.reply(r, ok);
		send(g, add(ImServer.relay(r, (byte) 17, g.id, time), 3, c.userId, 18, ++g.key), c.userId);
	}

	void deliver(long groupId, long from, CinRequest out) {
		Group g = groups.get(groupId);
		if (g != null)
			send(g, add(out, 1, g.id, 3, from, 18, ++g.key), from);
	}

	byte[] portrait(long groupId) {
		Group g = groups.get(groupId);
		return g == null ? null : portraits.get(g.portrait);
	}

	/** Tells the members but `except` (and those in `skip`) that the members `ids` changed. */
	private void membersChanged(Group g, long except, List<Long> ids, List<Long> skip) {
		CinRequest n = add(notice(g, 0x12), 3, except, 21, g.version);
		for (long id : ids) {
			Member m = g.members.get(id);
			n.addBody(add(new CinMessage((byte) 16), 1, id, 5, m.nick, 6, m.type).toBytes());
		}
		for (long id : g.members.keySet())
			if (id != except && !skip.contains(id))
				s.push(id, n, true);
	}

	private void send(Group g, CinRequest n, long except) {
		for (long id : g.members.keySet())
			if (id != except)
				s.push(id, n, true);
	}

	private static CinRequest notice(Group g, int event, Object... headers) {
		return add(add(new CinRequest((byte) 16), 1, g.id, 13, new byte[] { (byte) event }), headers);
	}

	private static String text(CinMessage m, int type) {
		return m.containsHeader((byte) type) ? m.getHeader((byte) type).getString() : null;
	}
}
