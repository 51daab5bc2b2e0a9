/*
 * Keeps one table in an in-memory SQLite database opened by onCreate, so rows last only as long as
 * the process; every call uses that table whatever the URI's path, and only insert notifies
 * observers.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** A store of the phone's over one in-memory table: rows by selection, or the row whose id ends the URI; a new row is announced on the store's URI. */
abstract class TableProvider extends ContentProvider {

	private final String table, columns;
	private final Uri base;
	SQLiteDatabase db;

	TableProvider(String table, String columns, Uri base) {
		this.table = table;
		this.columns = columns;
		this.base = base;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// The _id key precedes the subclass's columns, so columns must not declare _id.
		db.execSQL("create table " + table + " (_id integer primary key, " + columns + ")");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String id = uri.getLastPathSegment();
		if (id != null && id.matches("\\d+"))
			return db.query(table, projection, "_id=?", new String[] { id }, null, null, sortOrder);
		return db.query(table, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table, null, values);
		getContext().getContentResolver().notifyChange(base, null);
		return Uri.withAppendedPath(base, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table, values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
