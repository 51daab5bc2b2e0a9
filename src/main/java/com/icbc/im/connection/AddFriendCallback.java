/*
 * Callback that reports whether an add-friend request succeeded.
 */
package com.icbc.im.connection;

public interface AddFriendCallback {

    void onResult(boolean success);

}
