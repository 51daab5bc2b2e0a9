/*
 * Keeps one group chat session in step with the chat client's group events and messages. Server
 * callbacks update the in-memory member list (memberIds), save group info and member records
 * through SessionCache and ChatStore, post system notices into the chat, and then tell the
 * optional GroupListener. Incoming text, image, voice and JSON rich messages are dropped unless
 * the sender is in memberIds. Accepted ones are built into message objects, added to the session,
 * counted for data flow and passed to the notifier. setGroup must be called before initGroup or
 * any receive callback, because those read group without a null check.
 */
package com.icbc.im.datastruct;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalnetix.cinclient.dialog.CinGroup;
import com.dalnetix.cinclient.dialog.CinGroupMember;
import com.dalnetix.cinclient.dialog.ClientFile;
import com.dalnetix.cinclient.dialog.ClientImage;
import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.ClientVoice;
import com.dalnetix.cinclient.dialog.Event4Group;
import com.icbc.res.StringIds;
import com.icbc.im.application.AppContext;
import com.icbc.im.config.AppPaths;
import com.icbc.im.connection.CinClientManager;
import com.icbc.im.connection.ContactFriendManager;
import com.icbc.im.connection.MessageNotifier;
import com.icbc.im.database.ChatStore;
import com.icbc.im.database.SessionCache;
import com.icbc.im.datastruct.message.ArticleItem;
import com.icbc.im.datastruct.message.ArticlesMessage;
import com.icbc.im.datastruct.message.BaseMessage;
import com.icbc.im.datastruct.message.ImageMessage;
import com.icbc.im.datastruct.message.MenuItem2;
import com.icbc.im.datastruct.message.MenuMessage;
import com.icbc.im.datastruct.message.NotifyMessage;
import com.icbc.im.datastruct.message.TextMessage;
import com.icbc.im.datastruct.message.VoiceMessage;
import com.icbc.im.service.SessionSender;
import com.icbc.im.service.UserInfoRequest;
import com.icbc.im.setting.DataFlowSetting;
import com.icbc.im.utils.DebugLog;
import com.icbc.im.utils.common.ChatCacheUtil;
import com.icbc.im.utils.common.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionGroup extends ChatSession implements Event4Group, SessionSender
{
	/**
	 * Group thumbnails live here as groupImageName + "_thumb.jpg"; OnGroupDestroyed and
	 * OnQuitGroupOK delete that file.
	 */
	public static final String SESSION_GROUP_DIR = AppPaths.BASE_DIR + ".sessiongroup/";
	
	//群信息
	private long groupId;
	/**
	 * Client-side group handle, set through setGroup. initGroup and the receive callbacks read its
	 * message key, so it must be set before they run.
	 */
	private CinGroup group;
	/**
	 * Created in the constructor, so it is never null. It is filled from the server in
	 * OnGroupCreated and OnInitializeOK and saved through SessionCache on each change.
	 */
	private GroupInfo groupInfo = null;
	private Bitmap avatar = null; //群头像
	/**
	 * Used together with SESSION_GROUP_DIR to locate the thumbnail that is deleted on destroy or
	 * quit.
	 */
	private String groupImageName;
	/**
	 * A local file that is deleted on destroy or quit only when the group flag is zero or below.
	 */
	private String localFilePath;
	//群成员
	private ArrayList<Long> memberIds = new ArrayList<Long>();//群成员id 包括自己
	/**
	 * OnGroupCreated sends invites to these ids and then clears the list. OnKickBuddyOutOK reads
	 * the same list to decide which members to remove.
	 */
	private ArrayList<Long> inviteIds = new ArrayList<Long>();//邀请和踢出的 好友id列表
	/**
	 * Filled by OnGroupMembersReset and not cleared there, so it can still hold ids from earlier
	 * resets. Card requests are filtered against CinClientManager.sortedIds, not against this
	 * list.
	 */
	private ArrayList<Long> initMemberIds = new ArrayList<Long>();//初始化群时的成员id

	/**
	 * Optional UI observer. Every notification checks it for null, so a session without a listener
	 * still updates its state and storage.
	 */
	private GroupListener listener;
	public GroupListener getListener()
	{
		return listener;
	}
	
	/**
	 * Type 2 marks this ChatSession as a group session. groupInfo is created here so that later
	 * callbacks can write to it without a null check.
	 */
	public SessionGroup()
	{
		setType(2);
		groupInfo = new GroupInfo();
	}

	//创建群回调
	@Override
	public void OnGroupCreateFailed(CinGroup group)
	{
		DebugLog.print("群创建失败回调：OnGroupCreateFailed==="+group.getGroupTopic());
		if (listener!=null)
			listener.onCreateFailed();
	}

	//创建群回调
	@Override
	public void OnGroupCreated(CinGroup group)
	{
		DebugLog.print("群创建成功回调：OnGroupCreated==="+group.getGroupTopic());
		// The group id is taken from the server's peer id before the session is registered. Any
		// code that runs addConversation sees the real id.
		groupId = group.getPeerId();
		
		AppContext.getInstance().getSessionManager().addConversation(this);
		
		//邀请好友加入群
		group.inviteBuddy(inviteIds);
		inviteIds.clear();
		
		//保存群信息
		groupInfo.setGroupId(group.getPeerId());
		groupInfo.setTitle(group.getGroupTopic());
		groupInfo.setCreatorId(group.getGroupCreaterUserid());
		groupInfo.setMaxMember(group.getGroupMaxMember());
		groupInfo.setPortrait(group.getGroupPortrait());
		if(group.getGroupTopic() != null){
			group.getGroupTopic();
		}
        // Group info is saved only after every field has been copied from group.
        SessionCache.getInstance().saveGroupInfo(groupInfo);
		
		if( listener!=null ) listener.onCreated();
	}

	//请求群基本信息失败回调
	@Override
	public void OnGetGroupBasicInfoFailed(CinGroup group)
	{
		
	}

	//请求群基本信息成功回调
	@Override
	public void OnGetGroupBasicInfoOk(CinGroup group, String groupTopic, long groupMaxMember, long personalFlag)
	{
		
	}

	//解散群回调
	@Override
	public void OnGroupDestroyed(CinGroup group)
	{
		DebugLog.print("解散群回调：OnGroupDestroyed==="+group.getGroupTopic());
		// Flag values above 0xff delete the thumbnail. Values of zero or below delete
		// localFilePath. Values from 1 to 255, such as 1 written by updateGroupFlag, delete
		// neither file.
		if( groupInfo.getFlag() > 0x00ff )
		{
			File file = new File(SESSION_GROUP_DIR + groupImageName + "_thumb.jpg");			
			if(file.exists()) ChatCacheUtil.deleteFile(file); 
		}
		else if( groupInfo.getFlag() <= 0 )
		{
			if(!TextUtils.isEmpty(localFilePath))
			{
				File file = new File(localFilePath);
				if(file.exists()) ChatCacheUtil.deleteFile(file);
			}
		}
		
		// The session is removed from ChatStore here. It stays in SessionCache and in the session
		// manager's conversation list, which OnQuitGroupOK also clears.
		ChatStore.getInstance().removeSession(this);
		if( listener!=null ) listener.onDestroyed();
	}

	//群最大人数变化
	@Override
	public void OnGroupMaxMemberUpdated(CinGroup group, long maxMemberNum,long operatorId)
	{
		DebugLog.print("群最大人数变化通知：OnGroupMaxMemberUpdated==="+group.getGroupTopic());
		
		// The new limit is read back from group, not from the maxMemberNum argument.
		groupInfo.setMaxMember(group.getGroupMaxMember());
		SessionCache.getInstance().updateGroupInfo(groupInfo);
		
		if( listener!=null ) listener.onMaxMemberUpdated();
	}

	//群成员离开(被踢/主动退出)通知
	@Override
	public void OnGroupMemberLeaved(CinGroup group, ArrayList<Long> memberIdList,long operatorId, long indexId)
	{
		DebugLog.print("群成员离开（被踢/主动退出）通知：OnGroupMemberLeaved==="+group.getGroupTopic());
		
		ContactFriendManager cm = AppContext.getInstance().getContactFriendManager();
		boolean isHasName = false;
		// Set when operatorId is one of the leaving ids, which means the operator left on their
		// own. That choice selects the quit text over the removed-by text.
		boolean isKickSelf = false;// 操作者是否主动离开
		StringBuilder cNames = new StringBuilder();

		// 1.1遍历离开群成员列表
		for (int i = 0; i < memberIdList.size(); i++)
		{
			// 判断离开的是否是自己，如果是自己，整个群都销毁了 所以不需要再做其它策略
			if(memberIdList.get(i)==cm.getSelfCard().getUserId()){
				// When the own user is in the list, the whole group is torn down through
				// OnGroupDestroyed. Members already handled earlier in the loop are not announced,
				// and the listener gets onDestroyed instead of onMembersChanged.
				OnGroupDestroyed(group);
				return;
			}else{
				if(operatorId == memberIdList.get(i))//如果operatorID在memberIdList中 ，表示主动离开
					isKickSelf = true;
			}
			
			// 1.2判断成员在群列表否存在
			if (!isMember(memberIdList.get(i))) continue;
			//1.3 如果在本地群，去除成员
			memberIds.remove(memberIdList.get(i));
			
			//判断数据库是否存在，存在则移除
			if(SessionCache.getInstance().getMemberMap(SessionGroup.this).containsKey(memberIdList.get(i))){
				UserCard cc = cm.findUserCard(memberIdList.get(i));
				GroupMemberRecord mem = new GroupMemberRecord();
				mem.setUserId(memberIdList.get(i));
				mem.setGroupId(getGroupId());
				mem.setNickName(cc != null ? cc.getCardNo() : null);
				SessionCache.getInstance().removeMember(mem);
			}
			
			//获取名片
			UserCard card = cm.findUserCard(memberIdList.get(i));
			if (card != null)
			{
				isHasName = true;
				cNames.append(card.getCardNo()+",");
			}
		}
		
		// No notice is posted unless at least one leaving member had a card. In the removed-by
		// case, the operator's card must also be found.
		if (isHasName)
		{
			cNames.deleteCharAt(cNames.length() - 1);
			if (isKickSelf)
			{
				String tempStr = AppContext.getInstance().getString(StringIds.memberQuitFormat);
				addSystemMessage(String.format(tempStr, cNames.toString()));
			}
			else
			{
				UserCard card = cm.findUserCard(operatorId);
				if (card != null)
				{
					String cardNo = card.getCardNo();
					String tempStr = AppContext.getInstance().getString(StringIds.memberRemovedFormat);
					addSystemMessage(String.format(tempStr, cardNo, cNames.toString()));
				}
			}
		}
			
		//监听器通知
		if( listener!=null ) listener.onMembersChanged();
	}

	//群成员信息变化（新人进群/被邀请进群）通知
	@Override
	public void OnGroupMemberUpdated(CinGroup group, ArrayList<CinGroupMember> cgMemberList,long operatorId, long indexId)
	{
		DebugLog.print("群成员信息变化通知：OnGroupMemberUpdated==="+group.getGroupTopic());

		// An empty list changes nothing and sends no listener call.
		if( cgMemberList.size() > 0 )//新人加入或新人被邀请加入
		{
			// Prefix shared by every joined-member line: the "you" and "invite" texts when the own
			// user acted, the operator's card number and "invite" when known, or empty otherwise.
			StringBuffer sb = new StringBuffer();

			ContactFriendManager cm = AppContext.getInstance().getContactFriendManager();
			if (operatorId == cm.getSelfCard().getUserId())//如果是自己操作
			{
				sb.append(AppContext.getInstance().getString(StringIds.youText));
				sb.append(AppContext.getInstance().getString(StringIds.inviteText));
			}
			else
			{
				UserCard card = cm.findUserCard(operatorId);
				if (card != null)
				{
					String sr = card.getCardNo();
					if (!StringUtil.isEmpty(sr))
					{
						sb.append(sr);
						sb.append(AppContext.getInstance().getString(StringIds.inviteText));
					}
				}
			}

			ArrayList<String> sr = new ArrayList<String>();
			ArrayList<Long> userIdList = new ArrayList<Long>();
			for (int i = 0; i < cgMemberList.size(); i++) {
				// Only ids not yet in memberIds are handled, so a repeated event neither
				// duplicates members nor posts a second notice.
				if( !isMember(cgMemberList.get(i).getUserId()) )
				{
					//1 在内存中 保存新成员
					memberIds.add(cgMemberList.get(i).getUserId());
					//2 在数据库中 保存新成员
					if(!SessionCache.getInstance().getMemberMap(SessionGroup.this).containsKey(cgMemberList.get(i).getUserId())){
						GroupMemberRecord mem = new GroupMemberRecord();
						mem.setUserId(cgMemberList.get(i).getUserId());
						mem.setGroupId(getGroupId());
						SessionCache.getInstance().saveMember(mem);
					}
					
					//3. 更新界面通知
					String tName = "";
					UserCard card = cm.findUserCard(cgMemberList.get(i).getUserId());
					if(card != null && card.getUserId()>0){
						boolean isLocalOnly = false;
						if(card.isLocalOnly()){
							isLocalOnly = true;
							userIdList.add(cgMemberList.get(i).getUserId());
						}
						String cardNo = card.getCardNo();
						if (!StringUtil.isEmpty(cardNo))
						{
							String tempStr = AppContext.getInstance().getString(StringIds.memberJoinedFormat);
							tName = String.format(tempStr, cardNo);
						}
						else
						{
							// Without a usable card number, the line shows "userid" followed by
							// the id, for example "userid42", and a card lookup is queued.
							tName = "userid" + String.valueOf(cgMemberList.get(i).getUserId());
							if(!isLocalOnly)userIdList.add(cgMemberList.get(i).getUserId());//没名片 查询他的名片
						}
					}
					else{
						tName = "userid" + String.valueOf(cgMemberList.get(i).getUserId());
						userIdList.add(cgMemberList.get(i).getUserId());// 没名片 查询他的名片
					}
					StringBuilder sr1 = new StringBuilder();
					sr1.append(sb.toString());
					sr1.append(tName);
					sr.add(sr1.toString());
				}
			}
			
			// 4. 查询其它群成员的用户名片信息
			for (int i = 0; i < userIdList.size(); i++)
				new UserInfoRequest(0).request(userIdList.get(i),0);
			
			if (sr.size() > 0)
				saveSystemMessages(sr);

			//监听器通知
			if( listener!=null ) listener.onMembersChanged();
		}
	}

	//初始化群成员信息
	@Override
	public void OnGroupMembersReset(CinGroup group, ArrayList<CinGroupMember> members)
	{
		DebugLog.print("初始化群成员信息，成员个数：OnGroupMembersReset==="+members.size());
		// memberIds is rebuilt from scratch, so it ends up matching the server list exactly.
		// Records saved by earlier events are kept, because saveMember runs for each member
		// without any removal.
		memberIds.clear();
		for(int i = 0; i< members.size(); i++){
			
			//1. 把群成员插入数据库表 groupid userid	nickname	lastupdatetime
			GroupMemberRecord mem = new GroupMemberRecord();
			mem.setUserId(members.get(i).getUserId());
			mem.setGroupId(getGroupId());
			mem.setNickName(members.get(i).getGroupNickName());
			SessionCache.getInstance().saveMember(mem);
			
			// For the own user only, the member's group info type is passed to updateGroupFlag,
			// which sets groupInfo's flag from its lowest bit.
			if(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId() == members.get(i).getUserId()){//自己更新
				mem.setInfoType(members.get(i).getGroupInfoType());
				updateGroupFlag(1, members.get(i).getGroupInfoType());//加入群，更新flag
			}
			
			//2. 保存到群成员ID列表  
			memberIds.add((long)members.get(i).getUserId());
			
			//3. 保存到中间链表
			initMemberIds.add((long)members.get(i).getUserId());
		}
		
		//4. 查询群成员用户名片信息--->已查询过的和用户自己除外
		for(int i = 0; i< initMemberIds.size(); i++){
			// Card requests skip the own user and any id already in CinClientManager.sortedIds, a
			// list shared across sessions. Each requested id is added there, so a later reset of
			// this group or another group does not ask for it again.
			if(!CinClientManager.sortedIds.contains(initMemberIds.get(i)) && 
					initMemberIds.get(i) != AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId()){
				new UserInfoRequest(0).request(initMemberIds.get(i),0);
				CinClientManager.sortedIds.add(initMemberIds.get(i));
			}
		}
		
		//监听器通知
		if( listener!=null ) listener.onMembersChanged(); 
	}

	//群名称变化通知
	@Override
	public void OnGroupNameUpdated(CinGroup group, long operatorId, long indexId)
	{
		DebugLog.print("群名称变化通知：OnGroupNameUpdated==="+group.getGroupTopic());
		
		// The title comes from the updated group object; the event's operatorId and indexId are
		// not used.
		groupInfo.setTitle(group.getGroupTopic());
		SessionCache.getInstance().updateGroupInfo(groupInfo);
		if( listener!=null ) listener.onNameUpdated();
	}

	//修改群标头失败回调
	@Override
	public void OnGroupPortraitUpdateFailed(CinGroup group)
	{
		
	}

	//修改群标头成功回调
	@Override
	public void OnGroupPortraitUpdateOK(CinGroup group)
	{
		
	}

	//群标头变化通知
	@Override
	public void OnGroupPortraitUpdated(CinGroup group, long operatorId, long indexId)
	{
		
	}

	//修改群名称失败回调
	@Override
	public void OnGroupTopicUpdateFailed(CinGroup group)
	{
		
		DebugLog.print("群名称修改失败回调：OnGroupTopicUpdateFailed==="+group.getGroupTopic());
		if( listener!=null ) listener.onTopicUpdateFailed();
	}

	//修改群名称成功回调
	@Override
	public void OnGroupTopicUpdateOK(CinGroup group)
	{
		DebugLog.print("群名称修改成功回调：OnGroupTopicUpdateOK==="+group.getGroupTopic());
			
		// Unlike OnGroupNameUpdated, this success path updates the ChatStore session and does not
		// write groupInfo to SessionCache.
		groupInfo.setTitle(group.getGroupTopic());
		ChatStore.getInstance().updateSession(this);
		if( listener!=null ) listener.onTopicUpdated();
		
	}

	//群初始化失败回调
	@Override
	public void OnInitializeFailed(CinGroup group)
	{
		DebugLog.print("初始化群失败回调：OnInitializeFailed==="+group.getGroupTopic());
	}

	//群初始化成功回调(含群基本信息和群成员信息)
	@Override
	public void OnInitializeOK(CinGroup group, ArrayList<CinGroupMember> members)
	{
		DebugLog.print("初始化群成功回调：OnInitializeOK==="+group.getGroupTopic());
		// The initialize acknowledgement goes back to the client before any local state changes.
		group.initializeGroupACK();
		
		groupInfo.setGroupId(group.getPeerId());
		groupInfo.setTitle(group.getGroupTopic());
		groupInfo.setCreatorId(group.getGroupCreaterUserid());
		groupInfo.setMaxMember(group.getGroupMaxMember());
		groupInfo.setPortrait(group.getGroupPortrait());
		if(group.getGroupTopic() != null){
			group.getGroupTopic();
		}
        SessionCache.getInstance().saveGroupInfo(groupInfo);
        // Member setup is shared with a plain reset, so initialization also rebuilds memberIds and
        // queues card requests.
        OnGroupMembersReset(group, members);
	}

	//邀请好友加入群失败回调
	@Override
	public void OnInviteBuddyFailed(CinGroup group)
	{
		DebugLog.print("邀请好友加入群失败回调：OnInviteBuddyFailed==="+group.getGroupTopic());
		if( listener!=null ) listener.onInviteFailed();
	}

	//邀请好友加入群成功回调
	@Override
	public void OnInviteBuddyOK(CinGroup group, ArrayList<Long> buddys, long dialogFlag)
	{
		DebugLog.print("邀请好友加入群成功回调：OnInviteBuddyOK==="+buddys.size());
		
		if (buddys.size() > 0) {
			StringBuilder cNames = new StringBuilder();
			ContactFriendManager cm = AppContext.getInstance().getContactFriendManager();
			for (int i = 0; i < buddys.size(); i++){
				// Already-known ids are skipped. A name is added only when the id is a friend in
				// the contact list, so the notice can show fewer names than members added.
				if( !isMember(buddys.get(i)) )
				{
					//1. 在内存中 保存新成员
					memberIds.add(buddys.get(i));
					PublicAccount friend = cm.findFriend(buddys.get(i));
					if(friend != null)
						cNames.append(friend.getName()+",");
					//2. 在数据库中 保存新成员
					GroupMemberRecord mem = new GroupMemberRecord();
					mem.setUserId(buddys.get(i));
					mem.setGroupId(getGroupId());
					SessionCache.getInstance().saveMember(mem);
				}
			}
			String sr = AppContext.getInstance().getString(StringIds.inviterSelfText);
			// The trailing comma is removed only when at least one name was collected. With no
			// friend names, the notice shows an empty name list.
			if (cNames.length() > 0)
				cNames.deleteCharAt(cNames.length() - 1);
			String tempStr = AppContext.getInstance().getString(StringIds.inviteFormat);
			
			// The inviter is always the "self" text here, because this callback answers the own
			// user's invitation.
			addSystemMessage(String.format(tempStr, sr, cNames.toString()));
			
			//通知
			if( listener!=null){
				listener.onInvited();
				listener.onMembersChanged();
			}
		}
	}

	//修改群成员信息失败回调
	@Override
	public void OnInviteGroupMemberSetInfoFailed(CinGroup group)
	{
		
	}

	//邀请好友加入群成员信息成功回调
	@Override
	public void OnInviteGroupMemberSetInfoOK(CinGroup group, List<CinGroupMember> members, long dialogFlag)
	{
		
	}

	//加入群失败回调
	@Override
	public void OnJionGroupFailed(CinGroup group, long dialogFlag)
	{
		
	}

	//加入群成功回调
	@Override
	public void OnJionGroupOk(CinGroup group)
	{
		
	}

	//将好友踢出群失败回调
	@Override
	public void OnKickBuddyOutFailed(CinGroup group)
	{
		DebugLog.print("踢出群失败回调：OnKickBuddyOutFailed==="+group.getGroupTopic());
		if( listener!=null ) listener.onKickFailed();
	}

	//将好友踢出群成功回调
	@Override
	public void OnKickBuddyOutOK(CinGroup group, long dialogFlag)
	{
		DebugLog.print("踢出群成功回调：OnKickBuddyOutOK==="+group.getGroupTopic());
		ContactFriendManager cm = AppContext.getInstance().getContactFriendManager();
		// Kick results are taken from inviteIds, which the caller must fill before kicking. Ids
		// that are no longer members are skipped.
		for(int i = 0; i<inviteIds.size(); i++){
			if(isMember(inviteIds.get(i))){
				memberIds.remove(inviteIds.get(i));//0. 内存中、数据库 中移除已踢出的群成员
				
				PublicAccount friend = cm.findFriend(inviteIds.get(i));
		        // A notice is posted only for friends with a non-empty remark. The member is
		        // removed from memory and the database either way.
		        if(friend != null && friend.getRemark()!=null && !"".equals(friend.getRemark())){
		        	StringBuilder cNames = new StringBuilder();
					String sr = AppContext.getInstance().getString(StringIds.youText);
					String cardName = friend.getRemark();
					String tempStr = AppContext.getInstance().getString(StringIds.memberRemovedFormat);
					cNames.insert(0, String.format(tempStr, sr, cardName));
					addSystemMessage(cNames.toString());
		        }
		        
		        
		        //数据库移除
		        GroupMemberRecord mem = new GroupMemberRecord();
				mem.setUserId(inviteIds.get(i));
				mem.setGroupId(getGroupId());
				SessionCache.getInstance().removeMember(mem);
			}
		}
		if( listener!=null ) listener.onKicked();
		
	}

	//退出群失败回调
	@Override
	public void OnQuitGroupFailed(CinGroup group)
	{
		DebugLog.print("踢出群成功回调：OnQuitGroupFailed==="+group.getGroupTopic());
		if( listener!=null ) listener.onQuitFailed();
	}

	//退出群成功回调
	@Override
	public void OnQuitGroupOK(CinGroup group)
	{
		DebugLog.print("退出群成功回调：OnQuitGroupOK==="+group.getGroupTopic());
		
		// The same flag rule as OnGroupDestroyed applies, but the names and paths are checked for
		// null rather than for being empty.
		if( groupInfo.getFlag() > 0x00ff )
		{
			if(groupImageName != null)
			{
				File file = new File(SESSION_GROUP_DIR + groupImageName + "_thumb.jpg");			
				if(file.exists()) ChatCacheUtil.deleteFile(file); 
			}
		}
		else if( groupInfo.getFlag() <= 0 )
		{
			if(localFilePath != null)
			{
				File file = new File(localFilePath);
				if(file.exists()) ChatCacheUtil.deleteFile(file);
			}
		}
		
		// Pending messages from groupInfo are saved as system messages before the session is
		// dropped.
		saveSystemMessages(groupInfo.getPendingMessages());
		
		//从缓存和数据库中删除会话
		SessionCache.getInstance().removeSessionFromCache(this);
		ChatStore.getInstance().removeSession(this);
		AppContext.getInstance().getSessionManager().getConversations().remove(this);
		
		if( listener!=null ) listener.onQuit();
	}

	//获取群标头失败回调
	@Override
	public void OnTakeGroupPortraitFailed(CinGroup group)
	{
		
	}

	//获取群标头成功回调
	@Override
	public void OnTakeGroupPortraitOK(CinGroup group, byte[] data)
	{
		
	}

	//修改群成员昵称或群开关失败回调
	@Override
	public void OnUpdateGroupMemberInfoFailed(CinGroup group)
	{
		DebugLog.print("新群成员昵称或群开关失败回调：OnUpdateGroupMemberInfoFailed==="+group.getGroupTopic());
		
	}

	//修改群成员昵称或群开关成功回调,或被他人修改返回信息
	@Override
	public void OnUpdateGroupMemberInfoOK(CinGroup group, CinGroupMember member)
	{
		DebugLog.print("更新群成员昵称或群开关成功回调：OnUpdateGroupMemberInfoOK==="+group.getGroupTopic());
		
		// The record is the member's that the callback names, or the own user's when it names none
		// (-1). The callback's member supplies the info type and nickname.
		GroupMemberRecord groupMember = SessionCache.getInstance().findMember(this, member.getUserId() != -1 ? member.getUserId() : AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		groupMember.setInfoType(member.getGroupInfoType());
		groupMember.setNickName(member.getGroupNickName());
		SessionCache.getInstance().updateMember(groupInfo, groupMember);
	}

	//设置群徽标失败回调
	@Override
	public void OnUploadGroupPortraitFailed(CinGroup group)
	{
		
	}

	//设置群徽标成功回调
	@Override
	public void OnUploadGroupPortraitOK(CinGroup group)
	{
		
	}
	
	@Override
	public TextMessage createTextMessage(String value)
	{
		DebugLog.print("群发文本消息：sendTextMessage==="+value);
		TextMessage msg = new TextMessage(this);
		msg.setServerTime(System.currentTimeMillis());
		// On outgoing messages, the timestamp setter carries the own user id and the sent-time
		// setter carries the target group id.
		msg.setTimestamp(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSentTime(this.groupId);
		msg.setExtraInfo(value);
		// Send status 1 on outgoing messages and 2 on received ones separates the two directions.
		// Chat type 1 is used for outgoing text and images.
		msg.setSendStatus(1);
		msg.setChatType(1);
		
		ClientMessage clientMsg = ClientMessage.createClientMessage(this.groupId,value,msg);
		msg.setMessage(clientMsg);
		// The message is sent before it is added locally. The session update afterwards refreshes
		// the conversation list with it.
		clientMsg.send();

		addMessage(msg, true);
		AppContext.getInstance().getSessionManager().updateSession(this);
		
		return msg;
	}
	
	@Override
	public ImageMessage createImageMessage(String thumb, String path, byte[] data, String title)
	{
		DebugLog.print("群发图片消息：sendImageMessage==="+path);

		ImageMessage msg = new ImageMessage(this);
		msg.setServerTime(System.currentTimeMillis());
		msg.setTimestamp(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSentTime(this.groupId);
		msg.setExtraInfo(title);
		msg.setSendStatus(1);
		msg.setChatType(1);
		msg.setCachePath(thumb);
		msg.setImagePath(path);
		// data must not be null, because its length is passed to sendIndex below. Progress and
		// package counters start at 0.
		msg.addPacket(data);
		msg.setProgress(0);
		msg.setCurrentPackage(0);
		msg.setPackageTotal(0);
		
		ClientImage clientImage = ClientImage.createImage4Send(this.groupId, msg);
		msg.setImage(clientImage);
		// The title text travels with the image as its message text.
		clientImage.setMessage(title); //设置发送消息文本
		new File(thumb);
		clientImage.sendIndex(data.length);
		
		addMessage(msg, true);
		AppContext.getInstance().getSessionManager().updateSession(this);

		return msg;	
	}
	
	
	
	//////////////////////////////////////////////////////// GroupDialog回调
	@Override
	public void onMessageReceived(ClientMessage message, ArrayList<Long> userList){
		// 群文本消息由此回调送达（userList 为@的成员）
		onMessageReceived(message);
	}

	@Override
	public void onMessageReceived(ClientMessage message){
		
		DebugLog.print("接收群发文本消息：onMessageReceived==="+message.getMessage());
		// Messages from senders not in memberIds are dropped before any state changes. Before the
		// first member reset, this rejects everything.
		if(!isMember(message.getSourceId())) return;
		// The group's message key is stored as the session's last read time and saved with
		// updateSession. initGroup later sends it back to the client.
		setLastReadTime(group.getGourpMsgKey());
		ChatStore.getInstance().updateSession(this);
		
		TextMessage msg = buildTextMessage(message);

		//接收到消息 监听器通知改变
		if( listener!=null ) listener.onMessage(msg);
	}
	
	/**
	 * Builds the received text message, adds it to the session, updates the session manager and
	 * records text data flow. The system notifier fires only when getSentCount() returns 1.
	 */
	private TextMessage buildTextMessage(ClientMessage message){
		TextMessage msg = new TextMessage(this);
		// On received messages, the data setter carries the server message id, the timestamp
		// setter carries the sender id, and the sent-time setter carries the own user id.
		msg.setData(message.getMessageId());
		msg.setServerTime(message.getDateTime());
		msg.setTimestamp(message.getSourceId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setExtraInfo(message.getMessage());
		msg.setSendStatus(2);
		// The delivered flag mirrors the client's offline marker for this message.
		msg.setDelivered(message.isOffline());
		
		addMessage(msg, true);
		notifyMessage(msg);
		//通知SessionStore
	    AppContext.getInstance().getSessionManager().updateSession(this);
		//统计流量
	    AppContext.getInstance().getSettingsManager().dataFlowSetting.record(DataFlowSetting.MsgType.text, false);
		if( getSentCount() == 1 )
			MessageNotifier.getInstance().notifyIfNeeded(msg);//接收到消息 监听器通知改变
		return msg;
	}
	
	
	
	@Override
	public void onRichTextMessageReceived(ClientMessage message, String content){
		//暂时没用此回调
	}

	@Override
	public void onEmoticonReceived(ClientMessage message, byte[] data){
		//暂时没用此回调
	}

	@Override
	public void onLoactionMessageReceived(ClientMessage message, long latitude, long longtitude){
		//暂时没用此回调
	}

	@Override
	public void onICBCMessageReceived(ClientMessage message, String extra, byte[] data){
		DebugLog.print("解析ICBCMessage回调：onICBCMessageReceived==="+group.getGroupTopic());
		// A null payload is ignored before the membership check. Nothing is stored, and the
		// listener is not called.
		if(data == null) return;
		if(!isMember(message.getSourceId())) return;
		setLastReadTime(group.getGourpMsgKey());
        ChatStore.getInstance().updateSession(this);
		
		//按msgtype解析：icbcnotice 弹窗通知，news 图文，link 链接
		BaseMessage msg = null;
		try
		{
			// The payload is decoded as UTF-8 JSON, and its "msgtype" field selects the builder.
			// For an unknown type, or a parse failure, msg stays null.
			String string = new String(data, "UTF-8");
			try
			{
				JSONObject jsonTaobao = new JSONObject(string);
				String msgType = jsonTaobao.getString("msgtype");
				if(msgType.equals("icbcnotice")){ //弹窗通知
					msg = buildNoticeMessage(message, jsonTaobao);
					
				}else if(msgType.equals("news")){ //图文
					msg = buildNewsMessage(message, jsonTaobao);
					
				}else if(msgType.equals("link")){ //链接
					msg = buildLinkMessage(message, jsonTaobao);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
        // The listener is still called when no builder ran, and then it receives null.
        if( listener!=null ) listener.onMessage(msg);
	}
	
	//弹窗通知消息
	private MenuMessage buildNoticeMessage(ClientMessage message, JSONObject jsonTaobao)
	{
		MenuMessage msg = new MenuMessage(this);
		msg.setData(message.getMessageId());
		
		// Rich messages use the chat id as the timestamp value, with chat type 8. Plain text and
		// images use the sender id and chat types 0 or 1.
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setDelivered(message.isOffline());
		
		try
		{
			msg.setTitle(jsonTaobao.getString("busstype"));
			msg.setExtraInfo(jsonTaobao.getString("content"));
			msg.setGuide(jsonTaobao.getString("isguide"));
			// "menuInfo" is optional. When present, the raw array is stored as a string, and each
			// entry also becomes a MenuItem2 with a name and a URL.
			if(!jsonTaobao.isNull("menuInfo"))
			{
				JSONArray menuInfo = jsonTaobao.getJSONArray("menuInfo");
				msg.setMenuInfo(menuInfo.toString());
				
				for(int i=0; i<menuInfo.length(); i++) {
					JSONObject info = (JSONObject) menuInfo.get(i);
					MenuItem2 item = new MenuItem2(msg);
					item.setName(info.getString("menuName"));
					item.setUrl(info.getString("menuUrl"));
					msg.getMenuItems().add(item);
				}
				
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		//设置服务器时间
		msg.setServerTime(message.getDateTime());
		
		addMessage(msg, true);
		notifyMessage(msg);
		//通知SessionStore
		AppContext.getInstance().getSessionManager().updateSession(this);//刷新会话换面
		//统计流量
		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(DataFlowSetting.MsgType.text, false);
		// Unlike the text, image and voice builders, the rich builders notify without checking
		// getSentCount.
		MessageNotifier.getInstance().notifyIfNeeded(msg);

		return msg;
	}
	
	//图文消息
	private ArticlesMessage buildNewsMessage(ClientMessage message, JSONObject jsonTaobao)
	{
		ArticlesMessage msg = new ArticlesMessage(this);
			  
		msg.setData(message.getMessageId());
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setDelivered(message.isOffline());
		
		try
		{
			JSONObject news = jsonTaobao.getJSONObject("news");
			
			// The news "attachid" is stored as the message title and then copied into each article
			// as its image-text attach id.
			msg.setTitle(news.getString("attachid"));
			JSONArray articles = news.getJSONArray("articles");
			for(int i=0; i<articles.length(); i++) {
				JSONObject article = (JSONObject) articles.get(i);
				// The attach id and source user are written into each article JSON before the
				// array is serialized. The stored articles string carries them alongside the
				// ArticleItem fields.
				article.put("imagetextattachid", String.valueOf(msg.getTitle()));
				article.put("sourceuser", String.valueOf(msg.getTimestamp()));
				ArticleItem item = new ArticleItem(this);
				item.setTitle(article.getString("title"));
				item.setDescription(article.getString("description"));
				item.setUrl(article.getString("url"));
				item.setImageUrl(article.getString("picurl"));
				item.setSourceUser(String.valueOf(msg.getTimestamp()));
				item.setImageTextAttachId(String.valueOf(msg.getTitle()));
				item.setAttachNo(article.getString("attachno"));
				msg.getArticleList().add(item);
			}
			msg.setArticles(articles.toString());
		}
		catch(JSONException e1)
		{
			e1.printStackTrace();
		}
		
		//设置服务器时间
		msg.setServerTime(message.getDateTime());
		
		addMessage(msg, true);
		notifyMessage(msg);
		//通知SessionStore
		AppContext.getInstance().getSessionManager().updateSession(this);
		//统计流量
		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(DataFlowSetting.MsgType.text, false);
		MessageNotifier.getInstance().notifyIfNeeded(msg);
		return msg;
	}
	
	//链接消息
	private ArticleItem buildLinkMessage(ClientMessage message, JSONObject jsonTaobao)
	{
		// A link is stored as a single ArticleItem added to the session, with all its fields taken
		// from the "link" object.
		ArticleItem msg = new ArticleItem(this);
		msg.setData(message.getMessageId());
		msg.setTimestamp(getChatId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSendStatus(2);
		msg.setChatType(8);
		msg.setDelivered(message.isOffline());

		try
		{
			JSONObject item = jsonTaobao.getJSONObject("link");
			msg.setTitle(item.getString("title"));
			msg.setDescription(item.getString("description"));
			msg.setUrl(item.getString("url"));
			msg.setImageUrl(item.getString("imageurl"));
			msg.setLinkType(item.getString("linktype"));
			msg.setSourceUser(item.getString("sourceuser"));
			msg.setImageTextAttachId(item.getString("imagetextattachid"));
			// The attach number comes from the "imagetextattachno" key.
			msg.setAttachNo(item.getString("imagetextattachno"));
		}
		catch(JSONException e1)
		{
			e1.printStackTrace();
		}
		
		//设置服务器时间
		msg.setServerTime(message.getDateTime());
		
		addMessage(msg, true);
		notifyMessage(msg);
		//通知SessionStore
		AppContext.getInstance().getSessionManager().updateSession(this);
		//统计流量
		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(DataFlowSetting.MsgType.text, false);
		MessageNotifier.getInstance().notifyIfNeeded(msg);
		return msg;
	}

	@Override
	public void onImageReceived(ClientImage image){
		DebugLog.print("接收群图片消息：onImageReceived==="+image.getMessageId());
		if(!isMember(image.getSourceId())) return;
		setLastReadTime(group.getGourpMsgKey());
		ChatStore.getInstance().updateSession(this);
		
		ImageMessage msg = buildImageMessage(image);
		if( listener!=null ) listener.onMessage(msg);

	}
	
	private ImageMessage buildImageMessage(ClientImage image){
		ImageMessage msg = new ImageMessage(this);
		msg.setData(image.getMessageId());
		msg.setServerTime(image.getDateTime());
		msg.setTimestamp(image.getSourceId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setExtraInfo(image.getMessage());
		msg.setSendStatus(2);
		// Received images and voice use chat type 0, while outgoing messages use 1.
		msg.setChatType(0);
		msg.setFileSize(image.getFilesize());
		msg.setPackageSize(image.getPackageSize());
		msg.setImage(image);	
		msg.setProgress(0);
		msg.setCurrentPackage(0);
		msg.setPackageTotal(image.getPackageTotalCount());
		msg.setDelivered(image.isOffline());
		// Two file paths are built from the current time: a full image path under the app files
		// directory and a cache path under AppPaths.IMAGE_DIR.
		msg.setImagePath(AppContext.getInstance().getContext().getFilesDir().getPath()+"/"+Long.valueOf(System.currentTimeMillis()).toString()+".jpg");
		msg.setCachePath(AppPaths.IMAGE_DIR+ Long.valueOf(System.currentTimeMillis()).toString()+".jpg");
		
		// msg is registered as the image's receive event before the thumbnail request is made.
		image.setReceiveEvent(msg);
		
		//请求缩略图
		image.getThumb();

		addMessage(msg, true);
		notifyMessage(msg);
		//通知SessionStore
		AppContext.getInstance().getSessionManager().updateSession(this);
		//统计流量
		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(DataFlowSetting.MsgType.image, false);
		
		if( getSentCount() == 1 )
			MessageNotifier.getInstance().notifyIfNeeded(msg);
		return msg;
	}
	
	

	@Override
	public void onFileReceived(ClientFile clientfile){
		//暂时没用此回调
	}

	@Override
	public void onCardMessageReceived(ClientMessage message, long source, String mask, String remark){
		//暂时没用此回调
	}
	

	@Override
	public void onVoiceReceived(ClientVoice voice){
		DebugLog.print("接收群语音消息：onVoiceReceived==="+voice.getMessageId());
		if(!isMember(voice.getSourceId())) return;
		setLastReadTime(group.getGourpMsgKey());
		ChatStore.getInstance().updateSession(this);
		
		VoiceMessage msg = buildVoiceMessage(voice);
		if( listener!=null ) listener.onMessage(msg);
	}
	
	private VoiceMessage buildVoiceMessage(ClientVoice voice){
		VoiceMessage msg = new VoiceMessage(this);
		
		msg.setVoice(voice);
		msg.setData(voice.getMessageId());
		msg.setServerTime(voice.getDateTime());
		msg.setTimestamp(voice.getSourceId());
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setSendStatus(2);
		msg.setChatType(0);
		// The message id setter holds the local .amr file path, named from the current time under
		// AppPaths.VOICE_DIR.
		msg.setMessageId(AppPaths.VOICE_DIR+ Long.valueOf(System.currentTimeMillis()).toString()+".amr");
		// The voice type goes into setEndTime and the rate into setDateTime.
		msg.setEndTime(voice.getType());
		msg.setDateTime(voice.getRate());
		msg.setNotifyListener(false);
		msg.setDelivered(voice.isOffline());
		
		// The voice is linked to msg and registered with session 0 before the message is added.
		// Listener notification is turned off on the message object.
		voice.setReceiveEvent(msg);
		msg.registerSession(0L);

		addMessage(msg, true);
		notifyMessage(msg);
		//通知SessionStore
		AppContext.getInstance().getSessionManager().updateSession(this);
		//统计流量
		AppContext.getInstance().getSettingsManager().dataFlowSetting.record(DataFlowSetting.MsgType.audio, false);
		
		if( getSentCount() == 1 )
			MessageNotifier.getInstance().notifyIfNeeded(msg);
		
		return msg;
	}

	@Override
	public void onMultipleMessageReceived(ClientMessage message, ClientImage image, boolean isFirst){
		//暂时没用此回调
	}

	@Override
	public void onMultipleMessageReceived(ClientMessage message, ClientVoice voice){
		//暂时没用此回调
	}

	@Override
	public void onMultipleMessageReceived(ClientMessage message, ClientFile clientfile){
		//暂时没用此回调
	}

	@Override
	public void onMultipleMessageVideoReceived(ClientMessage message, ClientFile clientfile){
		//暂时没用此回调
	}
	
	@Override
	public void onKissMessageReceived(ClientMessage message){
		//暂时没用此回调
	}

	@Override
	public void onScratchCardImageReceived(ClientImage image){
		//暂时没用此回调
	}

	@Override
	public void onVideoFileReceived(ClientFile file){
		//暂时没用此回调
	}

	@Override
	public void onUpdateGroupmemberMaskFailed(CinGroup group){
	}

	@Override
	public void onUpdateGroupmemberMaskOK(CinGroup group, CinGroupMember member){
	}

	public void setGroup(CinGroup group){
		this.group = group;
	}

	//解散群失败回调
	@Override
	public void onDissolutionGroupFailed(CinGroup group){
		if( listener!=null ) listener.onDissolutionFailed();
	}

	//解散群成功回调
	@Override
	public void onDissolutionGroupOK(CinGroup group){
		// Only the ChatStore session is removed here. The cache and conversation list are left as
		// they are, unlike OnQuitGroupOK.
		ChatStore.getInstance().removeSession(this);
		if( listener!=null ) listener.onDissolved();
	}

	//判断是否是群成员
	public boolean isMember(long memID)
	{
		// A linear scan using Long.equals on the boxed memID. For example, memberIds [10, 42] with
		// memID 42 returns true on the second element, and an empty list returns false.
		boolean isContain = false;

		for (int i = 0; i < memberIds.size(); i++){
			if (memberIds.get(i).equals(memID)){
				isContain = true;
				break;
			}
		}
		
		return isContain;
	}	
	
	//添加系统消息到界面
	private NotifyMessage addSystemMessage(String reason)
	{
		// A single notice is posted with chat type 5 and the group id as its timestamp value. It
		// reaches the listener through onMessage.
		NotifyMessage msg = new NotifyMessage(this);
		
		msg.setServerTime(System.currentTimeMillis());
		msg.setTimestamp(groupId);
		msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
		msg.setExtraInfo(reason);
		msg.setSendStatus(2);
		msg.setChatType(5);
		
		addMessage(msg, true);
		//通知SessionStore
		AppContext.getInstance().getSessionManager().updateSession(this);
		if( listener!=null ) listener.onMessage(msg);
		return msg;
	}
	
	/**
	 * Batch form of addSystemMessage. Each reason becomes its own notice, the session is updated
	 * once, and the listener gets one onSystemMessages call. An empty list still updates the
	 * session but skips the listener.
	 */
	private void saveSystemMessages(ArrayList<String> reasons)
	{
		ArrayList<BaseMessage> messages = new ArrayList<BaseMessage>();
		for(String reason: reasons){
			NotifyMessage msg = new NotifyMessage(this);
			msg.setServerTime(System.currentTimeMillis());
			msg.setTimestamp(groupId);
			msg.setSentTime(AppContext.getInstance().getContactFriendManager().getSelfCard().getUserId());
			msg.setExtraInfo(reason);
			msg.setSendStatus(2);
			msg.setChatType(5);
			
			addMessage(msg, true);
			messages.add(msg);
		}
		AppContext.getInstance().getSessionManager().updateSession(this);
		if( listener!=null && messages.size()>0) listener.onSystemMessages(messages);
	}

	public void setGroupId(long id){
		groupId = id;
	}

	public long getGroupId()
	{
		return groupId;
	}
	
	public CinGroup getGroup(){
		return group;
	}

	public GroupInfo getGroupInfo(){
		return groupInfo;
	}
	
	//初始化群
	public void initGroup(){
		// Requires group to be set. The stored last read time goes back as the message key and the
		// saved version as the group version, before initialization is requested.
		group.setGourpMsgKey(getLastReadTime());
		long groupVersion = getGroupVersion();
		group.setGroupVersion(groupVersion);
		group.initializeGroup(group);
	}
	
	//加入群 服务器返回 群版本号
	@Override
	public void onGroupVersionReceived(long version){
		
	}
	
	// 群获取版本号
	public long getGroupVersion(){
		// Returns the version stored in groupInfo, which the client uses during initializeGroup.
		return getGroupInfo().getVersion();
	}
	
	//加入群 服务器返回 获取群资料信息
	@Override
	public void onGroupReceived(long version){
		
	}

	//加入群 服务器返回 加入群信息
	@Override
	public void onGroupFinished(){
		
	}
	
	//更新群成员信息 新群成员 群开关
	private void updateGroupFlag(int infoType, long groupFlag){
		// Only info type 1 changes the flag. Any other type only saves groupInfo again.
		switch(infoType){
		case 1:{
			long tmp = 1L;
			// The flag keeps only the lowest bit of groupFlag. For example, 5 (binary 101) gives 1
			// and 4 (binary 100) gives 0. So this path never writes a value above 0xff.
			if(1L == (tmp & groupFlag)){
				tmp = 1;
			}else{
				tmp = 0;
			}
			groupInfo.setFlag(tmp);
		}
		break;
		default: break;
		}
		
		// groupInfo is saved in every case, including when the flag was left unchanged.
		SessionCache.getInstance().updateGroupInfo(groupInfo);
	}
	
}
