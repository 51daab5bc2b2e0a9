/*
 * Uploads the differences between locally stored contacts and the mobile numbers in the system
 * address book in pages, and saves the server's replies. trySync starts a run by diffing the two
 * number lists into addList and delList. runStep then sends pages of additions at step 1 and pages
 * of deletions at step 3, and step 5 ends the run. Each page's reply comes back through
 * onBatchUploaded, which advances pageIndex and re-enters runStep, so only one page is outstanding
 * at a time. finishSync applies the results, clears per-run state, re-registers the contact
 * observer and starts a queued rerun.
 */
package com.icbc.im.connection;

import android.content.Context;
import android.util.Log;

import com.dalnetix.cinclient.service.contact.ContactIMSerciceTypeInfo;
import com.icbc.im.application.AppContext;
import com.icbc.im.database.ContactRepository;
import com.icbc.im.database.SystemContactReader;
import com.icbc.im.datastruct.PhoneContact;
import com.icbc.im.datastruct.SyncContact;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.common.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SynchronizeManager {
	private ContactRepository localStore = new ContactRepository();
	/**
	 * Step 1 sends additions, step 3 deletions and step 5 finishes; onBatchUploaded repeats the
	 * current step for the next page.
	 */
	private int syncStep = 0;
	private List<ContactIMSerciceTypeInfo> batchList = new ArrayList<ContactIMSerciceTypeInfo>();
	private List<Long> localMobiles;
	private List<Long> addList;
	private List<Long> delList;
	private List<Long> systemMobiles;
	private List<SyncContact> changedContacts = new ArrayList<SyncContact>();
	private List<SyncContact> localContacts = new ArrayList<SyncContact>();
	/**
	 * Page counter starting at 1, shared by both upload steps and reset to 1 between steps and
	 * after each run.
	 */
	private int pageIndex = 1;
	private boolean resyncFlag = false;
	private int pageSize = 400;
	private Context context = null;
	/**
	 * syncing marks a run in progress; resyncRequested records a trySync that arrived during it,
	 * so finishSync can start one more run.
	 */
	private volatile boolean syncing = false;
	private volatile boolean resyncRequested = false;
	private static final String TAG = "SynchronizeManager";
	/**
	 * Looked up by onBatchUploaded with the mobile number as a decimal string, and cleared by
	 * finishSync; this class never adds entries.
	 */
	public static HashMap<String, String> nicknameMap = new HashMap<>();

	public SynchronizeManager() {
		context = AppContext.getInstance().getContext();
		localMobiles = new ArrayList<Long>();
	}

	/**
	 * Long addition wraps on overflow; the sum serves only as a quick change check.
	 */
	private long sumMobiles(List<Long> mobiles) {
		long sum_ = 0;
		for (Long mobile : mobiles) {
			sum_ = sum_ + mobile;
		}
		return sum_;
	}

	private void runStep(int step) {
		syncStep = step;
		switch (syncStep) {
		case 1:
			if (addList != null && addList.size() > 0) {
				// With pageSize 400 and 900 additions, page 2 covers 400 to 800 and page 3 covers
				// 800 to 900. At page 4, 900 > 1200 fails, so the counter resets and step 3
				// begins.
				if (addList.size() > (pageIndex - 1) * pageSize) {
					Log.i(TAG, "add num is" + addList.size());
					batchList.clear();
					int startindex = pageSize * (pageIndex - 1);
					int endIndex = 0;
					if (addList.size() > pageSize * pageIndex) {
						endIndex = startindex + pageSize;
					} else {
						endIndex = addList.size();
					}

					for (int i = startindex; i < endIndex; i++) {
						ContactIMSerciceTypeInfo contact = new ContactIMSerciceTypeInfo();
						// Entries from addList carry type 2, and those from delList carry type 1.
						contact.setType((byte) 2);
						contact.setMobileNo(addList.get(i));
						batchList.add(contact);
					}
					// An upload failure ends the sync. The next page is requested only from
					// onBatchUploaded.
					try {
						// The flag becomes 0 once startContactSync has set serverEmpty after
						// finding no local contacts; deletion pages always send 1.
						long localFlag = 1;
						if (serverEmpty == 1) {
							localFlag = 0;
						}
						AppContext.getInstance().getContactFriendManager()
								.uploadContacts(localFlag, batchList);
					} catch (Exception e) {
						e.printStackTrace();
						// finishSync(false) skips applyChanges, so replies from earlier pages are
						// not saved. The log line below still runs.
						finishSync(false);
					}

					Log.i(TAG, "matchingContactBook start index " + startindex
							+ " endindex:" + endIndex);
				} else {
					pageIndex = 1;
					runStep(3);
				}
			} else {
				// With no additions, the run goes straight to deletions, or finishes when there
				// are none.
				pageIndex = 1;
				if (delList != null && delList.size() > 0) {
					runStep(3);
				} else {
					runStep(5);
				}
			}
			break;
		case 3:
			if (delList != null && delList.size() > 0) {
				// Same paging as step 1, over delList; running out of pages moves on to step 5.
				if (delList.size() > (pageIndex - 1) * pageSize) {
					Log.i(TAG, "delList num is" + delList.size());
					batchList.clear();
					int startindex = pageSize * (pageIndex - 1);
					int endIndex = 0;
					if (delList.size() > pageSize * pageIndex) {
						endIndex = startindex + pageSize;
					} else {
						endIndex = delList.size();
					}

					for (int i = startindex; i < endIndex; i++) {
						ContactIMSerciceTypeInfo contact = new ContactIMSerciceTypeInfo();
						contact.setType((byte) 1);
						contact.setMobileNo(delList.get(i));
						batchList.add(contact);
					}
					try {
						AppContext.getInstance().getContactFriendManager()
								.uploadContacts(1, batchList);
					} catch (Exception e) {
						e.printStackTrace();
						finishSync(false);
					}

					Log.i(TAG, "matchingContactBook start index " + startindex
							+ " endindex:" + endIndex);

				} else {
					runStep(5);
				}
			} else {
				runStep(5);
			}

			break;
		case 5:
			finishSync(true);
			break;
		}
	}

	/**
	 * A change is reported when sums or sizes differ. Lists with the same size and sum, such as
	 * {1, 4} and {2, 3}, count as unchanged.
	 */
	private boolean hasChanged(List<Long> localMobiles, List<Long> systemMobiles) {
		long x = sumMobiles(localMobiles);
		long y = sumMobiles(systemMobiles);
		return x != y || localMobiles.size() != systemMobiles.size();
	}

	/**
	 * Keeps the items of a that are absent from b, in a's order and with duplicates kept. contains
	 * scans b linearly, so the cost grows with the product of the sizes.
	 */
	private List<Long> subtractMobiles(List<Long> a, List<Long> b) {
		List<Long> result = new ArrayList<Long>();
		for (Long mobile : a) {
			if (!b.contains(mobile)) {
				result.add(mobile);
			}
		}
		return result;
	}

	private void resetPageSize() {
		pageSize = 400;
	}

	private int serverEmpty = 0;

	/**
	 * An empty or null local store sets serverEmpty, which makes addition pages send flag 0.
	 */
	private void startContactSync() {
		changedContacts.clear();
		localContacts = localStore.loadContacts();
		if (localContacts == null || localContacts.size() == 0) {
			serverEmpty = 1;
			localContacts = new ArrayList<SyncContact>();
		}

		localMobiles.clear();
		for (SyncContact local : localContacts) {
			localMobiles.add(local.getMobile());
		}

		systemMobiles = SystemContactReader.readMobiles(context
				.getContentResolver());

		boolean need = hasChanged(localMobiles, systemMobiles);

		DebugLog.log("s_tag", "[IM通讯录人数:" + localMobiles.size() + "]--["
				+ "系统通讯录人数:" + systemMobiles.size() + "]");
		DebugLog.log("s_tag", "是否需要上传通讯录:" + String.valueOf(need));

		if (need) {
			delList = subtractMobiles(localMobiles, systemMobiles);
			addList = subtractMobiles(systemMobiles, localMobiles);
			DebugLog.log("s_tag", "[添加人数:" + addList.size() + "]--[删除人数:"
					+ delList.size() + "]");
			pageIndex = 1;
			resetPageSize();
			// A run always starts at step 1, even when there are only deletions; step 1 hands over
			// to step 3 itself.
			runStep(1);
		} else {
			// No difference: end the run without applying anything, which still re-registers the
			// observer.
			finishSync(false);
		}
	}

	/**
	 * Synchronized so two callers cannot both pass the syncing check. A call during a run is
	 * remembered, not lost, but a call made while not logged on is dropped without being queued.
	 */
	public synchronized void trySync() {
		if (syncing) {
			resyncRequested = true;
			return;
		}

		if (!AppContext.getInstance().getChatClient().isLoggedOn()) {
			return;
		}

		syncing = true;
		startContactSync();
	}

	public void onBatchUploaded(long errCode,
			List<ContactIMSerciceTypeInfo> uploadContacts) {
		// Called once per uploaded page. The counter moves on before the reply is read, and
		// runStep re-enters the same step, which sends the next page or moves to the next step.
		// errCode is not examined.
		pageIndex++;
		if (uploadContacts != null) {

			for (ContactIMSerciceTypeInfo server : uploadContacts) {
				String name = nicknameMap.get(String.valueOf(server.getMobileNo()));
				SyncContact change = new SyncContact();
				if (!StringUtil.isBlank(name)) {
					change.setName(name);
				}
				change.setUserId(server.getUserId());
				// A getStstus of 1 marks the number as registered, and a friend found in the local
				// database marks it local.
				change.setRegistered(server.getStstus() == 1);
				change.setMobile(server.getMobileNo());
				boolean isFriend = AppContext.getInstance()
						.getContactFriendManager()
						.loadFriendFromDb(server.getUserId()) != null;
				if (isFriend) {
					change.setLocal(true);
				} else {
					change.setLocal(false);
				}
				// Only step 1 replies are kept for applyChanges; replies to deletion pages are
				// built and discarded.
				if (syncStep == 1) {
					changedContacts.add(change);
				}
			}

		}
		runStep(syncStep);
	}

	public void finishSync(boolean completed) {
		Log.i("synchronizeComplete", "complete start");
		// Does nothing unless a run is active, so a second call in a row has no effect.
		if (syncing) {
			pageIndex = 1;
			addList = null;
			nicknameMap.clear();
			if (completed) {
				applyChanges();
			}
			// delList is cleared only after applyChanges, which reads it to delete removed numbers
			// locally.
			delList = null;
			ContactObserverManager contactObserverManager = AppContext
					.getInstance().getContactObserverManager();
			contactObserverManager.registerObserver();
			syncing = false;
			Log.i("synchronizeComplete", "complete end");
			// A queued request starts a fresh run directly rather than through trySync, so login
			// is not checked again.
			if (resyncRequested) {
				resyncRequested = false;
				syncing = true;
				startContactSync();
			}
		}
	}

	public void cancelSync() {
		finishSync(false);
	}

	/**
	 * Saves all collected contacts. For each registered number that is not a local friend and has
	 * no phone-contact entry yet, it adds a PhoneContact with type 1 and source 2, ignoring a
	 * failure for that contact. It then removes the local rows for every number in delList.
	 */
	public void applyChanges() {
		if (changedContacts.size() > 0) {
			localStore.saveContacts(changedContacts);
		}
		for (SyncContact contact : changedContacts) {
			if (contact.isRegistered() && !contact.isLocal()) {
				if (AppContext
						.getInstance()
						.getPhoneContactStore()
						.findPhoneContact(String.valueOf(contact.getMobile())) != null) {
					continue;
				}
				try {
					PhoneContact contact_ = new PhoneContact();
					contact_.setType(1);
					contact_.setName("手机联系人");
					contact_.setSource(2);
					contact_.setLastTime(System.currentTimeMillis());
					contact_.setPhoneNumber(String.valueOf(contact.getMobile()));
					contact_.setUserId(contact.getUserId());
					AppContext.getInstance().getPhoneContactStore()
							.saveContact(contact_);
				} catch (Exception e) {
				}
			}

		}
		if (delList != null) {
			List<SyncContact> deletedContacts = new ArrayList<SyncContact>();
			for (int i = 0; i < delList.size(); i++) {
				SyncContact contact = new SyncContact();
				contact.setMobile(delList.get(i));
				deletedContacts.add(contact);
			}
			localStore.deleteContacts(deletedContacts);
		}

	}

}
