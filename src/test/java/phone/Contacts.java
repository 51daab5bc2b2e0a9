package phone;

import android.net.Uri;
import android.provider.ContactsContract;

/** The phone book (content://com.android.contacts): a contact with one number (data1, of type data2, mobile unless given) a row, read as contacts and as numbers; a new one is announced on the numbers' URI. */
public class Contacts extends TableProvider {

	public Contacts() {
		super("phones", "contact_id integer, data1 text, data2 integer default 2, display_name text", ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	}

	/** A contact given without an id is a contact of its own. */
	@Override
	public boolean onCreate() {
		super.onCreate();
		db.execSQL("create trigger own_contact after insert on phones when new.contact_id is null begin update phones set contact_id = new._id where _id = new._id; end");
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
	}
}
