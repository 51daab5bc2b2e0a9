package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone book (content://com.android.contacts): a contact with one number (data1, of type data2, mobile unless given) a row, read as contacts and as numbers; a new one is announced on the numbers' URI. */
public class Contacts extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table phones (_id integer primary key, contact_id integer, data1 text, data2 integer default 2, display_name text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("phones", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("phones", null, values);
		db.execSQL("update phones set contact_id = _id where _id = ? and contact_id is null", new Object[] { id });
		getContext().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
		return Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("phones", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("phones", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
	}
}
