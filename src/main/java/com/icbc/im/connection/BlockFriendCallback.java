package com.icbc.im.connection;

/**
 * Result of blocking or unblocking a friend.
 */
public interface BlockFriendCallback {
	void onResult(boolean success);
}
