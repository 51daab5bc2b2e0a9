/*
 * Stores chat sessions and their messages in SQLite through the inherited DatabaseHelper calls.
 * One chat_list table holds a row per session, and each session gets its own chat_message_<chatId>
 * table, where chatId comes from resolveChatId. readSession and readMessage turn a cursor row into
 * the right ChatSession or BaseMessage subtype by a stored type code, and the save, insert and
 * update methods write the same columns back, so both sides must keep one column-to-field mapping.
 * Several column names do not match the field they hold (message_from holds the timestamp, for
 * example), so the mapping matters, not the name. saveMessage creates a session's message table
 * the first time a message is saved there.
 */
package com.icbc.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalnetix.cinclient.dialog.CinDialog;
import com.dalnetix.cinclient.dialog.CinGroup;
import com.icbc.im.datastruct.AiChat;
import com.icbc.im.datastruct.ChatDialog;
import com.icbc.im.datastruct.ChatSession;
import com.icbc.im.datastruct.SessionGroup;
import com.icbc.im.datastruct.message.ArticleItem;
import com.icbc.im.datastruct.message.ArticlesMessage;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.datastruct.message.ImageMessage;
import com.icbc.im.datastruct.message.MenuMessage;
import com.icbc.im.datastruct.message.NotifyMessage;
import com.icbc.im.datastruct.message.QuestionMessage;
import com.icbc.im.datastruct.message.TextMessage;
import com.icbc.im.datastruct.message.VoiceMessage;
import com.icbc.im.utils.codec.ByteEncoder;

import java.util.ArrayList;
import java.util.List;

public class ChatStore extends DatabaseHelper {
	
	/**
	 * Created eagerly when the class loads; getInstance builds a new one only if this field has
	 * been set to null.
	 */
	private static ChatStore instance = new ChatStore();;
	
	public static ChatStore getInstance() {
		if (instance == null) {
			instance = new ChatStore();
		}
		return instance;
	}
	
	/**
	 * Public, so callers can build separate stores besides the shared instance; all setup is left
	 * to DatabaseHelper.
	 */
	public ChatStore() {
		super();
	}
	
	//===============================================
	// Base functions
	//===============================================
	
	public BaseMessage readMessage(Cursor cursor, ChatSession context) {
		// message_content_type picks the subtype: 1 text, 2 image, 3 voice, 5 menu, 6 articles, 7
		// article item, 9 question, and 20 and 31 notify. Text and notify messages use only
		// message_content. The other types also rebuild their extra fields from the JSON in
		// message_attachment through fillFromJsonCopy.
		BaseMessage msg = null;
		int type = cursor.getInt(cursor.getColumnIndex("message_content_type"));
		if (type == 1) {			//文本
			msg = new TextMessage(context);
			((TextMessage) msg).setExtraInfo(cursor.getString(cursor.getColumnIndex("message_content")));
		} else if (type == 2) {	//图片
			msg = new ImageMessage(context);
			((ImageMessage) msg).setExtraInfo(cursor.getString(cursor.getColumnIndex("message_content")));
			((ImageMessage) msg).fillFromJsonCopy(msg, cursor.getString(cursor.getColumnIndex("message_attachment")));
		} else if (type == 3) {	//语音
			msg = new VoiceMessage(context);
			((VoiceMessage) msg).setExtraInfo(cursor.getString(cursor.getColumnIndex("message_content")));
			((VoiceMessage) msg).fillFromJsonCopy(msg, cursor.getString(cursor.getColumnIndex("message_attachment")));
		} else if (type == 5) { //列表选择
			msg = new MenuMessage(context);
			((MenuMessage) msg).setExtraInfo(cursor.getString(cursor.getColumnIndex("message_content")));
			((MenuMessage) msg).fillFromJsonCopy(msg, cursor.getString(cursor.getColumnIndex("message_attachment")));
		} else if (type == 6) {
			msg = new ArticlesMessage(context);
			((ArticlesMessage) msg).setExtraInfo(cursor.getString(cursor.getColumnIndex("message_content")));
			((ArticlesMessage) msg).fillFromJsonCopy(msg, cursor.getString(cursor.getColumnIndex("message_attachment")));
		} else if (type == 7) {
			msg = new ArticleItem(context);
			((ArticleItem) msg).setExtraInfo(cursor.getString(cursor.getColumnIndex("message_content")));
			((ArticleItem) msg).fillFromJsonCopy(msg, cursor.getString(cursor.getColumnIndex("message_attachment")));
		}  else if (type == 9) {			//问题回复通知
			msg = new QuestionMessage(context);
			((QuestionMessage) msg).setExtraInfo(cursor.getString(cursor.getColumnIndex("message_content")));
			((QuestionMessage) msg).fillFromJsonCopy(msg, cursor.getString(cursor.getColumnIndex("message_attachment")));
		}  else if (type == 20) {			//系統提示,文本
			msg = new NotifyMessage(context);
			((NotifyMessage) msg).setExtraInfo(cursor.getString(cursor.getColumnIndex("message_content")));
		}  else if (type == 31) {
			msg = new NotifyMessage(context);
			((NotifyMessage) msg).setExtraInfo(cursor.getString(cursor.getColumnIndex("message_content")));
		}
		// The shared fields are read from the same columns that saveMessage and updateMessage
		// write them to. message_index is the row key SQLite assigns, and later updates and
		// deletes use it as the local id.
		msg.setLocalId(cursor.getLong(cursor.getColumnIndex("message_index")));
		// message_id holds the data bytes as text made by ByteEncoder.encode, so it is decoded
		// back here.
		msg.setData(ByteEncoder.decode(cursor.getString(cursor.getColumnIndex("message_id"))));
		msg.setTimestamp(cursor.getLong(cursor.getColumnIndex("message_from")));
		msg.setSentTime(cursor.getLong(cursor.getColumnIndex("message_to")));
		msg.setSendStatus(cursor.getInt(cursor.getColumnIndex("message_direction")));
		// The type is set again from the column used above, so the object's type matches the
		// stored code.
		msg.setType(cursor.getInt(cursor.getColumnIndex("message_content_type")));
		msg.setContent(cursor.getString(cursor.getColumnIndex("message_business")));
		msg.setChatType(cursor.getInt(cursor.getColumnIndex("message_status")));
		msg.setServerTime(cursor.getLong(cursor.getColumnIndex("message_time")));
		msg.setRetryCount(cursor.getInt(cursor.getColumnIndex("last_groupMessage_index")));
		return msg;
	}
	
	public BaseMessage findMessageById(String id, ChatSession context) {
		// Rows are matched on the stored message_id text, so id must be in the same encoded form
		// that ByteEncoder.encode produces.
		String whereClause = "message_id=? ";
		String[] whereArgs = new String[] { id };
		
		String tableName = "chat_message_" + String.valueOf(context.resolveChatId(context));
		try {
			// A session that never stored a message has no table, so null is returned before any
			// query is run.
			if (!super.tableExists(tableName)) {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
		Cursor cursor = null;
		BaseMessage result = null;
		try {
			cursor = super.query(tableName, null, whereClause, whereArgs, null, null, null);
			// If several rows share the id, each one is read and the last is returned.
			while (cursor != null && cursor.moveToNext()) {
				result = readMessage(cursor, context);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// A failure while closing is caught on its own, so it cannot replace a result already
			// read.
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
	
	//===============================================
	// functions about loading session
	//===============================================
	
	public ChatSession readSession(Cursor cursor) {
		// session_type chooses the class: 1 ChatDialog, 2 SessionGroup, 3 AiChat. In each case
		// user_id holds the chat or group id.
		ChatSession session = null;
		int type = cursor.getInt(cursor.getColumnIndex("session_type"));
		if (type == 1) {
			session = new ChatDialog();
			session.setType(type);
			// The CinDialog takes user_id directly, because getChatId is read before setChatId
			// runs.
			CinDialog cinDialog = new CinDialog(cursor.getLong(cursor.getColumnIndex("user_id")), (ChatDialog) session);
			((ChatDialog)session).setCinDialog(cinDialog);
			session.setChatId(cursor.getLong(cursor.getColumnIndex("user_id")));
		} else if (type == 2) {
			session = new SessionGroup();
			session.setType(type);
			long gid = cursor.getLong(cursor.getColumnIndex("user_id"));
			// getGroupId is read before setGroupId runs, so the constructor gets the new
			// SessionGroup's starting value. The stored id is therefore put into _peerId directly.
			CinGroup group = new CinGroup(((SessionGroup)session).getGroupId(), (SessionGroup)session);
			group._peerId = gid;
			((SessionGroup)session).setGroup(group);
			((SessionGroup)session).setGroupId(gid);
		} else if (type == 3) {
			session = new AiChat();
			session.setType(type);
			CinDialog cinDialog = new CinDialog(cursor.getLong(cursor.getColumnIndex("user_id")), (AiChat) session);
			((AiChat) session).setCinDialog(cinDialog);
			session.setChatId(cursor.getLong(cursor.getColumnIndex("user_id")));
		}

		// Uses the same mapping as insertSession and updateSession. Payload bytes are stored
		// encoded in last_message_id and decoded here.
		session.setPayload(ByteEncoder.decode(cursor.getString(cursor.getColumnIndex("last_message_id"))));
		session.setName(cursor.getString(cursor.getColumnIndex("last_message_content")));
		session.setStartTime(cursor.getLong(cursor.getColumnIndex("last_message_state")));
		session.setLastTime(cursor.getLong(cursor.getColumnIndex("last_message_type")));
		session.setTitle(cursor.getString(cursor.getColumnIndex("last_message_bussiness")));
		session.setLastMsgTime(cursor.getLong(cursor.getColumnIndex("last_message_time")));
		// last_groupMessage_index is read as an int, so lastReadTime comes back within int range.
		session.setLastReadTime(cursor.getInt(cursor.getColumnIndex("last_groupMessage_index")));

		session.setSentCount(cursor.getInt(cursor.getColumnIndex("not_read_count")));
		// is_top holds lastSeq and sort_time holds seq; listSessions sorts on these two columns.
		session.setLastSeq(cursor.getLong(cursor.getColumnIndex("is_top")));
		session.setSeq(cursor.getLong(cursor.getColumnIndex("sort_time")));
		return session;
	}

	public List<BaseMessage> listMessagesPage(int offset, int pageSize, ChatSession context) {
		List<BaseMessage> result = new ArrayList<BaseMessage>();
		String tableName = "chat_message_" + String.valueOf(context.resolveChatId(context));
		String orders = "message_time";
		// Rows come in ascending message_time order, and limit and offset are bound as arguments.
		// Example: offset 40 and pageSize 20 return the 41st to 60th oldest messages.
		String rawSql = "select * from " + tableName + " order by " + orders + " limit ? offset ? ";
		String[] selectionArgs = new String[] {
			String.valueOf(pageSize),
			String.valueOf(offset)
		};
		Cursor cursor = null;
		try {
			// A session with no table yields an empty list.
			if (!super.tableExists(tableName)) {
				return result;
			}
			cursor = super.rawQuery(rawSql, selectionArgs);
			while (cursor != null && cursor.moveToNext()) {
				BaseMessage msg = readMessage(cursor, context);
				result.add(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public List<BaseMessage> listMessagesByType(ChatSession context, int type,String business) {
		List<BaseMessage> result = new ArrayList<BaseMessage>();
		String tableName = "chat_message_" + String.valueOf(context.resolveChatId(context));
		String rawSql = "";
		String[] selectionArgs = null;
		// The 全部 label means no business filter, so only the content type is matched. Any other
		// value is bound as the message_business argument. type is an int, so joining it into the
		// SQL text keeps the statement well formed. Results are newest first.
		if ("全部".equals(business))
			rawSql = "select * from " + tableName + " where message_content_type = " +type +" order by message_time DESC";
		else {
			rawSql = "select * from " + tableName + " where message_content_type = " +type +" AND message_business = ? order by message_time DESC";
			selectionArgs = new String[] { String.valueOf(business) };
		}

		Cursor cursor = null;
		try {
			if (!super.tableExists(tableName)) {
				return result;
			}
			cursor = super.rawQuery(rawSql, selectionArgs);
			while (cursor != null && cursor.moveToNext()) {
				BaseMessage msg = readMessage(cursor, context);
				result.add(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// On any failure, rows already read are dropped and an empty list is returned.
			result = new ArrayList<BaseMessage>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	public List<String> listBusinessNames(long  id) {
		// The list starts with the 全部 label even when the table is missing or the query fails. A
		// caller can pass that first entry to listMessagesByType to select every business.
		List<String> result = new ArrayList<String>();
		String tableName = "chat_message_" + String.valueOf(id);
		// Only menu messages (content type 5) supply names. Save and update store a blank type-5
		// business as 其他, so that label shows up here when such rows exist.
		String rawSql = "select distinct message_business from " + tableName + " where message_content_type = " + String.valueOf(5);


		Cursor cursor = null;
		try {
			result.add("全部");
			if (!super.tableExists(tableName)) {
				return result;
			}
			cursor = super.rawQuery(rawSql, null);
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("message_business"));
				// Null and empty names are skipped. Example: rows with business A, empty and A
				// give [全部, A], since distinct already merges the two A rows.
				if (name != null && !"".equals(name)) {
					result.add(name);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}


	public List<ChatSession> listSessions() {
		List<ChatSession> result = new ArrayList<ChatSession>();
		// Sessions with a larger is_top value come first, and ties go to the larger sort_time.
		String orders = "is_top desc,sort_time desc";
		Cursor cursor = null;
		try {
			cursor = super.query("chat_list", null, null, null, null, null, orders);
			while (cursor != null && cursor.moveToNext()) {
				ChatSession session = readSession(cursor);
				result.add(session);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure partway through returns an empty list, not the sessions read so far.
			result = new ArrayList<ChatSession>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	//===============================================
	// insert/update/delete message
	//===============================================

	public void insertMessage(QuestionMessage msg) {
		// Uses the same field mapping as saveMessage but updates the row whose message_index
		// equals the local id. No row is added, so the message must already have been saved and
		// given its local id. The attachment comes from QuestionMessage.buildJson.
		int type = msg.getType();
		String business = msg.getContent().trim();
		// A type-5 message with a blank business is stored under 其他, and the message object is
		// changed too, not just the row.
		if (type == 5)
			if (TextUtils.isEmpty(business) || "".equals(business))
				msg.setContent("其他");
		ContentValues values = new ContentValues();
		values.put("message_id", ByteEncoder.encode(msg.getData()));
		values.put("message_from", msg.getTimestamp());
		values.put("message_to", msg.getSentTime());
		values.put("message_direction", msg.getSendStatus());
		values.put("message_content_type", msg.getType());
		values.put("message_business", msg.getContent());
		values.put("message_content", msg.getExtraInfo());
		values.put("message_attachment", msg.buildJson());
		values.put("message_status", msg.getChatType());
		values.put("message_time", msg.getServerTime());
		values.put("last_groupMessage_index", msg.getRetryCount());
		try {
			String tableName = "chat_message_" + String.valueOf(msg.getContext().resolveChatId(msg.getContext())); 
			super.update(tableName, values, "message_index=?", new String[]{String.valueOf(msg.getLocalId())});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void saveMessage(BaseMessage msg) {
		int type = msg.getType();
		// Content must be non-null, since it is trimmed before the check.
		String business = msg.getContent().trim();
		if (type == 5)
			if (TextUtils.isEmpty(business) || "".equals(business))
				msg.setContent("其他");
		ContentValues values = new ContentValues();
		values.put("message_id", ByteEncoder.encode(msg.getData()));
		values.put("message_from", msg.getTimestamp());
		values.put("message_to", msg.getSentTime());
		values.put("message_direction", msg.getSendStatus());
		values.put("message_content_type", msg.getType());
		values.put("message_business", msg.getContent());
		values.put("message_content", msg.getExtraInfo());
		// Question messages build their attachment with buildJson, as insertMessage does; every
		// other type uses toJson.
		if(type == 9) {
			values.put("message_attachment", ((QuestionMessage)msg).buildJson());
		} else {
			values.put("message_attachment", msg.toJson());
		}
		values.put("message_status", msg.getChatType());
		values.put("message_time", msg.getServerTime());
		values.put("last_groupMessage_index", msg.getRetryCount());
		Cursor cursor = null;
		try {
			String tableName = "chat_message_" + String.valueOf(msg.getContext().resolveChatId(msg.getContext())); 
			// The first message saved for a session creates that session's table.
			if (!super.tableExists(tableName)) {
				createMessageTable(msg.getContext());
			}
			super.insert(tableName, null, values);
			// the last row holds the index assigned to the inserted message
			cursor = super.query(tableName, null, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToLast();
				int _idx = cursor.getInt(cursor.getColumnIndex("message_index"));
				// The local id is kept on the message so that updateMessage and deleteMessage can
				// target this row by message_index.
				msg.setLocalId((long)_idx);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void createMessageTable(ChatSession session) {
		// message_index INTEGER PRIMARY KEY makes it SQLite's rowid, so an insert that omits it
		// gets the next id. IF NOT EXISTS makes repeated calls harmless. Under SQLite's loose
		// typing, message_business declared INTEGER still keeps text values.
		String rawSql = String.format("CREATE TABLE IF NOT EXISTS chat_message_%d (message_index INTEGER PRIMARY KEY,message_id TEXT,message_from INT64,message_to INT64,message_direction INTEGER, message_content_type INTEGER, message_business INTEGER,message_content TEXT,message_attachment TEXT,message_status INTEGER,message_time INT64, last_groupMessage_index INTEGER );", 
				Long.valueOf(session.resolveChatId(session)));
		super.execSQL(rawSql);
	}

	public void saveMessageInSession(ChatSession session, BaseMessage msg) {
		try {
			// With db set, the message insert and the session update commit together, and
			// endTransaction in finally closes the transaction even if one throws. Both inner
			// calls catch their own exceptions, so the transaction is marked successful whenever
			// they return.
			if (db != null) {
				db.beginTransaction();
				try {
					saveMessage(msg);
					updateSession(session);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} else {
				saveMessage(msg);
				updateSession(session);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void updateMessage(BaseMessage msg) {
		// Rewrites every column of the row keyed by message_index and uses toJson for the
		// attachment of every type.
		int type = msg.getType();
		String business = msg.getContent().trim();
		if (type == 5)
			if (TextUtils.isEmpty(business) || "".equals(business))
				msg.setContent("其他");
		ContentValues values = new ContentValues();
		values.put("message_id", ByteEncoder.encode(msg.getData()));
		values.put("message_from", msg.getTimestamp());
		values.put("message_to", msg.getSentTime());
		values.put("message_direction", msg.getSendStatus());
		values.put("message_content_type", msg.getType());
		values.put("message_business", msg.getContent());
		values.put("message_content", msg.getExtraInfo());
		values.put("message_attachment", msg.toJson());
		values.put("message_status", msg.getChatType());
		values.put("message_time", msg.getServerTime());
		values.put("last_groupMessage_index", msg.getRetryCount());
		try {
			String tableName = "chat_message_" + String.valueOf(msg.getContext().resolveChatId(msg.getContext())); 
			super.update(tableName, values, "message_index=?", new String[]{String.valueOf(msg.getLocalId())});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//===============================================
	// insert/update/delete session
	//===============================================

	public void insertSession(ChatSession session) {
		// Adds a new chat_list row without looking for one with the same user_id; updateSession is
		// the call for a session already listed.
		ContentValues values = new ContentValues();
		values.put("user_id", session.resolveChatId(session));
		values.put("session_type", session.getType());
		values.put("last_message_id", ByteEncoder.encode(session.getPayload()));
		values.put("last_message_content", session.getName());
		values.put("last_message_state", session.getStartTime());
		values.put("last_message_type", session.getLastTime());
		values.put("last_message_bussiness", session.getTitle());
		values.put("last_message_time", session.getLastMsgTime());
		values.put("last_groupMessage_index", session.getLastReadTime());
		values.put("not_read_count", session.getSentCount());
		values.put("is_top", session.getLastSeq());
		values.put("sort_time", session.getSeq());
		try {
			super.insert("chat_list", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void saveMessageAndSession(ChatSession session,BaseMessage msg) {
		// Removes the message row by its local id and then updates the session row, in one
		// transaction when db is set.
		try {
			if (db != null) {
				db.beginTransaction();
				deleteMessage(msg);
				updateSession(session);
				db.setTransactionSuccessful();
				db.endTransaction();
			} else {
				deleteMessage(msg);
				updateSession(session);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteMessage(BaseMessage msg) {
		// Deletes by message_index, so the message must carry the local id set by saveMessage or
		// readMessage.
		String tableName = "chat_message_" + String.valueOf(msg.getContext().resolveChatId(msg.getContext())); 
		try {
			super.delete(tableName, "message_index=?", new String[]{String.valueOf(msg.getLocalId())});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void updateSession(ChatSession session) {
		ContentValues values = new ContentValues();
		// user_id is both written and used as the key. A session changes only if insertSession
		// added its row earlier; otherwise no row is touched.
		values.put("user_id", session.resolveChatId(session));
		values.put("session_type", session.getType());
		values.put("last_message_id", ByteEncoder.encode(session.getPayload()));
		values.put("last_message_content", session.getName());
		values.put("last_message_state", session.getStartTime());
		values.put("last_message_type", session.getLastTime());
		values.put("last_message_bussiness", session.getTitle());
		values.put("last_message_time", session.getLastMsgTime());
		values.put("last_groupMessage_index", session.getLastReadTime());
		values.put("not_read_count", session.getSentCount());
		values.put("is_top", session.getLastSeq());
		values.put("sort_time", session.getSeq());
		try {
			super.update("chat_list", values, "user_id=?", new String[]{String.valueOf(session.resolveChatId(session))});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void dropMessageTable(ChatSession session) {
		try {
			// Any exception raised while dropping the table is ignored here.
			String tableName = "chat_message_" + String.valueOf(session.resolveChatId(session));
			super.dropTable(tableName);
		} catch (Exception ex) {}
	}

	public void deleteSession(ChatSession session) {
		try {
			// The session row and its message table are removed together. The id is a number, so
			// joining it into the where text keeps the clause well formed.
			if (db != null) {
				db.beginTransaction();
				super.delete("chat_list", 
						"user_id=" + String.valueOf(session.resolveChatId(session)), 
						(String[])null);
				dropMessageTable(session);
				db.setTransactionSuccessful();
				db.endTransaction();
			} else {
				super.delete("chat_list", 
						"user_id=" + String.valueOf(session.resolveChatId(session)), 
						(String[])null);
				dropMessageTable(session);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void saveSession(ChatSession session) {
		try {
			// Inserts the chat_list row inside a transaction when db is set.
			if (db != null) {
				db.beginTransaction();
				insertSession(session);
				db.setTransactionSuccessful();
				db.endTransaction();
			} else {
				insertSession(session);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void removeSession(ChatSession session) {
		try {
			// Also removes the session from SessionCache so the cache stays in step with
			// chat_list. deleteSession begins another transaction on db inside this one.
			if(db != null) {
				db.beginTransaction();
				deleteSession(session);
				SessionCache.getInstance().remove(session);
				db.setTransactionSuccessful();
				db.endTransaction();
			} else {
				deleteSession(session);
				SessionCache.getInstance().remove(session);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public ChatSession findSessionByUserId(long uid) {
		ChatSession result = null;
		// uid is a long, so joining it into the where text keeps the query well formed.
		String wherecaluse = "user_id = " + String.valueOf(uid);
		Cursor cursor = null;
		try {
			cursor = super.query("chat_list", null, wherecaluse, null, null, null, null);
			// If more than one row matches, the last one read is returned; no match or any failure
			// gives null.
			while (cursor != null && cursor.moveToNext()) {
				result = readSession(cursor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//                CALCULATORS                                                                                                    //
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public int countMessages(ChatSession session) {
		int result = 0;
		Cursor cursor = null;
		try {
			// Counts by loading the whole table and taking the cursor's row count. Any failure is
			// caught and leaves the result at 0.
			String tableName = "chat_message_" + String.valueOf(session.resolveChatId(session));
			cursor = super.query(tableName, null, null, null, null, null, null);
			if (cursor != null) {
				result = cursor.getCount();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
