/*
 * Callback that reports whether accepting a friend request succeeded.
 */
package com.icbc.im.connection;

public interface AgreeFriendCallback {

    void onResult(boolean success);

}
