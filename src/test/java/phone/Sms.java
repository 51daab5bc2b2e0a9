package phone;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/** The phone's message store (content://sms), so that an incoming SMS reaches what the app observes. */
public class Sms extends TableProvider {

	public Sms() {
		super("sms", "address text, body text, read text, date integer", Uri.parse("content://sms"));
	}

	static void receive(Context context, String from, String text) {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", text);
		values.put("read", "0");
		values.put("date", System.currentTimeMillis());
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}
}
