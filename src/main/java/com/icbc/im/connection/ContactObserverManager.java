/*
 * Watches the phone-number rows of the system contacts provider and turns each reported change
 * into a contact sync request on the app's SynchronizeManager. The observer holds this manager and
 * calls back into onContactsChanged. SynchronizeManager.finishSync calls registerObserver at the
 * end of each sync run.
 */
package com.icbc.im.connection;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.ContactsContract;

import com.icbc.im.application.AppContext;
import com.icbc.im.datastruct.SysContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactObserverManager {
	private Context context;
	private List<SysContact> sysContacts = new ArrayList<SysContact>();
	private Map<Long, SysContact> sysContactMap = new HashMap<Long, SysContact>();
	private Object lock = new Object();
	private ContentObserver changeObserver = new ContactChangeObserver(this);
	private boolean registered = false;
	private String cachedName = null;
	private String cachedNumber = null;

	public ContactObserverManager() {
		context = AppContext.getInstance().getContext();
	}

	public void registerObserver() {
		// Any exception from registration is swallowed, so a failed registration leaves contact
		// changes unobserved with no notice.
		try {
			context.getContentResolver().registerContentObserver(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false,
					changeObserver);
		} catch (Exception ex) {

		}
	}

	/**
	 * selfChange is ignored here; trySync itself decides whether a sync starts now or is queued
	 * behind a running one.
	 */
	public void onContactsChanged(boolean selfChange) {
		AppContext.getInstance().getSynchronizeManager().trySync();
	}

}
