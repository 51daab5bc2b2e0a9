package phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/** The phone's picture store (content://media): each row's _data names the picture's file. */
public class Media extends TableProvider {

	public Media() {
		super("images", "_data text, title text, mime_type text, description text, _display_name text, date_added integer, date_modified integer, is_pending integer",
				Uri.parse("content://media/external/images/media"));
	}

	/** A new row gets a file for the camera to write into, unless it names one. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey("_data"))
			row.put("_data", new File(getContext().getExternalCacheDir(), "IMG_" + System.nanoTime() + ".jpg").getPath());
		return super.insert(uri, row);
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
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
