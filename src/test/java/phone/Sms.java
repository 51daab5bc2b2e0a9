package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The phone's message store (content://sms), so that an incoming SMS reaches what the app observes. */
public class Sms extends ContentProvider {

	private SQLiteDatabase db;

	static void receive(Context context, String from, String text) {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", text);
		values.put("read", "0");
		values.put("date", System.currentTimeMillis());
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table sms (_id integer primary key, address text, body text, read text, date integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("sms", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("sms", null, values);
		getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("sms", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("sms", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
