/*
 * Base listener for account-wide events: an application subclasses it, overrides only what it
 * needs and passes it to CinClient.newInstance, after which the client and the handlers reach it
 * through getEvent. Logon outcomes come from CinClient itself, and the dpNotify methods from
 * CinDPNotify.
 */
package com.dalnetix.cinclient;

import com.dalnetix.cinclient.dialog.ICBCNotify;
import com.dalnetix.cinclient.service.contact.ContactIMSerciceTypeInfo;
import com.dalnetix.cinclient.service.contact.FriendBodyInfo;
import com.dalnetix.cinclient.service.discoveryplatform.CinRobotInfo;
import com.dalnetix.cinclient.service.entity.TokenInfo;
import com.dalnetix.cinclient.util.LogonFailedType;

import java.util.List;

/**
 * Client-wide listener: logon, notifications from the server and account-level results. Every
 * method does nothing until overridden.
 */
public abstract class CinClientEvent {
	/**
	 * Raised by CinClient after a success reply to logon, once the keep-alive interval is stored.
	 */
	public void onLogonOK() {}
	/**
	 * Gets PasswordIsNull or DeviceTokenIsNull before any request is sent, or ResponseNotOk when
	 * the logon reply fails or times out.
	 */
	public void onLogonFailed(LogonFailedType reason) {}
	public void logonPwdError() {}
	/**
	 * Reached through the static CinClient.needToRegister, on the most recently created client.
	 */
	public void needToRegister(long reason) {}
	public void blocked(String reason) {}
	public void onSMSQuotaChanged(long quota) {}
	public void onGroupJoinned(long groupId, String name, long portraitId, long maxMember, long version, long infoType) {}
	public void onReplyReceived(long peerId, byte[] messageId, long result) {}
	public void onReadReplyReceived(long peerId, byte[] messageId) {}
	public void onTypingReceived(long peerId) {}
	public void notifyAddFriend(FriendBodyInfo info, long requestId) {}
	public void notifyAgreeAddFriend(FriendBodyInfo info, long version) {}
	public void notifyDeleteFriend(FriendBodyInfo info, long version) {}
	public void notifyAddedContactByOthers(long userId, long requestId, String remark) {}
	public void notifyBlockListUpdated(long version) {}
	public void notifyContactIMServiceOpen(ContactIMSerciceTypeInfo info) {}
	public void notifyContactsVersionUpdated(long version) {}
	public void notifyICBCMessage(ICBCNotify notify) {}
	public void systemNotify(long from, String text, byte[] data) {}
	public void notifyKissPortrait(long userId, long portraitId, String name, long time) {}
	public void notifyLikePortrait(long userId, long portraitId, String name, long time) {}
	public void notifyRemarkPortrait(long userId, long portraitId, String remark, long time) {}
	public void notifyLocationSayHi(long userId, long time, String name, String text, String address) {}
	public void notifyNewNoteSayHi(long userId, long time, String name, String text) {}
	public void notifyNewShakeSayHi(long userId, long time, String name, String text) {}
	public void notifySearchSayHi(long userId, long time, String name, String text) {}
	public void notifyShakeSayHi(long userId, long time, String name, String text) {}
	public void notifyNoteSayHi(long userId, long time, String name, String text, String note, long noteId, String url) {}
	public void notifySayHiAgree(long userId) {}
	public void onGetSwitchOK(long value) {}
	public void onGetSwitchFailed() {}
	public void onSetSwitchOK(long value) {}
	public void onSetSwitchFailed() {}
	public void onUpdatePushTokenOK(TokenInfo token) {}
	public void onUpdatePushTokenFailed() {}
	public void setDoNotDisturbOK() {}
	public void setDoNotDisturbFailed() {}
	/**
	 * Event 5: version from header 21, the robot id from the request's sender, time from header 6,
	 * and text from header 23 or null.
	 */
	public void dpNotifyIdRemoveForUnSub(long version, long robotId, long time, String text) {}
	/**
	 * Events 3 and 4 pass the version, the robots parsed from the bodies, and the text from header
	 * 23 or null.
	 */
	public void dpNotifyRobotInfoForSub(long version, List<CinRobotInfo> robots, String text) {}
	public void dpNotifyRobotInfoForUnSub(long version, List<CinRobotInfo> robots, String text) {}
	/**
	 * Event 2; the list is empty when the request had no bodies.
	 */
	public void dpNotifyRobotInfos(List<CinRobotInfo> robots) {}
	/**
	 * Event 1, with the version from header 21.
	 */
	public void dpNotifyRobotListVersion(long version) {}
	/**
	 * Event 6, one id for each header 22 in the request.
	 */
	public void dpNotifyUnSubscribe(List<Long> robotIds) {}
}
