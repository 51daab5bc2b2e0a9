/*
 * Drives one chat group as a dialog. Each request method builds a method-16 request (method 15 for
 * fetching the portrait) with the group's peer header, and all but createGroup add a type-13
 * header whose byte matches a case in the reply switch; for example, dissolution sends 8 and is
 * handled as case 0x08. Requests go through the shared static client with this object as the
 * listener. Replies reach onResponseReceived, which updates cached fields such as groupVersion and
 * groupMaxMember and fires a success callback on Event. Other reply codes and timeouts go through
 * onSendFailed, which fires the matching failure callback.
 */
package com.dalnetix.cinclient.dialog;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CinGroup extends CinDialog implements CinTransactionEvent {

	/**
	 * Shared by every CinGroup and null until initialize runs; any request method called before
	 * that throws NullPointerException at createTransaction.
	 */
	private static CinClient _client;
	/**
	 * It starts at 0. initializeGroup sends the passed group's key only when it is zero or more,
	 * so a key that was never set is still sent.
	 */
	private long groupMsgKey;
	/**
	 * Holds -1 until set. createGroup sends it as it stands, and updateGroupPortrait, the
	 * INITIALIZE reply (header 0x16) and the UPLOADGROUPPORTRAIT reply overwrite it.
	 */
	long groupPortrait = -1;
	long groupMaxMember;
	String groupTopic;
	long groupCreaterUserid;
	/**
	 * Refreshed from the type-21 header of several success replies and sent back by
	 * initializeGroup; setGroupVersion stores negatives as 0.
	 */
	long groupVersion;
	
	public static void initialize(CinClient client) {
		_client = client;
	}
	
	/**
	 * Holds the same list object passed to kickBuddyOut, not a copy; it is null until the first
	 * kick.
	 */
	List<Long> kickUserIds;//record current kickOutIds

	/**
	 * Receives every success and failure callback; both handlers call it without a null check, so
	 * it must be set before any reply arrives.
	 */
	public Event4Group Event;
    
    public CinGroup(long groupId, Event4Group event) {
    	super(groupId);
		this.Event = event;
	}

	/**
	 * Sends event 8, which case 0x08 handles in both the success and failure paths.
	 */
	public void DissolutionGroup() {
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)8));
		_client.createTransaction(request, this).sendRequest();
	}
	
	/**
	 * Adds no type-13 header, unlike the other group requests; the reply handler treats a request
	 * with no Event as creation. The topic goes in type 23 and the portrait in type 22, whatever
	 * the fields hold.
	 */
	public void createGroup() {
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)23,groupTopic));
		request.addHeader(new CinHeader((byte)22,groupPortrait));
		_client.createTransaction(request, this).sendRequest();
	}

	public long getGourpMsgKey() {
		return groupMsgKey;
	}
	
	/**
	 * Event 20 (0x14). Its reply handler passes topic, type and version only to the callback and
	 * stores just the max-member count.
	 */
	public void getGroupBasicInfo() {
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13, (byte)20));
		_client.createTransaction(request, this).sendRequest();
	}
	
	public long getGroupCreaterUserid() {
		return groupCreaterUserid;
	}

	public long getGroupMaxMember() {
		return groupMaxMember;
	}

	public long getGroupPortrait() {
		return groupPortrait;
	}

	public String getGroupTopic() {
		return groupTopic;
	}

	public long getGroupVersion() {
		return groupVersion;
	}

	public List<Long> getKickUserIds() {
		return kickUserIds;
	}
	
    /**
     * cinGroup supplies previously known state (message key and version) and may be null, in which
     * case only the peer and event headers go out. The reply is handled as case 0x04, where a -124
     * code reports the group destroyed instead.
     */
    public void initializeGroup(CinGroup cinGroup) {
    	CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)4));
		if(cinGroup != null && cinGroup.getGourpMsgKey() >= 0) {
			request.addHeader(new CinHeader((byte)18,cinGroup.getGourpMsgKey()));
		}
		
		if(cinGroup != null) {
			request.addHeader(new CinHeader((byte)21,cinGroup.getGroupVersion()));
			CinTracer tracer = CinClient.getTracer();
			if (tracer instanceof CinDebugTracer) {
				tracer.info("####initializeGroup Version:"+cinGroup.getGroupVersion()+" groupid:"+_peerId);
			}
		}
		
		_client.createTransaction(request, this).sendRequest();
	}
	
    /**
     * Sends event byte -128; neither handler has a case for it, so its reply, success or failure,
     * triggers no callback.
     */
    public void initializeGroupACK() {
    	CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)-128));
		_client.createTransaction(request, this).sendRequest();
	}
	
	/**
	 * Adds one type-22 header per invited id and leaves out any id equal to _peerId. The success
	 * handler rebuilds the invited list from these same headers, not from the reply.
	 */
	public void inviteBuddy(List<Long> userIds) {
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)2));
		for(Long id :userIds) {
			if(id != _peerId) {
				request.addHeader(new CinHeader((byte)22,id));		//邀请的好友id
			}
		}
		
		_client.createTransaction(request, this).sendRequest();
	}
	
    /**
     * Packs each member as a nested message body, with userId in header 1 and info type in header
     * 2; case 0x06 parses the request's bodies back with that layout. An empty list sends no
     * bodies, and the callback then gets an empty list.
     */
    public void inviteGroupmemberSetInfo(List<CinGroupMember> members) {
    	CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)6));
		for(int i =0; i < members.size(); i++) {
			CinMessage message = new CinMessage((byte)16);
	        message.addHeader(new CinHeader((byte)1, members.get(i).getUserId()));
	        message.addHeader(new CinHeader((byte)2, members.get(i).getGroupInfoType()));
	        request.addBody(message.toBytes());
		}
		
		_client.createTransaction(request, this).sendRequest();
	}

	/**
	 * Sends the groupId argument as a type-19 header next to the peer header. On failure the
	 * reason passed on is the reply code -124 or -127, or else 0.
	 */
	public void jionGroup(long groupId) {
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13, (byte)21));
		request.addHeader(new CinHeader((byte)19,groupId));
		
		_client.createTransaction(request, this).sendRequest();
	}

	/**
	 * Each id becomes a type-18 header under event 3, the same event quitGroup uses. Both handlers
	 * tell the two apart only by whether a type-18 header exists, so an empty list is reported as
	 * a quit.
	 */
	public void kickBuddyOut(List<Long> userIds) {
		this.kickUserIds = userIds;
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		
		for(Long userId :kickUserIds) {
			request.addHeader(new CinHeader((byte)18,userId));
		}
		request.addHeader(new CinHeader((byte)13,(byte)3));
		_client.createTransaction(request, this).sendRequest();
	}

	/**
	 * A -128 reply counts as success and is checked in this order: method-15 portrait fetch, then
	 * creation (request without Event), then the switch on the first byte of the request's Event.
	 * A -124 reply to an INITIALIZE request reports the group destroyed, and every other
	 * combination falls to onSendFailed. Event bytes with no case fire nothing.
	 */
	@Override
	public void onResponseReceived(CinTransaction transaction) {

		// Stays -1 unless the reply carries a type-6 header; it is passed to the invite, kick,
		// initialize and set-info callbacks.
		long opUid = -1;
		CinTracer tracer;
		if (transaction.response().isResponseCode((byte)-128)){ 
			if (transaction.request().isMethod((byte)15)) {
				Event.OnTakeGroupPortraitOK(this,transaction.response().getBody().getValue());
				return;
			}
			
			if (transaction.request().Event == null) {
				// Replaces _peerId with the id from the reply's type-18 header and rebuilds
				// _peerHeader (type 2) from it. Headers 18, 19 and 2 are read without
				// containsHeader checks.
				_peerId = transaction.response().getHeader((byte)18).getInt64();
				_peerHeader = new CinHeader((byte)2, _peerId);
				groupMaxMember = transaction.response().getHeader((byte)19).getInt64();
				groupCreaterUserid = transaction.response().getHeader((byte)2).getInt64();
				Event.OnGroupCreated(this);
				return;
			}

			CinHeader groupEvent = transaction.request().Event;
			switch(groupEvent.getValue()[0]){
			case 0x01:  //UPDATEGROUPINFO
				if(transaction.response().containsHeader((byte)21)) {
					groupVersion = transaction.response().getHeader((byte)21).getInt64();				
					tracer = CinClient.getTracer();
					if (tracer instanceof CinDebugTracer) {
						tracer.info("####EVENT_UPDATEGROUPINFO Version:"+groupVersion);
					}
				}
				
				// The request's headers, not the reply's, decide which update succeeded, and a
				// topic (type 23) is checked before a portrait (type 22). The field itself was
				// already set by updateGroupTopic or updateGroupPortrait before sending.
				if (transaction.request().containsHeader((byte)23)) {
					Event.OnGroupTopicUpdateOK(this);
					tracer = CinClient.getTracer();
					if (tracer instanceof CinDebugTracer) {
						tracer.info("####OnGroupTopicUpdateOK ");
					}					
				} 
				else if (transaction.request().containsHeader((byte)22)) {
					Event.OnGroupPortraitUpdateOK(this);
					tracer = CinClient.getTracer();
					if (tracer instanceof CinDebugTracer) {
						tracer.info("####OnGroupPortraitUpdateOK ");
					}						
				}
				break;
			case 0x02:  //INVITEBUDDY
				 ArrayList<Long> userIds = new ArrayList<Long>();
				 // Invited ids come from the request's type-22 headers, that is, what inviteBuddy
				 // sent after dropping _peerId.
				 for ( CinHeader cinHeader : transaction.request().getHeaders((byte)22)) {
					 userIds.add(cinHeader.getInt64());
				 }		
				 if(transaction.response().containsHeader((byte)6)) {
					 opUid = transaction.response().getHeader((byte)6).getInt64();
				 }
				 
				if(transaction.response().containsHeader((byte)21)) {
					groupVersion = transaction.response().getHeader((byte)21).getInt64();
					tracer = CinClient.getTracer();
					if (tracer instanceof CinDebugTracer) {
						tracer.info("####EVENT_INVITEBUDDY Version:"+groupVersion);
					}
				}
				
				Event.OnInviteBuddyOK(this,userIds,opUid);
				tracer = CinClient.getTracer();
				if (tracer instanceof CinDebugTracer) {
					tracer.info("####OnInviteBuddyOK ");
				}					
				break;
			case 0x03:  //QUITGROUP/KICKBUDDYOUT
				 if(transaction.response().containsHeader((byte)6)) {
					 opUid = transaction.response().getHeader((byte)6).getInt64();
				 }
				
				if(transaction.response().containsHeader((byte)21)) {
					groupVersion = transaction.response().getHeader((byte)21).getInt64();				
					tracer = CinClient.getTracer();
					if (tracer instanceof CinDebugTracer) {
						tracer.info("####EVENT_QUITGROUP Version:"+groupVersion);
					}
				}
				
				//kick
				if(transaction.request().containsHeader((byte)18)) {
					Event.OnKickBuddyOutOK(this,opUid);
					tracer = CinClient.getTracer();
					if (tracer instanceof CinDebugTracer) {
						tracer.info("####OnKickBuddyOutOK ");
					}						
				} else { //quit
					Event.OnQuitGroupOK(this);
					tracer = CinClient.getTracer();
					if (tracer instanceof CinDebugTracer) {
						tracer.info("####OnQuitGroupOK ");
					}						
				}
				
				break;
			case 0x04:  // INITIALIZE
				// Every reply header is scanned. 0x0A is 10, 0x13 is 19, 0x16 is 22 and 0x17 is
				// 23; each match overwrites one cached field and fires its own update callback
				// with -1 and opUid.
				List<CinHeader> headerList = transaction.response().getHeaders();
				
				 if(transaction.response().containsHeader((byte)6)) {
					 opUid = transaction.response().getHeader((byte)6).getInt64();
				 }
				for(CinHeader header : headerList) {
					switch (header.getType()) {
					case 0x0A :    // 创建用户id			
						groupCreaterUserid = header.getInt64();
						Event.OnGroupCreateUserIdReceived(this);
						tracer = CinClient.getTracer();
						if (tracer instanceof CinDebugTracer) {
							tracer.info("####OnGroupCreateUserIdReceived ");
						}	
						break;
					case 0x13 : // MaxMember
						groupMaxMember = header.getInt64();
						Event.OnGroupMaxMemberUpdated(this, -1, opUid);
						tracer = CinClient.getTracer();
						if (tracer instanceof CinDebugTracer) {
							tracer.info("####OnGroupMaxMemberUpdated ");
						}
						break;
					case 0x16 : // Portrait
						groupPortrait = header.getInt64();
						Event.OnGroupPortraitUpdated(this,-1,opUid);
						tracer = CinClient.getTracer();
						if (tracer instanceof CinDebugTracer) {
							tracer.info("####OnGroupPortraitUpdated ");
						}
						break;
					case 0x17 : // Subject 群主题
						groupTopic = header.getString();
						Event.OnGroupNameUpdated(this, -1, opUid);
						tracer = CinClient.getTracer();
						if (tracer instanceof CinDebugTracer) {
							tracer.info("####OnGroupNameUpdated ");
						}
						break;
					default :
						break;
					}
				}
				
				ArrayList<CinGroupMember> members = new ArrayList<CinGroupMember>();										
				// 0x13 is 19, so the same header that set groupMaxMember above also gates member
				// parsing. Without it, OnInitializeOK receives an empty list even if bodies are
				// present.
				if (transaction.response().containsHeader((byte)19)) {
					
					List<CinBody> bodyList = transaction.response().getBodys();
					
					for (Iterator<CinBody> iterator = bodyList.iterator(); iterator.hasNext();) {
						CinBody cinBody = iterator.next();
						// Each body is a nested message with header 1 as user id, 2 as nickname
						// and 3 as info type; absent headers leave the member's -1 or null
						// defaults.
						CinGroupMember member = new CinGroupMember();
						//解析body，获得成员
						CinMessage message = CinMessageReader.parse(cinBody.getValue());
						
						if(message.containsHeader((byte)1)) {
							member.setUserId(message.getHeader((byte)1).getInt64());
						}						
						
						if(message.containsHeader((byte)2)) {
							member.setGroupNickName(message.getHeader((byte)2).getString());
						}
						
						if(message.containsHeader((byte)3)) {
							member.setGroupInfoType(message.getHeader((byte)3).getInt64());
						}
						
						members.add(member);
					}
					
					if(members.size() > 0) {
						tracer = CinClient.getTracer();
						if (tracer instanceof CinDebugTracer) {
							tracer.info("####OnInitializeOK members.size() > 0");
						}						
					}
				}
				Event.OnInitializeOK(this,members);
				tracer = CinClient.getTracer();
				if (tracer instanceof CinDebugTracer) {
					tracer.info("####OnInitializeOK groupid:"+_peerId);
				}	
				break;
			case 0x06:  //INVITEGROUPMEMBERSETINFO
				if(transaction.response().containsHeader((byte)6)) {
					 opUid = transaction.response().getHeader((byte)6).getInt64();
				 }
				 
				if(transaction.response().containsHeader((byte)21)) {
					groupVersion = transaction.response().getHeader((byte)21).getInt64();
					tracer = CinClient.getTracer();
					if (tracer instanceof CinDebugTracer) {
						tracer.info("####EVENT_INVITEBUDDY Version:"+groupVersion);
					}					
				}
				
				// Members are rebuilt from the request's own bodies, which
				// inviteGroupmemberSetInfo writes with both headers 1 and 2, so getHeader is
				// called here without a check.
				List<CinBody> cinBodyList = transaction.request().getBodys();
				List<CinGroupMember> cinGroupMembers = new ArrayList<CinGroupMember>();
				
				for (CinBody cinBody : cinBodyList) {
					//解析body，获得成员
					CinMessage message = CinMessageReader.parse(cinBody.getValue());
					CinGroupMember member = new CinGroupMember();
					member.setUserId(message.getHeader((byte)1).getInt64());
					member.setGroupInfoType(message.getHeader((byte)2).getInt64());
					cinGroupMembers.add(member);
				}
				
				Event.OnInviteGroupMemberSetInfoOK(this,cinGroupMembers,opUid);
				tracer = CinClient.getTracer();
				if (tracer instanceof CinDebugTracer) {
					tracer.info("####OnInviteGroupMemberSetInfoOK ");
				}	
				break;
			case 0x07:  //UPDATE_GROUPMEMBERINFO
				
				// Rebuilt from the request headers updateGroupMemberInfo wrote (22 user id, 23
				// nickname, 10 info type); fields it left out as -1 or null keep their defaults.
				CinGroupMember member1 = new CinGroupMember();
				
				if(transaction.request().containsHeader((byte)22)) {
					member1.setUserId(transaction.request().getHeader((byte)22).getInt64());
				}
				
				if(transaction.request().containsHeader((byte)23)) {
					member1.setGroupNickName(transaction.request().getHeader((byte)23).getString());
				}
				
				if(transaction.request().containsHeader((byte)10)) {
					member1.setGroupInfoType(transaction.request().getHeader((byte)10).getInt64());
				}
				
				if(transaction.response().containsHeader((byte)21)) {
					groupVersion = transaction.response().getHeader((byte)21).getInt64();				
					tracer = CinClient.getTracer();
					if (tracer instanceof CinDebugTracer) {
						tracer.info("####EVENT_UPDATE_GROUPMEMBERINFO Version:"+groupVersion);
					}
				}
				
				Event.OnUpdateGroupMemberInfoOK(this,member1);
				tracer = CinClient.getTracer();
				if (tracer instanceof CinDebugTracer) {
					tracer.info("####OnUpdateGroupMemberInfoOK ");
				}	
				break;
			case 0x08:  // 解散群
				Event.onDissolutionGroupOK(this);
				tracer = CinClient.getTracer();
				if (tracer instanceof CinDebugTracer) {
					tracer.info("####onDissolutionGroupOK ");
				}	
				break;
			case 0x09:  //UPDATEGROUPMEMBERMASK
				// Rebuilt the same way from updateGroupmemberMask's request, whose user id travels
				// in type 18 and info type in type 10.
				CinGroupMember member2 = new CinGroupMember();				
				
				if (transaction.request().containsHeader((byte)18)) {
					member2.setUserId(transaction.request().getHeader((byte)18).getInt64());
				} 
				
				if (transaction.request().containsHeader((byte)10)) {
					member2.setGroupInfoType(transaction.request().getHeader((byte)10).getInt64());
				} 
				
				if(transaction.response().containsHeader((byte)21)) {
					groupVersion = transaction.response().getHeader((byte)21).getInt64();				
					tracer = CinClient.getTracer();
					if (tracer instanceof CinDebugTracer) {
						tracer.info("####EVENT_UPDATEGROUPMEMBERMASK Version:"+groupVersion);
					}
				}
				
				 
				Event.onUpdateGroupmemberMaskOK(this,member2);
				tracer = CinClient.getTracer();
				if (tracer instanceof CinDebugTracer) {
					tracer.info("####onUpdateGroupmemberMaskOK ");
				}	
				break;
			case 0x0A:  //UPLOADGROUPPORTRAIT
				
				// The reply's type-22 header replaces groupPortrait; if it is absent, the field
				// keeps its old value.
				if(transaction.response().containsHeader((byte)22)) {
					groupPortrait = transaction.response().getHeader((byte)22).getInt64();				
				}
				
				Event.OnUploadGroupPortraitOK(this);
				tracer = CinClient.getTracer();
				if (tracer instanceof CinDebugTracer) {
					tracer.info("####OnUploadGroupPortraitOK ");
				}	
				break;
			case 0x14:  //GETGROUPBASICINFO   获得群的基本建
				tracer = CinClient.getTracer();
				if (tracer instanceof CinDebugTracer) {
					tracer.info("####EVENT_GETGROUPBASICINFO ok ");
				}	
				
				// These locals shadow the fields of the same names, so topic and version only
				// reach the callback. The version here comes from type 18, not type 21 as
				// elsewhere, and each stays "" or -1 when missing.
				String groupTopic = "";
				long groupVersion = -1;
				long groupType = -1;
				
				if(transaction.response().containsHeader((byte)23)) {
					groupTopic = transaction.response().getHeader((byte)23).getString();
				}
				
				if(transaction.response().containsHeader((byte)10)) {
					groupType = transaction.response().getHeader((byte)10).getInt64();
				}
				
				if(transaction.response().containsHeader((byte)18)) {
					groupVersion = transaction.response().getHeader((byte)18).getInt64();
				} 
				
				if(transaction.response().containsHeader((byte)19)) {
					groupMaxMember = transaction.response().getHeader((byte)19).getInt64();
				}

				Event.OnGetGroupBasicInfoOk(this,groupTopic,groupType,groupVersion);
				break;
			case 0x15:  //JOINGROUP   加入群
				tracer = CinClient.getTracer();
				if (tracer instanceof CinDebugTracer) {
					tracer.info("####EVENT_JOINGROUP ok ");
				}	
				Event.OnJionGroupOk(this);
				break;
			}
		} else if (transaction.response().isResponseCode((byte)-124) && transaction.request().Event != null && transaction.request().Event.getValue()[0]==0x04) {
	        	Event.OnGroupDestroyed(this);
				tracer = CinClient.getTracer();
				if (tracer instanceof CinDebugTracer) {
					tracer.info("####OnGroupDestroyed ");
				}	
		} else {
			onSendFailed(transaction);
		}
	}

	/**
	 * Checks in the same order as the success path, method 15 first and then a missing Event as
	 * creation, so a failed createGroup reports OnGroupCreateFailed. It is also reached from
	 * onTimeout and from every non-success reply. Cached fields are not rolled back, so a failed
	 * topic or portrait update leaves the locally set value.
	 */
	@Override
	public void onSendFailed(CinTransaction transaction) {
		if (transaction.request().isMethod((byte)15)) {
			Event.OnTakeGroupPortraitFailed(this);
			return;
		}
		
		if (transaction.request().Event == null) {
			Event.OnGroupCreateFailed(this);
			return;
		}
		
		CinTracer tracer = CinClient.getTracer();
		switch(transaction.request().Event.getValue()[0]){
		case 0x01 :
			// A type-1 request with neither a type-23 nor a type-22 header fires no callback.
			if(transaction.request().containsHeader((byte)23)) {
				Event.OnGroupTopicUpdateFailed(this);
			}  else if(transaction.request().containsHeader((byte)22) ) {
				Event.OnGroupPortraitUpdateFailed(this);
			}
			break;
		case 0x02 :
			Event.OnInviteBuddyFailed(this);
			break;
		case 0x03 : //kick quit
			if(transaction.request().containsHeader((byte)18)) {
				Event.OnKickBuddyOutFailed(this);
			} else {
				Event.OnQuitGroupFailed(this);
			}
			break;
		case 0x04 : 
			if (tracer instanceof CinDebugTracer) {
				tracer.info("####OnInitializeFailed groupid:"+_peerId);
			}
			Event.OnInitializeFailed(this);
			break;
		case 0x06 : 
			Event.OnInviteGroupMemberSetInfoFailed(this);
			break;
		case 0x07 :
			Event.OnUpdateGroupMemberInfoFailed(this);
			break;
		case 0x08 :
			Event.onDissolutionGroupFailed(this);
			break;
		case 0x09 :
			Event.onUpdateGroupmemberMaskFailed(this);
			break;
		case 0x0A :
			Event.OnUploadGroupPortraitFailed(this);
			break;
		case 0x14 :
			if (tracer instanceof CinDebugTracer) {
				tracer.info("####EVENT_GETGROUPBASICINFO Failed");
			}
			Event.OnGetGroupBasicInfoFailed(this);
			break;
		case 0x15 :
			if (tracer instanceof CinDebugTracer) {
				tracer.info("####EVENT_JOINGROUP Failed");
			}
			// Reason stays 0 unless the reply code is -124 or -127, which are passed through
			// unchanged.
			long reason = 0;
			if(transaction.response().isResponseCode((byte)-124)) {
				reason = -124;
			} else if (transaction.response().isResponseCode((byte)-127)) {
				reason = -127;
			}
			Event.OnJionGroupFailed(this,reason);
			break;
		default :
			break;
		}
	}

	/**
	 * Routes timeouts into onSendFailed, so a timeout and a failed reply give the same failure
	 * callback.
	 */
	@Override
	public void onTimeout(CinTransaction transaction) {
		onSendFailed(transaction);
	}

	/**
	 * Event 3 without type-18 headers, which is how both handlers tell a quit from a kick.
	 */
	public void quitGroup() {
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)3));// quit
		_client.createTransaction(request, this).sendRequest();
	}
	
	public void setGourpMsgKey(long gourpMsgKey) {
		this.groupMsgKey = gourpMsgKey;
	}
	public void setGroupCreaterUserid(long groupCreaterUserid) {
		this.groupCreaterUserid = groupCreaterUserid;
	}
	
	public void setGroupMaxMember(long groupMaxMember) {
		this.groupMaxMember = groupMaxMember;
	}
	
	public void setGroupPortrait(long groupPortrait) {
		this.groupPortrait = groupPortrait;
	}
	
	public void setGroupTopic(String groupTopic) {
		this.groupTopic = groupTopic;
	}
	
	/**
	 * Negative input is stored as 0; for example, -1 becomes 0.
	 */
	public void setGroupVersion(long groupVersion) {
		if(groupVersion < 0) {
			groupVersion = 0;
		}
		
		this.groupVersion = groupVersion;
	}
	
	/**
	 * Uses method 15, which both handlers check before the event byte, so the type-13 value 2 here
	 * never reaches the event switch. On success the reply body's raw bytes go to
	 * OnTakeGroupPortraitOK.
	 */
	public void takeGroupPortrait() {
		CinRequest request = new CinRequest((byte)15);
		request.addHeader(new CinHeader((byte)13, (byte)2));
		request.addHeader(getPeerHeader());
		_client.createTransaction(request, this).sendRequest();
	}

	/**
	 * 设置群成员信息
	 * @param member
	 */
	public void updateGroupMemberInfo(CinGroupMember member) {
		// A userId or info type of -1 and a null nickname count as unset and are omitted; case
		// 0x07 then rebuilds the member from whichever headers were sent.
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)7));	
	
		if(member.getUserId() != -1){
			request.addHeader(new CinHeader((byte)22,member.getUserId()));	
		}
		
		if(member.getGroupInfoType() != -1){
			request.addHeader(new CinHeader((byte)10,member.getGroupInfoType()));	
		}
		
		if(member.getGroupNickName() != null){
			request.addHeader(new CinHeader((byte)23,member.getGroupNickName()));	
		}
		
		_client.createTransaction(request, this).sendRequest();
	}

	/**
	 * 更新群头像
	 * @param groupPortrait
	 */
	public void updateGroupPortrait(long groupPortrait) {
		// The field is set before the request goes out and is kept even if the update fails.
		this.groupPortrait = groupPortrait;
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)1));	
		request.addHeader(new CinHeader((byte)22,groupPortrait));	
		_client.createTransaction(request, this).sendRequest();
	}
	
	/**
	 * 更新群主题
	 * @param groupTopic
	 */
	public void updateGroupTopic(String groupTopic) {
		// As with the portrait, the topic is stored before sending and not restored on failure.
		this.groupTopic = groupTopic;
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)1));	
		request.addHeader(new CinHeader((byte)23,groupTopic));	
		_client.createTransaction(request, this).sendRequest();
	}

	public void updateGroupmemberMask(CinGroupMember member) {

		// Event 9. Values of -1 are omitted, and the user id goes in type 18 here rather than type
		// 22 as in updateGroupMemberInfo.
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)9));		
		if(member.getUserId() != -1){
			request.addHeader(new CinHeader((byte)18,member.getUserId()));		
		}

		if(member.getGroupInfoType() != -1){
			request.addHeader(new CinHeader((byte)10,member.getGroupInfoType()));		
		}
		
		_client.createTransaction(request, this).sendRequest();
		
	}

	public void uploadGroupPortrait(byte[] image) {
		// The raw image bytes form the single body; on success, case 0x0A takes the new
		// groupPortrait from the reply's type-22 header.
		CinRequest request = new CinRequest((byte)16);
		request.addHeader(getPeerHeader());
		request.addHeader(new CinHeader((byte)13,(byte)10));		
		request.addBody(image);
		_client.createTransaction(request, this).sendRequest();
	}
}
