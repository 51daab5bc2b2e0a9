package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone book (content://com.android.contacts): a number (data1) and name a row; a new one is announced on the numbers' URI. */
public class Contacts extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table phones (_id integer primary key, data1 text, display_name text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("phones", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("phones", null, values);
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
