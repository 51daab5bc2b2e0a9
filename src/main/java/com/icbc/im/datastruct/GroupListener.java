/*
 * Callbacks a group chat screen receives, on top of the message callbacks it inherits. Most group
 * operations report back as a success and failure pair, and system notices arrive in batches
 * through onSystemMessages.
 */
package com.icbc.im.datastruct;

import com.icbc.im.datastruct.message.BaseMessage;

import java.util.ArrayList;

/** Listener of a group chat screen: group events and the group's messages. */
public interface GroupListener extends MessageListener {
	void onCreated();

	void onCreateFailed();

	void onDestroyed();

	void onMaxMemberUpdated();

	void onMembersChanged();

	void onNameUpdated();

	void onTopicUpdated();

	void onTopicUpdateFailed();

	void onInvited();

	void onInviteFailed();

	void onKicked();

	void onKickFailed();

	void onQuit();

	void onQuitFailed();

	void onDissolved();

	void onDissolutionFailed();

	void onSystemMessages(ArrayList<BaseMessage> messages);
}
