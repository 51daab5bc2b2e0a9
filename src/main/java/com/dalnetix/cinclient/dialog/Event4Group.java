/*
 * Extends the dialog listener with group results: most group requests report through an OK and a
 * Failed callback, while server-side changes arrive as Updated, Leaved, Reset and Destroyed
 * callbacks. Only OnGroupCreateUserIdReceived has a default body, so an implementer must supply
 * every other method here and in Event4Dialog.
 */
package com.dalnetix.cinclient.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Group listener: results of the group's own requests and the server's group notifications.
 */
public interface Event4Group extends Event4Dialog {
	/**
	 * Group form of message receipt with a list of long indexes; the single-argument form from
	 * Event4Dialog remains as well.
	 */
	void onMessageReceived(ClientMessage msg, ArrayList<Long> indexList);

	void OnGroupCreated(CinGroup group);

	void OnGroupCreateFailed(CinGroup group);

	void OnTakeGroupPortraitOK(CinGroup group, byte[] portrait);

	void OnTakeGroupPortraitFailed(CinGroup group);

	void OnGroupTopicUpdateOK(CinGroup group);

	void OnGroupTopicUpdateFailed(CinGroup group);

	void OnGroupPortraitUpdateOK(CinGroup group);

	void OnGroupPortraitUpdateFailed(CinGroup group);

	/**
	 * On success the listener gets a list of user ids and opUid.
	 */
	void OnInviteBuddyOK(CinGroup group, ArrayList<Long> userIds, long opUid);

	void OnInviteBuddyFailed(CinGroup group);

	void OnKickBuddyOutOK(CinGroup group, long opUid);

	void OnKickBuddyOutFailed(CinGroup group);

	void OnQuitGroupOK(CinGroup group);

	void OnQuitGroupFailed(CinGroup group);

	/**
	 * The creator's id arrived with INITIALIZE; groupCreaterUserid holds it.
	 */
	default void OnGroupCreateUserIdReceived(CinGroup group) {
	}

	void OnGroupMaxMemberUpdated(CinGroup group, long sourceId, long infoType);

	void OnGroupPortraitUpdated(CinGroup group, long sourceId, long infoType);

	void OnGroupNameUpdated(CinGroup group, long sourceId, long infoType);

	/**
	 * Success carries the member list; the creator's id comes separately through
	 * OnGroupCreateUserIdReceived.
	 */
	void OnInitializeOK(CinGroup group, ArrayList<CinGroupMember> members);

	void OnInitializeFailed(CinGroup group);

	void OnInviteGroupMemberSetInfoOK(CinGroup group, List<CinGroupMember> members, long opUid);

	void OnInviteGroupMemberSetInfoFailed(CinGroup group);

	void OnUpdateGroupMemberInfoOK(CinGroup group, CinGroupMember member);

	void OnUpdateGroupMemberInfoFailed(CinGroup group);

	void onDissolutionGroupOK(CinGroup group);

	void onDissolutionGroupFailed(CinGroup group);

	void onUpdateGroupmemberMaskOK(CinGroup group, CinGroupMember member);

	void onUpdateGroupmemberMaskFailed(CinGroup group);

	void OnUploadGroupPortraitOK(CinGroup group);

	void OnUploadGroupPortraitFailed(CinGroup group);

	void OnGetGroupBasicInfoOk(CinGroup group, String topic, long groupType, long version);

	void OnGetGroupBasicInfoFailed(CinGroup group);

	void OnJionGroupOk(CinGroup group);

	/**
	 * The only failure callback here that carries a reason value.
	 */
	void OnJionGroupFailed(CinGroup group, long reason);

	void OnGroupDestroyed(CinGroup group);

	void OnGroupMemberUpdated(CinGroup group, ArrayList<CinGroupMember> members, long sourceId, long infoType);

	void OnGroupMemberLeaved(CinGroup group, ArrayList<Long> userIds, long sourceId, long infoType);

	void OnGroupMembersReset(CinGroup group, ArrayList<CinGroupMember> members);

	/**
	 * These three take no group, unlike the OK, Failed and update callbacks above.
	 */
	void onGroupVersionReceived(long version);

	void onGroupReceived(long version);

	void onGroupFinished();
}
