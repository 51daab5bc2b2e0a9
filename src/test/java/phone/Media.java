package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

/** The phone's picture store (content://media): each row's _data names the picture's file. */
public class Media extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key, _data text, title text, mime_type text, description text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String id = uri.getLastPathSegment();
		if (id != null && id.matches("\\d+"))
			return db.query("images", projection, "_id=?", new String[] { id }, null, null, sortOrder);
		return db.query("images", projection, selection, args, null, null, sortOrder);
	}

	/** A new row gets a file for the camera to write into, unless it names one. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey("_data"))
			row.put("_data", new File(getContext().getExternalCacheDir(), "IMG_" + System.nanoTime() + ".jpg").getPath());
		long id = db.insert("images", null, row);
		return Uri.parse("content://media/external/images/media/" + id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("images", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("images", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
