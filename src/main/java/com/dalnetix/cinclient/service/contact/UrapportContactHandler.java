/*
 * Builds and sends contact, block-list, contact-upload and friend requests over the CIN transport,
 * then turns each response into a callback that a subclass implements. Each request method puts an
 * event code in header 13, creates a transaction on the shared static client with this handler as
 * listener, and sends it. onResponseReceived reads that event code back from the request and
 * branches on the response code: success, a "processing" partial result, or failure. Contact sync
 * and add keep state between request and response in syncToken and pendingBuddies, so those
 * responses depend on values set by the earlier call. initialize must run before any request
 * method, because every one dereferences _client.
 */
package com.dalnetix.cinclient.service.contact;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinDebugTracer;
import com.dalnetix.cinclient.CinTracer;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The base class for contact requests. Subclasses receive results only through the abstract
 * callbacks, and they start requests through the public methods, which all reply to this same
 * instance.
 */
public abstract class UrapportContactHandler implements CinTransactionEvent{
	
	/**
	 * Each Event_ value goes into header 13 of a request. It is also the switch key in the
	 * response handlers, so each value must differ from every other as a byte.
	 */
	public static final byte Event_SearchUrapportContact		= 93;
	
	public static final byte Event_GetUrapportContact		    = 80;
	public static final byte Event_AddUrapportContact			= 81;
	public static final byte Event_RemoveUrapportContact		= 82;
	
	public static final byte Event_UserBlockOpertaion			= 91;
	public static final byte Event_GetUserBlockList				= 92;
	
	/**
	 * Codes above 0x7F are cast to byte and become negative, for example (byte)0x8A is -118. They
	 * still match because the switch compares the same byte read from header 13.
	 */
	public static final byte Event_UploadContacts				= (byte)0x8A;

	/**
	 * The header id inside each upload body message. The message type of that body comes from the
	 * contact's type, and this header holds its mobile number.
	 */
	public static final byte Header_UploadContacts_BodyMobileNo     = 0x01;
	
	/**
	 * Friend event codes. Note that 0x82 (-126) differs from the decimal 82 used for
	 * Event_RemoveUrapportContact.
	 */
	public static final byte Event_Add_Friend					= (byte)0x82;
	public static final byte Event_Agree_Add_Friend 			= (byte)0x85;
	public static final byte Event_Delete_Friend				= (byte)0x83;
	public static final byte Event_Remark_Friend				= (byte)0x86;
	public static final byte Event_Get_FriendList				= (byte)0x84;
	
	/**
	 * The client is static, so every handler instance shares it. initialize must set it before any
	 * request is built, or createTransaction throws a NullPointerException.
	 */
	protected static CinClient _client; 
	
	/** 飞聊联系人列表 **/
	List<UrapportBuddy> pendingBuddies;	
	/**
	 * Both parseBuddies and updateBuddies replace this list with a new one instead of appending to
	 * it, so the getter returns only the result of the last sync or add response.
	 */
	List<UrapportBuddy> feiliaoBuddies;
	
	/** 回话 token，下次同步时使用 **/
	long syncToken = 0L;
	/**
	 * userIds and key are only stored and returned through the accessors at the end of the class.
	 * Nothing in this class reads them.
	 */
	List<Long> userIds;
	long key;
		
	/**
	 * Turns every response body into a buddy, in body order. An empty response yields an empty
	 * list, not null.
	 */
	private void parseBuddies(CinResponse response) {
		feiliaoBuddies = new LinkedList<UrapportBuddy>();
		for(CinBody body : response.getBodys()) {
			CinMessage msg = CinMessageReader.parse(body.getValue());
			feiliaoBuddies.add(new UrapportBuddy(msg));
		}
	}
	
	/**
	 * Keeps only response entries whose user id matches a buddy sent in the last add call. It
	 * updates that same buddy object in place. Entries with no match are dropped, and the result
	 * follows response order.
	 */
	private void updateBuddies(CinResponse response) {
		feiliaoBuddies = new LinkedList<UrapportBuddy>();
		for(CinBody body : response.getBodys()) {
			CinMessage msg = CinMessageReader.parse(body.getValue());
			// Header 64 of each returned body carries the user id used for matching.
			long userId = msg.getHeader((byte) 64).getInt64();
			for(UrapportBuddy buddy : pendingBuddies) {
				if(buddy.getUserId() == userId) {
					buddy.parseFromMsg(msg);
					feiliaoBuddies.add(buddy);
					break;
				}
			}
		}
	}
	
	/**
	 * Must be called once before any request. A later call replaces the client for all instances.
	 */
	public static void initialize(CinClient c){
		_client = c;
	}
	
	/**
	 * 搜索联系人
	 */
	public void searchUrapportContact(long senderId)
	{
		// Header 11 carries senderId. The response handler reads it back from the request to pass
		// it to searchContactResult on both success and failure.
		CinRequest c = new CinRequest((byte) 1);
		c.addHeader(new CinHeader((byte) 13,Event_SearchUrapportContact ));
		c.addHeader(new CinHeader((byte) 11,senderId ));
		CinTransaction t = _client.createTransaction(c, this);
		t.sendRequest();
	}
	
	public abstract void searchContactResult(boolean success,UrapportBuddy buddy,long senderId );
	
	/**
	 * 飞聊网通信录相关操作
	 */
	
	/**
	 * 上传通信录（一次上传如果超过1000会产生exception）
	 */
	public void uploadContacts(long visitCode,List<ContactIMSerciceTypeInfo> lstContact) throws Exception
	{
		CinTracer t = CinClient.getTracer();
		if(t instanceof CinDebugTracer){
			t.info("####upload Contacts type:"+visitCode );
		}
		// The size limit is checked before the null/empty check. The null guard keeps the first
		// test from throwing NullPointerException, and null then fails with the second message.
		if(lstContact  != null && lstContact.size() > 1000){
			throw new Exception("upload Contacts list size over 1000");
		}
		if(lstContact  == null || lstContact.size() <= 0){
			throw new Exception("upload Contacts list is null or empty");
		}		
		if(t instanceof CinDebugTracer){
			t.info("####upload Contacts size:"+lstContact.size() );
		}
		// Header 10 carries visitCode. The success handler does not read it back, and instead
		// reports header 21 of the response as senderType.
		CinRequest c = new CinRequest((byte) 1);
		c.addHeader(_client.getToSelfHeader());	
		c.addHeader(new CinHeader((byte) 10,visitCode));
		//添加事件
		c.addHeader(new CinHeader((byte) 13,Event_UploadContacts
				));
		if(lstContact != null){
			for(int i = 0 ; i < lstContact.size() ; i ++){
				CinMessage msg = new CinMessage(lstContact.get(i).getType());
				msg.addHeader(new CinHeader(Header_UploadContacts_BodyMobileNo,lstContact.get(i).getMobileNo() ));
				// Each contact becomes its own body, so a list of 3 contacts produces 3 bodies in
				// list order.
				c.addBody(msg.toBytes() );
			}
		}
		CinTransaction t1 = _client.createTransaction(c, this);
		t1.sendRequest();
	}
	
	public  abstract void onUploadContactsOK(long senderType,List<ContactIMSerciceTypeInfo> lstContact);
	public  abstract void onUploadContactsFailed();
		
	/**
	 *  飞聊联系人接口
	 */
	/** 同步飞聊联系人 **/
	public void getFeiliaoContact(List<UrapportBuddy> lstLocalContact, int stateObject) {
		// syncToken is 0 on a first sync. After a "processing" reply it holds the token from
		// response header 18, so the next call continues that sync. A final success resets it to
		// 0.
		CinRequest c = new CinRequest((byte) 1);
		c.addHeader(new CinHeader((byte) 13, Event_GetUrapportContact));
		c.addHeader(new CinHeader((byte) 18, syncToken));
		for(UrapportBuddy buddy : lstLocalContact) {
			c.addBody(buddy.getMsg4Get().toBytes());
		}
		CinTransaction transaction = _client.createTransaction(c, this);
		// The state object is echoed to handleOK, processing or handleFailed. It is reported as -1
		// for requests that do not set one.
		transaction.setStateObject(stateObject);
		transaction.sendRequest();
	}
	
	/** 新增飞聊联系人 **/
	public void addFeiliaoContact(boolean bAddConversation, UrapportBuddy buddy, int stateObject) {
		// Stores the single buddy so that updateBuddies can match the response to it. Any earlier
		// pending list is discarded.
		pendingBuddies = new ArrayList<UrapportBuddy>();
		pendingBuddies.add(buddy);
		
		CinRequest c = new CinRequest((byte) 1);
		c.addHeader(new CinHeader((byte) 13, Event_AddUrapportContact));
		// The meaning of header 10 is inverted: true sends 0 and false sends 1.
		c.addHeader(new CinHeader((byte) 10, bAddConversation ? 0 : 1));
		c.addBody(buddy.getMsg4Add().toBytes());
		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.setStateObject(stateObject);
		transaction.sendRequest();
	}
	
	/** 新增飞聊联系人(批量) **/
	public void addFeiliaoContact(boolean bAddConversation, List<UrapportBuddy> lstBuddy, int stateObject) {
		// The caller's list itself is kept, not a copy. updateBuddies later modifies its buddies
		// in place.
		pendingBuddies = lstBuddy;
		
		CinRequest c = new CinRequest((byte) 1);
		c.addHeader(new CinHeader((byte) 13, Event_AddUrapportContact));
		c.addHeader(new CinHeader((byte) 10, bAddConversation ? 0 : 1));
		for(UrapportBuddy buddy : lstBuddy) {
			c.addBody(buddy.getMsg4Add().toBytes());
		}
		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.setStateObject(stateObject);
		transaction.sendRequest();
	}
	
	/** 删除飞聊联系人 **/
	public void removeFeiliaoContact(List<Long> lstUserIds) {
		CinRequest c = new CinRequest((byte) 1);
		c.addHeader(new CinHeader((byte) 13, Event_RemoveUrapportContact));
		
		// One message and one header are reused. Each toBytes call serializes the current id, so
		// ids [5, 9] produce two bodies holding 5 and 9. An empty list sends a request with no
		// bodies.
		CinMessage m = new CinMessage((byte) 1);
		CinHeader h = new CinHeader((byte) 1, 0L);
		m.addHeader(h);
		for(Long id : lstUserIds) {
			h.setInt64(id);
			c.addBody(m.toBytes());
		}		
		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.sendRequest();
	}
	
	/** 清空所有飞聊联系人 **/
	public void clearFeiliaoContact() {
		CinRequest c = new CinRequest((byte) 1);
		c.addHeader(new CinHeader((byte) 13, Event_RemoveUrapportContact));
		// The presence of header 18 marks "remove all". Both result callbacks report it as
		// bDeleteAll by checking containsHeader, whatever its value.
		c.addHeader(new CinHeader((byte) 18, (byte)1));
		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.sendRequest();
	}
	
	/**
	 * 黑名单接口
	 * */
	/** 操作黑名单 **/
	public void userBlockOperation(Long userId,boolean blocked) {
		CinRequest c = new CinRequest((byte) 1);
		// Header 10 is 1 to block and 0 to unblock. clearBlockList sends 2 for clear.
		int intBlocked=blocked?1:0;
		c.addHeader(new CinHeader((byte) 10, intBlocked));//block 1=blocked 0=unblocked
		c.addHeader(new CinHeader((byte) 13, Event_UserBlockOpertaion));
			CinMessage m = new CinMessage((byte) 1);
			CinHeader h = new CinHeader((byte) 1, userId.longValue());
			m.addHeader(h);
		 	c.addBody(m.toBytes());		
		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.sendRequest();		
	}
	
	/** 清空黑名单 **/
	public void clearBlockList() {
		CinRequest c = new CinRequest((byte) 1);
		// The value 2 means clear. It is nonzero, so a successful clear is reported with isBlocked
		// true and user id -1, because the request has no body.
		c.addHeader(new CinHeader((byte) 10, 2L));
		c.addHeader(new CinHeader((byte) 13, Event_UserBlockOpertaion));
		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.sendRequest();
	}
	
	public abstract void userBlockOperationOk(long senderId,boolean intBlocked,long userId);
	public abstract void userBlockOperationFailed(boolean intBlocked);
	public abstract void getUserBlockListOk(List<UrapportBuddy> lstBlock);
	public abstract  void getUserBlockListFailed();
	
	/** 获取黑名单列表 **/
	public void getUserBlockList() {
		CinRequest c = new CinRequest((byte) 1);
		c.addHeader(new CinHeader((byte) 13, Event_GetUserBlockList));
		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.sendRequest();
	}
	
	@Override
	public void onResponseReceived(CinTransaction transaction) {
		
		// Dispatch goes by the event code in the request, because the response is not read for
		// one.
		byte type = transaction.request().Event.getValue()[0];
		CinTracer t = CinClient.getTracer();
		if(t instanceof CinDebugTracer){
			t.info("####onResponseReceived type:"+type);
		}
		// Response code -128 is treated as success. -79 is treated as an intermediate "processing"
		// reply, and every other code as failure.
		if (transaction.response().isResponseCode((byte) -128)) {
			if(t instanceof CinDebugTracer){
				t.info("####onResponseReceived ResponseCode OK");
			}
			switch(type) {
			case Event_SearchUrapportContact:{
				if(t instanceof CinDebugTracer){
					t.info("####searchContactResult ok");
				}					
				CinMessage m = CinMessageReader.parse(transaction.response().
						getBody().getValue());
				searchContactResult(true,new UrapportBuddy(m),transaction.request().getHeader((byte) 11).getInt64());
				// 搜索成功后同样回调 addFriendOK
				if(t instanceof CinDebugTracer){
					t.info("####addFriendOK");
				}
				addFriendOK();
				break;
			}
			case Event_GetUrapportContact:
			{
				parseBuddies(transaction.response());
				// A completed sync resets the token so the next getFeiliaoContact starts a fresh
				// sync.
				syncToken = 0L;
				Integer stateObj = (Integer) transaction.getStateObject();
				// A transaction without a state object reports -1. The sync response is not read
				// for a sender id, so -1 is passed as well.
				handleOK(type, stateObj == null ? -1 : stateObj, -1L);
				break;
			}
			case Event_AddUrapportContact:
			{
				updateBuddies(transaction.response());
				syncToken = 0L;
				Integer stateObj = (Integer) transaction.getStateObject();
				// Header 21 of the response is reported as the sender id. It is read without a
				// containsHeader check, unlike the upload case.
				handleOK(type, stateObj == null ? -1 : stateObj, transaction.response().getHeader((byte) 21).getInt64());
				break;
			}
			case Event_RemoveUrapportContact:
				// bDeleteAll is true only for requests from clearFeiliaoContact, the only sender
				// of header 18 with this event.
				removeContactOK(transaction.request().containsHeader((byte) 18),transaction.response().getHeader((byte) 21).getInt64());
				break;
			case Event_GetUserBlockList:{
				if(t instanceof CinDebugTracer){
					t.info("####getUserBlockListOk");
				}
				List<UrapportBuddy> lstBlock = new LinkedList<UrapportBuddy>();
				for(CinBody body : transaction.response().getBodys()) {
					CinMessage msg = CinMessageReader.parse(body.getValue());
					lstBlock.add(new UrapportBuddy(msg));					
				}				
				getUserBlockListOk(lstBlock);
				break;
			}
			case Event_UserBlockOpertaion:{
				if(t instanceof CinDebugTracer){
					t.info("####userBlockOperationOk");
				}
				// The blocked user's id is parsed from the request body, because the response is
				// only read for header 21. A clear request has no body, so -1 is reported.
				long blockUserId = -1L;
				if(transaction.request().getBody() != null){
					CinMessage m = CinMessageReader.parse(transaction.request().
							getBody().getValue());
					UrapportBuddy b = new UrapportBuddy(m);
					blockUserId = b.getUserId();
				}
				boolean isBlocked = false;
				if(t instanceof CinDebugTracer){
					t.info("####onResponseReceived Event_UserBlockOpertaion userid:"+blockUserId);
				}
				// Any nonzero header 10 counts as blocked, so 1 (block) and 2 (clear) both give
				// true and 0 gives false.
				if(transaction.request().getHeader((byte) 10).getInt64() != 0L){
					isBlocked = true;
				}
				userBlockOperationOk(blockUserId,isBlocked,transaction.response().getHeader((byte) 21).getInt64());
				break;
			}
			case Event_UploadContacts:{
				if(t instanceof CinDebugTracer){
					t.info("####onUploadContactsOK");
				}
				long senderType = -1L;
				// senderType stays -1 when the response has no header 21.
				if(transaction.response().containsHeader((byte) 21) ){
					 senderType = transaction.response().getHeader((byte) 21).getInt64();
				}
				List<ContactIMSerciceTypeInfo> lstContact = new ArrayList<ContactIMSerciceTypeInfo>();
				for(CinBody body : transaction.response().getBodys()) {
					CinMessage msg = CinMessageReader.parse(body.getValue());
					ContactIMSerciceTypeInfo c = new ContactIMSerciceTypeInfo(msg);
					lstContact.add(c);					
				}					
				onUploadContactsOK(senderType,lstContact);
				break;
			}
			case Event_Add_Friend:
				if(t instanceof CinDebugTracer){
					t.info("####addFriendOK");
				}
				addFriendOK();
				break;
				
			case Event_Agree_Add_Friend:
				if(t instanceof CinDebugTracer){
					t.info("####agreeAddFriendOK");
				}
				// friendId comes from response header 21. The friend's user id and type are taken
				// from the request headers 2 and 10 that agreeAddFriend set.
				long friendId = transaction.response().getHeader((byte) 21).getInt64();
				FriendBodyInfo friendInfo = new FriendBodyInfo();
				friendInfo.setUserId( transaction.request().getHeader((byte) 2).getInt64());
				friendInfo.setFriendTypeInfo(transaction.request().getHeader((byte) 10).getInt64());
				// Stays -1 when the response carries no header 6.
				long conversationToken = -1L;
				if(transaction.response().containsHeader((byte) 6)) {
					conversationToken = transaction.response().getHeader((byte) 6).getInt64();
				}
				agreeAddFriendOK(friendId, friendInfo, conversationToken);
				break;
			case Event_Delete_Friend:{
				if(t instanceof CinDebugTracer){
					t.info("####deleteFriendOK");
				}
				long senderId = transaction.response().getHeader((byte) 21).getInt64();
				FriendBodyInfo info = new FriendBodyInfo();
				info.setUserId(transaction.request().getHeader((byte) 2).getInt64());
				deleteFriendOK(senderId, info);
				break;
			}
			case Event_Get_FriendList:{
				if(t instanceof CinDebugTracer){
					t.info("####getFriendListOK");
				}
				LinkedList<FriendBodyInfo> list = new LinkedList<FriendBodyInfo>();
				// The list passed on is never null. A response without bodies gives an empty list.
				if(transaction.response().getBodys() != null && transaction.response().getBodys().size() > 0) {
					for (CinBody body : transaction.response().getBodys()) {
						CinMessage msg = CinMessageReader.parse(body
								.getValue());		
						list.add(new FriendBodyInfo(msg));
					}
				}
				long senderId = transaction.response().getHeader((byte) 21).getInt64();
				getFriendListOK(list, senderId);
				break;
			}
			case Event_Remark_Friend:{
				if(t instanceof CinDebugTracer){
					t.info("####remarkFriendOK");
				}
				FriendBodyInfo info = new FriendBodyInfo();
				info.setUserId(transaction.request().getHeader((byte) 2).getInt64());
				// Mirrors remarkFriend, which adds headers 23 and 10 only when set. Fields that
				// were not sent are left at the defaults of FriendBodyInfo.
				if(transaction.request().containsHeader((byte) 23)) {
					info.setLocalname(transaction.request().getHeader((byte) 23).getString());
				}
				if(transaction.request().containsHeader((byte) 10)) {
					info.setFriendTypeInfo(transaction.request().getHeader((byte) 10).getInt64());
				}
				remarkFriendOK(info);
				break;
			}
			default:
				// Events without their own case end up in the generic handleOK with stateObject
				// and senderId both -1.
				handleOK(type, -1, -1L);
				break;
			}
		} else if(transaction.response().isResponseCode((byte) -79)) {
			if(t instanceof CinDebugTracer){
				t.info("####onResponseReceived ResponseCode Processing");
			}
			switch(type){
			case Event_GetUrapportContact:
				// This token is sent as header 18 by the next getFeiliaoContact call.
				syncToken = transaction.response().getHeader((byte) 18).getInt64();
				parseBuddies(transaction.response());
				Integer stateObj = (Integer) transaction.getStateObject();
				processing(type, stateObj == null ? -1 : stateObj);
				break;
			// A processing reply for any other event is dropped without a callback.
			default:
				break;
			}

		} else {
			if(t instanceof CinDebugTracer){
				t.info("####onResponseReceived ResponseCode code:"+transaction.response().getStatusCode());
			}
			// On failure, processing is called before the specific callback, with the state object
			// or -1. Subclasses therefore get two calls for each failure.
			Integer stateObj = (Integer) transaction.getStateObject();
			if(stateObj == null)
				stateObj = -1;
			processing(type, stateObj);
			String errorMsg;
			// errorMsg is the first body as a string, or null when the response has no body. Only
			// removeContactFailed and handleFailed receive it.
			if(transaction.response().getBody() == null)
				errorMsg = null;
			else
				errorMsg = transaction.response().getBody().getString();
			
			switch (type) {
			case Event_SearchUrapportContact:{
				if(t instanceof CinDebugTracer){
					t.info("####searchContactResult failed");
				}
				searchContactResult(false,null,transaction.request().getHeader((byte) 11).getInt64());
				break;
			}
			case Event_GetUserBlockList:
				if(t instanceof CinDebugTracer){
					t.info("####getUserBlockListFailed");
				}
				getUserBlockListFailed();
				break;
			case Event_RemoveUrapportContact:
				removeContactFailed(transaction.request().containsHeader((byte) 18),transaction.response().getStatusCode(),errorMsg);
				break;
			case Event_UserBlockOpertaion:{
				if(t instanceof CinDebugTracer){
					t.info("####userBlockOperationFailed");
				}
				boolean intBlocked = false;
				// A request without header 10 counts as blocked. So does a nonzero value, which is
				// the same rule the success path uses for block and clear.
				if(!transaction.request().containsHeader((byte) 10) ||
						transaction.request().getHeader((byte) 10).getInt64() != 0L){
					intBlocked = true;
				}
				userBlockOperationFailed(intBlocked);
				break;
			}
			case Event_UploadContacts:{
				if(t instanceof CinDebugTracer){
					t.info("####onUploadContactsFailed");
				}
				onUploadContactsFailed();
				break;
			}
			case Event_Add_Friend:
				if(t instanceof CinDebugTracer){
					t.info("####addFriendFailed");
				}
				addFriendFailed(transaction.response().getStatusCode());
				break;
			case Event_Agree_Add_Friend:
				if(t instanceof CinDebugTracer){
					t.info("####agreeAddFriendFailed");
				}
				agreeAddFriendFailed(transaction.response().getStatusCode());
				break;
			case Event_Delete_Friend:
				if(t instanceof CinDebugTracer){
					t.info("####deleteFriendFailed");
				}
				deleteFriendFailed();
				break;
			case Event_Get_FriendList:
				if(t instanceof CinDebugTracer){
					t.info("####getFriendListFailed");
				}
				getFriendListFailed();
				break;
			case Event_Remark_Friend:
				if(t instanceof CinDebugTracer){
					t.info("####remarkFriendFailed");
				}
				remarkFriendFailed();
				break;
			default:
				// Contact sync and add failures reach here, along with any event lacking a case,
				// and keep their state object.
				handleFailed(type, transaction.response().getStatusCode(), errorMsg, stateObj);
				break;
			}
		}

	}
	
	/**
	 * 删除飞聊联系人成功
	 */
	public abstract void removeContactOK(boolean bDeleteAll,long senderId);
	
	/**
	 * 删除飞聊联系人失败
	 */
	public abstract void removeContactFailed(boolean bDeleteAll,byte statusCode,String reasonPhase);

	@Override
	public void onSendFailed(CinTransaction transaction) {
		Integer stateObj = (Integer) transaction.getStateObject();
		// handleFailed runs for every send failure with status 0 and no message. The friend,
		// upload and block-list cases then also get their own failure callback.
		handleFailed(transaction.request().Event.getValue()[0], (byte) 0, null, stateObj == null ? -1 : stateObj);
		CinTracer t = CinClient.getTracer();
		
		// Every request built in this class uses method 1, so each of them reaches the switch.
		// Events without a case stop after handleFailed.
		if (transaction.request().isMethod((byte) 1)) {
			byte type = transaction.request().Event.getValue()[0];
			switch(type){
				case Event_Add_Friend:
					if(t instanceof CinDebugTracer){
						t.info("####addFriendFailed..");
					}
					addFriendFailed(0L);
					break;
				case Event_Agree_Add_Friend:
					if(t instanceof CinDebugTracer){
						t.info("####agreeAddFriendFailed..");
					}
					agreeAddFriendFailed(0L);
					break;
				case Event_Delete_Friend:
					if(t instanceof CinDebugTracer){
						t.info("####deleteFriendFailed..");
					}
					deleteFriendFailed();
					break;
				case Event_Get_FriendList:
					if(t instanceof CinDebugTracer){
						t.info("####getFriendListFailed..");
					}
					getFriendListFailed();
					break;
				case Event_Remark_Friend:
					if(t instanceof CinDebugTracer){
						t.info("####remarkFriendFailed..");
					}
					remarkFriendFailed();
					break;
				case  Event_UploadContacts:{			
					if(t instanceof CinDebugTracer){
						t.info("####onUploadContactsFailed..");
					}
					onUploadContactsFailed();
					break;
				}
				case  Event_GetUserBlockList:{			
					if(t instanceof CinDebugTracer){
						t.info("####getUserBlockListFailed..");
					}
					getUserBlockListFailed();
					break;
				}
			}
		}
	}

	@Override
	public void onTimeout(CinTransaction transaction) {
		// A timeout produces exactly the same callbacks as a send failure, including status code
		// 0.
		onSendFailed(transaction);
	}
	
	// 子类重写者可以获得的事件
	public abstract void addFriendOK();
	
	public abstract void addFriendFailed(long statusCode);
	
	public abstract void agreeAddFriendOK(long senderId, FriendBodyInfo info, long conversationToken);
	
	public abstract void agreeAddFriendFailed(long statusCode);
	
	public abstract void deleteFriendFailed();
	
	public abstract void deleteFriendOK(long senderId, FriendBodyInfo info);
	
	public abstract void getFriendListFailed();
	
	public abstract void getFriendListOK(LinkedList<FriendBodyInfo> list, long senderid);
	
	public abstract void remarkFriendOK(FriendBodyInfo info);
	
	public abstract void remarkFriendFailed();
	
	/**
	 * The generic success callback for contact sync, contact add and events without their own
	 * case. The stateObject is the value given to the request, or -1.
	 */
	public abstract void handleOK(byte eventType, int stateObject, long senderId);

	public abstract void handleFailed(byte type, byte statusCode, String message, int stateObj);

	public abstract void processing(byte eventType, int stateObject);

	// 子类重写者可以调用的函数
	/** 删除好友 **/
	public void deleteFriend(FriendBodyInfo friendInfo) {
		CinRequest c = new CinRequest((byte) 1);
		
		c.addHeader(new CinHeader((byte) 2, friendInfo.getUserId()));
		c.addHeader(new CinHeader((byte) 13,Event_Delete_Friend));

		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.sendRequest();
	}
	
	/** 获取好友列表 **/
	public void getFriendList(long timeStamp) {
		CinRequest c = new CinRequest((byte) 1);
		
		c.addHeader(new CinHeader((byte) 21, timeStamp));
		c.addHeader(new CinHeader((byte) 13, Event_Get_FriendList));
		
		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.sendRequest();
	}
	
	/** 备注好友 **/
	public void remarkFriend(FriendBodyInfo friendInfo) {
		CinRequest c = new CinRequest((byte) 1);
		
		c.addHeader(new CinHeader((byte) 2, friendInfo.getUserId()));
		if(friendInfo.getLocalname() != null) {
			c.addHeader(new CinHeader((byte) 23, friendInfo.getLocalname()));
		}
		// -1 marks "type not set", in which case header 10 is left out so the remark changes only
		// the local name.
		if(friendInfo.getFriendTypeInfo() != -1L) {
			c.addHeader(new CinHeader((byte) 10, friendInfo.getFriendTypeInfo()));
		}
		
		c.addHeader(new CinHeader((byte) 13, Event_Remark_Friend));

		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.sendRequest();
	}
	
	/** 添加好友 **/
	public void addFriend(FriendBodyInfo friendInfo, long requestId) {
		CinRequest c = new CinRequest((byte) 1);
		
		c.addHeader(new CinHeader((byte) 2, friendInfo.getUserId()));
		c.addHeader(new CinHeader((byte) 23, friendInfo.getVerifyMsg()));
		c.addHeader(new CinHeader((byte) 10, friendInfo.getFriendTypeInfo()));
		c.addHeader(new CinHeader((byte) 13, Event_Add_Friend));
		// Header 6 carries the caller's request id. In the agree response, header 6 is read back
		// as the conversation token.
		c.addHeader(new CinHeader((byte) 6, requestId));

		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.sendRequest();
	}
	
	/** 同意别人加你为好友 **/
	public void agreeAddFriend(FriendBodyInfo friendInfo) {
		CinRequest c = new CinRequest((byte) 1);
		
		c.addHeader(new CinHeader((byte) 2, friendInfo.getUserId()));
		c.addHeader(new CinHeader((byte) 10, friendInfo.getFriendTypeInfo()));
		c.addHeader(new CinHeader((byte) 13, Event_Agree_Add_Friend));
		
		CinTransaction transaction = _client.createTransaction(c, this);
		transaction.sendRequest();
	}

	/**
	 * Returns the list object itself, which the next sync or add response replaces. It is null
	 * until the first one arrives.
	 */
	public List<UrapportBuddy> getFeiliaoBuddies() {
		return feiliaoBuddies;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public void setUserIds(List<Long> userIds) {
		this.userIds = userIds;
	}

	public long getKey() {
		return key;
	}

	public List<Long> getUserIds() {
		return userIds;
	}
}
