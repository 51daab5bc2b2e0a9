/*
 * Handles contact requests by switching on the request's event byte, reading and changing the
 * caller's User record and, for friend changes, the peer's as well. Each change bumps a per-user
 * version (friends, contacts or block list), which replies carry in header 21, and a list request
 * resends the friend entries only when the client's version differs. Notices built by notice go
 * out through s.push.
 */
package stub.im;

import static stub.im.ImServer.NOT_FOUND;
import static stub.im.ImServer.OK;
import static stub.im.ImServer.REFUSED;
import static stub.im.ImServer.add;
import static stub.im.ImServer.num;
import static stub.im.ImServer.resp;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Method 1 of the stand-in IM server: friends (follow a public account, request, agree, delete,
 * remark, list), the block list, phone-book upload and service contacts. Changes reach the other
 * side as notices (method 10) under the event code of the request that caused them.
 */
class ImContacts {
	static final int PAGE = 50;
	private final ImServer s;

	ImContacts(ImServer s) {
		this.s = s;
	}

	void service(ImServer.Conn c, CinRequest r) {
		ImServer.User u = s.user(c.userId);
		long peer = num(r, 2);
		switch (r.Event.getValue()[0]) {
		case (byte) 0xA0 -> s.robot.search(c, r);
		case (byte) 0x82 -> addFriend(c, r, u, peer);
		case (byte) 0x85 -> {
			Long type = u.requests.remove(peer);
			if (type == null) {
				c.reply(r, resp(NOT_FOUND));
				return;
			}
			ImServer.User p = s.user(peer);
			u.friends.put(peer, new ImServer.Friend(num(r, 10)));
			p.friends.put(u.id, new ImServer.Friend(type));
			c.reply(r, add(resp(OK), 21, ++u.friendVersion));
			s.push(peer, notice(0x85, friend(u.id, u.name(), type, ++p.friendVersion, null), 21, p.friendVersion), true);
		}
		case (byte) 0x83 -> {
			if (u.friends.remove(peer) == null) {
				c.reply(r, resp(NOT_FOUND));
				return;
			}
			c.reply(r, add(resp(OK), 21, ++u.friendVersion));
			ImServer.User p = s.user(peer);
			if (p.friends.remove(u.id) != null)
				s.push(peer, notice(0x83, add(new CinMessage((byte) 1), 1, u.id), 21, ++p.friendVersion), true);
		}
		case (byte) 0x84 -> {
			CinResponse ok = add(resp(OK), 21, u.friendVersion);
			if (num(r, 21) != u.friendVersion)
				for (Map.Entry<Long, ImServer.Friend> e : u.friends.entrySet())
					ok.addBody(friend(e.getKey(), e.getValue().remark, e.getValue().type, u.friendVersion, null).toBytes());
			c.reply(r, ok);
		}
		case (byte) 0x86 -> {
			ImServer.Friend f = u.friends.get(peer);
			if (f == null) {
				c.reply(r, resp(NOT_FOUND));
				return;
			}
			if (r.containsHeader((byte) 23))
				f.remark = r.getHeader((byte) 23).getString();
			if (r.containsHeader((byte) 10))
				f.type = num(r, 10);
			c.reply(r, add(resp(OK), 21, ++u.friendVersion));
		}
		case (byte) 0x8A -> {
			CinResponse ok = add(resp(OK), 21, ++u.contactsVersion);
			for (CinBody b : r.getBodys()) {
				CinMessage m = CinMessageReader.parse(b.getValue());
				long mobile = num(m, 1);
				if (m.getMethod() == 1)
					u.uploaded.remove(mobile);
				else
					u.uploaded.add(mobile);
				Long id = s.mobiles.get(mobile);
				ok.addBody(add(new CinMessage(m.getMethod()), 1, mobile, 2, id, 3, id == null ? 0 : 1).toBytes());
			}
			c.reply(r, ok);
		}
		case 91 -> {
			long op = num(r, 10);
			if (op == 2)
				u.blocked.clear();
			else if (op == 1)
				u.blocked.add(num(CinMessageReader.parse(r.getBody().getValue()), 1));
			else
				u.blocked.remove(num(CinMessageReader.parse(r.getBody().getValue()), 1));
			c.reply(r, add(resp(OK), 21, ++u.blockVersion));
		}
		case 92 -> {
			CinResponse ok = add(resp(OK), 21, u.blockVersion);
			for (long id : u.blocked)
				ok.addBody(buddy(id).toBytes());
			c.reply(r, ok);
		}
		case 93 -> {
			long key = num(r, 11);
			Long id = s.mobiles.containsKey(key) ? s.mobiles.get(key) : s.users.containsKey(key) ? key : null;
			CinResponse found = id == null ? resp(NOT_FOUND) : resp(OK);
			if (id != null)
				found.addBody(buddy(id).toBytes());
			c.reply(r, found);
		}
		case 80 -> syncContacts(c, r);
		case 81 -> {
			List<CinMessage> added = new ArrayList<CinMessage>();
			for (CinBody b : r.getBodys()) {
				CinMessage m = CinMessageReader.parse(b.getValue());
				Long id = m.containsHeader((byte) 64) ? (Long) num(m, 64) : s.mobiles.get(num(m, 65));
				if (id == null)
					continue;
				String name = m.containsHeader((byte) 66) ? m.getHeader((byte) 66).getString() : null;
				u.contacts.put(id, name);
				added.add(buddy(id));
			}
			CinResponse ok = add(resp(OK), 21, ++u.contactsVersion);
			for (CinMessage m : added) {
				ok.addBody(m.toBytes());
				s.push(num(m, 64), notice(81, null, 1, u.id, 6, u.contactsVersion, 23, u.name()), true);
			}
			c.reply(r, ok);
		}
		case 82 -> {
			if (r.containsHeader((byte) 18))
				u.contacts.clear();
			for (CinBody b : r.getBodys())
				u.contacts.remove(num(CinMessageReader.parse(b.getValue()), 1));
			c.reply(r, add(resp(OK), 21, ++u.contactsVersion));
		}
		default -> c.reply(r, resp(0x82));
		}
	}

	/** A public account is followed at once; a user gets the request as a notice. */
	private void addFriend(ImServer.Conn c, CinRequest r, ImServer.User u, long peer) {
		long type = num(r, 10);
		if (u.friends.containsKey(peer) || peer == u.id) {
			c.reply(r, resp(REFUSED));
			return;
		}
		if (ImRobot.isAccount(peer)) {
			if (!ImRobot.exists(peer)) {
				c.reply(r, resp(NOT_FOUND));
				return;
			}
			u.friends.put(peer, new ImServer.Friend(type));
			c.reply(r, resp(OK));
			s.push(u.id, notice(0x85, friend(peer, null, type, ++u.friendVersion, null), 21, u.friendVersion), true);
			return;
		}
		s.user(peer).requests.put(u.id, type);
		c.reply(r, resp(OK));
		String verify = r.containsHeader((byte) 23) ? r.getHeader((byte) 23).getString() : null;
		s.push(peer, notice(0x82, friend(u.id, u.name(), type, null, verify), 1, u.id, 6, num(r, 6)), true);
	}

	/** Known users among the phone book sent, in pages: 0xB1 (processing, 18 = next page) until the last, 0x80. */
	private void syncContacts(ImServer.Conn c, CinRequest r) {
		List<CinMessage> found = new ArrayList<CinMessage>();
		for (CinBody b : r.getBodys()) {
			CinMessage m = CinMessageReader.parse(b.getValue());
			Long id = m.containsHeader((byte) 64) ? (Long) num(m, 64) : s.mobiles.get(num(m, 65));
			if (id != null && s.users.containsKey(id))
				found.add(buddy(id));
		}
		for (int from = 0;; from += PAGE) {
			boolean last = from + PAGE >= found.size();
			CinResponse page = last ? resp(OK) : add(resp(0xB1), 18, from + PAGE);
			for (CinMessage m : found.subList(from, Math.min(found.size(), from + PAGE)))
				page.addBody(m.toBytes());
			c.reply(r, page);
			if (last)
				return;
		}
	}

	/** A service contact: 64 user id, 65 mobile, 66 name. */
	CinMessage buddy(long id) {
		Long mobile = null;
		for (Map.Entry<Long, Long> e : s.mobiles.entrySet())
			if (e.getValue() == id)
				mobile = e.getKey();
		return add(new CinMessage((byte) 1), 64, id, 65, mobile, 66, s.user(id).name());
	}

	static CinMessage friend(long id, String name, Long type, Long version, String verify) {
		return add(new CinMessage((byte) 1), 1, id, 2, name, 3, type, 4, version, 5, verify);
	}

	static CinRequest notice(int event, CinMessage body, Object... headers) {
		CinRequest n = add(new CinRequest((byte) 10), 13, new byte[] { (byte) event });
		add(n, headers);
		if (body != null)
			n.addBody(body.toBytes());
		return n;
	}
}
