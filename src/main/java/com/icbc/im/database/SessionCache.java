/*
 * Keeps group chat data in group_info and group members in group_member, both keyed by group id,
 * through the shared helper. Saves replace clashing rows, so save and update are the same write.
 * getMemberMap loads a whole group's members into a map by user id, and findMember and the delete
 * methods rely on the same group id. Only the columns listed in saveGroupInfo are stored, so a
 * group's portrait and pending messages are not written.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.datastruct.GroupInfo;
import com.icbc.im.datastruct.GroupMemberRecord;
import com.icbc.im.datastruct.SessionGroup;

import java.util.HashMap;
import java.util.Map;

/** Group chats' data and members. */
public class SessionCache extends DatabaseHelper {
	private static SessionCache instance;

	public static synchronized SessionCache getInstance() {
		if (instance == null) {
			instance = new SessionCache();
		}
		return instance;
	}

	/** Drops a group session's data and members; other sessions have none. */
	public void remove(ChatSession session) {
		if (session instanceof SessionGroup) {
			removeSessionFromCache((SessionGroup) session);
		}
	}

	public void removeSessionFromCache(SessionGroup group) {
		// Both deletes share one argument array, so the info row and every member row of the group
		// go together.
		String[] id = { String.valueOf(group.getGroupId()) };
		delete("group_info", "group_id=?", id);
		delete("group_member", "group_id=?", id);
	}

	public void saveGroupInfo(GroupInfo info) {
		ContentValues v = new ContentValues();
		v.put("group_id", info.getGroupId());
		v.put("title", info.getTitle());
		v.put("creator_id", info.getCreatorId());
		v.put("max_member", info.getMaxMember());
		v.put("member_count", info.getMemberCount());
		v.put("flag", info.getFlag());
		v.put("version", info.getVersion());
		db.insertWithOnConflict("group_info", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateGroupInfo(GroupInfo info) {
		saveGroupInfo(info);
	}

	public Map<Long, GroupMemberRecord> getMemberMap(SessionGroup group) {
		Map<Long, GroupMemberRecord> map = new HashMap<Long, GroupMemberRecord>();
		Cursor c = query("group_member", null, "group_id=?", new String[] { String.valueOf(group.getGroupId()) },
				null, null, null);
		try {
			while (c.moveToNext()) {
				GroupMemberRecord m = new GroupMemberRecord();
				// The group id comes from the argument, not from the row.
				m.setGroupId(group.getGroupId());
				m.setUserId(c.getLong(c.getColumnIndexOrThrow("user_id")));
				m.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
				m.setInfoType(c.getLong(c.getColumnIndexOrThrow("info_type")));
				// Two rows with the same user id leave only the later one in the map.
				map.put(m.getUserId(), m);
			}
		} finally {
			c.close();
		}
		return map;
	}

	public GroupMemberRecord findMember(SessionGroup group, long userId) {
		// The group's whole member table is read to find one member.
		GroupMemberRecord m = getMemberMap(group).get(userId);
		if (m == null) {
			// An unknown member yields a fresh record with only the group and user ids set, and
			// that record is not saved.
			m = new GroupMemberRecord();
			m.setGroupId(group.getGroupId());
			m.setUserId(userId);
		}
		return m;
	}

	public void saveMember(GroupMemberRecord m) {
		ContentValues v = new ContentValues();
		v.put("group_id", m.getGroupId());
		v.put("user_id", m.getUserId());
		v.put("nick_name", m.getNickName());
		v.put("info_type", m.getInfoType());
		db.insertWithOnConflict("group_member", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void removeMember(GroupMemberRecord m) {
		delete("group_member", "group_id=? and user_id=?",
				new String[] { String.valueOf(m.getGroupId()), String.valueOf(m.getUserId()) });
	}

	/** Stores the member of the given group. */
	public void updateMember(GroupInfo info, GroupMemberRecord m) {
		// This overwrites any group id the record held, so the row is stored under info's group.
		m.setGroupId(info.getGroupId());
		saveMember(m);
	}
}
