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
		db.execSQL("create table images (_id integer primary key, _data text, title text, mime_type text, description text,"
				+ " _display_name text, date_added integer, date_modified integer, is_pending integer)");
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

	/** A picture is written into (or read from) its row's file, as MediaStore.Images.Media.insertImage does. */
	@Override
	public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (path == null)
			throw new java.io.FileNotFoundException(uri.toString());
		return android.os.ParcelFileDescriptor.open(new File(path), android.os.ParcelFileDescriptor.parseMode(mode));
	}

	/** The media scanner (MediaStore.scanFile, arg = the file's path): the file gets a row, whose content URI comes back. */
	@Override
	public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		ContentValues row = new ContentValues();
		row.put("_data", arg);
		android.os.Bundle out = new android.os.Bundle();
		out.putParcelable(android.content.Intent.EXTRA_STREAM, insert(null, row));
		return out;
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
